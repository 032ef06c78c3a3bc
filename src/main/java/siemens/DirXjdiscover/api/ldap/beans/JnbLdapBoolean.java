/*
 * A check box bound to a node property that holds an LDAP boolean string. setLdapValue parses the
 * string into an LdapBoolean and selects the box to match. When the user toggles the box,
 * itemStateChanged updates that LdapBoolean and the caption, then writes the string form back to
 * the node. getValue and the node binding always exchange the LdapBoolean's string form.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.event.ItemEvent;

import siemens.DirXjdiscover.api.beans.JnbCheckBox;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapBoolean;
import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Checkbox for LDAP boolean values ("TRUE" / "FALSE").
 */
public class JnbLdapBoolean extends JnbCheckBox {

    private LdapBoolean ldapBoolean;
    private boolean showValueAsText;
    /**
     * Used only when a null value arrives: if true, null is treated as "TRUE".
     */
    private boolean defaultValue;

    /**
     * Creates a new instance of {@code JnbLdapBoolean}.
     */
    public JnbLdapBoolean() {
        super();
        this.ldapBoolean = new LdapBoolean();
        this.showValueAsText = true;
        this.defaultValue = false;
        this.setText("FALSE");
    }

    public boolean getShowValueAsText() {
        return this.showValueAsText;
    }

    public void setShowValueAsText(final boolean showValueAsText) {
        this.showValueAsText = showValueAsText;
        if (showValueAsText) {
            // The caption shows the current value's string form, or nothing when text display is
            // off.
            this.setText(this.ldapBoolean.toString());
        } else {
            this.setText("");
        }
    }

    public boolean isDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(final boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getLdapValue() {
        return this.ldapBoolean.toString();
    }

    public void setLdapValue(String ldapValue) {
        // For a missing value, defaultValue true substitutes "TRUE"; otherwise null is handed to
        // LdapBoolean as it is.
        if (ldapValue == null && this.defaultValue) {
            ldapValue = "TRUE";
        }
        this.ldapBoolean = new LdapBoolean(ldapValue);

        this.setSelected(this.ldapBoolean.getBoolean());
    }

    @Override
    protected JnbCheckBox.CheckBoxNodeBoundBeanSupport createNodeBoundBeanSupport() {
        return new BooleanNodeBoundBeanSupport();
    }

    @Override
    public void setValue(final Object value) {
        // Any non-null value is converted with toString, so both strings and other objects are
        // parsed as LDAP text.
        this.setLdapValue(value != null ? value.toString() : null);
    }

    @Override
    public Object getValue() {
        return this.getLdapValue();
    }

    protected class BooleanNodeBoundBeanSupport extends JnbCheckBox.CheckBoxNodeBoundBeanSupport {

        public BooleanNodeBoundBeanSupport() {
            super();
        }

        @Override
        protected void updateComponent(final Node node, final String nodePropName) throws Exception {
            // get current value from node and update component
            final Object value = this.getPropertySingleValue(node, nodePropName);
            JnbLdapBoolean.this.setLdapValue(value != null ? value.toString() : null);
        }

        @Override
        protected void updateNode(final Node node, final String nodePropName) throws Exception {
            // get current value of component and update node
            final String value = JnbLdapBoolean.this.getLdapValue();
            this.setPropertySingleValue(node, nodePropName, value);
        }

        /**
         * This method is called, if the state of the check box is changed (checked or cleared).
         *
         * @param event the {@code ItemEvent}
         */
        @Override
        public void itemStateChanged(final ItemEvent event) {
            if (ItemEvent.SELECTED == event.getStateChange()) {
                JnbLdapBoolean.this.ldapBoolean.setBoolean(true);
                // The caption is swapped only while it holds the opposite literal, so a caption
                // set to other text is left alone.
                if (JnbLdapBoolean.this.showValueAsText && "FALSE".equals(JnbLdapBoolean.this.getText())) {
                    JnbLdapBoolean.this.setText("TRUE");
                }
            } else {
                JnbLdapBoolean.this.ldapBoolean.setBoolean(false);
                if (JnbLdapBoolean.this.showValueAsText && "TRUE".equals(JnbLdapBoolean.this.getText())) {
                    JnbLdapBoolean.this.setText("FALSE");
                }
            }
            // Every check-state change is written straight to the node.
            this.callUpdateNode();
        }
    }
}
