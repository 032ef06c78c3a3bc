package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.Document;

import siemens.DirXjdiscover.api.beans.JnbTextArea;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * A component representing the LDAP attribute syntax DirectoryString.
 * 
 */
public class JnbLdapDirectoryString extends JnbTextField {

    /**
     * Prefix used in the keys of the edit dialog's user settings.
     */
    private static final String KEY_PREFIX = "JnbLdapDirectoryString.EditDialog.";

    private static final String KEY_WORD_WRAP = KEY_PREFIX + "wordWrap";

    private static final boolean DEFAULT_WORD_WRAP = true;

    //////////////////////////////////////////////////////////////////////////

    private String defaultValue;

    /**
     * The Edit/View action is in the popup unless switched off.
     */
    private boolean showEditAction = true;

    //////////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     */
    public JnbLdapDirectoryString() {}

    //////////////////////////////////////////////////////////////////////////
    // public methods

    /**
     * Returns LDAP attribute value. The value is returned "as is", no
     * character escaping/unescaping is performed. 
     * Equivalent to <code>getText()</code>.
     * @return LDAP attribute value.
     * @see #setLdapValue(String)
     * @see #getText()
     */
    public String getLdapValue() {
        return getText();
    }

    /**
     * Sets LDAP attribute value. The value is stored "as is", no
     * character escaping/unescaping is performed. 
     * Equivalent to <code>setText(ldapValue)</code>.
     * @param ldapValue LDAP attribute value.
     * @see #getLdapValue()
     * @see #setText(String)
     */
    public void setLdapValue(String ldapValue) {
        setText(ldapValue);
    }

    /**
     * Return default value.
     * @return Default value or {@code null}.
     * @see #setDefaultValue(String)
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets default value. The default value is shown when the bound node
     * property has no value, and it is not written to a node property
     * that has no value.
     * @param defaultValue New default value.
     * @see #getDefaultValue()
     * @see #modifyDefaultValue(String)
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Changes default value to a new value and, if the components is
     * currently set to the old default value, also updates the component's
     * text to the new default value.
     *
     * @param defaultValue the new default value.
     */
    public void modifyDefaultValue(String defaultValue) {
        String oldDefaultValue = this.defaultValue;
        setDefaultValue(defaultValue);
        String text = getText();
        // An empty field counts as null so it matches a null old default. Example: old default
        // null, text "", new default "n/a" gives text "n/a".
        if (text.length() == 0)
            text = null;
        // Text the user typed is kept. Only text still equal to the old default is replaced.
        if (Utilities.safeEquals(text, oldDefaultValue))
            setText(defaultValue);
    }

    //////////////////////////////////////////////////////////////////////////

    @Override
    public void setDocument(Document doc) {
        super.setDocument(doc);
        // JTextField.setDocument marks the document to filter newlines, so this must run after the
        // super call. Otherwise multi-line DirectoryString values lose their line breaks.
        doc.putProperty("filterNewlines", Boolean.FALSE);
    }

    @Override
    protected TextFieldNodeBoundBeanSupport createNodeBoundBeanSupport() {
        return new LdapDirectoryStringNodeBoundBeanSupport();
    }

    @Override
    public void disableForNotEditing(boolean disable) {
        // A value the node reports as not editable always disables the field, whatever the caller
        // asked for.
        if (!isValueEditable(getLdapValue()))
            disable = true;

        super.disableForNotEditing(disable);
    }

    @Override
    protected void updateColors() {
        super.updateColors();

        //use normal foreground color if default value is used
        if (defaultValue != null && !getNodeBoundBeanSupport().hasErrors() && defaultValue.equals(getLdapValue()))
            setForeground(UIManager.getColor("foreground"));
    }

    @Override
    protected void textChanged() {
        super.textChanged();
        // The colour depends on whether the current text equals the default value, so it is
        // recomputed on every change.
        updateColors();
    }

    @Override
    protected ActionGroup getPopupActions() {
        ActionGroup actions = super.getPopupActions();

        if (showEditAction) {
            EditAction editAction = new EditAction();
            // Index 0 puts Edit/View first in the popup. A new action is built each time, so its
            // label follows the current editable state.
            actions.addAction(0, editAction);
        }

        return actions;
    }

    //////////////////////////////////////////////////////////////////////////

    /**
     * Checks if value is editable.
     * @param value The value to check.
     * @return {@code true} if value is editable, {@code false} otherwise.
     */
    private boolean isValueEditable(String value) {
        NodeBoundBeanSupport nbSupport = getNodeBoundBeanSupport();
        // An unbound field is always editable. A bound one defers to the node for this property
        // and value.
        return !nbSupport.isBound() || getNode().isPropertyValueEditable(getNodePropertyName(), value);
    }

    /**
     * Check if EditAction is shown in the popup menu.
     * @return {@code true} if action is shown, {@code false} if hidden.
     * @see #setShowEditAction(boolean)
     */
    public boolean getShowEditAction() {
        return showEditAction;
    }

    /**
     * Set if EditAction is shown in the popup menu. Default is <code>true</code>.
     * @param showEditAction <code>true</code> to show, <code>false</code> to hide.
     * @see #getShowEditAction()
     */
    public void setShowEditAction(boolean showEditAction) {
        this.showEditAction = showEditAction;
    }

    /**
     * Shows edit dialog.
     */
    public void showEditDialog() {
        Settings settings = SettingsManager.getUserGeneralSettings();

        //show dialog with specially designed text area
        boolean editable = isEditable() && isEnabled();

        String title = null;
        NodePropertyDescriptor pd = getPropertyDescriptor();
        if (pd != null)
            title = pd.getDisplayName();

        if (title == null) {
            title = BundleUtil.getString(JnbLdapDirectoryString.class, editable ? "JnbLdapDirectoryString.EditDialog.edit.title"
                    : "JnbLdapDirectoryString.EditDialog.view.title");
        }

        // editor contains a JTextArea within a JScrollPane
        JnbTextArea textArea = new JnbTextArea();
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(400, 200));

        // The text area gets its own document, so edits reach the field only through setText after
        // OK.
        textArea.setDocument(createDefaultModel());
        textArea.setText(getText());
        textArea.setEditable(editable);
        textArea.setWrapStyleWord(true);

        // restore word wrap from settings and create checkbox for changing the setting
        boolean wordWrap = settings.getBoolean(KEY_WORD_WRAP, DEFAULT_WORD_WRAP);
        textArea.setLineWrap(wordWrap);

        JCheckBox wordWrapCheckBox = new JCheckBox("Word wrap");
        wordWrapCheckBox.setSelected(wordWrap);
        wordWrapCheckBox.addActionListener(e -> {
            // set word wrapping and store setting
            boolean wordWrap1 = wordWrapCheckBox.isSelected();
            textArea.setLineWrap(wordWrap1);
            settings.setBoolean(KEY_WORD_WRAP, wordWrap1, true);
        });

        // Result 0 is taken as OK. The text is copied back only when the dialog was editable.
        if (JMessageBox.showOptionDialog(this, new Object[] { scrollPane, wordWrapCheckBox }, title, editable ? JMessageBox.OK_CANCEL_OPTION : JMessageBox.DEFAULT_OPTION, JMessageBox.PLAIN_MESSAGE, KEY_PREFIX) == JMessageBox.OK_OPTION && editable) {
            setText(textArea.getText());
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // inner classes 

    /*
     * Binds component to a DXJ Node.
     */
    protected class LdapDirectoryStringNodeBoundBeanSupport extends TextFieldNodeBoundBeanSupport {
        protected LdapDirectoryStringNodeBoundBeanSupport() {
            super();
        }

        @Override
        protected void updateComponent(Node node, String nodePropName) throws Exception {

            Object value = getPropertySingleValue(node, nodePropName);
            // A missing property value shows the default value, which may be null.
            String strValue = (value != null) ? value.toString() : JnbLdapDirectoryString.this.defaultValue;

            JnbLdapDirectoryString.this.setLdapValue(strValue);

            // Re-applied on every update, because the newly loaded value may be one the node
            // forbids editing.
            if (!JnbLdapDirectoryString.this.isValueEditable(strValue))
                JnbLdapDirectoryString.this.disableForNotEditing(true);
        }

        @Override
        protected void updateNode(Node node, String nodePropName) throws Exception {
            String value = JnbLdapDirectoryString.this.getLdapValue();
            if (JnbLdapDirectoryString.this.defaultValue != null) {
                // avoid modifying a property that has no values if default value is set
                Object oldValue = getPropertySingleValue(node, nodePropName);
                // Keeps the default from being persisted. Example: default "n/a", empty property,
                // text "n/a" writes nothing; text "abc" is written.
                if (oldValue == null && JnbLdapDirectoryString.this.defaultValue.equals(value))
                    return;
            }

            setPropertySingleValue(node, nodePropName, value);
        }
    }

    /**
     * EditAction for showing edit dialog.
     */
    private class EditAction extends SystemAction {
        public EditAction() {
            // show with keyword Edit only when component is enabled, otherwise View 
            initFromBundle(JnbLdapDirectoryString.this.isEditable() && isEnabled() ? "JnbLdapDirectoryString.Edit" : "JnbLdapDirectoryString.View");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JnbLdapDirectoryString.this.showEditDialog();
        }
    }
}
