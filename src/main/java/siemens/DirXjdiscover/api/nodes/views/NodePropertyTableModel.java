package siemens.DirXjdiscover.api.nodes.views;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeDescriptorsEvent;
import siemens.DirXjdiscover.api.nodes.NodeEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.VetoException;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * Table model for nodes. The first column shows the display names of the node's
 * property descriptors; the second column shows the node's property values.
 * <p>
 * The model is sensitive to empty values; when the property "hideEmpty" is set
 * to true then the model will not return rows for properties with no values.
 *
 */
public class NodePropertyTableModel extends AbstractTableModel {

    /** Column index showing the property display names. */
    public static final int COLUMN_NAME = 0;

    /** Column index showing the property values. */
    public static final int COLUMN_VALUE = 1;

    /** Value index used to indicate that a property has only one value. */
    private static final int ONE_VALUE_INDEX = -1;

    /**
     * Value index used to indicate that a new value for a property can be
     * inserted.
     */
    private static final int NEW_VALUE_INDEX = -2;

    /**
     * The node this model is bound to. Changes in this node will cause the
     * model to update the representation of the node.
     */
    private Node node;

    /**
     * All property descriptors of the represented node. This array is kept to
     * avoid frequent calls to node.getPropertyDescriptors(), which would
     * instantate the descriptors. Descriptors are only added or removed by
     * events fired by the node, and not as a result of any table operations.
     */
    private NodePropertyDescriptor[] allDescriptors;

    /**
     * One listener instance serves both node events and property changes, so the same object can
     * be removed again when the model is bound to another node.
     */
    private final NodeListener nodeListener = new MyNodeListener();

    /** All rows of this model, one entry per shown property value. */
    private final ArrayList<RowDescriptor> rowDescriptors = new ArrayList<>();

    /** Indicates that all hidden properties shall be skipped. */
    private boolean hideHidden = true;

    /** Indicates that all read-only properties shall be skipped. */
    private boolean hideReadOnly = false;

    /**
     * Indicates that all properties without values shall be skipped. If
     * <code>hideEmpty</code> is set to true and a node's property will have the
     * value null, no row for it will be shown.
     */
    private boolean hideEmpty = false;

    /**
     * Returns the bound node.
     *
     * @return the bound node
     *
     */
    public Node getNode() {
        return node;
    }

    /**
     * Sets the node which this model is representing.
     *
     * @param node
     *            the node
     */
    public void setNode(Node node) {
        // Detach from the previous node first, so its later events can no longer change rows that
        // now belong to the new node.
        if (this.node != null) {
            this.node.removeNodeListener(nodeListener);
            this.node.removePropertyChangeListener(nodeListener);
        }
        this.node = node;
        if (node != null) {
            this.node.addNodeListener(nodeListener);
            this.node.addPropertyChangeListener(nodeListener);
            // The descriptors are fetched once here and cached; later changes arrive only through
            // descriptor events.
            allDescriptors = node.getPropertyDescriptors();
        } else {
            allDescriptors = null;
        }
        // Runs for a null node too, which empties the rows and tells the table to refresh.
        updateAll();
    }

    /**
     * Returns the flag indicating whether hidden properties are omitted in this
     * model.
     *
     * @return true indicates that hidden properties are omitted in this model
     * @see #setHideHidden
     * @see NodePropertyDescriptor#isHidden
     *
     */
    public boolean getHideHidden() {
        return hideHidden;
    }

    /**
     * Sets the flag indicating whether hidden properties will be omitted in
     * this model. Changing this property will update the table.
     *
     * @param hideHidden
     *            if set to true, hidden properties will not be shown
     *
     * @see #getHideHidden
     * @see NodePropertyDescriptor#isHidden
     *
     */
    public void setHideHidden(boolean hideHidden) {
        // An unchanged flag returns early, so no rebuild and no full table refresh happen.
        if (this.hideHidden == hideHidden)
            return;
        this.hideHidden = hideHidden;
        updateAll();
    }

    /**
     * Returns the flag indicating whether read-only properties are being
     * omitted in this model.
     *
     * @return true indicates that read-only properties are being omitted
     *
     * @see #setHideReadOnly
     * @see NodePropertyDescriptor#isReadOnly
     *
     */
    public boolean getHideReadOnly() {
        return hideReadOnly;
    }

    /**
     * Sets the flag indicating whether read-only properties will be omitted in
     * this model. Changing this property will update the table.
     *
     * @param hideReadOnly
     *            if set to true, read-only properties will not be shown
     *
     * @see #getHideReadOnly
     * @see NodePropertyDescriptor#isReadOnly
     *
     */
    public void setHideReadOnly(boolean hideReadOnly) {
        if (this.hideReadOnly == hideReadOnly)
            return;
        this.hideReadOnly = hideReadOnly;
        updateAll();
    }

    /**
     * Returns the flag indicating whether properties with no value will be
     * omitted in this model.
     *
     * @return if set, properties with value null will be ignored
     * @see #setHideEmpty
     *
     */
    public boolean getHideEmpty() {
        return hideEmpty;
    }

    /**
     * Sets the flag indicating whether properties with no values will be
     * omitted in this model. Changing this property will update the table.
     *
     * @param hideEmpty
     *            if set to true, properties with value null will be ignored
     * @see #getHideEmpty
     *
     */
    public void setHideEmpty(boolean hideEmpty) {
        if (this.hideEmpty == hideEmpty)
            return;
        this.hideEmpty = hideEmpty;
        updateAll();
    }

    // ===========================================================================
    // ===
    // === PRIVATE SUPPORT
    // ===
    // ===========================================================================

    /** Updates the entire table. */
    private void updateAll() {
        updateRowDescriptors();
        fireTableDataChanged();
    }

    /** Updates this model descriptors with respect to the hide-flags. */
    private void updateRowDescriptors() {

        // With no descriptors the list stays empty, so the table shows no rows.
        rowDescriptors.clear();
        if (allDescriptors == null)
            return;

        // Rows are built in descriptor order, so all rows of one property form one contiguous
        // block. The subList range removals in this class rely on that.
        for (int i = 0; i < allDescriptors.length; i++) {
            addPropDesc2RowDesc(i);
        }
    }

    /** Add a property and all of its values to this model's rows. */
    private void addPropDesc2RowDesc(int index) {
        if (null == allDescriptors)
            return;
        if (index >= allDescriptors.length)
            return;
        NodePropertyDescriptor desc = allDescriptors[index];

        // apply filters
        if (hideHidden && desc.isHidden())
            return;
        if (hideReadOnly && desc.isReadOnly())
            return;

        // Only null counts as empty for the filter. An empty Object[] adds no rows even when
        // hideEmpty is false.
        Object value = node.getProperty(desc.getName());
        // apply filter
        if (hideEmpty && (value == null))
            return;

        // Only Object[] values are split into one row per element. Anything else, including null
        // and primitive arrays such as byte[], becomes a single row with ONE_VALUE_INDEX.
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;

            for (int j = 0; j < values.length; j++) {
                rowDescriptors.add(new RowDescriptor(index, j, values[j]));
            }
        } else
            rowDescriptors.add(new RowDescriptor(index, ONE_VALUE_INDEX, value));
    }

    /**
     * Updates this model rows for a given property. Prior property values are
     * deleted, updated or new ones inserted if required.
     */
    private void updateRowDescriptors(String propertyName) {

        // Rows are looked up by name. No rows at all means the property is new or was filtered
        // out; insertProperty returns early if the descriptor is already known.
        Object value = node.getProperty(propertyName);
        Integer[] rows = getPropertyRows(propertyName);

        if ((null == rows) || (0 == rows.length)) {
            insertProperty(propertyName);
            return;
        }

        // The whole contiguous block for the property is removed, for example rows 4..6 when they
        // hold its three values.
        if (hideEmpty && (value == null)) {
            if (rows[rows.length - 1].intValue() >= rows[0].intValue())
                rowDescriptors.subList(rows[0], rows[rows.length - 1].intValue() + 1).clear();
            fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
            return;
        }

        // A single value reuses the first row of the block, and any further rows of the property
        // are removed.
        if (!(value instanceof Object[])) {
            RowDescriptor rowDescriptor = rowDescriptors.get(rows[0]);

            rowDescriptor.valueIndex = ONE_VALUE_INDEX;
            rowDescriptor.value = value;
            fireTableRowsUpdated(rows[0], rows[0]);

            if (rows.length > 1) {
                if (rows[rows.length - 1].intValue() >= rows[1].intValue())
                    rowDescriptors.subList(rows[1], rows[rows.length - 1].intValue() + 1).clear();
                fireTableRowsDeleted(rows[1], rows[rows.length - 1]);
            }
            return;
        }

        // at this point we have an array value
        Object[] values = (Object[]) value;
        // The row and value counts are equal, so each row is rewritten in place with its new value
        // and index.
        if (rows.length == values.length) {
            // just update
            for (int j = 0; j < values.length; j++) {
                RowDescriptor rowDescriptor = rowDescriptors.get(rows[j]);

                rowDescriptor.valueIndex = j;
                rowDescriptor.value = values[j];
            }
            fireTableRowsUpdated(rows[0], rows[rows.length - 1]);
        } else if (rows.length > values.length) {
            // some values have been deleted
            for (int j = 0; j < values.length; j++) {
                // Fewer values than rows: the first values.length rows are rewritten and the tail
                // is removed. For example, rows 5,6,7 with one value keep row 5 and remove rows
                // 6..7.
                RowDescriptor rowDescriptor = rowDescriptors.get(rows[j]);

                rowDescriptor.valueIndex = j;
                rowDescriptor.value = values[j];
            }
            if (rows[rows.length - 1].intValue() >= rows[values.length].intValue())
                rowDescriptors.subList(rows[values.length], rows[rows.length - 1].intValue() + 1).clear();
            fireTableRowsDeleted(rows[values.length], rows[rows.length - 1]);
        } else {
            // some values have been inserted
            int propertyDescriptorIndex = -1;

            for (int j = 0; j < rows.length; j++) {
                RowDescriptor rowDescriptor = rowDescriptors.get(rows[j]);

                if (j == 0) {
                    propertyDescriptorIndex = rowDescriptor.propertyDescriptorIndex;
                }
                rowDescriptor.valueIndex = j;
                rowDescriptor.value = values[j];
            }
            // More values than rows: new rows go directly after the existing block. For example,
            // rows 4,5 with four values add rows at 6 and 7, and the event covers 6..7.
            for (int j = rows.length; j < values.length; j++) {
                rowDescriptors.add(rows[0].intValue() + j,
                        new RowDescriptor(propertyDescriptorIndex, j, values[j]));
            }
            fireTableRowsInserted(rows[0].intValue() + rows.length, rows[0].intValue() + values.length - 1);
        }
    }

    /**
     * Inserts a new descriptor and rows for a new property, possibly after a
     * removal or addition of a descriptor.
     */
    private void insertProperty(String propertyName) {

        // The descriptor is compared by identity, not by name, when checking whether it is already
        // known.
        NodePropertyDescriptor nodePropertyDescriptor = node.getPropertyDescriptor(propertyName);

        if (nodePropertyDescriptor == null)
            return;

        if (null != allDescriptors) {
            // check that the descriptor is not known
            for (NodePropertyDescriptor allDescriptor : allDescriptors) {
                if (allDescriptor == nodePropertyDescriptor)
                    return;
            }
            // add descriptor to list
            NodePropertyDescriptor[] newArray = (NodePropertyDescriptor[]) Array.newInstance(
                    allDescriptors.getClass().getComponentType(), allDescriptors.length + 1);
            // The array grows by one and keeps the component type of the existing array. The new
            // descriptor goes last, so every existing propertyDescriptorIndex stays valid.
            System.arraycopy(allDescriptors, 0, newArray, 0, allDescriptors.length);
            allDescriptors = newArray;
        } else {
            allDescriptors = new NodePropertyDescriptor[1];
        }
        allDescriptors[allDescriptors.length - 1] = nodePropertyDescriptor;

        // New rows are always appended at the end of the list. For example, with size 10, firstRow
        // is 9; if two rows are added, lastRow is 11 and the event covers 10..11. If the filters
        // add nothing, no event is fired.
        int firstRow = rowDescriptors.size() - 1;
        addPropDesc2RowDesc(allDescriptors.length - 1);

        int lastRow = rowDescriptors.size() - 1;
        if ((lastRow - firstRow) != 0)
            fireTableRowsInserted(firstRow + 1, lastRow);
    }

    // ===========================================================================
    // ===
    // === TABLE MODEL-SUPPORT
    // ===
    // ===========================================================================

    /**
     * Returns the model's column header from the resource bundle, or a
     * default header if the bundle entry is not available.
     *
     * @param columnIndex
     *            the column index
     *
     * @return COLUMN_NAME returns "Name"<br>
     * 		      COLUMN_VALUE returns "Value"
     *
     * @see TableModel#getColumnName
     *
     */
    @Override
    public String getColumnName(int columnIndex) {
        // A missing bundle or key falls back to the English headers. Any other column index yields
        // an empty string.
        try {
            ResourceBundle bundle = BundleUtil.getBundle(NodePropertyTableModel.class);

            switch (columnIndex) {
                case COLUMN_NAME:
                    return bundle.getString("NodePropertyTableModel.ColumnName"); //$NON-NLS-1$
                case COLUMN_VALUE:
                    return bundle.getString("NodePropertyTableModel.ColumnValue"); //$NON-NLS-1$
            }
            return "";
        } catch (MissingResourceException exception) {
            // TODO NLS
            switch (columnIndex) {
                case COLUMN_NAME:
                    return "Name";
                case COLUMN_VALUE:
                    return "Value";
            }
            return "";
        }
    }

    /**
     * Returns wether the cell is editable or not.
     * Only the value column will be editable.
     *
     * @param rowIndex
     *            the row index
     * @param columnIndex
     *            the column index
     *
     * @return only the column COLUMN_VALUE returns true, false
     * for all others
     *
     * @see TableModel#isCellEditable
     *
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (COLUMN_VALUE != columnIndex)
            return false;
        NodePropertyDescriptor nodePropertyDescriptor = getPropertyDescriptor(rowIndex);
        if ((nodePropertyDescriptor == null) || (nodePropertyDescriptor.isReadOnly()))
            return false;
        // The node has the last word and is asked with the cell's current value.
        return node.isPropertyValueEditable(nodePropertyDescriptor.getName(), getValueAt(rowIndex, columnIndex));
    }

    /**
     * Sets the value of a cell.
     *
     * @param aValue
     *            the value
     * @param rowIndex
     *            the row index
     * @param columnIndex
     *            the column index
     *
     * @see TableModel#setValueAt
     *
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if ((columnIndex == COLUMN_NAME) || (node == null))
            return;

        NodePropertyDescriptor nodePropertyDescriptor = getPropertyDescriptor(rowIndex);

        if (nodePropertyDescriptor == null)
            return;

        boolean isSetPropertySuccessful = false;

        Object value = aValue;

        // An empty string is treated as null, so clearing a cell clears the value.
        if ((value instanceof String) && ((String) value).isEmpty())
            value = null;

        try {
            RowDescriptor rowDescriptor = rowDescriptors.get(rowIndex);

            // The row's valueIndex selects the case: a single value, a placeholder row from
            // insertRowFor, or one element of an array value.
            if (ONE_VALUE_INDEX == rowDescriptor.valueIndex) {
                // the value isn't an array
                if (Utilities.safeEquals(rowDescriptor.value, value))
                    return;
                if (setNodeProperty(nodePropertyDescriptor.getName(), value)) {
                    rowDescriptor.value = value;
                    isSetPropertySuccessful = true;
                }
            } else if (NEW_VALUE_INDEX == rowDescriptor.valueIndex) {
                if (null != value) {
                    // add to the list of values
                    Object oldValue = node.getProperty(nodePropertyDescriptor.getName());

                    Object newValue;
                    int newValueIndex;

                    // A byte[] is treated as one value, not as a list. Adding to it builds a
                    // byte[][] that holds the old and the new value.
                    if (oldValue == null) {
                        newValue = value;
                        newValueIndex = ONE_VALUE_INDEX;
                    } else if (oldValue.getClass().isArray() && !(oldValue instanceof byte[])) {
                        int oldArraySize = Array.getLength(oldValue);

                        newValue = Array.newInstance(oldValue.getClass().getComponentType(), oldArraySize + 1);
                        System.arraycopy(oldValue, 0, newValue, 0,
                                oldArraySize);
                        Array.set(newValue, oldArraySize, value);

                        newValueIndex = oldArraySize;
                    } else if (oldValue instanceof byte[]) {
                        newValue = new byte[2][];

                        Array.set(newValue, 0, oldValue);
                        Array.set(newValue, 1, value);

                        newValueIndex = 1;
                    } else {
                        // A scalar becomes an array of its own runtime class. For example, a
                        // String "a" plus "b" gives String[]{"a","b"}. A new value of an unfitting
                        // type makes Array.set throw, which the catch below logs.
                        newValue = Array.newInstance(oldValue.getClass(), 2);
                        Array.set(newValue, 0, oldValue);
                        Array.set(newValue, 1, value);
                        newValueIndex = 1;
                    }

                    if (setNodeProperty(nodePropertyDescriptor.getName(), newValue)) {
                        // set descriptor
                        rowDescriptor.valueIndex = newValueIndex;
                        rowDescriptor.value = value;
                        isSetPropertySuccessful = true;
                    }
                }
            } else {
                // array of values, but actually setting a value inside it
                if (Utilities.safeEquals(rowDescriptor.value, value))
                    return;

                Object oldValue = node.getProperty(nodePropertyDescriptor.getName());

                if ((null != oldValue) && (oldValue.getClass()
                        .isArray())) {
                    // The node's array is cloned, so only the copy is changed before it is offered
                    // to the node.
                    Object oldValue2 = ((Object[]) oldValue).clone();

                    ((Object[]) oldValue2)[rowDescriptor.valueIndex] = value;
                    if (setNodeProperty(nodePropertyDescriptor.getName(), oldValue2)) {
                        rowDescriptor.value = value;
                        isSetPropertySuccessful = true;
                    }
                } else {
                    // The property no longer holds an array, so the value is written as a single
                    // value and the row becomes a single-value row.
                    if (setNodeProperty(nodePropertyDescriptor.getName(), value)) {
                        rowDescriptor.value = value;
                        rowDescriptor.valueIndex = ONE_VALUE_INDEX;
                        isSetPropertySuccessful = true;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.exception("Exception in NodePropertyTableModel.setValueAt()", ex);
        }

        // After a refused write or an exception, the property's rows are rebuilt later from the
        // node's real value, which discards the edit. invokeLater defers this until the current
        // edit call has returned.
        if (!isSetPropertySuccessful) {
            final String descName = nodePropertyDescriptor.getName();
            SwingUtilities.invokeLater(() -> updateRowDescriptors(descName));
        }
    }

    /**
     * Returns the number of rows in the table.
     *
     * @return the number of rows
     *
     * @see TableModel#getRowCount
     *
     */
    @Override
    public int getRowCount() {
        // Without a node the count is zero, even if rows are still stored.
        if (node == null)
            return 0;
        return rowDescriptors.size();
    }

    /**
     * Returns the number of columns in the table (2).
     *
     * @return the number of columns (2 in this case)
     *
     * @see TableModel#getColumnCount
     *
     */
    @Override
    public int getColumnCount() {
        return 2;
    }

    /**
     * Returns the value at the given row. Depending on the column
     * index it will return the name with COLUMN_NAME or the
     * value with COLUMN_VALUE.
     *
     * @param row
     *            the row index
     * @param col
     *            the column index
     *
     * @return the property name with COLUMN_NAME or the
     * value with COLUMN_VALUE
     *
     * @see TableModel#getValueAt
     *
     */
    @Override
    public Object getValueAt(int row, int col) {
        if (node == null)
            return null;

        NodePropertyDescriptor desc = getPropertyDescriptor(row);

        if (desc == null)
            return null;
        if (col == COLUMN_NAME) // Name Column
            return desc.getDisplayName();
        return rowDescriptors.get(row).value;
    }

    /**
     * Gets the node property descriptor for a row.
     *
     * @param row
     *            the row
     *
     * @return the property descriptor, null if descriptor couldn't be found
     */
    public NodePropertyDescriptor getPropertyDescriptor(int row) {
        if (rowDescriptors.isEmpty() || (row < 0) || (row >= rowDescriptors.size()))
            return null;
        // Every propertyDescriptorIndex must be a valid index into allDescriptors;
        // deleteRowsForPropDesc shifts the indices to keep this true.
        return allDescriptors[(rowDescriptors.get(row)).propertyDescriptorIndex];
    }

    /**
     * Gets the rows used for a given property; many, one, or none.
     *
     * @param propName
     *            the property
     */
    public Integer[] getPropertyRows(String propName) {
        ArrayList<Integer> propertyRows = new ArrayList<>();
        int count = getRowCount();

        for (int i = 0; i < count; i++) {
            NodePropertyDescriptor desc = getPropertyDescriptor(i);

            if (desc == null)
                continue;
            // Names match here ignoring case. The returned rows are in ascending order.
            if (propName.equalsIgnoreCase(desc.getName())) {
                propertyRows.add(Integer.valueOf(i));
            }
        }
        return (propertyRows.toArray(new Integer[0]));
    }

    /**
     * get the number of values for the given property
     */
    int getPropertyValueCount(String propName) {
        Object value = node.getProperty(propName);

        if (value == null)
            return 0;
        // Primitive arrays such as byte[] count as one value.
        if (value instanceof Object[])
            return ((Object[]) value).length;
        return 1;
    }

    /**
     * insert a row for a property
     *
     * returns the index of the new row.
     */
    public int insertRowFor(int row) {
        RowDescriptor rowDesc = rowDescriptors.get(row);
        // The property is about to hold several values, so its single-value row becomes element 0.
        if (ONE_VALUE_INDEX == rowDesc.valueIndex)
            rowDesc.valueIndex = 0;
        // now insert NEW_VALUE_INDEX descriptor
        RowDescriptor newRowDesc = new RowDescriptor(rowDesc.propertyDescriptorIndex, NEW_VALUE_INDEX, null);
        // find the next descriptor
        RowDescriptor rowDescNext = rowDescriptors.get(row);
        // Walks to the first row past the property's block, or to the end of the list. For
        // example, with the property on rows 3,4 and row 3 given, the placeholder is inserted at
        // 5.
        do {
            row++;
            if (row < rowDescriptors.size()) {
                rowDescNext = rowDescriptors.get(row);
            }
        } while ((rowDesc.propertyDescriptorIndex == rowDescNext.propertyDescriptorIndex) && row < rowDescriptors.size());
        rowDescriptors.ensureCapacity(row);
        // The placeholder has NEW_VALUE_INDEX and a null value; setValueAt later turns it into a
        // real value.
        rowDescriptors.add(row, newRowDesc);
        fireTableRowsInserted(row, row);
        return row;
    }

    /**
     * deletes a row for a property
     *
     */
    public void deleteRow(int row) {
        RowDescriptor rowDescriptor = rowDescriptors.get(row);
        NodePropertyDescriptor desc = getPropertyDescriptor(row);

        try {
            // A single value is set to null on the node, and its row stays with a null value.
            if (ONE_VALUE_INDEX == rowDescriptor.valueIndex) {
                // this property has only one value
                if (setNodeProperty(desc.getName(), null))
                    rowDescriptor.value = null;
            } else if (NEW_VALUE_INDEX == rowDescriptor.valueIndex) {
                // a row for a new value; only remove it from the model
                rowDescriptors.remove(row);
                fireTableRowsDeleted(row, row);
            } else {
                // at least one value exists
                Object oldValue = node.getProperty(desc.getName());

                // The element at valueIndex is dropped. For example, [a,b,c] with valueIndex 1
                // becomes [a,c]. Rows are not changed here.
                if (oldValue.getClass().isArray()) {
                    // eliminate one value from the list
                    Object[] newValue = (Object[]) Array.newInstance(oldValue.getClass().getComponentType(),
                            ((Object[]) oldValue).length - 1);

                    System.arraycopy(oldValue, 0, newValue, 0,
                            rowDescriptor.valueIndex);
                    if (rowDescriptor.valueIndex < ((Object[]) oldValue).length - 1) {
                        System.arraycopy(oldValue, rowDescriptor.valueIndex + 1, newValue,
                                rowDescriptor.valueIndex, ((Object[]) oldValue).length - rowDescriptor.valueIndex
                                        - 1);
                    }
                    setNodeProperty(desc.getName(), newValue);
                } else {
                    // only one value, so just delete it
                    rowDescriptor.valueIndex = -1;
                    rowDescriptor.value = null;
                    if (setNodeProperty(desc.getName(), null)) {
                        // delete superfluous rows for this property from rowDescriptors
                        Integer[] rows = getPropertyRows(desc.getName());

                        if ((null != rows) && (rows.length > 1)) {
                            int lastRow = rows[rows.length - 1].intValue();
                            int firstRow = rows[1].intValue();

                            if (lastRow >= firstRow)
                                rowDescriptors.subList(firstRow, lastRow + 1).clear();
                            fireTableRowsDeleted(firstRow, lastRow);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.exception("Exception in NodePropertyTableModel.deleteRow()", ex);
        }
    }

    /**
     * delete all values for a property
     */
    public void deleteValuesFor(int row) {
        NodePropertyDescriptor nodePropertyDescriptor = getPropertyDescriptor(row);
        if (nodePropertyDescriptor == null)
            return;
        try {
            // Writes through the node directly, so a failure is only logged.
            node.setProperty(nodePropertyDescriptor.getName(), null);
        } catch (Exception ex) {
            ErrorLogger.error("Error in setProperty()", ex);
        }
    }

    /**
     * Adds new values to a property.
     *
     * @param row
     *            the index of the row to modify.
     * @param values
     *            the new values.
     *
     * @return -1 if no values were set, otherwise a row index
     * belonging to the property.
     */
    public int addValuesFor(int row, Object[] values) {
        NodePropertyDescriptor desc = getPropertyDescriptor(row);

        if ((desc == null) || (null == values) || (0 == values.length))
            return (-1);

        // walk @ last row for property
        // start from the row given through row
        RowDescriptor rowDesc = rowDescriptors.get(row);
        RowDescriptor rowDescNext = rowDescriptors.get(row);

        // Walks to the first row past the property's block. For example, with the property on rows
        // 2,3 and row 2 given, the loop stops at 4.
        do {
            row++;
            if (row < rowDescriptors.size()) {
                rowDescNext = rowDescriptors.get(row);
            }
        } while ((rowDesc.propertyDescriptorIndex == rowDescNext.propertyDescriptorIndex) && row < rowDescriptors.size());

        // now add values
        Object oldValue = node.getProperty(desc.getName());
        boolean nodePropertyIsSet;

        if (null != oldValue) {
            if (oldValue instanceof Object[]) {
                int oldLength = ((Object[]) oldValue).length;
                // Old and new values are joined in one array of the old component type. For
                // example, 2 old values and 3 new ones give length 5.
                Object newValues = Array.newInstance(
                        oldValue.getClass().getComponentType(),
                        oldLength + values.length);

                System.arraycopy(oldValue, 0, newValues, 0,
                        ((Object[]) oldValue).length);
                System.arraycopy(values, 0, newValues, oldLength,
                        values.length);
                nodePropertyIsSet = setNodeProperty(desc.getName(), newValues);
            } else {
                // previously this was a single value
                // since we are about to insert new data we create a list
                Object newValues = Array.newInstance(oldValue.getClass(), 1 + values.length);

                Array.set(newValues, 0, oldValue);
                System.arraycopy(values, 0, newValues, 1, values.length);
                nodePropertyIsSet = setNodeProperty(desc.getName(), newValues);
            }
        } else {
            // no old value assigned to this node
            nodePropertyIsSet = setNodeProperty(desc.getName(), values);
        }
        if (!nodePropertyIsSet)
            return (-1);

        // With no old value, the result is the last row of the block. Otherwise it is row +
        // values.length - 1; for example, 4 + 3 - 1 = 6 in the case above.
        if (null == oldValue)
            return (row - 1);
        return (row + values.length - 1);
    }

    /**
     * Sets a node property to the specified value.
     *
     * @param propName
     *            The name of the property to modify.
     * @param propValue
     *            The new value of the property.
     *
     * @return Boolean indicating whether or not the action succeeded.
     *
     */
    private boolean setNodeProperty(String propName, Object propValue) {

        // Every write from table edits goes through here. A false result means the node did not
        // take the value.
        return (node.setPropertyShowErrorMessage(propName, propValue));
    }

    // ===========================================================================
    // ===
    // === PRIVATE SUPPORT
    // ===
    // ===========================================================================

    /**
     * Deletes all property descriptors for a given property descriptor and all
     * of the property's rows for this model.
     *
     * @param propDesc
     *            the property
     */
    private void deleteRowsForPropDesc(NodePropertyDescriptor propDesc) {
        if (null == allDescriptors)
            return;

        // first we delete the propertyDescriptor
        int propDescIndex = -1;
        for (int i = 0; i < allDescriptors.length; i++) {
            // The name matches here with equals, so case matters.
            if (propDesc.getName().equals(allDescriptors[i].getName())) {
                propDescIndex = i;
                break;
            }
        }
        if (-1 == propDescIndex)
            return;

        // we have to delete all references to the property descriptor
        // and all rows for this property descriptor too
        int lastRow = Integer.MIN_VALUE;
        int firstRow = Integer.MAX_VALUE;

        // Rows of later descriptors are shifted down by one to match the shrunk array below. The
        // removed property's rows are contiguous, so firstRow..lastRow covers exactly them.
        for (int i = 0; i < rowDescriptors.size(); i++) {
            RowDescriptor rowDesc = rowDescriptors.get(i);

            // reduce descriptor indices for all rows with higher property descriptor indices
            if (rowDesc.propertyDescriptorIndex > propDescIndex) {
                rowDesc.propertyDescriptorIndex--;
                continue;
            }

            // we match, so delete this entry and update the affected rows' ranges
            if (rowDesc.propertyDescriptorIndex == propDescIndex) {
                if (lastRow < i)
                    lastRow = i;
                if (firstRow > i)
                    firstRow = i;
            }
        }
        if (lastRow >= firstRow)
            rowDescriptors.subList(firstRow, lastRow + 1).clear();

        // reduce the number of elements in allDescriptors
        NodePropertyDescriptor[] newAllDescriptors = new NodePropertyDescriptor[allDescriptors.length - 1];
        int numMoved = propDescIndex;

        if (numMoved > 0) {
            System.arraycopy(allDescriptors, 0, newAllDescriptors, 0, numMoved);
        }
        numMoved = allDescriptors.length - propDescIndex - 1;
        if (numMoved > 0) {
            System.arraycopy(allDescriptors, propDescIndex + 1, newAllDescriptors,
                    propDescIndex, numMoved);
        }
        allDescriptors = newAllDescriptors;

        if (lastRow >= firstRow)
            fireTableRowsDeleted(firstRow, lastRow);
    }

    /**
     * Inserts new rows for a new property descriptor.
     *
     * @param propDesc
     *            the property
     */
    private void insertRowsForPropDesc(NodePropertyDescriptor propDesc) {
        insertProperty(propDesc.getName());
    }

    /**
     * The node property descriptor has changed. The rows related to it are
     * updated; without a descriptor all descriptors are reloaded from the node.
     *
     * @param propDesc
     *            the changed property
     */
    private void updateRowsForPropDesc(NodePropertyDescriptor propDesc) {
        // Without a descriptor all descriptors are reloaded and the table is rebuilt.
        if (null == propDesc) {
            allDescriptors = node.getPropertyDescriptors();
            updateAll();
        } else {
            updateRowDescriptors(propDesc.getName());
        }
    }

    /**
     * The model's rows are lists of RowDescriptors which reference the
     * corresponding property descriptor entry in allDescriptors and the data
     * cell. For instance a property named A may return an array with values x,
     * y. As a result we get two rows (if none of the filters are set), one for
     * each value. The first row will have descriptorIndex == 0, valueIndex == 0
     * and value == x. The second row will have descriptorIndex == 0,
     * valueIndex == 1 and value = y.
     */
    private static class RowDescriptor {

        /** Index descriptor in NodePropertyTableModel.allDescriptors. */
        private int propertyDescriptorIndex;

        /**
         * Index to the value; in case the property has multiple values as
         * content, this index refers to that.
         */
        private int valueIndex;

        /** The value; redundancy for performance. */
        private Object value;

        /**
         * Creates a new row descriptor with initial values.
         *
         * @param propertyDescriptorIndex
         *            the node's property descriptor index
         * @param valueIndex
         *            the index to the property's value
         * @param value
         *            the property's value
         */
        private RowDescriptor(int propertyDescriptorIndex, int valueIndex, Object value) {
            this.propertyDescriptorIndex = propertyDescriptorIndex;
            this.valueIndex = valueIndex;
            this.value = value;
        }
    }

    private class MyNodeListener extends NodeAdapter {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            checkDispatchThread();
            String propertyName = e.getPropertyName();
            // A null property name means an unspecified change, so everything is rebuilt.
            if (propertyName == null) {
                updateAll();
            } else if (hideEmpty &&
                             (((e.getOldValue() == null) && (e.getNewValue() != null)) ||
                                      ((e.getOldValue() != null) && (e.getNewValue() == null)))) {
                updateAll();
            } else
                updateRowDescriptors(propertyName);
        }

        @Override
        public void descriptorsChanged(NodeDescriptorsEvent ev) {
            checkDispatchThread();
            if (ev.getDescriptor() instanceof NodePropertyDescriptor nodePropertyDescriptor) {
                // 300: property descriptors changed; types 0 added, 1 changed, 2 removed
                if (ev.getID() == NodeDescriptorsEvent.NODE_PROPERTY_DESCRIPTORS_CHANGED) {
                    switch (ev.getType()) {

                        case NodeDescriptorsEvent.INSERT:
                            insertRowsForPropDesc(nodePropertyDescriptor);
                            break;

                        case NodeDescriptorsEvent.UPDATE:
                            updateRowsForPropDesc(nodePropertyDescriptor);
                            break;

                        case NodeDescriptorsEvent.DELETE:
                            deleteRowsForPropDesc(nodePropertyDescriptor);
                            break;
                    }
                }
            }
        }

        @Override
        public void vetoableUnload(NodeEvent e) throws VetoException {
            // Unloading the node this model is bound to is always vetoed.
            if (e.getNode() == NodePropertyTableModel.this.node)
                throw new VetoException();
        }

        private void checkDispatchThread() {
            // Events off the dispatch thread are reported, but they are still processed.
            if (!EventQueue.isDispatchThread()) {
                String message = "Event not fired in AWT-EventDispatch thread.";
                ErrorLogger.error(message);
                TopManager.getDefault().notifyException(new IllegalStateException(message));
            }
        }
    }
}
