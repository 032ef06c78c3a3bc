/*
 * Defines the "endsWith" filter type, which builds a substring filter with a leading wildcard. The
 * display name is looked up in a resource bundle under "EndsWith", with "ends with" as the
 * fallback.
 */
package siemens.DirXjdiscover.api.ldap.filter;

/**
 * Predefined LDAP Filter Type: endsWith
 ***/


public class LdapEndsWithFilterType
    implements LdapFilterType
{
    public final static String FILTER_NAME = "endsWith";

    private final static String RES_DISPLAY_NAME = "EndsWith";
    private final static String DEF_DISPLAY_NAME = "ends with";

    private String displayName;

    public LdapEndsWithFilterType()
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
        // A null or empty value yields LdapFilterUtil.defaultFilter for the attribute; it also
        // guards the charAt(0) below.
        if (ldapValue == null || ldapValue.length() == 0) {
            return LdapFilterUtil.defaultFilter(ldapName);
        }

        StringBuffer buf = new StringBuffer(32);
        buf.append('(').append(ldapName).append('=');

        // The star is added only when the raw value does not already start with one; for name "sn"
        // and value "son" the result is "(sn=*" plus word2Ldap("son") plus ")".
        if (ldapValue.charAt(0) != '*') {
            buf.append('*');
        }

        buf.append(LdapFilterUtil.word2Ldap(ldapValue, false)).append(')');

        return buf.toString();
    }

    public boolean isValueNeeded()
    {
        // True because a suffix filter cannot be built without a value.
        return true;
    }
}
// LdapEndsWithFilterType
