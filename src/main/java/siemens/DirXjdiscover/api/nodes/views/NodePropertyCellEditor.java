package siemens.DirXjdiscover.api.nodes.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import siemens.DirXjdiscover.api.editors.MultiValuePropertyEditor;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanInitializer;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanManager;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.NodePropertyEditor;
import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * <code>NodePropertyCellEditor</code> is a table cell editor for node property
 * values. The value is edited either with a property editor or with an editor
 * bean.
 * <p>
 * When a property descriptor is set, the editor is chosen as follows:
 * </p>
 * <ol>
 * <li>If multi-value properties are checked and the property is a multi-value
 * property, the multi-value property editor class of the property descriptor
 * is instantiated, or a {@link MultiValuePropertyEditor} if none is given.</li>
 * <li>Otherwise the property editor class of the property descriptor is
 * instantiated. If the descriptor has none, its editor bean class is
 * instantiated. If the editor bean implements the
 * {@link NodeEditorBeanInitializer} interface, the
 * {@link NodeEditorBeanInitializer#initializeEditorBean()} method is
 * called.</li>
 * <li>If the property descriptor provides neither, a simple text editor is
 * used for <code>String</code> properties and the default property editor for
 * other property types. If no property editor exists, the default editor bean
 * for the property type is used.</li>
 * </ol>
 * If an editor could not be instantiated, the error is logged and the value can
 * not be edited.
 * <p>
 * Editors implementing {@link NodePropertyEditor} get the node and the
 * property descriptor and are notified when editing starts.
 * </p>
 *
 * @see DefaultCellEditor
 */
public class NodePropertyCellEditor extends AbstractCellEditor implements
        TableCellEditor {
    /**
     * The property name JTable uses when its cell editor changes. The listener uses it to detect
     * when this editor is installed.
     */
    private static final String TABLE_CELL_EDITOR = "tableCellEditor";

    private final transient Listener listener = new Listener();

    /**
     * Value of current cell editor is editable.
     */
    private boolean editable = true;

    /**
     * Indicates if multi-value properties are edited with a multi-value
     * property editor. If this is <code>false</code> multi-value properties are
     * edited like single-value properties.
     */
    private boolean checkMultiValue = true;

    /**
     * Node to be edited.
     */
    private transient Node node;

    /**
     * Property descriptor of property being edited.
     */
    private transient NodePropertyDescriptor pd;

    /**
     * Error handling component.
     */
    private ErrorHandlerPanel errorHandlerPanel;

    /**
     * Property editor used to edit the value.
     */
    private transient PropertyEditor editor;

    /**
     * Editor bean used to edit the value.
     */
    private transient NodeEditorBean editorBean;

    /**
     * Cell editor delegate.
     */
    private DefaultCellEditor cellEditorDelegate;

    /**
     * Creates node property cell editor with no editor. See
     * {@link #setPropertyDescriptor} and {@link #setPropertyEditor}.
     */
    public NodePropertyCellEditor() {
    }

    /**
     * Creates node property cell editor with a specific property descriptor.
     *
     * @param pd the property descriptor
     */
    public NodePropertyCellEditor(NodePropertyDescriptor pd) {
        setPropertyDescriptor(pd);
    }

    /**
     * Creates node property cell editor with a specific property editor.
     *
     * @param editor the property editor
     */
    public NodePropertyCellEditor(PropertyEditor editor) {
        setPropertyEditor(editor);
    }

    /**
     * Creates node property cell editor with a specific editor bean.
     *
     * @param editorBean the editor bean
     */
    public NodePropertyCellEditor(NodeEditorBean editorBean) {
        setEditorBean(editorBean);
    }

    /**
     * Creates a property editor instance.
     *
     * @param propertyEditorClass the property editor class
     * @return the property editor instance or <code>null</code> if instance
     *         could not be created.
     */
    public static PropertyEditor createPropertyEditor(
            Class<?> propertyEditorClass) {
        // Any failure, including a class that is not a PropertyEditor or has no usable no-argument
        // constructor, is logged and gives null.
        try {
            return (PropertyEditor) propertyEditorClass
                    .getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            ErrorLogger.error("Creation of property editor \""
                    + propertyEditorClass.getName()
                    + "\" failed.", ex);
            return null;
        }
    }

    /**
     * Creates an editor bean instance.
     *
     * @param editorBeanClass The editor bean class.
     * @return The editor bean instance or <code>null</code> if instance could
     *         not be created.
     */
    public static NodeEditorBean createEditorBean(Class<?> editorBeanClass) {
        try {
            NodeEditorBean bean = (NodeEditorBean) editorBeanClass
                    .getDeclaredConstructor().newInstance();
            // The initializer runs before the bean receives its node and descriptor, which
            // setEditorBean assigns afterwards.
            if (bean instanceof NodeEditorBeanInitializer) {
                ((NodeEditorBeanInitializer) bean).initializeEditorBean();
            }
            return bean;
        } catch (Exception ex) {
            ErrorLogger.error("Creation of editor bean \""
                    + editorBeanClass.getName()
                    + "\" failed.", ex);
            return null;
        }
    }

    /**
     * Gets node to be edited.
     */
    public Node getNode() {
        return node;
    }

    /**
     * Sets node to be edited.
     */
    public void setNode(Node node) {
        this.node = node;
        if (editor instanceof NodePropertyEditor) {
            ((NodePropertyEditor) editor).setNode(node);
        }
        if (editorBean != null) {
            editorBean.setNode(node);
        }
    }

    /**
     * Gets property descriptor for property being edited. Returns
     * <code>null</code> if no descriptor has been set.
     */
    public NodePropertyDescriptor getPropertyDescriptor() {
        return pd;
    }

    /**
     * Sets property descriptor for property to be edited and chooses the
     * editor for it as described for this class. The choice depends on the
     * multi-value state of the property (see {@link #setCheckMultiValue}).
     *
     * <p>
     * Editors can implement the {@link NodePropertyEditor} interface. In this
     * case the property editor will be assigned with the property descriptor.
     * </p>
     *
     * @param pd the property descriptor
     */
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        // Identity check: passing the same descriptor again keeps the current editor instance and
        // its editable state.
        if (this.pd == pd) { // facilitate identical calls
            return;
        }
        this.pd = pd;

        if (pd == null) {
            // A null descriptor removes both the property editor and the editor bean.
            setPropertyEditor(null);
            return;
        }

        Class<?> editorBeanClass = null;
        Class<?> editorClass;
        // For multi-value properties the descriptor's editor bean class is never used.
        if (checkMultiValue && pd.isMultiValue()) {
            editorClass = pd.getMultiValuePropertyEditorClass();
            if (editorClass == null) {
                editorClass = MultiValuePropertyEditor.class;
            }
        } else {
            editorClass = pd.getPropertyEditorClass();
            if (editorClass == null) {
                editorBeanClass = pd.getEditorBeanClass();
            }
        }

        PropertyEditor newEditor = null;
        NodeEditorBean newEditorBean = null;
        boolean error = false;
        // A bean class is set only when the descriptor gives no editor class, so at most one of
        // the two paths runs.
        if (editorBeanClass != null) {
            newEditorBean = createEditorBean(editorBeanClass);
            if (newEditorBean == null) {
                error = true;
            }
        } else if (editorClass != null) {
            newEditor = createPropertyEditor(editorClass);
            if (newEditor == null) {
                error = true;
            }
        } else {
            Class<?> type = pd.getPropertyType();
            if (type != null) {
                if (type == String.class) {
                    // Returning "null" for a null value keeps getAsText non-null, so a null String
                    // property still gets a text field. That field then shows "" because of the
                    // null check further down.
                    newEditor = new PropertyEditorSupport() {
                        @Override
                        public String getAsText() {
                            return getValue() != null ? super.getAsText()
                                    : "null";
                        }

                        @Override
                        public void setAsText(String text) {
                            // Stores the text unchanged, including an empty string, so editing
                            // never fails to convert.
                            setValue(text);
                        }
                    };
                } else {
                    // May return null. The default editor bean for the type is then tried.
                    newEditor = PropertyEditorManager.findEditor(type);
                }
                if (newEditor == null) {
                    newEditorBean = NodeEditorBeanManager.findEditorBean(type);
                }
            }
        }

        if (newEditorBean != null) {
            setEditorBean(newEditorBean);
        } else {
            setPropertyEditor(newEditor);
        }

        // Must come last, because setEditorBean and setPropertyEditor both reset editable to true.
        editable = !error;
    }

    /**
     * Gets current property editor.
     */
    public PropertyEditor getPropertyEditor() {
        return editor;
    }

    /**
     * Sets current property editor. Can be <code>null</code>.
     *
     * @param editor the property editor
     */
    public void setPropertyEditor(PropertyEditor editor) {
        // At most one of editor and editorBean is set. Because of this, the mutual calls between
        // the two setters never recurse further.
        if (editorBean != null) {
            setEditorBean(null);
        }
        if (this.editor != null) {
            this.editor.removePropertyChangeListener(listener);
        }
        this.editor = editor;
        this.editable = true;
        if (editor != null) {
            if (editor.supportsCustomEditor()) {
                // Only custom editors are listened to. A property change from one commits the edit
                // through stopCellEditing.
                editor.addPropertyChangeListener(listener);
            }
            if (editor instanceof NodePropertyEditor) {
                ((NodePropertyEditor) editor).setNode(node);
                ((NodePropertyEditor) editor).setPropertyDescriptor(pd);
            }
        }
    }

    /**
     * Gets current editor bean.
     */
    public NodeEditorBean getEditorBean() {
        return editorBean;
    }

    /**
     * Sets a new editor bean.
     *
     * @param editorBean The new editor bean. Can be <code>null</code>.
     */
    public void setEditorBean(NodeEditorBean editorBean) {
        if (editor != null) {
            setPropertyEditor(null);
        }
        this.editorBean = editorBean;
        this.editable = true;
        if (editorBean != null) {
            // A bean installed before any descriptor or node is set receives null for them.
            editorBean.setNode(node);
            editorBean.setPropertyDescriptor(pd);
        }
    }

    /**
     * Gets if multi-value properties are edited with a multi-value property
     * editor.
     *
     * @see #setCheckMultiValue
     */
    public boolean getCheckMultiValue() {
        return checkMultiValue;
    }

    /**
     * Sets if multi-value properties are edited with a multi-value property
     * editor.
     *
     * @param checkMultiValue true, if multi-value properties should be checked
     */
    public void setCheckMultiValue(boolean checkMultiValue) {
        this.checkMultiValue = checkMultiValue;
    }

    /**
     * Tells that the current value can be edited.
     */
    @Override
    public boolean isCellEditable(EventObject e) {
        // False only after an editor chosen in setPropertyDescriptor could not be created.
        return editable;
    }

    /**
     * Default implementation ensures that an error occurred does not cancel
     * editing mode until the user fixes the situation.
     */
    @Override
    public boolean stopCellEditing() {
        // Editing stays open while the panel reports errors, so the table keeps this editor.
        if (errorHandlerPanel != null && errorHandlerPanel.hasErrors()) {
            // can't leave because we have validation errors to fix
            return false;
        } else {
            errorHandlerPanel = null;
            return super.stopCellEditing();
        }
    }

    @Override
    public void cancelCellEditing() {
        errorHandlerPanel = null;
        super.cancelCellEditing();
    }

    /**
     * Sets a new value in the cell editor.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // Removing before adding keeps exactly one registration, since this method runs for every
        // edit.
        table.removePropertyChangeListener(TABLE_CELL_EDITOR, listener);
        table.addPropertyChangeListener(TABLE_CELL_EDITOR, listener);
        // A new delegate is built for each edit, so a combo box or text field is never reused.
        cellEditorDelegate = null;

        if (pd == null) {
            return null;
        }

        if (editorBean != null) {
            editorBean.setValue(value);
            return createErrorHandlerPanel((Component) editorBean);
        } else if (editor != null) {
            /*
             * When we are called here, value is the current property value, so
             * update the editor with it.
             */
            if (editor.supportsCustomEditor()) {
                // The listener is detached while the value is set, so the editor's own change
                // event does not end editing immediately.
                editor.removePropertyChangeListener(listener);
            }
            editor.setValue(value);
            if (editor.supportsCustomEditor()) {
                editor.addPropertyChangeListener(listener);
            }
            if (editor.supportsCustomEditor()) {
                Component comp = editor.getCustomEditor();
                return createErrorHandlerPanel(comp);
            }
            String text = editor.getAsText();
            // A value the editor cannot render as text gets no editor component.
            if (text == null) {
                return null;
            }
            String[] tags = editor.getTags();
            if (tags != null) {
                // A current text missing from the tags is put first so the combo box can show it.
                // For example, tags {"a","b"} with text "c" become {"c","a","b"}. An empty text is
                // not added.
                if (!text.isEmpty()) {
                    boolean found = false;
                    for (String tag : tags) {
                        if (text.equals(tag)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        String[] tags2 = new String[tags.length + 1];
                        tags2[0] = text;
                        System.arraycopy(tags, 0, tags2, 1, tags.length);
                        tags = tags2;
                    }
                }
                JxComboBox comboBox = new JxComboBox(tags);
                cellEditorDelegate = new DefaultCellEditor(comboBox);
            }
            // we won't put down "null", because the user can't type it in a
            // text editor
            value = (value != null) ? text : "";
        }

        if (cellEditorDelegate == null) {
            cellEditorDelegate = new DefaultCellEditor(new JTextField());
        }
        // Forwards the delegate's stop and cancel events to this editor's listeners.
        cellEditorDelegate.addCellEditorListener(listener);
        return createErrorHandlerPanel(cellEditorDelegate
                .getTableCellEditorComponent(table, value, isSelected, row,
                        column));
    }

    private Component createErrorHandlerPanel(Component c) {
        // The panel itself takes no focus and passes focus requests to the wrapped editor
        // component.
        errorHandlerPanel = new ErrorHandlerPanel(new BorderLayout()) {
            @Override
            public void requestFocus() {
                if (getComponentCount() > 0) {
                    getComponent(0).requestFocus();
                }
            }
        };
        errorHandlerPanel.setFocusable(false);
        errorHandlerPanel.setBackground(UIManager
                .getColor("Table.background"));
        errorHandlerPanel.add(c, BorderLayout.CENTER);
        return errorHandlerPanel;
    }

    /**
     * Gets current property value from current editor.
     *
     * @return the current value.
     */
    @Override
    public Object getCellEditorValue() {
        if (editorBean != null) {
            return editorBean.getValue();
        } else if (editor == null) {
            // Without a property editor, the text field's String is returned as it is.
            return cellEditorDelegate.getCellEditorValue();
        } else if (cellEditorDelegate == null) {
            return editor.getValue();
        } else {
            // The edited text is transferred to the property editor, which
            // converts it to a value of the property type.
            Object editValue = cellEditorDelegate.getCellEditorValue();
            if (editValue instanceof String) {
                String text = (String) editValue;
                try {
                    // If the text is rejected, the error is logged and the editor keeps the value
                    // set when editing began, which is then returned.
                    editor.setAsText(text);
                } catch (IllegalArgumentException ex) {
                    ErrorLogger.error("Exception in 'setAsText'", ex);
                }
                return editor.getValue();
            } else {
                // A non-String delegate value is returned as it is.
                return editValue;
            }
        }
    }

    private class Listener implements PropertyChangeListener,
            CellEditorListener {

        public void propertyChange(PropertyChangeEvent e) {
            if (e.getSource() instanceof PropertyEditor) {
                stopCellEditing();
            } else if (e.getSource() instanceof JTable) {
                if (TABLE_CELL_EDITOR.equals(e.getPropertyName())) {
                    // A null new value, as when editing ends, is ignored. startEditing is called
                    // only when the table installs this editor.
                    if (e.getNewValue() != null) {
                        TableCellEditor cellEditor = (TableCellEditor) e
                                .getNewValue();
                        if (cellEditor == NodePropertyCellEditor.this) {
                            if (editor != null
                                    && editor instanceof NodePropertyEditor) {
                                ((NodePropertyEditor) editor).startEditing();
                            }
                        }
                    }
                }
            }
        }

        public void editingStopped(ChangeEvent e) {
            fireEditingStopped();
        }

        public void editingCanceled(ChangeEvent e) {
            fireEditingCanceled();
        }
    }
}
