/*
 * Describes one LDAP attribute for filter building: its name, display name, allowed filter types,
 * an optional default type and an optional value component class. The string-based constructors
 * chain down to the five-argument one. That constructor rejects a missing name, fills a null
 * display name from LdapUtil, and replaces null filter types with the LdapFilterTypeManager
 * defaults. The descriptor-based constructors instead take the name and display name from a
 * NodePropertyDescriptor. getLdapFilter passes the stored name and the given value to the chosen
 * filter type.
 */
package siemens.DirXjdiscover.api.ldap.filter;

import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;

public class LdapSimpleFilterAttribute implements LdapFilterAttribute
{
	private String ldapName;
	private String displayName;
	private LdapFilterType[] filterTypes;
	private LdapFilterType defaultFilterType;
	private Class valueComponentClass;
	
	public LdapSimpleFilterAttribute(String ldapName)
		throws IllegalArgumentException
	{
		this(ldapName, null);
	}
	
	public LdapSimpleFilterAttribute(String ldapName, String displayName)
		throws IllegalArgumentException
	{
		// Passing null filter types and a null default type lets the full constructor apply its
		// defaults.
		this(ldapName, displayName, (LdapFilterType[])null, null);
	}
	
	public LdapSimpleFilterAttribute(String ldapName, String displayName, 
		String[] filterTypesNames)
		throws IllegalArgumentException
	{
		// If getFilterTypes returns null for these names, the full constructor substitutes the
		// default filter types.
		this(ldapName, displayName, LdapFilterTypeManager.getFilterTypes(filterTypesNames));
	}

	public LdapSimpleFilterAttribute(String ldapName, String displayName, 
		LdapFilterType[] filterTypes)
		throws IllegalArgumentException
	{
		this(ldapName, displayName, filterTypes, null);
	}
		
	public LdapSimpleFilterAttribute(String ldapName, String displayName, 
		                             LdapFilterType[] filterTypes,
		                             LdapFilterType defaultFilterType)
		throws IllegalArgumentException
	{
		this(ldapName, displayName, filterTypes, defaultFilterType, null);
	}
	
	public LdapSimpleFilterAttribute(String ldapName, String displayName, 
                                     LdapFilterType[] filterTypes,
                                     LdapFilterType defaultFilterType,
                                     Class valueComponentClass)
        throws IllegalArgumentException
	{
		if(ldapName == null || ldapName.length() == 0)
		{
			throw new IllegalArgumentException("LdapName missing");
		}
			
		// Only a null display name is looked up from the attribute name; an empty string is kept
		// as given.
		if(displayName == null)
		{
			displayName = LdapUtil.getAttributeDisplayName(ldapName);			
		}
		if (filterTypes == null) {
			filterTypes = LdapFilterTypeManager.getDefaultFilterTypes();
		}
		
		this.ldapName = ldapName;
		this.displayName = displayName;
		this.filterTypes = filterTypes;
		this.defaultFilterType = defaultFilterType;
		this.valueComponentClass = valueComponentClass;
	}
	
	public LdapSimpleFilterAttribute(NodePropertyDescriptor pd)
		throws IllegalArgumentException
	{
		// Both descriptor constructors funnel into the array-taking descriptor constructor, which
		// holds all the checks.
		this(pd, LdapFilterTypeManager.getDefaultFilterTypes());
	}
	
	public LdapSimpleFilterAttribute(NodePropertyDescriptor pd, String[] filterTypesNames)
		throws IllegalArgumentException
	{
		this(pd, LdapFilterTypeManager.getFilterTypes(filterTypesNames));
	}
	
	public LdapSimpleFilterAttribute(NodePropertyDescriptor pd, LdapFilterType[] filterTypes)
		throws IllegalArgumentException
	{
		if(pd == null)
		{
			throw new IllegalArgumentException("NodePropertyDescriptor missing");
		}
		
		// The descriptor's display name is taken unchanged, and defaultFilterType and
		// valueComponentClass stay null on this path.
		ldapName = pd.getName();
		displayName = pd.getDisplayName();
		
		if(ldapName == null)
		{
			throw new IllegalArgumentException("LdapName missing");
		}
		else if(ldapName.startsWith("ldap."))
		{
			// Descriptor property names may carry an "ldap." prefix, which is stripped, so
			// "ldap.cn" becomes the attribute "cn".
			ldapName = ldapName.substring("ldap.".length());
		}
		
		// The check runs after stripping, so a name of exactly "ldap." is rejected as well.
		if(ldapName.length() == 0)
		{
			throw new IllegalArgumentException("LdapName missing");
		}
		// Unlike the string constructors, a null array is stored as is and not replaced by the
		// defaults.
		this.filterTypes = filterTypes;
	}

	public String getName()
	{
		return ldapName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public LdapFilterType[] getFilterTypes()
	{
		return filterTypes;
	}
	
	public String getLdapFilter(LdapFilterType filterType, String ldapValue)
	{
		// The result depends entirely on the filter type, which receives this attribute's LDAP
		// name.
		return filterType.getLdapFilter(ldapName, ldapValue);
	}
	
	public LdapFilterType getDefaultFilterType()
	{
		return defaultFilterType;
	}
	
	public Class getValueComponentClass()
	{
	    return valueComponentClass;
	}
	
	/**
	 * @throws IllegalArgumentException if filterTypeNames is null or empty, or if an
	 *         entry in filterTypeNames is not registered in LdapFilterTypeManager
	 */
	private LdapFilterType[] getFilterTypes(String[] filterTypeNames)
		throws IllegalArgumentException
	{
		if(filterTypeNames == null || filterTypeNames.length == 0)
		{
			throw new IllegalArgumentException("Filter types missing");
		}
		
		LdapFilterType[] ret = new LdapFilterType[filterTypeNames.length];
		for(int i = 0 ; i < filterTypes.length ; i++)
		{
			ret[i] = LdapFilterTypeManager.getFilterType(filterTypeNames[i]);
			
			if(ret[i] == null)
			{
				throw new IllegalArgumentException("Unregistered filter type " + filterTypeNames[i]);
			}
		}

		return ret;
	}
}
