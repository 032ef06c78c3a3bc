/*
 * Supplies the children of an LdapVLVSearchNode by index from an LdapVLVSupport. initialize builds
 * it on first use from the parent's base, scope, filter, attributes and sort attributes, filling
 * in (objectClass=*), * and cn where the parent gives null. A node is created through the server
 * support for each entry read; adding, removing and listing all nodes are not offered.
 */
package siemens.DirXjdiscover.api.ldap;

import netscape.ldap.LDAPEntry;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeChildren;

public class LdapVLVChildrenArray extends NodeChildren {

    /**
     * Created once and kept, so parent settings changed afterwards do not reach it.
     */
    protected LdapVLVSupport vlv;

    protected boolean initialize() {
        if (vlv == null) {
            // The parent must be an LdapVLVSearchNode, or the cast throws.
            LdapVLVSearchNode parent = (LdapVLVSearchNode)getParent();

            LdapServerSupport ldapServerSupport = parent.getLdapServerSupport();
            String filter = parent.getSearchFilter();
            if (filter == null) {
                filter = "(objectClass=*)";
            }
            String[] attrs = parent.getSearchAttrs();
            if (attrs == null) {
                attrs = new String[] { "*" };
            }
            String[] sortAttrs = parent.getSearchSortAttrs();
            if (sortAttrs == null) {
                sortAttrs = new String[] { "cn" };
            }
            vlv = new LdapVLVSupport(ldapServerSupport);
            vlv.setBase(parent.getSearchBase());
            vlv.setScope(parent.getSearchScope());
            vlv.setFilter(filter);
            vlv.setAttrs(attrs);
            vlv.setSortAttrs(sortAttrs);
        }

        return true;
    }

    @Override
    public boolean addNodes(Node[] nodes) {
        return false;
    }

    @Override
    public int getNodeCount() {
        if (!initialize()) {
            return 0;
        }
        return vlv.getSize();
    }

    @Override
    public Node getNodeAt(int index) {
        if (!initialize()) {
            return null;
        }
        LDAPEntry entry = vlv.getEntryAt(index);
        // A position that yields no entry gives a null node.
        if (entry == null) {
            return null;
        } else {
            return vlv.getLdapServerSupport().createEntryNode(entry);
        }
    }

    @Override
    public Node[] getNodes() {
        return null;
    }

    @Override
    public boolean removeNodes(Node[] nodes) {
        return false;
    }

    @Override
    protected void removeAllNodes() {
    }

}
