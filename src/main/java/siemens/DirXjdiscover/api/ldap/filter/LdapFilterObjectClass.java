package siemens.DirXjdiscover.api.ldap.filter;

/**
 * Describes an object class offered for filtering, with its own LDAP filter and the attributes
 * that can be combined with it.
 */
public interface LdapFilterObjectClass
{

	/**
	 * Gets the name of this object class.
	 * 
	 * @return the name of this object class
	 */
	public String getName();

	/**
	 * Gets the display name for this object class.<br>
	 * 
	 * @return the display name for this object class
	 */
	public String getDisplayName();

	/**
	 * Gets the filter attributes for this object class
	 * 
	 * @return the filter attributes
	 */
	public LdapFilterAttribute[] getFilterAttributes();

	/**
	 * Gets the default filter attribute for this object class
	 * 
	 * @return the default filter attribute
	 */
	public LdapFilterAttribute getDefaultFilterAttribute();

	/**
	 * Gets the ldap filter for this object class
	 * 
	 * @return the ldap filter
	 */
	public String getLdapFilter();

}
