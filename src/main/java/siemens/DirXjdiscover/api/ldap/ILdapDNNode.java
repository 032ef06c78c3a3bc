package siemens.DirXjdiscover.api.ldap;

/**
 * Indicates a technical Node associated with a ldap entry.
 */
public interface ILdapDNNode {
    
    /**
     * Returns the DN of the associated ldap entry.
     */
    public String getDN();
}
