package siemens.DirXjdiscover.api.ldap.editors;

/**
 * Table cell renderer for OG supported profile names.
 */
public class LdapOgSupportedProfileRenderer extends LdapDisplayNameRenderer {
    public LdapOgSupportedProfileRenderer() {
        // Config bundle profile names override the built-in names.
        super("config.LdapOgSupportedProfileNames", "siemens.DirXjdiscover.api.ldap.OgSupportedProfileNames");
    }
}
