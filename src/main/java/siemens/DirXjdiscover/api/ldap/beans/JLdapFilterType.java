/*
 * Lets the user pick an LDAP filter type from a combo box whose entries follow the attribute
 * chosen elsewhere. It listens for selectedAttribute property changes and rebuilds the list from
 * that attribute's filter types, optionally leaving out negation types. It then tries to keep the
 * previous choice. Every action on the combo is re-published as a selectedFilterType property
 * change, with the selected type as the new value.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import siemens.DirXjdiscover.api.ldap.filter.LdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterType;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterTypeManager;
import siemens.DirXjdiscover.api.ldap.filter.LdapNegationFilterType;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JxComboBox;

public class JLdapFilterType extends JButtonContainer implements PropertyChangeListener {

    /** Property name. */
    public static final String PROP_SELECTED_FILTER_TYPE = "selectedFilterType";   //NON-NLS 

    private final JxComboBox typeCombo;
    /**
     * Read only when the list is rebuilt, so a change takes effect at the next attribute change,
     * not on the current list.
     */
    private boolean showNegations = true;

    public JLdapFilterType()
    {
        typeCombo = new JxComboBox();
        typeCombo.setEnableMinimumWidth(true);
        // Up to 16 types show in the popup before it scrolls.
        typeCombo.setMaximumRowCount(16);
        typeCombo.setRenderer(new FilterTypeRenderer());
        typeCombo.addActionListener(evt -> firePropertyChangeEvent());
        add(typeCombo);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("selectedAttribute".equals(evt.getPropertyName())
            && (evt.getNewValue() instanceof LdapFilterAttribute attr)
        ) {
            LdapFilterType oldSelectedFilterType = getSelectedFilterType();

            DefaultComboBoxModel<LdapFilterType> model = new DefaultComboBoxModel<>();
            LdapFilterType[] types = attr.getFilterTypes();
            if (types != null) {
                for (LdapFilterType type : types) {
                    if (!(type instanceof LdapNegationFilterType) || showNegations) {
                        model.addElement(type);
                    }
                }
            }
            ComboBoxModel oldModel = typeCombo.getModel();
            // The lists are compared by identity, element by element; when they match, the method
            // returns before touching the model, so the current selection stays and no event is
            // fired.
            if (model.getSize() == oldModel.getSize()) {
                boolean equal = true;
                int size = model.getSize();
                for (int i = 0; i < size; i++) {
                    if (model.getElementAt(i) != oldModel.getElementAt(i)) {
                        equal = false;
                        break;
                    }
                }
                if (equal) {
                    return;
                }
            }
            // Swapping the model can change the selection, so the old type is looked up again by
            // equals. If it was null or is not in the new list, the attribute's default type is
            // selected; with no default, the combo keeps whatever the new model selected.
            typeCombo.setModel(model);
            setSelectedFilterType(oldSelectedFilterType);
            if (
                (null == oldSelectedFilterType)
                || !oldSelectedFilterType.equals(getSelectedFilterType())
            ) {
                LdapFilterType defaultFilterType = attr.getDefaultFilterType();
                if (null != defaultFilterType) {
                    setSelectedFilterType(defaultFilterType);
                }

            }
        }
    }

    public LdapFilterType getSelectedFilterType()
    {
        return (LdapFilterType)typeCombo.getSelectedItem();
    }

    public void setSelectedFilterType(LdapFilterType filterType)
    {
        // Null is ignored, so this cannot clear the selection.
        if (filterType != null) {
            typeCombo.setSelectedItem(filterType);
        }
    }

    public void setSelectedFilterType(String name)
    {
        if (name == null) {
            return;
        }
        // first try loaded types
        for (int i = 0; i < typeCombo.getItemCount(); i++) {
            LdapFilterType lft = (LdapFilterType)typeCombo.getItemAt(i);
            // Loaded types are matched by exact, case-sensitive name.
            if (name.equals(lft.getName())) {
                typeCombo.setSelectedIndex(i);
                return;
            }
        }
        // not already loaded -> add it
        LdapFilterType newType = LdapFilterTypeManager.getFilterType(name);
        // A name missing from the list is resolved through LdapFilterTypeManager and appended,
        // even if it is not among the current attribute's types; an unknown name leaves the
        // selection unchanged.
        if (newType != null) {
            typeCombo.addItem(newType);
            typeCombo.setSelectedItem(newType);
        }
    }

    public boolean getShowNegations()
    {
        return showNegations;
    }

    public void setShowNegations(boolean showNegations)
    {
        this.showNegations = showNegations;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        typeCombo.setEnabled(enabled);
    }

    private void firePropertyChangeEvent()
    {
        // Passing null as the old value makes the change fire on every combo action, even when the
        // same type is chosen again.
        firePropertyChange(PROP_SELECTED_FILTER_TYPE, null, getSelectedFilterType());
    }

    // ------------

    private static class FilterTypeRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Entries show their display name; any other value goes to the default renderer as is.
            if (value instanceof LdapFilterType ldapFilterType) {
                value = ldapFilterType.getDisplayName();
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

}
