/*
 * Binds one fixed LDAP attribute name to every filter type that
 * LdapFilterTypeManager.getFilterTypes returns at construction. Each filter is built by handing
 * that name and the user's value to the chosen filter type. No default filter type and no value
 * component class are offered; both getters return null.
 */
package siemens.DirXjdiscover.api.ldap.filter;

/**
 * LDAP Attribute which offers all registered filter types.
 ***/


public class LdapAllTypesFilterAttribute
    implements LdapFilterAttribute
{
    private String ldapName;
    private String displayName;
    private LdapFilterType[] filterTypes;

    public LdapAllTypesFilterAttribute(String ldapName, String displayName)
            throws IllegalArgumentException
    {
        // A null or empty name is rejected, because getLdapFilter splices the name into every
        // filter it builds; displayName, by contrast, may be null.
        if (ldapName == null || ldapName.length() == 0) {
            throw new IllegalArgumentException("LdapName missing");
        }
        this.ldapName = ldapName;
        this.displayName = displayName;
        // The array is fetched once here, and getFilterTypes hands back exactly this reference.
        filterTypes = LdapFilterTypeManager.getFilterTypes();
    }

    // --------------------------------------------------------------------
    // Interface LdapFilterAttribute
    public String getName()
    {
        return ldapName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public LdapFilterType[] getFilterTypes()
    {
        return filterTypes;
    }

    public String getLdapFilter(LdapFilterType filterType, String ldapValue)
    {
        // The filterType must not be null; with the equals type, name "cn" and value "Smith", the
        // result is "(cn=" plus word2Ldap("Smith") plus ")".
        return filterType.getLdapFilter(ldapName, ldapValue);
    } // getLdapFilter()

    public LdapFilterType getDefaultFilterType()
    {
        // Null means no filter type is preselected for this attribute.
        return null;
    }

    public Class getValueComponentClass()
    {
        return null;
    }
}
// LdapAllTypesFilterAttribute
