package siemens.DirXjdiscover.api.ldap.editors;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.ldap.beans.JnbLdapComboBox;

/**
 * A generic value editor for LDAP display names. A display name is an internal name (LDAP attribute name or LDAP OID), which has a matching text (display text).
 */
public class LdapDisplayNameEditor extends JnbLdapComboBox {
    /**
     * Creates a new instance.
     * 
     * @param configBundleName
     *            the name of the resource bundle, which is used to read the localized names. The resource bundle is usually configured in the directory.
     * @param builtInBundleName
     *            the name of the statically linked resource bundle, which is used to read the built in names.
     */
    public LdapDisplayNameEditor(String configBundleName, String builtInBundleName) {
        // Editable, so values found in neither bundle can still be typed.
        this.setEditable(true);
        this.setMaximumRowCount(20);
        BundleValueConverter conv = new BundleValueConverter(configBundleName, builtInBundleName);
        // Items are "key|displayName" strings from the bundles, sorted by display name.
        this.setModel(new DefaultComboBoxModel<>(conv.getNameAndValues()));

        Action stopEditingAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof Component) {
                    JTable table = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, (Component) e.getSource());
                    if (table != null) {
                        // An invalid cell stops the current cell editing and starts no new edit.
                        // Outside a table nothing happens.
                        table.editCellAt(-1, -1);
                    }
                }
            }
        };
        // Registered both for Enter and as an action listener, so pressing Enter or picking an
        // item both end editing.
        this.getActionMap().put("enterPressed", stopEditingAction);
        this.addActionListener(stopEditingAction);
    }
}
