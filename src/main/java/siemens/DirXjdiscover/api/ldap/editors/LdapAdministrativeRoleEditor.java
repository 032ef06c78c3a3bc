package siemens.DirXjdiscover.api.ldap.editors;

/**
 * Editor for administrative role names consisting of a combo box; this editor supports a list of names based on a resource bundle.
 */
public class LdapAdministrativeRoleEditor extends LdapDisplayNameEditor {
    public LdapAdministrativeRoleEditor() {
        // Names from the config bundle win over built-in ones; built-in-only names are still
        // offered.
        super("config.LdapAdministrativeRoleNames", "siemens.DirXjdiscover.api.ldap.AdministrativeRoleNames");
    }
}
