package siemens.DirXjdiscover.api.ldap.editors;

/**
 * Editor for access control scheme names consisting of a combo box; this editor supports a list of names based on a resource bundle.
 */
public class LdapAccessControlSchemeEditor extends LdapDisplayNameEditor {
    public LdapAccessControlSchemeEditor() {
        // Names from the config bundle win over built-in ones; built-in-only names are still
        // offered.
        super("config.LdapAccessControlSchemeNames", "siemens.DirXjdiscover.api.ldap.AccessControlSchemeNames");
    }
}
