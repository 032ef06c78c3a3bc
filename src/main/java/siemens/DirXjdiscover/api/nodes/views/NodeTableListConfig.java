/*
 * Holds a table's configuration as a node: the auto-resize mode, plus child NodeTableColumn nodes
 * in column order. Column access and changes go through the inherited child methods, with casts to
 * NodeTableColumn, and moveColumn rebuilds the child list in its new order. getSortColumns and
 * getSortAscendings share getSortInfo, which orders the sorted columns by rank. The resize mode is
 * edited through AutoResizeModePropertyEditor, which maps labels to the constants.
 */
package siemens.DirXjdiscover.api.nodes.views;

import java.beans.IntrospectionException;
import java.util.Arrays;
import java.util.Comparator;

import siemens.DirXjdiscover.api.editors.EnumPropertyEditor;
import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.nodes.Node;

public class NodeTableListConfig extends AbstractNode {

    //---------------------------------------------------------------------------------------------

    public static final String PROP_AUTO_RESIZE_MODE = "autoResizeMode";

    //---------------------------------------------------------------------------------------------

    public static final int AUTO_RESIZE_ALL_COLUMNS = 4;
    /**
     * These carry the same numbers as JTable's AUTO_RESIZE_ constants.
     */
    public static final int AUTO_RESIZE_LAST_COLUMN = 3;
    public static final int AUTO_RESIZE_NEXT_COLUMN = 1;
    public static final int AUTO_RESIZE_OFF = 0;
    public static final int AUTO_RESIZE_SUBSEQUENT_COLUMNS = 2;

    //---------------------------------------------------------------------------------------------
    // Instance specific members
    //---------------------------------------------------------------------------------------------

    private int autoResizeMode = AUTO_RESIZE_SUBSEQUENT_COLUMNS;

    //---------------------------------------------------------------------------------------------

    public static final Object[][] autoResizeMap = {{"autoResizeAllColumns", AUTO_RESIZE_ALL_COLUMNS}, {"autoResizeLastColumn", AUTO_RESIZE_LAST_COLUMN},
        {"autoResizeNextColumn", AUTO_RESIZE_NEXT_COLUMN}, {"autoResizeOff", AUTO_RESIZE_OFF}, {"autoResizeSubsequentColumns", AUTO_RESIZE_SUBSEQUENT_COLUMNS}};

    //=============================================================================================
    // Methods
    //=============================================================================================

    public int getAutoResizeMode() {
        return autoResizeMode;
    }

    public void setAutoResizeMode(int autoResizeMode) {
        int oldAutoResizeMode = this.autoResizeMode;

        this.autoResizeMode = autoResizeMode;

        firePropertyChange(PROP_AUTO_RESIZE_MODE, oldAutoResizeMode, autoResizeMode);
    }

    //=============================================================================================
    // Overrides AbstractNode
    //=============================================================================================

    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        super.initStaticPropertyDescriptors();

        addNewStaticPropertyDescriptor(PROP_AUTO_RESIZE_MODE).setPropertyEditorClass(AutoResizeModePropertyEditor.class);
    }

    //=============================================================================================
    // Nodes handling
    //=============================================================================================

    public void addColumn(NodeTableColumn aColumn) {
        super.addChild(aColumn);
    }

    public NodeTableColumn getColumn(int columnIndex) {
        // Throws ClassCastException if a child is not a NodeTableColumn.
        return (NodeTableColumn) super.getChildAt(columnIndex);
    }

    public int getColumnCount() {
        return super.getChildCount();
    }

    public NodeTableColumn[] getColumns() {
        Node[] nodes = super.getChildren();
        NodeTableColumn[] tableColumns = new NodeTableColumn[nodes.length];

        for (int i = 0; i < nodes.length; i++) {
            tableColumns[i] = (NodeTableColumn) nodes[i];
        }

        return tableColumns;
    }

    public void moveColumn(int columnIndex, int newIndex) {
        // Both indexes must lie in 0 to getChildCount() - 1, otherwise IllegalArgumentException.
        if (columnIndex >= 0 && columnIndex < getChildCount() && newIndex >= 0 && newIndex < getChildCount()) {
            Node[] children = getChildren();
            // All children are removed and then re-added in the new order from the local array.
            removeAllChildren();

            // For example, [A,B,C,D] moving 1 to 3: the shift gives [A,C,D,D], freeing the last
            // slot gives [A,C,D,null], and placing B gives [A,C,D,B].
            Node child = children[columnIndex];
            int size = children.length;
            int numMoved = size - columnIndex - 1;

            if (numMoved > 0) {
                System.arraycopy(children, columnIndex + 1, children, columnIndex, numMoved);
            }

            // The array shrinks by one: size now counts the remaining children.
            children[--size] = null;

            // Opens a gap at newIndex by shifting the tail right, for example [A,B,C,null] becomes
            // [A,A,B,C] for newIndex 0.
            System.arraycopy(children, newIndex, children, newIndex + 1, size - newIndex);
            children[newIndex] = child;

            addChildren(children);
        }
        else {
            throw new IllegalArgumentException("moveColumn() - Index out of range");
        }
    }

    public void removeColumn(NodeTableColumn column) {
        super.removeChild(column);
    }

    public void removeAllColumns() {
        super.removeAllChildren();
    }

    public int[] getSortColumns() {
        // Returns null when no column has a sort direction.
        return (int[]) getSortInfo(true);
    }

    public boolean[] getSortAscendings() {
        return (boolean[]) getSortInfo(false);
    }

    /**
     * Gathers the columns whose sorting is not SORT_NONE, orders them by rank, and returns either
     * their indexes or their directions in that order.
     */
    private Object getSortInfo(boolean bReturnColumns) {
        NodeTableColumn[] columns = getColumns();
        SortColumnInfo[] sortInfos = new SortColumnInfo[columns.length];
        int sortCount = 0;

        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getSorting() != NodeTableColumn.SORT_NONE) {
                sortInfos[sortCount] = new SortColumnInfo();
                sortInfos[sortCount].column = columns[i];
                sortInfos[sortCount].index = i;

                sortCount++;
            }
        }

        if (sortCount == 0) {
            return null;
        }

        // Only the first sortCount slots are sorted. Arrays.sort on objects is stable, so columns
        // with equal rank keep their column order.
        Arrays.sort(sortInfos, 0, sortCount, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((SortColumnInfo) o1).column.getSortRank() - ((SortColumnInfo) o2).column.getSortRank();
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }

        });

        int[] sortColumns = new int[sortCount];
        boolean[] sortAscendings = new boolean[sortCount];

        // For example, X unsorted, Y descending rank 2 and Z ascending rank 1 give columns [2,1]
        // and ascendings [true,false].
        for (int i = 0; i < sortCount; i++) {
            sortColumns[i] = sortInfos[i].index;
            sortAscendings[i] = sortInfos[i].column.getSorting() == NodeTableColumn.SORT_ASCENDING;
        }

        return (bReturnColumns ? sortColumns : sortAscendings);
    }

    //=============================================================================================
    // Internal classes
    //=============================================================================================

    private static class SortColumnInfo {
        /**
         * The column's position among the children at the time getSortInfo ran.
         */
        NodeTableColumn column;
        int index;
    }

    //---------------------------------------------------------------------------------------------
    // AutoResizeModePropertyEditor
    //---------------------------------------------------------------------------------------------

    public static final class AutoResizeModePropertyEditor extends EnumPropertyEditor {

        public AutoResizeModePropertyEditor() {
            // autoResizeMap pairs each label with its AUTO_RESIZE_ value.
            super(autoResizeMap);
        }

    }

    //---------------------------------------------------------------------------------------------
}
