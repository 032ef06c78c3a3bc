package siemens.DirXjdiscover.api.ldap.filter;

/**
 * Describes a searchable attribute: its name and display name, the filter types it offers, and how
 * to build an LDAP filter string from a chosen type and value.
 */
public interface LdapFilterAttribute
{

	/**
	 * Gets the name of this attribute.
	 * 
	 * @return the name of this attribute
	 */
	public String getName();

	/**
	 * Gets the display name for this attribute. <br>
	 * 
	 * @return the display name for this attribute
	 */
	public String getDisplayName();

	/**
	 * Gets the filter types for this attribute
	 * 
	 * @return the filter types
	 */
	public LdapFilterType[] getFilterTypes();

	/**
	 * Gets the default filter type
	 * 
	 * @return the default filter type
	 */
	public LdapFilterType getDefaultFilterType();

	/**
	 * Gets the ldap filter for this attribute with the given value
	 * 
	 * @param filterType the filter type to use for the filter
	 * @param value the value
	 * @return the ldap filter
	 */
	public String getLdapFilter(LdapFilterType filterType, String value);

	/**
	 * Gets the value component class for this attribute
	 * 
	 * @return the value component class
	 */
	public Class<?> getValueComponentClass();

}
