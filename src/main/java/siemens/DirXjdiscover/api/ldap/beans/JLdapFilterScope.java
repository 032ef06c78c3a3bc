/*
 * Offers an LDAP search scope as a combo box of the integers 2, 1 and 0, listed in that order and
 * shown through localized names. The integers double as indexes into scopeTexts, so any value put
 * in the combo must lie between 0 and 2.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.swing.DisplayNameComparator;
import siemens.DirXjdiscover.api.swing.DisplayNameListCellRenderer;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.util.BundleUtil;

public class JLdapFilterScope extends JButtonContainer {

    private static final int DEFAULT_SCOPE = 2;

    private static final String[] scopeTexts = {
        BundleUtil.getString(JLdapFilterScope.class, "JLdapFilterScope.base"),
        BundleUtil.getString(JLdapFilterScope.class, "JLdapFilterScope.one"),
        BundleUtil.getString(JLdapFilterScope.class, "JLdapFilterScope.subtree")
    };

    private final JxComboBox scopeField;

    public JLdapFilterScope()
    {
        DisplayNameComparator scopeComparator = new DisplayNameComparator() {
            @Override
            public String getDisplayName(Object obj) {
                return scopeTexts[(Integer) obj];
            }
        };
        scopeField = new JxComboBox(new Object[] {
            DEFAULT_SCOPE,
            1,
            0
        });
        scopeField.setRenderer(new DisplayNameListCellRenderer(scopeComparator));
        scopeField.setSelectedItem(DEFAULT_SCOPE);
        add(scopeField);
    }

    public int getScope()
    {
        Integer scope = (Integer)scopeField.getSelectedItem();
        // With no selection the default scope 2 is returned, so callers always get a number.
        return (scope != null) ? scope : DEFAULT_SCOPE;
    }

    public void setScope(int scope)
    {
        scopeField.setSelectedItem(scope);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The combo's enabled state is set explicitly, together with the container's.
        scopeField.setEnabled(enabled);
        super.setEnabled(enabled);
    }

}
