package siemens.DirXjdiscover.api.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A <code>JCheckList</code> is a <code>JList</code> which places check boxes
 * left to the items and marks the checked items.
 *
 * @see javax.swing.JList
 */
@SuppressWarnings("javadoc")
public class JCheckList extends JxList {

	/**
	 * The selection model for the checked list items.
	 */
	private ListSelectionModel checkSelectionModel;

	/**
	 * EventListener list for check selection listeners.
	 */
	private EventListenerList checkListenerList;

	/**
	 * Listener for the check selection model.
	 */
	private ListSelectionListener checkSelectionListener;

	/**
	 * Listener which keeps the check selection model in sync with the list data.
	 */
	private ListDataListener listDataListener;

	/**
	 * Constructs a CheckList that displays the elements in the specified,
	 * non-<code>null</code> model.
	 *
	 * @param dataModel the data model for this list
	 * @exception IllegalArgumentException if <code>dataModel</code> is
	 *                <code>null</code>
	 */
	public JCheckList(ListModel dataModel) {
		super(dataModel);
		init();
	}

	/**
	 * Constructs a CheckList that displays the elements in the specified array.
	 *
	 * @param listData the data displayed by this list
	 */
	public JCheckList(final Object[] listData) {
		super(listData);
		init();
	}

	/**
	 * Constructs a CheckList that displays the elements in the specified
	 * Vector.
	 *
	 * @param listData the data displayed by this list
	 */
	public JCheckList(final Vector listData) {
		super(listData);
		init();
	}

	/**
	 * Constructs a CheckList with an empty model.
	 */
	public JCheckList() {
		// The implicit super() starts with an empty model, and init registers the data listener on
		// that model.
		init();
	}

	/**
	 * Common initializations
	 */
	private void init() {
		/*
		 * Create selection model.
		 */
		checkSelectionModel = new DefaultListSelectionModel();

		/*
		 * Set another cell renderer.
		 */
		setCellRenderer(new CheckListCellRenderer());

		/*
		 * Adjust the the ListSelectionModel when the list data is changed.
		 */
		listDataListener = new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				// Event indices may come in either order, so the interval is put in order first.
				int minIndex = Math.min(e.getIndex0(), e.getIndex1());
				int maxIndex = Math.max(e.getIndex0(), e.getIndex1());
				ListSelectionModel csm = getCheckSelectionModel();
				// getCheckSelectionModel can be overridden, so a null result is tolerated here.
				if (csm != null) {
					// Inserting before minIndex moves later check marks up by the inserted count,
					// so they stay with their items. For example, adding three items at 2..4 moves
					// a check from index 2 to index 5.
					csm.insertIndexInterval(minIndex, (maxIndex - minIndex) + 1, true);
				}
			}

			public void intervalRemoved(ListDataEvent e) {
				ListSelectionModel csm = getCheckSelectionModel();
				if (csm != null) {
					// Removing the interval moves later check marks down by its length, so they
					// stay with their items.
					csm.removeIndexInterval(e.getIndex0(), e.getIndex1());
				}
			}

			// Changed contents keep their indices, so the check marks are left as they are.
			public void contentsChanged(ListDataEvent e) {
			}
		};
		// Only the current model is watched; setModel moves the listener to each new model.
		getModel().addListDataListener(listDataListener);

		/*
		 * Toggle the CheckSelection when a check box is clicked.
		 */
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				// Only presses within the leftmost 20 pixels of the list, where the check boxes
				// sit, toggle a check. The list still handles ordinary selection itself.
				if (!isEnabled() || e.getX() > 20) {
					return;
				}
				// locationToIndex gives the closest row, or -1 for an empty list.
				int index = locationToIndex(e.getPoint());
				if (index >= 0) {
					if (isCheckSelectedIndex(index)) {
						getCheckSelectionModel().removeSelectionInterval(index, index);
					} else {
						getCheckSelectionModel().addSelectionInterval(index, index);
					}
					// Nothing links the check model to painting, so the new state shows only after
					// this repaint.
					repaint();
				}
			}
		});

		/*
		 * Toggle the CheckSelection of the selected entry on blank keystroke.
		 */
		registerKeyboardAction(new ActionListener() {
			// Space sets every selected item to one state, taken from the first: if it is checked,
			// all become unchecked, otherwise all become checked. For example, with items 1, 3 and
			// 4 selected and only 1 checked, all three end up unchecked.
			public void actionPerformed(ActionEvent e) {
				int[] selectedIndices = getSelectedIndices();
				if (selectedIndices.length > 0) {
					ListSelectionModel csm = getCheckSelectionModel();
					// Check listeners see the changes below flagged as adjusting. The closing
					// setValueIsAdjusting(false) must always follow.
					csm.setValueIsAdjusting(true);
					// -1 means not yet decided, 0 means uncheck, 1 means check.
					int check = -1;
					for (int i = 0; i < selectedIndices.length; i++) {
						int index = selectedIndices[i];
						if (isSelectedIndex(index)) {
							if (check < 0) {
								check = isCheckSelectedIndex(index) ? 0 : 1;
							}
							if (check == 0) {
								csm.removeSelectionInterval(index, index);
							} else {
								csm.addSelectionInterval(index, index);
							}
						}
					}
					csm.setValueIsAdjusting(false);
					repaint();
				}
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), WHEN_FOCUSED);
	}

	/**
	 * Sets the model that represents the contents or "value" of the list,
	 * notifies property change listeners, and then clears the list's selection.
	 *
	 * @param model the new model for this list
	 * @exception IllegalArgumentException if <code>model</code> is
	 *                <code>null</code>
	 */
	public void setModel(ListModel model) {
		// The listener is moved before super.setModel, so changes of the new model shift check
		// marks and the old model's changes no longer do.
		getModel().removeListDataListener(listDataListener);
		model.addListDataListener(listDataListener);

		// Then call the superclass.
		super.setModel(model);

		// Check marks belong to the old model's indices, so they are cleared.
		ListSelectionModel csm = getCheckSelectionModel();
		if (csm != null) {
			csm.clearSelection();
		}
	}

	/**
	 * Returns the current CheckSelectionModel.
	 *
	 * @see ListSelectionModel
	 */
	public ListSelectionModel getCheckSelectionModel() {
		return checkSelectionModel;
	}

	/**
	 * Returns <code>true</code> if the specified index is selected.
	 */
	public boolean isCheckSelectedIndex(int index) {
		return getCheckSelectionModel().isSelectedIndex(index);
	}

	/**
	 * Clears the check selection.
	 */
	public void clearCheckSelection() {
		getCheckSelectionModel().clearSelection();
		repaint();
	}

	/**
	 * Sets the check selection interval.
	 */
	public void setCheckSelectionInterval(int anchor, int lead) {
		getCheckSelectionModel().setSelectionInterval(anchor, lead);
		repaint();
	}

	/**
	 * Adds the check selection interval.
	 */
	public void addCheckSelectionInterval(int anchor, int lead) {
		getCheckSelectionModel().addSelectionInterval(anchor, lead);
		repaint();
	}

	/**
	 * Removes the check selection interval.
	 */
	public void removeCheckSelectionInterval(int index0, int index1) {
		getCheckSelectionModel().removeSelectionInterval(index0, index1);
		repaint();
	}

	/**
	 * Returns the indices of all selected items.
	 *
	 * @return an int[] of all selected indices, or and empty array if nothing
	 *         is selected
	 */
	public int[] getCheckSelectedIndices() {
		// Only the span from the lowest to the highest check is scanned; both are -1 when nothing
		// is checked. The scratch array is sized by the span and then trimmed: checks at 2 and 5
		// give a scratch array of 4 and the result [2, 5].
		ListSelectionModel sm = getCheckSelectionModel();
		int iMin = sm.getMinSelectionIndex();
		int iMax = sm.getMaxSelectionIndex();
		if ((iMin < 0) || (iMax < 0)) {
			return new int[0];
		}
		int[] rvTmp = new int[1 + (iMax - iMin)];
		int n = 0;
		for (int i = iMin; i <= iMax; i++) {
			if (sm.isSelectedIndex(i)) {
				rvTmp[n++] = i;
			}
		}
		int[] rv = new int[n];
		System.arraycopy(rvTmp, 0, rv, 0, n);
		return rv;
	}

	/**
	 * Make the item at the specified index the only selected item in the list.
	 *
	 * @param index the single index to select
	 */
	public void setCheckSelectedIndex(int index) {
		getCheckSelectionModel().setSelectionInterval(index, index);
	}

	/**
	 * Make set the selected items in the list to be those with the specified
	 * indices.
	 *
	 * @param indices an array of integer indices for the items to select
	 */
	public void setCheckSelectedIndices(int[] indices) {
		// Replaces all checks, and each index fires its own event. Duplicates are harmless. A null
		// array throws only after the old checks are cleared.
		ListSelectionModel sm = getCheckSelectionModel();
		sm.clearSelection();
		for (int i = 0; i < indices.length; i++) {
			sm.addSelectionInterval(indices[i], indices[i]);
		}
	}

	/**
	 * Returns an array of the values for the selected cells. The returned
	 * Objects are sorted in increasing index order, or the empty array if
	 * nothing is selected.
	 *
	 * @return the selected values or the empty array if nothing is selected
	 * @see #getSelectedIndex
	 * @see #getModel
	 * @see #addCheckSelectionInterval
	 */
	public Object[] getCheckSelectedValues() {
		// Same scan as getCheckSelectedIndices, returning model elements in increasing index
		// order.
		ListSelectionModel sm = getCheckSelectionModel();
		ListModel dm = getModel();
		int iMin = sm.getMinSelectionIndex();
		int iMax = sm.getMaxSelectionIndex();
		if ((iMin < 0) || (iMax < 0)) {
			return new Object[0];
		}
		Object[] rvTmp = new Object[1 + (iMax - iMin)];
		int n = 0;
		for (int i = iMin; i <= iMax; i++) {
			if (sm.isSelectedIndex(i)) {
				rvTmp[n++] = dm.getElementAt(i);
			}
		}
		Object[] rv = new Object[n];
		System.arraycopy(rvTmp, 0, rv, 0, n);
		return rv;
	}

	/**
	 * Adds a <code>ListSelectionListener</code> to the list. The listener will
	 * receive a <code>ListSelectionEvent</code> when the selection is changed.
	 *
	 * @param listener the <code>ListSelectionListener</code> to add
	 * @see #removeListCheckSelectionListener
	 * @see ListSelectionModel#addListSelectionListener
	 * @see javax.swing.event.ListSelectionEvent
	 * @see javax.swing.event.ListSelectionListener
	 */
	public void addListCheckSelectionListener(ListSelectionListener listener) {
		// One bridge listener is installed on the check model the first time. It re-fires each
		// change with this list as the event source, and it stays installed after all listeners
		// are removed.
		if (checkSelectionListener == null) {
			checkSelectionListener = new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					fireCheckSelectionValueChanged(e.getFirstIndex(), e.getLastIndex(), e.getValueIsAdjusting());
				}
			};
			getCheckSelectionModel().addListSelectionListener(checkSelectionListener);
		}
		if (checkListenerList == null) {
			checkListenerList = new EventListenerList();
		}
		// EventListenerList keeps duplicates, so a listener added twice is notified twice.
		checkListenerList.add(ListSelectionListener.class, listener);
	}

	/**
	 * Removes a <code>ListSelectionListener</code> from the list.
	 *
	 * @param listener the <code>ListSelectionListener</code> to remove
	 * @see #addListCheckSelectionListener
	 * @see #getListCheckSelectionListeners
	 * @see ListSelectionModel#removeListSelectionListener
	 * @see javax.swing.event.ListSelectionEvent
	 * @see javax.swing.event.ListSelectionListener
	 */
	public void removeListCheckSelectionListener(ListSelectionListener listener) {
		if (checkListenerList != null) {
			checkListenerList.remove(ListSelectionListener.class, listener);
		}
	}

	/**
	 * Notifies all listeners that have registered interest for notification on
	 * this event type. The listener list is processed in last to first order.
	 *
	 * @see EventListenerList
	 */
	protected void fireCheckSelectionValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		// Guaranteed to return a non-null array
		Object[] listeners = checkListenerList.getListenerList();
		// When called through the bridge listener, checkListenerList is non-null, because both are
		// set up in the same add call. The event is built only once a matching listener is found,
		// and all listeners share it.
		ListSelectionEvent e = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// The array holds class/listener pairs and is walked from the end in steps of two, so
			// the latest added listener is notified first.
			if (listeners[i] == ListSelectionListener.class) {
				if (e == null) {
					e = new ListSelectionEvent(this, firstIndex, lastIndex, isAdjusting);
				}
				((ListSelectionListener) listeners[i + 1]).valueChanged(e);
			}
		}
	}

	/**
	 * Returns an array of all the listeners which have been associated with the
	 * named property.
	 *
	 * @return all of the <code>ListSelectionListeners</code> added or an empty
	 *         array if no listeners have been added
	 * @see #addListCheckSelectionListener
	 * @see #removeListCheckSelectionListener
	 */
	public ListSelectionListener[] getListCheckSelectionListeners() {
		// No list exists before the first listener is added, so an empty array is returned.
		if (checkListenerList == null) {
			return new ListSelectionListener[0];
		}
		return checkListenerList.getListeners(ListSelectionListener.class);
	}

}

// EOF
