/*
 * Edits a node property that holds one value or an array of values. A read-only text field shows
 * the values joined by commas, and startEditing opens a dialog with a multi-value list filled from
 * the node, the descriptor and the current value. showDialog shows that dialog from a separate
 * thread. When it closes, the result is handed back on the Swing event thread, either stored
 * through setValue or answered with a bare property change.
 */
package siemens.DirXjdiscover.api.editors;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.beans.JnbMultiValue;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.NodePropertyEditorSupport;
import siemens.DirXjdiscover.api.swing.JBaseDialog;

/**
 * The MultiValuePropertyEditor is a property editor for multi value node properties.
 */
public class MultiValuePropertyEditor extends NodePropertyEditorSupport 
                                      implements java.lang.Runnable {

    // instance data
    private JnbTextField propValue;
    private JButton propMultiButton;
    /** the value of the property is always a Object or an Object[] array */
    private Object value;
    /**
     * Set before the dialog thread starts and cleared by that thread once show has returned; while
     * it is true, showDialog starts no second thread.
     */
    private boolean showingDialog;
    private NodePropMultiValueEditDialog dialog;

    /**
     * Creates new <code>MultiValuePropertyEditor</code>.
     */
    public MultiValuePropertyEditor () {
        createComponents();
    }

    private void createComponents () {
        propValue = new JnbTextField();
        propValue.setEditable(false);
    }

    @Override
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        super.setPropertyDescriptor(pd);
        if (pd != null) {
            // A null descriptor leaves the field's earlier mandatory flag in place.
            propValue.setMandatory(pd.isMandatory());
        }
    }

    @Override
    public void startEditing() {
        // The new dialog is owned by the field's window: a Dialog owner is passed as a dialog, and
        // any other owner is cast to Frame.
        final Component owner = JBaseDialog.ownerWindowForComponent(propValue);
        if (owner instanceof Dialog) {
            dialog = new NodePropMultiValueEditDialog((Dialog) owner);
        } else {
            dialog = new NodePropMultiValueEditDialog((Frame) owner);
        }
        final NodePropertyDescriptor pd = getPropertyDescriptor();
        dialog.setNode(getNode());
        dialog.setPropertyDescriptor(pd);
        dialog.setValue(value);
        if (null != pd) {
            dialog.setTitle(pd.getDisplayName());
        }
        showDialog();
    }

    @Override
    public Component getCustomEditor () {
        return propValue;
    }

    @Override
    public boolean supportsCustomEditor () {
        return true;
    }

    @Override
    public String getAsText () {
        return null;
    }

    @Override
    public void setAsText (String s)
        throws IllegalArgumentException
    {
        throw new IllegalArgumentException ("setAsText() not supported");
    }

    @Override
    public void setValue (Object value) {
        this.value = value;
        propValue.setText(prop2display(value));
        super.setValue(value);
    }

    @Override
    public Object getValue () {
        return value;
    }
        

    /**
     * Null and strings pass through unchanged, a String[] is joined with comma and space (for
     * example {"a","b"} gives "a, b"), and any other object uses toString.
     */
    public static String prop2display(Object prop) {
        if (prop == null ||
            (prop instanceof String)) {
            return (String) prop;
        } else if (prop instanceof String[]) {
            final String[] arr = (String[]) prop;
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(arr[i]);
            }
            return sb.toString();
        }
        return prop.toString();
    }

    public void run() {
        // Blocks this worker thread for as long as show does; the outcome is then read on the
        // Swing event thread rather than here.
        dialog.show();
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    NodePropMultiValueEditDialog dialog = MultiValuePropertyEditor.this.dialog;
                    // Return status 1 takes the dialog's value as the new property value; any
                    // other status fires a change without altering the value.
                    if (1 == MultiValuePropertyEditor.this.dialog.getReturnStatus()) {
                        setValue(MultiValuePropertyEditor.this.dialog.getValue());
                    } else {
                        firePropertyChange();
                    }
                }
            });
        showingDialog = false;
    }

    private void showDialog() {
        if (!showingDialog) {
            final java.lang.Thread t = new java.lang.Thread(this);
            showingDialog = true;
            t.start();
        }
    }


    // ------------------------------------------------------------------------
    private class NodePropMultiValueEditDialog extends JBaseDialog {
        
        // instance data
        private JnbMultiValue nbMultiValue;
        
        public NodePropMultiValueEditDialog(Frame owner) {
            super(owner, true);
        }
        public NodePropMultiValueEditDialog(Dialog owner) {
            super(owner, true);
        }
        /**
         * A single non-array value is wrapped in a one-element array; null stays null and is
         * passed to the list as is.
         */
        public void setValue(Object value) {
            Object[] array = null;
            if (value instanceof Object[]) {
                array = (Object[]) value;
            } else if (null != value) {
                array = new Object[1];
                array[0] = value;
            }
            nbMultiValue.setValues(array);
        }
        public Object getValue() {
            final Object[] values = nbMultiValue.getValues();
            // A one-element result is unwrapped to the plain object, so a single entry comes back
            // unwrapped even if it was given as a one-element array; zero or several values stay
            // an array.
            if (1 == values.length) {
                return values[0];
            }
            return values;
        }
        public void setNode(Node node) {
            nbMultiValue.setNode(node);
        }
        public void setPropertyDescriptor(NodePropertyDescriptor pd) {
            nbMultiValue.setPropertyDescriptor(pd);
        }
        /**
         * Creates nbMultiValue, which setValue, getValue, setNode and setPropertyDescriptor all
         * use, so this must have run before any of them.
         */
        protected void initComponents() {
            nbMultiValue = new JnbMultiValue();
            nbMultiValue.setPreferredSize(new Dimension(300, 200));

            final GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(3, 3, 3, 3);
            c.anchor = GridBagConstraints.CENTER;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1.0;
            c.weighty = 1.0;
            contentPanel.add(nbMultiValue, c);
        }
    } // NodePropMultiValueEditDialog
}
