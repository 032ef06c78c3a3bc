package siemens.DirXjdiscover.api.nodes.views;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import siemens.DirXjdiscover.api.beans.BeanActions;
import siemens.DirXjdiscover.api.cookies.NewPropertyDescriptorCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.swing.JxTable;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * A table showing all properties of a node, one row per value, with the
 * property names in the first column and the values in the second. Values are
 * shown and edited with the renderer and editor of their property descriptor
 * and written to the node by {@link NodePropertyTableModel}.
 * <p>
 * The view offers actions to add a value to the selected property, to delete
 * the selected values and to add a new property to the node (if the node has a
 * {@link NewPropertyDescriptorCookie}). While the view is disabled nothing can be edited.
 */
@SuppressWarnings("serial")
public class NodePropertyTableView extends JScrollPane {
    private final NodePropertyTableModel model = new NodePropertyTableModel();
    private final PropertyTable table;
    private final NodePropertyCellRenderer valueRenderer = new NodePropertyCellRenderer();
    private final NodePropertyCellEditor valueEditor = new NodePropertyCellEditor();
    private final SystemAction newValueAction;
    private final SystemAction deleteValueAction;
    private final SystemAction newPropertyAction;

    public NodePropertyTableView() {
        // Each row holds one value, so multi-value properties are edited value by value.
        valueEditor.setCheckMultiValue(false);

        table = new PropertyTable();
        table.setModel(model);
        // A multi-line editor (buttons stacked, postal address) shows whole while it edits.
        table.setAutoResizeRowHeightOnEdit(true);
        setViewportView(table);

        newValueAction = new BeanActions.NewValueAction(this);
        deleteValueAction = new BeanActions.DeleteValueAction(this);
        newPropertyAction = new NewPropertyAction();

        Listener listener = new Listener();
        model.addTableModelListener(listener);
        table.getSelectionModel().addListSelectionListener(listener);
        updateActions();
    }

    public Node getNode() {
        return model.getNode();
    }

    /**
     * Sets the node whose properties are shown.
     *
     * @param node the node, or null for an empty table
     */
    public void setNode(Node node) {
        stopEditing();
        model.setNode(node);
        updateActions();
    }

    public Settings getSettings() {
        return table.getSettings();
    }

    /**
     * Sets the settings where the table keeps its column widths.
     */
    public void setSettings(Settings settings) {
        table.setSettings(settings);
    }

    public String getSettingsKeyPrefix() {
        return table.getSettingsKeyPrefix();
    }

    /**
     * Sets the prefix of the keys under which the table keeps its column widths.
     */
    public void setSettingsKeyPrefix(String settingsKeyPrefix) {
        table.setSettingsKeyPrefix(settingsKeyPrefix);
    }

    public void setHideHidden(boolean hideHidden) {
        stopEditing();
        model.setHideHidden(hideHidden);
    }

    public boolean getHideReadOnly() {
        return model.getHideReadOnly();
    }

    public void setHideReadOnly(boolean hideReadOnly) {
        stopEditing();
        model.setHideReadOnly(hideReadOnly);
    }

    public boolean getHideEmpty() {
        return model.getHideEmpty();
    }

    public void setHideEmpty(boolean hideEmpty) {
        stopEditing();
        model.setHideEmpty(hideEmpty);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled view cancels a running edit; its values can still be read.
        if (!enabled && table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        super.setEnabled(enabled);
        updateActions();
    }

    public Action getNewValueAction() {
        return newValueAction;
    }

    public Action getDeleteValueAction() {
        return deleteValueAction;
    }

    public Action getNewPropertyAction() {
        return newPropertyAction;
    }

    /**
     * Adds a value to the property of the selected row and starts editing it.
     * An empty single value is edited in place.
     */
    public void newValue() {
        int row = table.getSelectedRow();
        if (!isEnabled() || row < 0 || !stopEditing()) {
            return;
        }
        NodePropertyDescriptor pd = model.getPropertyDescriptor(row);
        if (pd == null || pd.isReadOnly()) {
            return;
        }
        if (model.getValueAt(row, NodePropertyTableModel.COLUMN_VALUE) != null) {
            if (!pd.isMultiValue()) {
                return;
            }
            row = model.insertRowFor(row);
        }
        editRow(row);
    }

    /**
     * Deletes the values of the selected rows.
     */
    public void deleteValue() {
        int[] rows = table.getSelectedRows();
        if (!isEnabled() || rows.length == 0 || !stopEditing()) {
            return;
        }
        // From the last row up, so the rows still to be deleted keep their indices.
        for (int i = rows.length - 1; i >= 0; i--) {
            NodePropertyDescriptor pd = model.getPropertyDescriptor(rows[i]);
            if (pd != null && !pd.isReadOnly()) {
                model.deleteRow(rows[i]);
            }
        }
        updateActions();
    }

    /**
     * Asks the node for a new property and starts editing its first value.
     */
    public void newProperty() {
        Node node = getNode();
        if (!isEnabled() || node == null || !stopEditing()) {
            return;
        }
        NewPropertyDescriptorCookie cookie = (NewPropertyDescriptorCookie) node.getCookie(NewPropertyDescriptorCookie.class);
        if (cookie == null) {
            return;
        }
        NodePropertyDescriptor pd = cookie.newPropertyDescriptor();
        if (pd == null) {
            return;
        }
        Integer[] rows = model.getPropertyRows(pd.getName());
        if (rows.length > 0) {
            editRow(rows[0]);
        }
    }

    private void editRow(int row) {
        table.getSelectionModel().setSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, NodePropertyTableModel.COLUMN_VALUE, true));
        if (table.editCellAt(row, NodePropertyTableModel.COLUMN_VALUE)) {
            table.getEditorComponent().requestFocus();
        }
    }

    /**
     * Ends a running edit.
     *
     * @return false if the edit could not be ended, e.g. because of an invalid value
     */
    public boolean stopEditing() {
        TableCellEditor cellEditor = table.getCellEditor();
        return cellEditor == null || cellEditor.stopCellEditing();
    }

    private void updateActions() {
        boolean enabled = isEnabled() && getNode() != null;
        int row = table.getSelectedRow();
        NodePropertyDescriptor pd = row >= 0 ? model.getPropertyDescriptor(row) : null;
        boolean editable = enabled && pd != null && !pd.isReadOnly();
        Object value = editable ? model.getValueAt(row, NodePropertyTableModel.COLUMN_VALUE) : null;

        newValueAction.setEnabled(editable && (value == null || pd.isMultiValue()));
        deleteValueAction.setEnabled(editable && value != null);
        newPropertyAction.setEnabled(enabled && getNode().getCookie(NewPropertyDescriptorCookie.class) != null);
    }

    /**
     * The table; the value column uses the renderer and editor of each row's property descriptor.
     */
    private class PropertyTable extends JxTable {

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (convertColumnIndexToModel(column) == NodePropertyTableModel.COLUMN_VALUE) {
                valueRenderer.setPropertyDescriptor(model.getPropertyDescriptor(row));
                return valueRenderer;
            }
            return super.getCellRenderer(row, column);
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            if (convertColumnIndexToModel(column) == NodePropertyTableModel.COLUMN_VALUE) {
                valueEditor.setPropertyDescriptor(model.getPropertyDescriptor(row));
                valueEditor.setNode(model.getNode());
                return valueEditor;
            }
            return super.getCellEditor(row, column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return NodePropertyTableView.this.isEnabled() && super.isCellEditable(row, column);
        }
    }

    private class Listener implements TableModelListener, ListSelectionListener {

        @Override
        public void tableChanged(TableModelEvent e) {
            updateActions();
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            updateActions();
        }
    }

    /**
     * Adds a new property to the node.
     */
    private class NewPropertyAction extends SystemAction {
        public NewPropertyAction() {
            initFromBundle("NodePropertyTableView.NewProperty");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            newProperty();
        }
    }
}
