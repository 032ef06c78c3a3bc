/*
 * Adapts an LdapServerSupport to the filter-server interface. The name is copied from the support
 * once, at construction. Display name, base DN and filter object classes are read from the support
 * on each call, and the object's own fields are returned only when no support is held. The class
 * also creates search nodes and the root node from which a search start point is chosen.
 */
package siemens.DirXjdiscover.api.ldap.filter;

import java.awt.Window;

import siemens.DirXjdiscover.api.ldap.LdapSearchNode;
import siemens.DirXjdiscover.api.ldap.LdapServerNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.nodes.Node;

public class LdapSimpleFilterServer implements LdapFilterServer 
{
	private LdapServerSupport ldapServerSupport;
	private String name, displayName, baseDN;
	private LdapSimpleFilterObjectClass[] filterObjectClasses;
	
    public LdapSimpleFilterServer(LdapServerSupport ldapServerSupport)
    {
    	this.ldapServerSupport = ldapServerSupport;
    	// The name is read once here, while the other properties are fetched from the support on
    	// each call.
    	this.name = ldapServerSupport.getName();
    }
    
	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		if(ldapServerSupport != null)
		{
			// When a support is held, the support's extended display name is shown instead of the
			// plain one.
			return ldapServerSupport.getExtendedDisplayName();
		}
		
		return displayName;
	}

	public String getBaseDN()
	{
		if(ldapServerSupport != null)
		{
			return ldapServerSupport.getBaseDN();
		}

		return baseDN;
	}

	public LdapFilterObjectClass[] getFilterObjectClasses()
	{
		if(ldapServerSupport != null)
		{
			return ldapServerSupport.getFilterObjectClasses();
		}
		
		return filterObjectClasses;
	}

	public LdapFilterObjectClass getDefaultFilterObjectClass()
	{
		return null;
	}
	
	public void showServerDialog(Window owner)
	{
		if(ldapServerSupport != null)
		{
			ldapServerSupport.showServerDialog(owner);
		}
	}
	
	public Node createSearchNode()
	{
		// The search node is bound to the same support instance, and no null check is made here.
		return new LdapSearchNode(ldapServerSupport);
	}

	public Node createChooseRootNode(String rootDN)
	{
		if (ldapServerSupport == null) {
			return null;
	    }
		
	    // The server type is read through the support's profile on every call.
	    int serverType = ldapServerSupport.getLdapServerProfile().getServer().getType();
	    // server types 1 and 2 are rooted at the server node itself
	    if (serverType == 1 ||
	    	serverType == 2) 
	    {
	    	return new LdapServerNode(ldapServerSupport);
	    }
	    else 
	    {
	    	// All other server types are rooted at a naming-context node built for the given
	    	// rootDN.
	    	return LdapUtil.createNamingContextNode(ldapServerSupport, rootDN);
	    }
	}
	
	public LdapServerSupport getLdapServerSupport()
	{
		return ldapServerSupport;
	}
}
