package siemens.DirXjdiscover.api.ldap.editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDirectoryString;
import siemens.DirXjdiscover.api.nodes.NodePropertyEditorSupport;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;

/**
 * A value editor for directory strings.
 * 
 */
public class LdapDirectoryStringPropertyEditor extends NodePropertyEditorSupport {
    private MyPanel panel;
    private JBeanButton propMultiButton;
    /**
     * Holds the edited text; getValue and getAsText read it, not the value last passed to
     * setValue.
     */
    private JnbLdapDirectoryString editField;

    /**
     * Creates a new instance.
     */
    public LdapDirectoryStringPropertyEditor() {
        super();
        // The components must exist before listeners are attached, because the listener refers to
        // propMultiButton.
        createComponents();
        addComponentListeners();
    }

    /**
     * Sets the value of this property value. Typically a java.lang.String value.
     * 
     * @param value
     *            the new value. If <b>null</b>, the empty string will be used.
     */
    public void setValue(Object value) {
        // The "..." button is shown only for String values containing a newline. The parent checks
        // keep it from being added twice or removed when absent.
        if (value instanceof String && ((String) value).indexOf('\n') != -1) {
            if (propMultiButton.getParent() == null) {
                panel.addButton(propMultiButton);
            }
        }
        else if (propMultiButton.getParent() != null) {
            panel.removeButton(propMultiButton);
        }
        // Relayout is needed because the button may have just been added or removed.
        panel.revalidate();
        editField.setText(value != null ? value.toString() : "");

        super.setValue(value);
    }

    /**
     * Returns the current value as a java.lang.String.
     * 
     * @return the current value as a string
     */
    public Object getValue() {
        return editField.getText();
    }

    /**
     * Sets the current value as text
     * 
     * @param text
     *            the new value
     */
    public void setAsText(String text) throws IllegalArgumentException {
        // Goes through setValue so the multi-line button is updated for text input too.
        setValue(text);
    }

    /**
     * Returns the current value as string
     */
    public String getAsText() {
        return (String) getValue();
    }

    /**
     * Returns true in order to show a custom editor
     * 
     * @return <b>true</b>
     */
    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * Returns the editor for this property value
     * 
     * @return the editor for this property value
     */
    public Component getCustomEditor() {
        return panel;
    }

    private void createComponents() {
        editField = new JnbLdapDirectoryString();

        propMultiButton = new JBeanButton();
        // Created here but placed in the panel only by setValue.
        propMultiButton.setText("...");

        panel = new MyPanel();
        panel.add(editField);
    }

    private void addComponentListeners() {
        propMultiButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editField.showEditDialog();
                // Notifies listeners of changes made in the dialog, which bypass setValue.
                firePropertyChange();
            }
        });
    }

    /**
     * Enabling and focus are passed on to the child components, which hold the actual input.
     */
    private class MyPanel extends JButtonContainer {
        MyPanel() {
            setButtonSpacing(3);
        }

        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            editField.setEnabled(enabled);
            propMultiButton.setEnabled(enabled);
        }

        public void requestFocus() {
            editField.requestFocus();
        }
    }
}
