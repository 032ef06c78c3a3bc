/*
 * Provides a filter attribute whose LDAP name is not fixed at construction but set later through
 * setLdapName. Filters are built by passing the chosen type, the current name and the value to
 * that type, just as fixed attributes do. The no-argument constructor offers the manager's default
 * filter types and no default type.
 */
package siemens.DirXjdiscover.api.ldap.filter;

/**
 * Special User-defined LDAP Attribute which works as a wildcard for any LDAP
 * Attributes.
 ***/


public class LdapAnyFilterAttribute
    implements LdapFilterAttribute
{
    private final LdapFilterType[] filterTypes;
    private final LdapFilterType defaultFilterType;
    /**
     * Stays null until setLdapName is called; getName and getDisplayName turn that into an empty
     * string.
     */
    private String ldapName;

    public LdapAnyFilterAttribute() {
        this(LdapFilterTypeManager.getDefaultFilterTypes(), null);
    }

    public LdapAnyFilterAttribute(LdapFilterType[] filterTypes, LdapFilterType defaultFilterType) {
        this.filterTypes = filterTypes;
        this.defaultFilterType = defaultFilterType;
    }

    // ====================================================================
    // Interface LdapFilterAttribute
    public String getName() {
        // Mapping null to "" keeps getName and getDisplayName from ever returning null.
        return ldapName != null? ldapName: "";
    }

    public String getDisplayName() {
        return getName();
    }

    public LdapFilterType[] getFilterTypes() {
        return filterTypes;
    }

    public LdapFilterType getDefaultFilterType() {
        return defaultFilterType;
    }

    public String getLdapFilter(LdapFilterType filterType, String ldapValue) {
        // The field is used directly, not getName(), so the name handed to the filter type is null
        // rather than "" until setLdapName has been called.
        return filterType.getLdapFilter(ldapName, ldapValue);
    } // getLdapFilter()

    public Class getValueComponentClass() {
        return null;
    }

    // ====================================================================
    // Accessor methods
    public String getLdapName() {
        return ldapName;
    }

    /**
     * May be called at any time; later getName and getLdapFilter calls see the new name.
     */
    public void setLdapName(String ldapName) {
        this.ldapName = ldapName;
    }
}
// LdapAnyFilterAttribute
