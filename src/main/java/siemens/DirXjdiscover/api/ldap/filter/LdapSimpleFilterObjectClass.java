/*
 * Describes one LDAP object class for filter building: its name, display name, the attributes
 * offered for filtering and an optional default attribute. The constructors chain to the
 * four-argument one. When only the class name is given, the display name is looked up through
 * LdapUtil, and attributes and default stay null unless supplied. getLdapFilter builds the object
 * class test with an equality filter type.
 */
package siemens.DirXjdiscover.api.ldap.filter;

import siemens.DirXjdiscover.api.ldap.LdapUtil;

public  class LdapSimpleFilterObjectClass implements LdapFilterObjectClass
{
	private String ldapObjectClass;
	private String displayName;
	private LdapFilterAttribute[] filterAttributes;
	private LdapFilterAttribute defaultFilterAttribute;
	
	public LdapSimpleFilterObjectClass(String ldapObjectClass)
	{
		// The display name is looked up from the object class name before chaining.
		this(ldapObjectClass, LdapUtil.getObjectClassDisplayName(ldapObjectClass));
	}
	
	public LdapSimpleFilterObjectClass(String ldapObjectClass, String displayName)
	{
		this(ldapObjectClass, displayName, (LdapFilterAttribute[])null);
	}
	
	public LdapSimpleFilterObjectClass(String ldapObjectClass, String displayName, 
			LdapFilterAttribute[] filterAttributes)
	{
		this(ldapObjectClass, displayName, filterAttributes, null);
	}
	
	public LdapSimpleFilterObjectClass(String ldapObjectClass, String displayName, 
			LdapFilterAttribute[] filterAttributes, LdapFilterAttribute defaultFilterAttribute)
	{
		// No argument is validated, so null values are stored and returned by the getters
		// unchanged.
		this.ldapObjectClass = ldapObjectClass;
		this.displayName = displayName;
		this.filterAttributes = filterAttributes;
		this.defaultFilterAttribute = defaultFilterAttribute;
	}
	
	public String getName()
	{
		return ldapObjectClass;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public LdapFilterAttribute[] getFilterAttributes()
	{
		return filterAttributes;
	}
	
	public LdapFilterAttribute getDefaultFilterAttribute()	
	{
		return defaultFilterAttribute;
	}

	public String getLdapFilter()
	{
		LdapEqualsFilterType filterType = new LdapEqualsFilterType();
		
		// A fresh equality filter type is created on each call and compares the objectClass
		// attribute with the stored name, such as "person".
		return filterType.getLdapFilter("objectClass", ldapObjectClass);
	}
}
