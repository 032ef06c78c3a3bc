/*
 * Filter type that tests only whether an attribute exists and ignores any value. Its display name
 * comes from a resource bundle, with "is present" as the fallback.
 */
package siemens.DirXjdiscover.api.ldap.filter;

public class LdapPresentFilterType implements LdapFilterType
{
	public static final String FILTER_NAME = "present";
	private static final String RES_DISPLAY_NAME = "Present";
	private static final String DEF_DISPLAY_NAME = "is present";
	private String displayName;
	
	
	public LdapPresentFilterType()
	{
		displayName = LdapFilterUtil.getStringFromResourceBundle(RES_DISPLAY_NAME, DEF_DISPLAY_NAME);
	}
		
	public String getName()
	{
		return FILTER_NAME;
	}
		
	public String getDisplayName()
	{
		return displayName;
	}
			
	public String getLdapFilter(String ldapName, String ldapValue)
	{
		StringBuffer buf = new StringBuffer(32);
		// Builds "(name=*)" regardless of ldapValue, so "mail" gives "(mail=*)".
		buf.append('(').append(ldapName).append('=').append('*').append(')');
		return buf.toString();
	}
			
	public boolean isValueNeeded()
	{
		// The filter never uses the value, so none is needed.
		return false;
	}
}
