/*
 * Holds the settings of a VLV search as a node whose children come from an LdapVLVChildrenArray,
 * which reads base, scope, filter, attributes and sort attributes through the getters here. Each
 * setter stores the new value and fires a property change with the old and new values.
 * initStaticPropertyDescriptors publishes the same properties, with scope edited as a choice among
 * the names in scopeMap. The constructor switches off sorting of the node's children.
 */
package siemens.DirXjdiscover.api.ldap;

import java.beans.IntrospectionException;
import java.util.ArrayList;

import netscape.ldap.LDAPConnection;

import siemens.DirXjdiscover.api.editors.EnumPropertyEditor;
import siemens.DirXjdiscover.api.nodes.AbstractNode;

public class LdapVLVSearchNode extends AbstractNode {

    public static final String PROP_SEARCH_BASE = "searchBase";
    public static final String PROP_SEARCH_SCOPE = "searchScope";
    public static final String PROP_SEARCH_FILTER = "searchFilter";
    public static final String PROP_SEARCH_ATTRS = "searchAttrs";
    public static final String PROP_SEARCH_SORT_ATTRS = "searchSortAttrs";

    /**
     * Pairs each scope name shown by ScopePropertyEditor with the SDK scope constant stored in
     * searchScope.
     */
    public static final Object[][] scopeMap = {
        {"base", LDAPConnection.SCOPE_BASE },
        {"one", LDAPConnection.SCOPE_ONE },
        {"sub", LDAPConnection.SCOPE_SUB },
    };

    private final LdapServerSupport ldapServerSupport;
    private String searchBase;
    /**
     * Defaults to a subtree search.
     */
    private int searchScope = LDAPConnection.SCOPE_SUB;
    private String searchFilter;
    private String[] searchAttrs;
    private String[] searchSortAttrs;
    /**
     * Entries starting with "ldap." name LDAP attributes; when any properties are displayed,
     * getSearchAttrs builds its result from them in place of searchAttrs.
     */
    private String[] displayedProperties;

    public LdapVLVSearchNode(LdapServerSupport ldapServerSupport) {
        super(new LdapVLVChildrenArray());
        this.ldapServerSupport = ldapServerSupport;
        try {
            // Any exception from setProperty is dropped, which leaves the sorting setting as it
            // was.
            setProperty("sortingDisabled", true);
        } catch (Exception e) {
            // should not happen
        }
    }

    public LdapServerSupport getLdapServerSupport() {
        return ldapServerSupport;
    }

    public LdapConnection getLdapConnection() {
        return getLdapServerSupport().getLdapConnection();
    }

    public String getSearchBase() {
        return searchBase;
    }

    public void setSearchBase(String searchBase) {
        String oldSearchBase = this.searchBase;
        this.searchBase = searchBase;
        firePropertyChange(PROP_SEARCH_BASE, oldSearchBase, searchBase);
    }

    public int getSearchScope() {
        return searchScope;
    }

    public void setSearchScope(int searchScope) {
        int oldSearchScope = this.searchScope;
        this.searchScope = searchScope;
        firePropertyChange(PROP_SEARCH_SCOPE, oldSearchScope, searchScope);
    }

    public String getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        String oldSearchFilter = this.searchFilter;
        this.searchFilter = searchFilter;
        firePropertyChange(PROP_SEARCH_FILTER, oldSearchFilter, searchFilter);
    }

    public String[] getSearchAttrs() {
        // Displayed properties take precedence over searchAttrs: e.g. {"ldap.cn", "name",
        // "ldap.mail"} gives {"cn", "mail"}. If no entry carries the prefix, the result is an
        // empty array rather than null, so LdapVLVChildrenArray keeps it instead of falling back
        // to "*".
        String[] props = getDisplayedProperties();
        if (props == null || props.length == 0) {
            return searchAttrs;
        }
        ArrayList<String> v = new ArrayList<String>(props.length);
        for (String prop : props) {
            if (prop.startsWith("ldap.")) {
                // LDAP property
                v.add(prop.substring("ldap.".length()));
            }
        }
        return v.toArray(new String[0]);
    }

    public void setSearchAttrs(String[] searchAttrs) {
        String[] oldSearchAttrs = this.searchAttrs;
        this.searchAttrs = searchAttrs;
        firePropertyChange(PROP_SEARCH_ATTRS, oldSearchAttrs, searchAttrs);
    }

    public String[] getSearchSortAttrs() {
        return searchSortAttrs;
    }

    public void setSearchSortAttrs(String[] searchSortAttrs) {
        String[] oldSearchSortAttrs = this.searchSortAttrs;
        this.searchSortAttrs = searchSortAttrs;
        firePropertyChange(PROP_SEARCH_SORT_ATTRS, oldSearchSortAttrs, searchSortAttrs);
    }

    public String[] getDisplayedProperties() {
        return displayedProperties;
    }

    public void setDisplayedProperties(String[] displayedProperties) {
        String[] oldDisplayedProperties = this.displayedProperties;
        this.displayedProperties = displayedProperties;
        // Uses the literal property name, matching the descriptor registered in
        // initStaticPropertyDescriptors.
        firePropertyChange("displayedProperties", oldDisplayedProperties, displayedProperties);
    }

    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        super.initStaticPropertyDescriptors();

       addNewStaticPropertyDescriptor(PROP_SEARCH_BASE);
       // Scope is shown through ScopePropertyEditor, so the user picks base, one or sub and the
       // matching constant is stored.
       addNewStaticPropertyDescriptor(PROP_SEARCH_SCOPE).setPropertyEditorClass(ScopePropertyEditor.class);
       addNewStaticPropertyDescriptor(PROP_SEARCH_FILTER);
       addNewStaticPropertyDescriptor(PROP_SEARCH_ATTRS);
       addNewStaticPropertyDescriptor(PROP_SEARCH_SORT_ATTRS);
       addNewStaticPropertyDescriptor("displayedProperties");
    }

    public static final class ScopePropertyEditor extends EnumPropertyEditor {

        public ScopePropertyEditor() {
            super(scopeMap);
        }
    }
}
