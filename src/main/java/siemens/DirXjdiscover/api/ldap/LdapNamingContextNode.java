package siemens.DirXjdiscover.api.ldap;

import netscape.ldap.LDAPException;

import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Entry node for namingcontexts displayed within the Top node.
 * Certain operations (rename, delete) are not allowed on those.
 */
public class LdapNamingContextNode extends LdapEntryNode {

    /**
     * Creates an instance of LdapNamingContextNode.
     * 
     * @param ldapServerSupport 
     *     The current instance of the ldapServerSupport on this node.
     * @param namingContextDN 
     *     The DN of the namingcontext to use.
     */
    public LdapNamingContextNode(LdapServerSupport ldapServerSupport,String namingContextDN) {
        super(ldapServerSupport);
        setDN(namingContextDN);
        
        // set additional attributes
        try {            
            // Only objectclass is read. If the read fails, the node keeps just its DN and is still
            // constructed.
            setLDAPEntry(ldapServerSupport.getLdapConnection().read(namingContextDN, 
                            new String[] { "objectclass" } ));
        } catch (LDAPException le) {
            // ignore
        }
    }

    /**
     * The help context is keyed on this class, not on LdapEntryNode, so naming contexts can have
     * their own help.
     */
    public HelpCtx getHelpCtx() {
        return new HelpCtx(LdapNamingContextNode.class);
    }

    public boolean canRename() {
        //we cannot rename a namingcontext
        return false;
    }

    public boolean canDestroy() {
        //we cannot destroy a naming-context node
        return false;
    }
}
