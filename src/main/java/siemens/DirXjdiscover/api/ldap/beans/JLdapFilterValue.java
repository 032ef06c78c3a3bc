/*
 * Edits the value part of an LDAP filter, showing an editable history combo box by default and
 * swapping in a NodeEditorBean component when the selected attribute names a value component
 * class. The component is driven from outside through propertyChange: a new "selectedAttribute"
 * rebuilds the editor and carries the current value across, and a "selectedFilterType" enables it
 * or clears and disables it. Edits are reported as PROP_FILTER_VALUE events. Enter in the combo
 * text is forwarded to this bean's own ActionListeners with this bean as source.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import siemens.DirXjdiscover.api.ldap.filter.LdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterType;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JHistoryComboBox;

public class JLdapFilterValue extends JButtonContainer implements PropertyChangeListener, ActionListener
{

    /**
     * Fired with a null old value, so each firing reaches listeners even when the text is
     * unchanged.
     */
    public static final String PROP_FILTER_VALUE = "filterValue";

    /**
     * While null, attribute changes leave the combo's history key as it is.
     */
    private String settingsKeyPrefix;

    private JHistoryComboBox values;

    /**
     * Null while the combo is shown, otherwise a NodeEditorBean that the value methods cast to.
     */
    private Component component;

    private LdapFilterAttribute ldapFilterAttribute;

    public JLdapFilterValue()
    {
        super();
        values = new JHistoryComboBox();
        values.setEnableMinimumWidth(true);
        values.setEditable(true);
        // Enter in the combo text reaches actionPerformed, and since its source is not the
        // swapped-in component it is forwarded to this bean's listeners.
        values.getEditor().addActionListener(this);

        component = null;
        add(values);

        // The live-typing listener is only installed when the combo editor is a text component.
        Component editorComponent = values.getEditor().getEditorComponent();
        if (editorComponent instanceof JTextComponent) {
            final JTextComponent editor = (JTextComponent) editorComponent;
            editor.getDocument().addDocumentListener(new DocumentListener()
            {
                // Attribute-only document changes do not alter the text, so nothing is fired.
                @Override
                public void changedUpdate(DocumentEvent e)
                {

                }

                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    firePropertyChange(PROP_FILTER_VALUE, null, editor.getText());
                }

                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    firePropertyChange(PROP_FILTER_VALUE, null, editor.getText());
                }
            });
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("selectedAttribute".equals(evt.getPropertyName())
            && evt.getNewValue() instanceof LdapFilterAttribute) {
            ldapFilterAttribute = (LdapFilterAttribute) evt.getNewValue();

            // Read before the editor is swapped so the value can be put into whichever editor ends
            // up active.
            String oldValue = getFilterValue();

            if (ldapFilterAttribute != null && settingsKeyPrefix != null)
                values.setSettingsKey(settingsKeyPrefix + "." + ldapFilterAttribute.getName() + ".History");

            // The old component is unhooked, removed and replaced by the combo before a new one
            // may take its place.
            if (null != component) {
                callActionListenerMethodAtComponent("removeActionListener");
                remove(component);
                component = null;
                add(values);
            }

            Class valueComponentClass = ldapFilterAttribute.getValueComponentClass();
            if (null != valueComponentClass) {
                try {
                    // Needs a public no-arg constructor; if creation throws, component stays null
                    // and the combo remains.
                    component = (Component) valueComponentClass.newInstance();
                }
                catch (Exception ex) {
                    component = null;
                }
                // A class that is not a NodeEditorBean is discarded and the combo stays in place.
                if (component instanceof NodeEditorBean) {
                    remove(values);
                    add(component);
                    // A disabled combo means the current filter type needs no value, so the new
                    // editor starts cleared and disabled too.
                    if (false == values.isEnabled()) {
                        ((NodeEditorBean) component).setValue(null);
                        component.setEnabled(false);
                    }
                    callActionListenerMethodAtComponent("addActionListener");
                }
                else {
                    component = null;
                }
            }

            setFilterValue(oldValue);
        }

        if ("selectedFilterType".equals(evt.getPropertyName())
                && evt.getNewValue() instanceof LdapFilterType) {
            LdapFilterType ldapFilterType = (LdapFilterType) evt.getNewValue();
            if (ldapFilterType.isValueNeeded())
                setEnabled(true);
            else {
                // Clears whichever editor is active before disabling.
                if (null != component)
                    ((NodeEditorBean) component).setValue(null);
                else
                    values.setSelectedItem(null);
                setEnabled(false);
            }
        }
    }

    /**
     * On the combo path this goes through getSelectedValue, which commits the typed text, trims it
     * and records it in the history.
     */
    public String getFilterValue()
    {
        if (null != component) {
            Object value = ((NodeEditorBean) component).getValue();
            if (null != value) {
                return value.toString();
            }
            return null;
        }
        return getSelectedValue();
    }

    /**
     * Unlike getFilterValue, returns the combo editor text untrimmed and leaves selection and
     * history untouched.
     */
    public String getRawFilterValue()
    {
        if (null != component) {
            Object value = ((NodeEditorBean) component).getValue();
            if (null != value) {
                return value.toString();
            }
            return null;
        }
        return (String) values.getEditor().getItem();
    }

    public void setFilterValue(String value)
    {
        if (null != component) {
            ((NodeEditorBean) component).setValue(value);
        }
        else {
            // Null or empty clears the text without touching the history.
            if (value == null || value.length() == 0) {
                values.getEditor().setItem("");
                return;
            }
            // A non-empty value is handed to the combo through addToHistory rather than written
            // into the editor.
            values.addToHistory(value);
        }
    }

    public String getSettingsKeyPrefix() {
        return settingsKeyPrefix;
    }

    public void setSettingsKeyPrefix(String settingsKeyPrefix) {
        this.settingsKeyPrefix = settingsKeyPrefix;
    }

    public String getSettingsName() {
        return values.getSettingsName();
    }

    public void setSettingsName(String settingsName) {
        values.setSettingsName(settingsName);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The swapped-in editor and the hidden combo are both switched, so swapping back keeps the
        // state.
        if (null != component)
            component.setEnabled(enabled);
        values.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * The mandatory flag lives only on the combo.
     */
    public boolean isMandatory()
    {
        return values.isMandatory();
    }

    public void setMandatory(boolean mandatory)
    {
        values.setMandatory(mandatory);
    }

    public void addActionListener(ActionListener listener)
    {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        listenerList.remove(ActionListener.class, listener);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (null != component && component.equals(event.getSource()))
            firePropertyChange(PROP_FILTER_VALUE, null, ((NodeEditorBean) component).getValue());
        else {
            Object[] listeners = listenerList.getListenerList();
            ActionEvent e = null;
            // The listener array holds pairs of class and listener, so it steps by 2 from the end;
            // with two listeners the length is 4 and i runs 2 then 0, newest first. One event is
            // built lazily and shared.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ActionListener.class) {
                    if (e == null)
                        e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, event.getActionCommand(),
                                event.getWhen(), event.getModifiers());
                    ((ActionListener) listeners[i + 1]).actionPerformed(e);
                }
            }
        }
    }

    public LdapFilterAttribute getLdapFilterAttribute()
    {
        return ldapFilterAttribute;
    }

    /**
     * Copies the editor text into the selection first so typed but uncommitted text counts. The
     * empty check comes before trimming, so "  " is trimmed to "" and "" is returned and stored.
     */
    private String getSelectedValue()
    {
        Object selectedItem = values.getEditor().getItem();

        if (selectedItem != null) {
            values.setSelectedItem(selectedItem);
        }

        String selectedValue = (String) values.getSelectedItem();

        if (selectedValue == null || selectedValue.length() == 0) {
            return null;
        }

        selectedValue = selectedValue.trim();
        values.addToHistory(selectedValue);

        return selectedValue;
    }

    /**
     * Reflection lets any component with a public method of this name taking an ActionListener be
     * hooked; a missing method or a failed call is ignored.
     */
    private void callActionListenerMethodAtComponent(String methodName)
    {
        if (null != component) {
            try {
                Method method = component.getClass().getMethod(methodName, ActionListener.class);
                method.invoke(component, this);
            }
            catch (Exception e) {
                // just do nothing and continue;
            }
        }
    }
}
