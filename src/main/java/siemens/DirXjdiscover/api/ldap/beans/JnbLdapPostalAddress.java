/*
 * Swing bean editing an LDAP postal address in a scrolling text area with one address line per
 * text line. setLdapValue parses the attribute string into an LdapPostalAddress and shows its
 * lines joined by newlines; getLdapValue splits the text on newlines, stores the lines in that
 * address and returns its string form. Node binding, mandatory state, error state and editing
 * control are delegated to the inner MyTextArea, whose support object reads and writes the node
 * through these two outer methods. Each text change is checked against six lines of at most 30
 * characters, and a breach sets error type 2.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentListener;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.beans.JnbTextArea;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPostalAddress;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Utilities;

public class JnbLdapPostalAddress extends JComponent implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing {

    /**
     * Lines are joined with "\n" for display, the same separator that reading the text back
     * splits on.
     */
    private static final String LINE_SEPARATOR = "\n";
    /**
     * Starts as an empty address and is replaced on every setLdapValue; getLdapValue overwrites
     * its lines with the current text before converting.
     */
    private LdapPostalAddress ldapPostalAddress;
    private MyTextArea textArea;
    private JScrollPane scrollPane;

    public JnbLdapPostalAddress() {
        // BorderLayout centre lets the scroll pane fill the whole bean.
        setLayout(new BorderLayout());

        ldapPostalAddress = new LdapPostalAddress();

        textArea = new MyTextArea();
        scrollPane = new JScrollPane(textArea);

        // Default size of six rows by fifteen columns, which setRows and setColumns can change.
        textArea.setRows(6);
        textArea.setColumns(15);

        add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public void setEnabled(boolean enabled) {
        textArea.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Sets the raw text without parsing; the lines are only stored into the address when
     * getLdapValue runs.
     */
    public void setText(String text) {
        textArea.setText(text);
    }

    public String getText() {
        return textArea.getText();
    }

    public void setRows(int rows) {
        textArea.setRows(rows);
    }

    public int getRows() {
        return textArea.getRows();
    }

    public void setColumns(int columns) {
        textArea.setColumns(columns);
    }

    public int getColumns() {
        return textArea.getColumns();
    }

    public String getLdapValue() {
        if (null == ldapPostalAddress) {
            return null;
        }

        // Lines come from the text as typed, so for "Main St\nTown" the address gets the two lines
        // "Main St" and "Town".
        String text = textArea.getText();
        ldapPostalAddress.setLines(Utilities.string2array(text, "\n"));
        return ldapPostalAddress.toString();
    }

    public void setLdapValue(String ldapValue) {
        ldapPostalAddress = new LdapPostalAddress(ldapValue);
        String text = String.join(LINE_SEPARATOR, ldapPostalAddress.getLines());
        textArea.setText(text);
    }

    public boolean isPostOnFocusLost() {
        return textArea.isPostOnFocusLost();
    }

    public void setPostOnFocusLost(boolean postOnFocusLost) {
        textArea.setPostOnFocusLost(postOnFocusLost);
    }

    public boolean isMandatory() {
        return textArea.isMandatory();
    }

    public void setMandatory(boolean mandatory) {
        textArea.setMandatory(mandatory);
    }

    public boolean hasErrors() {
        return textArea.hasErrors();
    }

    @Override
    public void setNodePropertyName(String nodePropName) {
        textArea.setNodePropertyName(nodePropName);
    }

    @Override
    public String getNodePropertyName() {
        return textArea.getNodePropertyName();
    }

    @Override
    public void setNode(Node node) {
        textArea.setNode(node);
    }

    @Override
    public Node getNode() {
        return textArea.getNode();
    }

    @Override
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        textArea.setPropertyDescriptor(pd);
    }

    @Override
    public NodePropertyDescriptor getPropertyDescriptor() {
        return textArea.getPropertyDescriptor();
    }

    @Override
    public boolean getDisableWhenNotEditing() {
        return textArea.getDisableWhenNotEditing();
    }

    @Override
    public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
        textArea.setDisableWhenNotEditing(disableWhenNotEditing);
    }

    @Override
    public void disableForNotEditing(boolean disable) {
        textArea.disableForNotEditing(disable);
    }

    @Override
    public void setValue(Object value) {
        // Any non-null value is converted with toString and parsed; null goes to the
        // LdapPostalAddress constructor as is.
        setLdapValue(value != null ? value.toString() : null);
    }

    @Override
    public Object getValue() {
        return getLdapValue();
    }

    @Override
    public void requestFocus() {
        // Forwards focus to the text area, where typing happens.
        textArea.requestFocus();
    }

    private class MyTextArea extends JnbTextArea {

        @Override
        protected void textChanged() {
            boolean isValid = true;

            String text = getText();

            // a postal address allows at most 6 lines of at most 30 characters each
            String[] lines = Utilities.string2array(text, "\n");
            if (lines != null) {
                if (lines.length > 6) {
                    isValid = false;
                }

                if (isValid) {
                    for (String line : lines) {
                        if (line.length() > 30) {
                            isValid = false;
                            break;
                        }
                    }
                }
            }

            getNodeBoundBeanSupport().setError(2, !isValid);
        }

        @Override
        protected TextAreaNodeBoundBeanSupport createNodeBoundBeanSupport() {
            return new PostalAddressNodeBoundBeanSupport();
        }

        /**
         * Routes node values through the outer bean, so the node holds the address string form
         * rather than the raw text with newlines.
         */
        public class PostalAddressNodeBoundBeanSupport extends JnbTextArea.TextAreaNodeBoundBeanSupport implements FocusListener, DocumentListener {
            public PostalAddressNodeBoundBeanSupport() {
                super();
            }

            @Override
            protected void updateComponent(Node node, String nodePropName) throws Exception {
                Object value = getPropertySingleValue(node, nodePropName);
                JnbLdapPostalAddress.this.setLdapValue(value != null ? value.toString() : null);
            }

            @Override
            protected void updateNode(Node node, String nodePropName) throws Exception {
                String value = JnbLdapPostalAddress.this.getLdapValue();
                setPropertySingleValue(node, nodePropName, value);
            }

            @Override
            protected String getErrorDescription(int errorType) {
                if (errorType == 2) {
                    return BundleUtil.getString(JnbLdapPostalAddress.class, "JnbLdapPostalAddress.ERROR_INVALID_FORMAT", null);
                }

                return super.getErrorDescription(errorType);
            }
        }
    }

}
