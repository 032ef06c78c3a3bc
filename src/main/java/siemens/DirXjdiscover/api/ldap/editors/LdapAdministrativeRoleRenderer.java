package siemens.DirXjdiscover.api.ldap.editors;

/**
 * Table cell renderer for administrative role names.
 * 
 */
public class LdapAdministrativeRoleRenderer extends LdapDisplayNameRenderer {
    /**
     * Creates a new instance.
     */
    public LdapAdministrativeRoleRenderer() {
        // Config bundle names take precedence over the built-in names.
        super("config.LdapAdministrativeRoleNames", "siemens.DirXjdiscover.api.ldap.AdministrativeRoleNames");
    }
}
