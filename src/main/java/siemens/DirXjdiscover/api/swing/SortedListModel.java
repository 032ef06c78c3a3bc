package siemens.DirXjdiscover.api.swing;

import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * {@code SortedListModel} keeps everything in sorted order. Sorting order can be configured with a
 * {@link DisplayNameComparator}. By default, if not specified otherwise, object the comparator of
 * {@link DisplayNameComparator#getDefault()} is taken.
 */
public class SortedListModel extends DefaultListModel {
    private DisplayNameComparator comparator;

    public SortedListModel() {
        this(DisplayNameComparator.getDefault());
    }

    public SortedListModel(DisplayNameComparator c) {
        this.comparator = c;
    }

    public SortedListModel(Object[] items) {
        this(items, DisplayNameComparator.getDefault());
    }

    public SortedListModel(Object[] items, DisplayNameComparator c) {
        // The comparator is set first. The sorted items are then appended with super.addElement,
        // skipping a binary search per element.
        this(c);
        items = SortedComboBoxModel.sort(items, c);
        ensureCapacity(items.length);
        for (int i = 0; i < items.length; i++) {
            super.addElement(items[i]);
        }
    }

    public SortedListModel(Vector v) {
        this(v, DisplayNameComparator.getDefault());
    }

    public SortedListModel(Vector v, DisplayNameComparator c) {
        this(v.toArray(), c);
    }

    public DisplayNameComparator getDisplayNameComparator() {
        return this.comparator;
    }


    /**
     * Uses the same sorted insertion as SortedComboBoxModel. Equal elements are kept, and
     * inherited insert methods bypass the order.
     */
    public void addElement(Object obj) {
        if (getSize() == 0) {
            super.addElement(obj);
        } else {
            int index = SortedComboBoxModel.binarySearch(this, obj, this.comparator);
            insertElementAt(obj, index < 0 ? -index -1 : index);
        }
    }
}
