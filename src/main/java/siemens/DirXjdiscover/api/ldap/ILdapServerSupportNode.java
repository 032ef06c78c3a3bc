package siemens.DirXjdiscover.api.ldap;

/**
 * Indicates a technical Node associated with a ldap server.
 */
public interface ILdapServerSupportNode {
    
    /**
     * Returns the LdapServerSupport associated with this Node.
     */
    public LdapServerSupport getLdapServerSupport();
}
