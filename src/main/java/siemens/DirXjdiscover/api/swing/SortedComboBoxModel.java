/*
 * Keeps combo box items ordered by a DisplayNameComparator. Constructors give the superclass a
 * sorted copy of the initial items, and addElement puts each new item at the slot found by a
 * binary search over the current model. SortedListModel reuses the static search and sort helpers.
 */
package siemens.DirXjdiscover.api.swing;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;

/**
 * {@code SortedComboBoxModel} keeps everything in sorted order. Sorting order can be configured with a
 * {@link DisplayNameComparator}. By default, if not specified otherwise, object the comparator of
 * {@link DisplayNameComparator#getDefault()} is taken.
 */
public class SortedComboBoxModel extends DefaultComboBoxModel {
    private DisplayNameComparator comparator;

    public SortedComboBoxModel() {
        this(DisplayNameComparator.getDefault());
    }

    public SortedComboBoxModel(DisplayNameComparator comparator) {
        this.comparator = comparator;
    }

    public SortedComboBoxModel(Object[] items) {
        this(items, DisplayNameComparator.getDefault());
    }

    public SortedComboBoxModel(Object[] items, DisplayNameComparator comparator) {
        // The sorted copy is passed to super so the superclass starts with its items already in
        // order.
        super(sort(items, comparator));
        this.comparator = comparator;
    }

    public SortedComboBoxModel(Vector v) {
        this(v, DisplayNameComparator.getDefault());
    }

    public SortedComboBoxModel(Vector v, DisplayNameComparator comparator) {
        this(v.toArray(), comparator);
    }

    public DisplayNameComparator getDisplayNameComparator() {
        return this.comparator;
    }


    public void addElement(Object obj) {
        // An empty model needs no search, so the item is appended directly.
        if (getSize() == 0) {
            super.addElement(obj);
        } else {
            int index = binarySearch(this, obj, this.comparator);
            // A negative result encodes the insertion point as -(point + 1), so -2 maps to index
            // 1. On a match, the new item goes in before the equal element that was found.
            insertElementAt(obj, index < 0 ? -index -1 : index);
        }
    }

    static int binarySearch(ListModel model,
                                  Object key,
                                  Comparator c) {
        int low = 0;
        int high = model.getSize() - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            Object midVal = model.getElementAt(mid);
            int cmp = c.compare(midVal, key);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        // Searching for b in [a, c] first moves low to 1, then high to 0, so it returns -2,
        // meaning insert at index 1.
        return -(low + 1);  // key not found.
    }

    static Object[] sort(Object[] items, Comparator comparator) {
        // Cloning leaves the caller's array in its original order.
        items = items.clone();
        Arrays.sort(items, comparator);
        return items;
    }
}
