/*
 * Wraps another filter type and produces its logical negation. The name is "not" plus the wrapped
 * name, and the display name is an HTML label with a localized "Not" in italics. The filter wraps
 * the wrapped type's filter in "(!...)".
 */
package siemens.DirXjdiscover.api.ldap.filter;

import siemens.DirXjdiscover.api.util.BundleUtil;

public class LdapNegationFilterType implements LdapFilterType
{
	private LdapFilterType negatedFilterType;
	   
	public LdapNegationFilterType(LdapFilterType negatedFilterType)
	{
		this.negatedFilterType = negatedFilterType;
	}
	
	public String getName()
	{
		return "not" + negatedFilterType.getName();
	}
		
	public String getDisplayName()
	{
		StringBuffer buffer = new StringBuffer(50);
		buffer.append("<html><i>");
		buffer.append(BundleUtil.getString(LdapNegationFilterType.class, "Not"));
		buffer.append("</i> ");
		buffer.append(negatedFilterType.getDisplayName());
		buffer.append("</html>");
		
		return buffer.toString();
	}
	
	public String getLdapFilter(String ldapName, String ldapValue)
	{
		// A null or empty value, or a missing wrapped type, yields the attribute's default filter
		// rather than a negation.
		if(ldapValue == null || ldapValue.length() == 0 || negatedFilterType == null)
		{
			return LdapFilterUtil.defaultFilter(ldapName);
		}
		else
		{
			StringBuffer buf = new StringBuffer(32);
			// If the wrapped type returns "(cn=jon)", the result is "(!(cn=jon))".
			buf.append('(').append('!').append(negatedFilterType.getLdapFilter(ldapName, ldapValue)).append(')');
			return buf.toString();
		}
	}
		
	public boolean isValueNeeded()
	{
		// Without a wrapped type a value is reported as needed, because getLdapFilter then falls
		// back to the default filter.
		return (null != negatedFilterType) ? negatedFilterType.isValueNeeded() : true;
	}		
}
