/*
 * Filter type for approximate matching that builds "(attr~=value)" filters, with the value
 * converted by LdapFilterUtil.word2Ldap. Its display name comes from a resource bundle, with
 * "sounds like" as the fallback.
 */
package siemens.DirXjdiscover.api.ldap.filter;

public class LdapSoundsLikeFilterType implements LdapFilterType
{
	public static final String FILTER_NAME = "soundsLike";
	private static final String RES_DISPLAY_NAME = "SoundsLike";
	private static final String DEF_DISPLAY_NAME = "sounds like";
	private String displayName;
		
	public LdapSoundsLikeFilterType()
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
		// A null or empty value yields the attribute's default filter instead of an approximate
		// match.
		if(ldapValue == null || ldapValue.length() == 0)
		{
			return LdapFilterUtil.defaultFilter(ldapName);
		}
		else
		{
			StringBuffer buf = new StringBuffer(32);
			// For "sn" and "doe" the result is "(sn~=" followed by the output of word2Ldap("doe",
			// true) and ")".
			buf.append('(').append(ldapName).append("~=").append(LdapFilterUtil.word2Ldap(ldapValue, true)).append(')');
			return buf.toString();
		}
	}
	
	public boolean isValueNeeded()
	{
		// A value is needed because an empty one only produces the default filter.
		return true;
	}
}
