/*
 * Defines the "contains" filter type, which leaves the whole filter to LdapFilterUtil.contains,
 * the same helper that containsAll and containsAny call once per word. The display name comes from
 * the resource bundle under "Contains", falling back to "contains".
 */
package siemens.DirXjdiscover.api.ldap.filter;

/**
 * Predefined LDAP Filter Type: contains
 ***/


public class LdapContainsFilterType
    implements LdapFilterType
{
    public final static String FILTER_NAME = "contains";

    private final static String RES_DISPLAY_NAME = "Contains";
    private final static String DEF_DISPLAY_NAME = "contains";

    private String displayName;

    public LdapContainsFilterType()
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
        // There is no empty-value check here, unlike the other types; null and empty values are
        // handled however LdapFilterUtil.contains handles them.
        return LdapFilterUtil.contains(ldapName, ldapValue);
    }

    public boolean isValueNeeded()
    {
        // True because a substring match needs a value.
        return true;
    }
}
// LdapContainsFilterType
