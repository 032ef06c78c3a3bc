/*
 * Defines the "equals" filter type, which builds a plain equality filter from the attribute name
 * and the value passed through word2Ldap. The display name comes from the resource bundle under
 * "Equals", falling back to "equals".
 */
package siemens.DirXjdiscover.api.ldap.filter;

/**
 * Predefined LDAP Filter Type: equals
 ***/


public class LdapEqualsFilterType
    implements LdapFilterType
{
    public final static String FILTER_NAME = "equals";

    private final static String RES_DISPLAY_NAME = "Equals";
    private final static String DEF_DISPLAY_NAME = "equals";

    private String displayName;

    public LdapEqualsFilterType()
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
        // A null or empty value yields the attribute's default filter instead of an equality test
        // against nothing.
        if (ldapValue == null || ldapValue.length() == 0) {
            return LdapFilterUtil.defaultFilter(ldapName);
        }

        StringBuffer buf = new StringBuffer(32);
        // Unlike beginsWith and endsWith, no wildcard is added; name "cn" and value "Smith" give
        // "(cn=" plus word2Ldap("Smith") plus ")".
        buf.append('(').append(ldapName).append('=').append(
            LdapFilterUtil.word2Ldap(ldapValue, false)).append(')');

        return buf.toString();
    }

    public boolean isValueNeeded()
    {
        // True because an equality test needs a value.
        return true;
    }
}
// LdapEqualsFilterType
