/*
 * Defines the "extensible" filter type, which builds an extensible-match filter of the form
 * "(name:=value)". The display name comes from the resource bundle under "Extensible", falling
 * back to "extensible".
 */
package siemens.DirXjdiscover.api.ldap.filter;

/**
 * Predefined LDAP Filter Type: extensible
 ***/


public class LdapExtensibleFilterType
    implements LdapFilterType
{
    public final static String FILTER_NAME = "extensible";

    private final static String RES_DISPLAY_NAME = "Extensible";
    private final static String DEF_DISPLAY_NAME = "extensible";

    private String displayName;

    public LdapExtensibleFilterType()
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
        // A null or empty value yields the attribute's default filter.
        if (ldapValue == null || ldapValue.length() == 0) {
            return LdapFilterUtil.defaultFilter(ldapName);
        }

        StringBuffer buf = new StringBuffer(32);
        // The colon before "=" turns this into extensible-match syntax; name "cn" and value "x"
        // give "(cn:=" plus word2Ldap("x") plus ")".
        buf.append('(').append(ldapName).append(':').append('=').append(
            LdapFilterUtil.word2Ldap(ldapValue, false)).append(')');

        return buf.toString();
    }

    public boolean isValueNeeded()
    {
        // True because the match needs an assertion value.
        return true;
    }
}
// LdapExtensibleFilterType
