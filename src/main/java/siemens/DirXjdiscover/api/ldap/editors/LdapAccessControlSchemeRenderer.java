package siemens.DirXjdiscover.api.ldap.editors;

/**
 * Table cell renderer for access control scheme names.
 * 
 */
public class LdapAccessControlSchemeRenderer extends LdapDisplayNameRenderer {
    /**
     * Creates a new instance.
     */
    public LdapAccessControlSchemeRenderer() {
        // Config bundle names take precedence over the built-in names.
        super("config.LdapAccessControlSchemeNames", "siemens.DirXjdiscover.api.ldap.AccessControlSchemeNames");
    }
}
