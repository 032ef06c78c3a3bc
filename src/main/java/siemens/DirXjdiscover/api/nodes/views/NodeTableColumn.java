/*
 * A leaf node describing one table column: its width limits, its sort direction and its rank among
 * the sorted columns. Each setter stores the value and fires a property change with the old and
 * new values. Property descriptors registered under the PROP_ names expose these values, and
 * sorting is edited through SortingPropertyEditor, which maps the labels in sortingMap to the
 * SORT_ constants.
 */
package siemens.DirXjdiscover.api.nodes.views;

import java.beans.IntrospectionException;

import siemens.DirXjdiscover.api.editors.EnumPropertyEditor;
import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.nodes.NodeChildren;

public class NodeTableColumn extends AbstractNode {

    //---------------------------------------------------------------------------------------------

    public static final String PROP_WIDTH = "width";
    /**
     * These names are passed to addNewStaticPropertyDescriptor below and also label the change
     * events.
     */
    public static final String PROP_MIN_WIDTH = "minWidth";
    public static final String PROP_MAX_WIDTH = "maxWidth";
    public static final String PROP_SORTING = "sorting";
    public static final String PROP_SORT_RANK = "sortRank";

    //---------------------------------------------------------------------------------------------

    public static final int SORT_NONE = 0;
    /**
     * Any value other than SORT_NONE marks the column as sorted, and only SORT_ASCENDING counts as
     * ascending.
     */
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    //---------------------------------------------------------------------------------------------
    // Instance specific members
    //---------------------------------------------------------------------------------------------

    private int width = 0;
    private int minWidth = 0;
    private int maxWidth = 0;
    private int sorting = SORT_NONE;
    /**
     * Orders the sorted columns in NodeTableListConfig: a lower rank sorts first.
     */
    private int sortRank = 0;

    //---------------------------------------------------------------------------------------------

    public static final Object[][] sortingMap = {{"sortNone", SORT_NONE}, {"sortAscending", SORT_ASCENDING}, {"sortDescending", SORT_DESCENDING}};

    //=============================================================================================
    // Constructors
    //=============================================================================================

    public NodeTableColumn() {
        // Built with NodeChildren.LEAF, so a column node carries no children of its own.
        super(NodeChildren.LEAF);
    }

    public NodeTableColumn(String propName, String displayName) {
        // Runs the leaf setup before the names are set.
        this();

        setName(propName);
        setDisplayName(displayName);
    }

    //=============================================================================================
    // Methods
    //=============================================================================================

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        int oldWidth = this.width;

        this.width = width;

        firePropertyChange(PROP_WIDTH, oldWidth, width);
    }

    public int getMinWidth() {
        return minWidth;
    }

    /**
     * Values are stored as given; nothing here keeps minWidth at or below width or maxWidth.
     */
    public void setMinWidth(int minWidth) {
        int oldMinWidth = this.minWidth;

        this.minWidth = minWidth;

        firePropertyChange(PROP_MIN_WIDTH, oldMinWidth, minWidth);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        int oldMaxWidth = this.maxWidth;

        this.maxWidth = maxWidth;

        firePropertyChange(PROP_MAX_WIDTH, oldMaxWidth, maxWidth);
    }

    public int getSorting() {
        return sorting;
    }

    /**
     * Any int is accepted, but only the SORT_ constants have labels in sortingMap.
     */
    public void setSorting(int sorting) {
        int oldSorting = this.sorting;

        this.sorting = sorting;

        firePropertyChange(PROP_SORTING, oldSorting, sorting);
    }

    public int getSortRank() {
        return sortRank;
    }

    public void setSortRank(int sortRank) {
        int oldSortRank = this.sortRank;

        this.sortRank = sortRank;

        firePropertyChange(PROP_SORT_RANK, oldSortRank, sortRank);
    }

    //=============================================================================================
    // Overrides AbstractNode
    //=============================================================================================

    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        // The superclass descriptors are registered first and this class's five are added after
        // them.
        super.initStaticPropertyDescriptors();

        addNewStaticPropertyDescriptor(PROP_WIDTH);
        addNewStaticPropertyDescriptor(PROP_MIN_WIDTH);
        addNewStaticPropertyDescriptor(PROP_MAX_WIDTH);
        // Only sorting gets a custom editor, so it is shown as a choice of labels rather than a
        // plain number.
        addNewStaticPropertyDescriptor(PROP_SORTING).setPropertyEditorClass(SortingPropertyEditor.class);
        addNewStaticPropertyDescriptor(PROP_SORT_RANK);
    }

    //=============================================================================================
    // SortingPropertyEditor
    //=============================================================================================

    public static final class SortingPropertyEditor extends EnumPropertyEditor {

        public SortingPropertyEditor() {
            // sortingMap pairs each label with its SORT_ value.
            super(sortingMap);
        }

    }

    //---------------------------------------------------------------------------------------------
}
