package siemens.DirXjdiscover.api.beans;

import java.util.Vector;

import javax.swing.ListModel;

import siemens.DirXjdiscover.api.swing.SortedListModel;

/**
 * A <code>JnbList</code> object which model is a {@link SortedListModel}.
 * @see JnbList
 * @see SortedListModel
 */
public class JnbSortedList extends JnbList
{
	/**
	 * Constructs a <code>JnbSortedList</code> with an empty {@link SortedListModel} as
	 * default model.
	 */
	public JnbSortedList()
	{
		// The empty SortedListModel keeps the list sorted from the start.
		super(new SortedListModel());
	}

	/**
	 * Constructs a <code>JnbSortedList</code> with the specified {@link ListModel}.
	 * The caller has to ensure that the model is sorted, this cannot be ensured for
	 * arbitrary {@link ListModel} implementations. For that, use {@link SortedListModel}
	 * instead.
	 */
	public JnbSortedList(ListModel dataModel)
	{
		// The model is used unwrapped, so its order is whatever the caller supplies.
		super(dataModel);
	}

	/**
	 * Constructs a <code>JnbSortedList</code> that displays the elements in the
	 * specified array.
	 *
	 * @param   listData the array of Objects to be loaded into the data model
	 */
	public JnbSortedList(Object[] listData)
	{
		// The array is loaded into a SortedListModel, so the input order does not have to be
		// sorted.
		super(new SortedListModel(listData));
	}

	/**
	 * Constructs a <code>JnbSortedList</code> that displays the elements in
	 * the specified <code>Vector</code>.
	 *
	 * @param listData  the <code>Vector</code> to be loaded into the
	 *					data model
	 */
	public JnbSortedList(Vector listData)
	{
		super(new SortedListModel(listData));
	}

  /**
   * Sets a new sorted list data array.
   * @param listData new sorted list data array
   */
	public void setListData(Object[] listData)
	{
		// Replaces the whole model rather than refilling it, so the new data also goes through
		// SortedListModel.
		setModel(new SortedListModel(listData));
	}
}
