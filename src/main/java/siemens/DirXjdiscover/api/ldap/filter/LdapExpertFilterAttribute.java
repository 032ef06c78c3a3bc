/*
 * Provides the pseudo-attribute "LDAPFilter", whose value is taken as an already complete LDAP
 * filter. getLdapFilter returns that value unchanged and ignores the filter type. Only the equals
 * type is offered, and the display name comes from the resource bundle under "ExpertAttr", falling
 * back to "LDAP Filter".
 */
package siemens.DirXjdiscover.api.ldap.filter;

/**
 * Special Predefined LDAP Attribute Expert.
 ***/


public class LdapExpertFilterAttribute
    implements LdapFilterAttribute
{
    public final static String ATTRIBUTE_NAME = "LDAPFilter";

    private final static String RES_DISPLAY_NAME = "ExpertAttr";
    private final static String DEF_DISPLAY_NAME = "LDAP Filter";

    private String displayName;

    public LdapExpertFilterAttribute()
    {
        displayName = LdapFilterUtil.getStringFromResourceBundle(
            RES_DISPLAY_NAME, DEF_DISPLAY_NAME);
    }

    // --------------------------------------------------------------------
    // Interface LdapFilterAttribute
    public String getName()
    {
        return ATTRIBUTE_NAME;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public LdapFilterType[] getFilterTypes()
    {
        // Builds a new one-element array on each call, holding whatever the manager registers
        // under the equals type's name.
        return new LdapFilterType[] {
            LdapFilterTypeManager.getFilterType(LdapEqualsFilterType.FILTER_NAME) };
    }

    public String getLdapFilter(LdapFilterType filterType, String ldapValue)
    {
        // The value is returned as is, with no word2Ldap processing and no wrapping parentheses;
        // filterType is not consulted, and a null value yields null.
        return ldapValue;
    } // getLdapFilter()

    public LdapFilterType getDefaultFilterType()
    {
        // Null means no filter type is preselected.
        return null;
    }

    public Class getValueComponentClass()
    {
        return null;
    }
}
// LdapExpertFilterAttribute
