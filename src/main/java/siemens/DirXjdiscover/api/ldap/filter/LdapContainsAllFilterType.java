/*
 * Defines the "containsAll" filter type. It splits the value into words and requires every word,
 * ANDing one contains filter per word. The display name comes from the resource bundle under
 * "ContainsAll", with "contains each word of" as the fallback.
 */
package siemens.DirXjdiscover.api.ldap.filter;

/**
 * Predefined LDAP Filter Type: containsAll
 ***/


public class LdapContainsAllFilterType
    implements LdapFilterType
{
    public final static String FILTER_NAME = "containsAll";

    private final static String RES_DISPLAY_NAME = "ContainsAll";
    private final static String DEF_DISPLAY_NAME = "contains each word of";

    private String displayName;

    public LdapContainsAllFilterType()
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
        String[] ldapValues = LdapFilterUtil.splitWords(ldapValue);

        // A null or empty word list yields the attribute's default filter.
        if (ldapValues == null || ldapValues.length == 0) {
            return LdapFilterUtil.defaultFilter(ldapName);
        }

        StringBuffer buf = new StringBuffer(128);

        // The "(&" wrapper is added only for two or more words, so a single word gives the bare
        // contains filter; for "a b" the result is "(&" plus contains(name,"a") plus
        // contains(name,"b") plus ")".
        if (ldapValues.length > 1) {
            buf.append('(').append('&');
        }

        for (int i=0; i < ldapValues.length; i++) {
            buf.append(LdapFilterUtil.contains(ldapName, ldapValues[i]));
        }

        // Uses the same condition as the opening wrapper so the parentheses always balance.
        if (ldapValues.length > 1) {
            buf.append(')');
        }

        return buf.toString();
    }

    public boolean isValueNeeded()
    {
        // True because the filter is built from the value's words.
        return true;
    }
}
// LdapContainsAllFilterType
