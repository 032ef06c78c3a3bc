/*
 * Defines the "beginsWith" filter type, which builds a substring filter with a trailing wildcard.
 * The display name is looked up in a resource bundle under "BeginsWith", with "begins with" as the
 * fallback.
 */
package siemens.DirXjdiscover.api.ldap.filter;

/**
 * Predefined LDAP Filter Type: beginsWith
 ***/


public class LdapBeginsWithFilterType
    implements LdapFilterType
{
    public final static String FILTER_NAME = "beginsWith";

    private final static String RES_DISPLAY_NAME = "BeginsWith";
    private final static String DEF_DISPLAY_NAME = "begins with";

    private String displayName;

    public LdapBeginsWithFilterType()
    {
        displayName = LdapFilterUtil.getStringFromResourceBundle(
            RES_DISPLAY_NAME, DEF_DISPLAY_NAME);
    }

    // --------------------------------------------------------------------
    // Interface LdapFilterType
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
        // A null or empty value yields LdapFilterUtil.defaultFilter for the attribute instead of a
        // substring filter.
        if (ldapValue == null || ldapValue.length() == 0) {
            return LdapFilterUtil.defaultFilter(ldapName);
        }

        StringBuffer buf = new StringBuffer(32);
        buf.append('(').append(ldapName).append('=').append(
            LdapFilterUtil.word2Ldap(ldapValue, false));

        // The star is added only when the raw value does not already end with one, and the check
        // looks at the raw value, not at word2Ldap's output; for name "cn" and value "Smi" the
        // result is "(cn=" plus word2Ldap("Smi") plus "*)".
        if (ldapValue.charAt(ldapValue.length()-1) != '*') {
            buf.append('*');
        }

        buf.append(')');

        return buf.toString();
    }

    public boolean isValueNeeded()
    {
        // True because a prefix filter cannot be built without a value.
        return true;
    }
}
// LdapBeginsWithFilterType
