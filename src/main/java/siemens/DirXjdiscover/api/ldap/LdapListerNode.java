package siemens.DirXjdiscover.api.ldap;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import netscape.ldap.LDAPConnection;

import siemens.DirXjdiscover.api.ldap.event.LdapServerEvent;
import siemens.DirXjdiscover.api.nodes.ChildrenState;

/**
 * Lister for a childNode.
 * 
 * This node will be created as a non-leaf child of LdapEntryNode. And it will be used
 * to get the children of the given node with the help of LdapSearchNode.
 */
class LdapListerNode extends LdapSearchNode {

	/**
	 * Caches the lister per entry node; weak keys let unused entry nodes be collected.
	 */
	private static WeakHashMap weakListerMap = new WeakHashMap();

	/**
	 * Holds the owner of this LdapListerNode
	 */
    private WeakReference weakNode;

    /**
     * Returns the instance of LdapListerNode for the given LdapEntryNode. 
     * 
     * @param masterNode 
     *    A LdapEntryNode whose lister must be retrieved.
     * @return
     *    The lister for the given <code>masterNode</code>.
     */
    public static LdapListerNode getLister(LdapEntryNode masterNode) {
    	// Repeated calls for the same entry node return the same lister, so its loaded children
    	// are shared. The lookup relies on the entry node's equals and hashCode.
    	LdapListerNode node = (LdapListerNode) weakListerMap.get(masterNode);
    	if (node == null) {
    		node = new LdapListerNode(masterNode);
    		weakListerMap.put(masterNode, node);
    	}
    	return node;
    }

    /**
     * Creates an instance of LdapListerNode.
     * 
     * @param node
     * LdapEntryNode to lookup the children from LDAP server.
     */
    public LdapListerNode(LdapEntryNode node) {
        super(node.getLdapServerSupport());
        // The entry node is held weakly because the lister is a value in the weak map. A strong
        // reference from the value would keep its own key reachable, and the key would never be
        // cleared.
        this.weakNode = new WeakReference(node);
        updateSearchProperties();
    }

    /**
     * Rereads the DN and subordinate count from the entry node before each load or refresh, so a
     * cached lister follows the node's current state.
     */
    private void updateSearchProperties() {
    	LdapEntryNode node = (LdapEntryNode) weakNode.get();
    	if (node == null) { // node is not accessible anymore
    		return;
    	}
        setSearchBase(node.getDN());
        setSearchScope(LDAPConnection.SCOPE_ONE);
        // A missing numSubordinates attribute gives -1, which means the count is unknown.
        setNumSubordinates(LdapUtil.getIntValue(node.getEntry(), "numSubordinates", 
                -1));
    }
        
    /**
     * Loads the search results from LDAP server.
     */
    protected void loadChildren() {
        // update superior DN and scope
        updateSearchProperties();

        // load node children
        super.loadChildren();
    }    

    /**
     * Unloads the search results from LDAP server.
     */
    protected void unloadChildren() {

        super.unloadChildren();
    }

    /**
     * Refreshes the children.
     */
    public void refreshChildren() {
        // update superior DN and scope
        updateSearchProperties();

        super.refreshChildren();
    }

    /**
     * Reloads lister node children on ldapConnected() event.
     */
    public void ldapConnected(LdapServerEvent e) {
        // The state is reset before loadChildren() runs, so the load after a reconnect starts from
        // the not-loaded state.
        childrenState = ChildrenState.CHILDREN_NOT_LOADED;

        loadChildren();       
    }    
    
}
