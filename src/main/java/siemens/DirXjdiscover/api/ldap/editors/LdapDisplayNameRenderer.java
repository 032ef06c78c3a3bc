package siemens.DirXjdiscover.api.ldap.editors;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * A generic table cell renderer for LDAP display names. A display name is an internal name (LDAP attribute name or LDAP OID), which has a matching text (display text).
 */
public class LdapDisplayNameRenderer extends DefaultTableCellRenderer {
    /**
     * Built once per renderer, so both bundles are loaded at construction, not per cell.
     */
    private BundleValueConverter conv;

    /**
     * Creates a new instance.
     * 
     * @param configBundleName
     *            the name of the resource bundle, which is used to read the localized names. The resource bundle is usually configured in the directory.
     * @param builtInBundleName
     *            the name of the statically linked resource bundle, which is used to read the built in names.
     */
    public LdapDisplayNameRenderer(String configBundleName, String builtInBundleName) {
        this.conv = new BundleValueConverter(configBundleName, builtInBundleName);
    }

    @Override
    protected void setValue(Object value) {
        // The cell shows only the display name, while the tooltip adds the raw value in
        // parenthesis. A null value gives null for both.
        super.setValue(conv.value2string(value, false));
        setToolTipText(conv.value2string(value, true));
    }
}
