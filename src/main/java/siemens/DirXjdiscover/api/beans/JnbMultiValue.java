/*
 * Edits the list of values of one node property in a single-column table, with buttons, key
 * bindings and a right-click menu for insert, delete, cut, copy, paste and an optional move
 * up/down. Values live in the inner table model, which a TableSorter wraps before the table shows
 * them, so view and model row indexes must be converted with the sorter. Every model change
 * reaches MultiValueNodeBoundBeanSupport, which refreshes the mandatory state, writes the values
 * back to the bound node (except for inserts) and fires change listeners. Node values come back in
 * through setValue and setValues. Null and empty-string values are pruned whenever the cell editor
 * is removed and are filtered out of getValues.
 */
package siemens.DirXjdiscover.api.beans;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanMultiValue;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyCellEditor;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyCellRenderer;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxScrollPane;
import siemens.DirXjdiscover.api.swing.JxTable;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.swing.table.TableRendererClicker;
import siemens.DirXjdiscover.api.swing.table.TableSorter;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.datatransfer.ExClipboard;

/**
 * Bean for multi valued node property.
 */
public class JnbMultiValue extends JButtonContainer implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing
{
	/**
	 * Property-change names: PROP_MANDATORY is fired by setMandatory only when the flag really
	 * changes, PROP_ERROR by the support's errorStateChanged.
	 */
	public static final String PROP_MANDATORY = "mandatory";
	public static final String PROP_ERROR = "error";
	/**
	 * Keys that link the table's InputMap keystrokes to its ActionMap entries in the constructor;
	 * they only need to be unique within those maps.
	 */
	private final static String DELETE_ACTION = "JnbMultiValue_DELETE";
	private final static String INSERT_ACTION = "JnbMultiValue_INSERT";
	private final static String CUT_ACTION = "JnbMultiValue_CUT";
	private final static String COPY_ACTION = "JnbMultiValue_COPY";
	private final static String PASTE_ACTION = "JnbMultiValue_PASTE";

	private final JBeanButton insertButton = new JBeanButton();
	private final JBeanButton deleteButton = new JBeanButton();
	/**
	 * Only its text is used, as the scroll pane's viewport text (see setDefaultValue); it is never
	 * inserted into the model.
	 */
	protected transient Object defaultValue;

	protected NodePropertyCellRenderer propertyCellRenderer;
	protected NodePropertyCellEditor propertyCellEditor;
	private boolean showInsertButton = true;
	private boolean showDeleteButton = true;
	private boolean userOrderingMode = false;
	/**
	 * Created once in init through createNodeBoundBeanSupport and registered as a model listener;
	 * holds node, property name, descriptor, mandatory and error state for this bean.
	 */
	private transient MultiValueNodeBoundBeanSupport multiValueNodeBoundBeanSupport;
	/**
	 * Only stored and returned here; disableForNotEditing does not read it.
	 */
	private boolean disableWhenNotEditing = true;

	private MultiValueTableModel tableModel;
	/**
	 * Sits between tableModel and table, so table rows are view indexes; deleteValue and newValue
	 * convert through it.
	 */
	private TableSorter tableSorter;
	private JxTable table;
	private JxScrollPane scrollPane;

	/**
	 * Created only when user ordering mode is switched on, and removed again when it is switched
	 * off.
	 */
	private JBeanButton moveUpButton;
	private JBeanButton moveDownButton;

	/**
	 * All created in initActions; updateActions does nothing while deleteAction is still null.
	 */
	private BeanActions.NewValueAction newValueAction;
	private BeanActions.CutValueAction cutAction;
	private BeanActions.CopyValueAction copyAction;
	private BeanActions.PasteValueAction pasteAction;
	private BeanActions.DeleteValueAction deleteAction;
	private BeanActions.MoveUpAction moveUpAction;
	private BeanActions.MoveDownAction moveDownAction;

	/**
	 * The context menu currently open, or null; cleared when it hides and forced closed by
	 * setEnabled.
	 */
	private JPopupMenu popup;
	/**
	 * Holds the header while it is detached from the table so setTableHeaderVisible(true) can
	 * reattach it; init detaches it, so the header starts hidden.
	 */
	private JTableHeader tableHeader;

	public JnbMultiValue()
	{
		super();
		// init must run first because it creates the table and the action objects that the
		// bindings below refer to.
		init();
		javax.swing.ToolTipManager.sharedInstance().registerComponent(table);
		InputMap inputMap = table.getInputMap();
		// Delete and Insert with no modifier fire on key press (the false argument means not on
		// release).
		inputMap.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0, false), DELETE_ACTION);
		inputMap.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_INSERT, 0, false), INSERT_ACTION);
		inputMap.put(
			KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK, false), CUT_ACTION);
		inputMap.put(
			KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_DOWN_MASK, false), COPY_ACTION);
		inputMap.put(
			KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK, false), PASTE_ACTION);
		// The map holds the same action instances that updateActions enables and disables, and
		// Swing ignores key bindings whose action is disabled, so the keys obey the same rules as
		// the buttons and menu.
		ActionMap actionMap = table.getActionMap();
		actionMap.put(DELETE_ACTION, deleteAction);
		actionMap.put(INSERT_ACTION, newValueAction);
		actionMap.put(CUT_ACTION, cutAction);
		actionMap.put(COPY_ACTION, copyAction);
		actionMap.put(PASTE_ACTION, pasteAction);
	}

	/**
	 * Returns the raw model, whose row indexes are model indexes, not view indexes.
	 */
	protected MultiValueTableModel getModel()
	{
		return tableModel;
	}

	/**
	 * Factory called once from init; an override can supply a subclass of the model.
	 */
	protected MultiValueTableModel createModel()
	{
		return new MultiValueTableModel();
	}

	/**
	 * init calls this twice, once for the scroll pane and once for the table, so each gets its own
	 * listener instance.
	 */
	protected java.awt.event.MouseAdapter createMouseListener()
	{
		return new MyMouseListener();
	}

	/**
	 * Adds a <code>ChangeListener</code> to this component.
	 *
	 * @param l the listener to be added
	 */
	public void addChangeListener(javax.swing.event.ChangeListener l)
	{
		listenerList.add(javax.swing.event.ChangeListener.class, l);
	}

	/**
	 * Removes a <code>ChangeListener</code> from this component.
	 *
	 * @param l the listener to be removed
	 */
	public void removeChangeListener(javax.swing.event.ChangeListener l)
	{
		listenerList.remove(javax.swing.event.ChangeListener.class, l);
	}

	/**
	 * Send a <code>ChangeEvent</code>, whose source is this <code>JnbMultiValue</code>,
	 * to all change listeners.  This method is called each time
	 * a <code>ChangeEvent</code> is received from the model.
	 *
	 * @see #addChangeListener
	 */
	protected void fireStateChanged()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		javax.swing.event.ChangeEvent e = null;
		// The listener list stores pairs of class and listener, so the loop steps by two from the
		// last pair; with six entries it visits 4, 2 and 0, and the single event object is created
		// only on the first match.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == javax.swing.event.ChangeListener.class)
			{
				if (e == null)
					e = new javax.swing.event.ChangeEvent(this);
				((javax.swing.event.ChangeListener) listeners[i + 1]).stateChanged(e);
			}
		}
	}

	@Override
	public void requestFocus()
	{
		table.requestFocus();
	}

	/**
	 * Counts every model row, including empty ones not yet pruned, so it can exceed
	 * getValues().length.
	 */
	public int getValueCount()
	{
		return tableModel.getRowCount();
	}

	public Object getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * A null value clears the viewport text.
	 */
	public void setDefaultValue(Object defaultValue)
	{
		this.defaultValue = defaultValue;
		this.scrollPane.setViewportText(defaultValue != null ? defaultValue.toString() : null);
	}

	public boolean isMandatory()
	{
		return multiValueNodeBoundBeanSupport.isMandatory();
	}

	public void setMandatory(boolean mandatory)
	{
		// The support returns the previous flag, which decides whether an event is fired.
		boolean oldMandatory = multiValueNodeBoundBeanSupport.setMandatory(mandatory);
		if (oldMandatory != mandatory)
			firePropertyChange(PROP_MANDATORY, oldMandatory, mandatory);
	}

	/**
	 * Copies the model values and drops those isValueEmpty rejects, keeping the array's component
	 * type from the model; with a String value type, model values {"a", "", "b"} give a String[]
	 * {"a", "b"}.
	 */
	public Object[] getValues()
	{
		Object[] values = tableModel.getValues();
		if (null != values)
		{
			ArrayList<Object> newValue = new ArrayList<>(values.length);
			for (Object value : values)
			{
				if (!isValueEmpty(value))
					newValue.add(value);
			}
			// A zero-length array of the original component type makes toArray allocate a
			// correctly typed result.
			values = newValue.toArray((Object[]) java.lang.reflect.Array.newInstance(values.getClass().getComponentType(), 0));
		}
		return values;
	}

    @Override
    public void setNodePropertyName(String nodePropName)
    {
        multiValueNodeBoundBeanSupport.setNodePropertyName(nodePropName);
    }

	/**
	 * Sets the values.<br>
	 * If <code>newValues</code> == null then deletes all values.
	 *
	 * @param newValues the new array of values
	 */
	public void setValues(Object[] newValues)
	{
		// Drops any running edit before the model is replaced, so a stale edit is not written onto
		// the new values; the overridden removeEditor also prunes empty rows.
		table.removeEditor();
		tableModel.setValues(newValues);
		// Removes null or empty entries that came in with newValues.
		deleteEmptyRows();
	}

	public boolean isShowButtons()
	{
		return showInsertButton && showDeleteButton;
	}

	public void setShowButtons(boolean showButtons)
	{
		// Sets both flags together; isShowButtons is true only while both are set.
		showInsertButton = showButtons;
		showDeleteButton = showButtons;
		updateUIComponents();
	}

	public boolean isShowInsertButton()
	{
		return showInsertButton;
	}

	public void setShowInsertButton(boolean showInsertButton)
	{
		this.showInsertButton = showInsertButton;
		updateUIComponents();
	}

	public boolean isShowDeleteButton()
	{
		return showDeleteButton;
	}

	@Override
	public String getNodePropertyName()
	{
		return multiValueNodeBoundBeanSupport.getNodePropertyName();
	}

	public void setShowDeleteButton(boolean showDeleteButton)
	{
		this.showDeleteButton = showDeleteButton;
		updateUIComponents();
	}

	public boolean isUserOrderingMode()
	{
		return userOrderingMode;
	}

	public void setUserOrderingMode(boolean userOrderingMode)
	{
		if (this.userOrderingMode == userOrderingMode)
			return;
		this.userOrderingMode = userOrderingMode;
		// Sorting is turned off first because canMove refuses to move rows while sorting is
		// enabled.
		if (userOrderingMode)
		{
			if (isSortingEnabled())
				setSortingEnabled(false);
			// Fresh buttons are created each time the mode is switched on and removed by reference
			// when it is switched off.
			moveUpButton = new JBeanButton();
			moveUpButton.setAction(moveUpAction);
			addButton(moveUpButton);
			moveDownButton = new JBeanButton();
			moveDownButton.setAction(moveDownAction);
			addButton(moveDownButton);
		}
		else
		{
			removeButton(moveUpButton);
			removeButton(moveDownButton);
		}
		revalidate();
	}

	public boolean isTableHeaderVisible()
	{
		// The header counts as visible exactly when the table currently has one attached.
		return table.getTableHeader() != null;
	}

	/**
	 * Sets if the table heder is visible.
	 *
	 * @param visible true if header is visible
	 */
	public void setTableHeaderVisible(boolean visible)
	{
		if (visible == isTableHeaderVisible())
			return;
		if (visible)
			table.setTableHeader(tableHeader);
		else
		{
			tableHeader = table.getTableHeader();
			table.setTableHeader(null);
		}
	}

	public boolean getShowHorizontalLines()
	{
		return table.getShowHorizontalLines();
	}

    @Override
	public void setNode(Node node)
	{
		// The node goes to both the support and the cell editor so editing and writing back work
		// against the same node.
		multiValueNodeBoundBeanSupport.setNode(node);
		propertyCellEditor.setNode(node);
	}

	/**
	 * Sets if the horizontal lines are painted.
	 *
	 * @param showHorizontalLines true id horizontal lines are painted
	 */
	public void setShowHorizontalLines(boolean showHorizontalLines)
	{
		table.setShowHorizontalLines(showHorizontalLines);
	}

	public void setGridColor(java.awt.Color c)
	{
		table.setGridColor(c);
	}

	public boolean isSortingEnabled()
	{
		return tableSorter.isSortingEnabled();
	}

	/**
	 * Sets sorting.
	 *
	 * @param sortingEnabled is sorting enabled
	 */
	public void setSortingEnabled(boolean sortingEnabled)
	{
		tableSorter.setSortingEnabled(sortingEnabled);
	}

	public boolean hasErrors()
	{
		return multiValueNodeBoundBeanSupport.hasErrors();
	}

    @Override
    public void disableForNotEditing(boolean disable)
    {
        // A read-only descriptor keeps the component disabled even when editing is allowed.
        setEnabled(!disable && !multiValueNodeBoundBeanSupport.isDescReadOnly());
    }

    @Override
	public Node getNode()
	{
		return multiValueNodeBoundBeanSupport.getNode();
	}

	@Override
	public boolean getDisableWhenNotEditing()
	{
		return disableWhenNotEditing;
	}

    @Override
    public void setDisableWhenNotEditing(boolean disableWhenNotEditing)
	{
		this.disableWhenNotEditing = disableWhenNotEditing;
	}

	/**
	 * Returns true if this component is enabled, false otherwise.
	 */
	@Override
	public boolean isEnabled()
	{
		// The enabled state lives in the table; setEnabled below changes the table, not this
		// container.
		return table.isEnabled();
	}

	/**
	 * Sets if this component is enabled.
	 *
	 * @param enabled is this component enabled
	 */
    @Override
    public void setEnabled(boolean enabled)
	{
		// Old state is read before the table changes so the property-change event carries both
		// values.
		boolean oldEnabled = isEnabled();
		// Cancels a running edit; the overridden removeEditor then prunes empty rows.
		table.removeEditor();
		if (null != popup)
		{
			popup.setVisible(false);
			popup = null;
		}
		// Wheel scrolling is allowed only while enabled and the vertical scroll bar is showing;
		// the listener in init keeps this in step as the bar appears and disappears.
		scrollPane.setWheelScrollingEnabled(enabled && scrollPane.getVerticalScrollBar().isVisible());
		table.setEnabled(enabled);
		table.clearSelection();
		// Mandatory state, actions and colors all read isEnabled, so they are refreshed only after
		// table.setEnabled.
		multiValueNodeBoundBeanSupport.updateMandatory();
		updateActions();
		updateColors();
		firePropertyChange("enabled", oldEnabled, enabled);
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// The error manager is looked up when the component joins a hierarchy, since the lookup
		// starts from this component, and it is dropped again in removeNotify.
		multiValueNodeBoundBeanSupport.setErrorManager(ErrorManager.findErrorManager(this));
	}

	@Override
	public void removeNotify()
	{
		super.removeNotify();
		multiValueNodeBoundBeanSupport.setErrorManager(null);
	}

    @Override
    public void setPropertyDescriptor(NodePropertyDescriptor pd)
    {
        multiValueNodeBoundBeanSupport.setPropertyDescriptor(pd);
    }

	/**
	 * Appends a value created by createValue at the end of the model and starts editing it; the
	 * model index of the last row is converted to a view index because the sorter may show it
	 * elsewhere.
	 */
	public void newValue()
	{
		if (!isEnabled())
			return;
		if (insertEmptyValue())
		{
			int newIndex = tableSorter.convertRowIndexToView(tableModel.getRowCount() - 1);
			table.editCellAt(newIndex, 0);
		}
	}

	/**
	 * Deletes selected value.
	 */
	public void deleteValue()
	{
		if (!isEnabled())
			return;
		// A running edit is committed first; if the editor refuses, for example on invalid input,
		// nothing is deleted.
		TableCellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null)
		{
			if (!cellEditor.stopCellEditing())
				return;
		}
		// Falls back to the anchor row when nothing is selected, matching the delete enablement in
		// updateActions.
		int[] selectedRows = getSelectedRowsOrAnchor();
		if (selectedRows.length > 0)
		{
			// View indexes are converted to model indexes before the selection is cleared and the
			// rows are removed.
			int[] modelSelectedRows = new int[selectedRows.length];
			for (int i = 0; i < selectedRows.length; i++)
				modelSelectedRows[i] = tableSorter.convertRowIndexToModel(selectedRows[i]);
			table.clearSelection();
			tableModel.removeRows(modelSelectedRows);
			// Selects the row now at the first deleted position, or the last row if that is past
			// the end; with five rows, deleting view rows 3 and 4 leaves three rows, so row 2 is
			// selected, and an empty table selects nothing.
			int newSelection = selectedRows[0] < tableModel.getRowCount() ? selectedRows[0] : tableModel.getRowCount() - 1;
			if (newSelection >= 0)
				table.addRowSelectionInterval(newSelection, newSelection);
		}
	}

	private boolean canCut()
	{
		NodePropertyDescriptor pd = getPropertyDescriptor();
		// Clipboard operations only support String properties; cut and paste also need an enabled,
		// writable descriptor, while copy does not.
		return isEnabled() && pd != null && !pd.isReadOnly() && (pd.getPropertyType() == String.class);
	}

	private boolean canCopy()
	{
		NodePropertyDescriptor pd = getPropertyDescriptor();
		return pd != null && (pd.getPropertyType() == String.class);
	}

	private boolean canPaste()
	{
		NodePropertyDescriptor pd = getPropertyDescriptor();
		if (!isEnabled() || pd == null || pd.isReadOnly() || pd.getPropertyType() != String.class)
			return false;
		return ExClipboard.getDefault().isDataFlavorAvailable(java.awt.datatransfer.DataFlavor.stringFlavor);
	}

	public void cut()
	{
		if (!canCut())
			return;
		int row = table.getSelectedRow();
		if (-1 == row)
			return;
		// Copy runs before delete so the clipboard holds the values that are about to be removed.
		copy();
		deleteValue();
	}

	@Override
	public NodePropertyDescriptor getPropertyDescriptor()
	{
		return multiValueNodeBoundBeanSupport.getPropertyDescriptor();
	}

	public void copy()
	{
		if (!canCopy())
			return;
		// Uses view rows; the String cast relies on canCopy's String-type check.
		int[] rows = table.getSelectedRows();
		int column = 0;
		if (0 == rows.length)
			return;
		String[] values = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
			values[i] = (String) table.getValueAt(rows[i], column);
		// Selected values "a" and "b" become "a\nb"; an empty result leaves the clipboard
		// untouched.
		String value = String.join("\n", values);
		if (!value.isEmpty())
		{
			java.awt.datatransfer.StringSelection selection = new java.awt.datatransfer.StringSelection(value);
			ExClipboard.getDefault().setContents(selection, null);
		}
	}

	public void paste()
	{
		if (!canPaste())
			return;
		java.awt.datatransfer.Transferable contents = ExClipboard.getDefault().getContents(null);
		if (contents == null)
			return;
		String value;
		try
		{
			// Any failure to read the clipboard as text shows an information dialog naming the
			// text flavor, and nothing is pasted.
			value = (String) contents.getTransferData(java.awt.datatransfer.DataFlavor.stringFlavor);
		}
		catch (Exception ex)
		{
			String msg = BundleUtil.getString(JnbMultiValue.class, "JnbMultiValue.Paste.errMsg");
			JMessageBox.showInformationDialog(this, msg + " " + java.awt.datatransfer.DataFlavor.stringFlavor.getHumanPresentableName());
			return;
		}
		if (null != value)
		{
			// Each line of the clipboard text becomes a separate value appended at the end of the
			// model.
			String[] values = Utilities.string2array(value, "\n");
			if (values.length > 0)
			{
				addValues(values);
				tableSorter.sort();
				// Inserts do not update the node in tableChanged, so the pasted values are written
				// to the node explicitly here.
				multiValueNodeBoundBeanSupport.callUpdateNode();
				fireStateChanged();
			}
		}
	}

	/**
	 * Moves selected values up.
	 */
	public void moveUp()
	{
		move(true);
	}

	/**
	 * Moves selected values down.
	 */
	public void moveDown()
	{
		move(false);
	}

	/**
	 * Commits a running edit, moves the selected rows one step in the model and shifts the
	 * selection with them; selected rows 2 and 3 moved up end as 1 and 2.
	 */
	private void move(boolean up)
	{
		if (!canMove())
			return;
		TableCellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null)
		{
			if (!cellEditor.stopCellEditing())
				return;
		}
		// These view indexes are passed to the model directly; canMove requires sorting to be off.
		int[] rows = table.getSelectedRows();
		if (up)
			tableModel.moveUpRows(rows);
		else
			tableModel.moveDownRows(rows);
		int offset = up ? -1 : 1;
		for (int i = 0; i < rows.length; i++)
			rows[i] += offset;
		setSelectedRows(rows);
	}

	private boolean canMove()
	{
		// Needs sorting off, the component enabled and a writable descriptor.
		return !isSortingEnabled() && isEnabled() && !multiValueNodeBoundBeanSupport.isDescReadOnly();
	}

	/**
	 * Sets the value of this component.
	 *
	 * @param value the new value
	 */
	@Override
	public void setValue(Object value)
	{
		// null clears all values, an Object[] is used as given, and any other object, including a
		// primitive array, becomes a one-element array.
		Object[] values = null;
		if (value != null)
		{
			if (value instanceof Object[])
				values = (Object[]) value;
			else
			{
				values = new Object[1];
				values[0] = value;
			}
		}
		setValues(values);
	}

	private void setSelectedRows(int[] rows)
	{
		ListSelectionModel sm = table.getSelectionModel();
		// The batch is marked as adjusting so listeners that check getValueIsAdjusting can wait
		// for the final selection.
		sm.setValueIsAdjusting(true);
		sm.clearSelection();
		for (int row : rows)
			sm.addSelectionInterval(row, row);
		sm.setValueIsAdjusting(false);
	}

	protected Object createValue() throws CancelException
	{
		// Builds the value for a new row. An editor bean that implements NodeEditorBeanMultiValue
		// is asked first and may throw CancelException, which makes insertEmptyValue abort.
		// Otherwise a non-primitive, non-array type is instantiated with its no-argument
		// constructor, so String yields "". Failure or an unsupported type gives null, a row that
		// is pruned once editing ends.
		NodePropertyDescriptor pd = getPropertyDescriptor();
		if (pd == null)
			return null;
		// first, look for a editor bean class
		Class<?> editorBeanClass = pd.getEditorBeanClass();
		if (editorBeanClass != null && NodeEditorBeanMultiValue.class.isAssignableFrom(editorBeanClass))
		{
			NodeEditorBean editorBean = NodePropertyCellEditor.createEditorBean(editorBeanClass);
			if (editorBean != null)
				return ((NodeEditorBeanMultiValue) editorBean).createNewValue();
		}
		Class<?> propType = pd.getPropertyType();
		if (propType != null && !propType.isPrimitive() && !propType.isArray())
		{
			try
			{
				// Boolean has no no-argument constructor, so it is special-cased to false.
				if ("java.lang.Boolean".equalsIgnoreCase(propType.getName()))
					return false;
				return propType.getDeclaredConstructor().newInstance();
			}
			catch (Exception ex)
			{
				// The failure is logged and, when a TopManager is available, reported to it, and
				// then null is returned.
				ErrorLogger.exception("Can't create new item (class " + propType.getName() + ")", ex);
				if (TopManager.isTopManagerAvailable())
					TopManager.getDefault().notifyException(ex);
			}
		}
		return null;
	}

	protected boolean isValueEmpty(Object value)
	{
		// The one emptiness rule used by getValues and deleteEmptyRows; overriding it changes what
		// both drop.
		return (value == null) || (value instanceof String && ((String) value).isEmpty());
	}

	protected NodePropertyCellRenderer createNodePropertyCellRenderer()
	{
		return new NodePropertyCellRenderer();
	}

	protected NodePropertyCellEditor createNodePropertyCellEditor()
	{
		return new MultiValuePropertyCellEditor();
	}

	private void init()
	{
		// Order matters: the model exists before the table, the sorter becomes the table's model,
		// and the support and actions exist before the buttons and key bindings use them.
		ResourceBundle bundle = BundleUtil.getBundle(JnbMultiValue.class);
		tableModel = createModel();
		// The first model listener refreshes action states after every change.
		tableModel.addTableModelListener(e -> updateActions());
		table = new JxTable()
		{
			@Override
			public void editingStopped(ChangeEvent e)
			{
				// After an edit is committed (which also ends in removeEditor and its pruning),
				// the rows are re-sorted so the edited value takes its place.
				super.editingStopped(e);
				JnbMultiValue.this.tableSorter.sort();
			}

			@Override
			public void removeEditor()
			{
				try
				{
					// Exceptions from the editor are swallowed so the pruning below always runs; a
					// new row left empty therefore disappears when editing ends.
					super.removeEditor();
				}
				catch (Exception ignore)
				{
				}
				JnbMultiValue.this.deleteEmptyRows();
			}
		};
		// Standard JTable client property: editing ends when focus leaves the table.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		tableSorter = new TableSorter(table, tableModel);
		// Inserted rows are left out of automatic sorting; the table re-sorts in editingStopped,
		// and paste calls sort itself.
		tableSorter.setSortWhenRowsInserted(false);
		table.setModel(tableSorter);
		table.addMouseListener(new TableRendererClicker(table));
		// Selection changes also refresh action states, for example the move buttons at the first
		// and last row.
		table.getSelectionModel().addListSelectionListener(e -> updateActions());
		tableHeader = table.getTableHeader();
		table.setTableHeader(null);
		scrollPane = new JxScrollPane(table);
		// Right-clicks on the empty viewport area below the rows also open the context menu.
		scrollPane.addMouseListener(createMouseListener());
		scrollPane.getVerticalScrollBar().addComponentListener(new java.awt.event.ComponentAdapter()
		{
			@Override
			public void componentShown(java.awt.event.ComponentEvent e)
			{
				scrollPane.setWheelScrollingEnabled(isEnabled());
			}

			@Override
			public void componentHidden(java.awt.event.ComponentEvent e)
			{
				scrollPane.setWheelScrollingEnabled(false);
			}
		});

		multiValueNodeBoundBeanSupport = createNodeBoundBeanSupport();
		// Registered after the action listener, so every model change also reaches the
		// node-binding logic.
		tableModel.addTableModelListener(multiValueNodeBoundBeanSupport);

		initActions();
		// Tooltips embed the platform's name for the Insert and Delete keys through the bundle's
		// message patterns.
		insertButton.setAction(newValueAction);
		insertButton.setToolTipText(MessageFormat.format(bundle.getString("JnbMultiValue.insert.tooltip"),
			java.awt.event.KeyEvent.getKeyText(java.awt.event.KeyEvent.VK_INSERT)));
		deleteButton.setAction(deleteAction);
		deleteButton.setToolTipText(MessageFormat.format(bundle.getString("JnbMultiValue.delete.tooltip"),
			java.awt.event.KeyEvent.getKeyText(java.awt.event.KeyEvent.VK_DELETE)));
		propertyCellRenderer = createNodePropertyCellRenderer();
		propertyCellEditor = createNodePropertyCellEditor();
		propertyCellEditor.setCheckMultiValue(false);

		// The single column gets the property-aware renderer and editor.
		table.getColumnModel().getColumn(0).setCellRenderer(propertyCellRenderer);
		table.getColumnModel().getColumn(0).setCellEditor(propertyCellEditor);

		table.setShowHorizontalLines(false);
		table.setRowHeight(SwingUtil.getFlatIntOrElse("table.rowHeight", 20));
		// The table gets its own listener instance so a right-click on a row can select that row
		// before the menu opens.
		table.addMouseListener(createMouseListener());

		// prevent drag & drop into the table
		table.setTransferHandler(null);
		setButtonAutoOrientation(true);
		addButton(insertButton);
		addButton(deleteButton);
		add(scrollPane);
		setPreferredSize(new java.awt.Dimension(250, 120));
	}

	/**
	 * Collapses the filtered values: none gives null, one gives the element itself and more give
	 * the array; {"a"} returns "a". This mirrors setValue's wrapping.
	 */
	@Override
	public Object getValue()
	{
		Object[] values = getValues();
		Object value = null;
		if (values.length == 1)
			value = values[0];
		else if (values.length > 1)
			value = values;
		return value;
	}

	private void updateUIComponents()
	{
		// Buttons stay in the container; only their visibility changes.
		insertButton.setVisible(showInsertButton);
		deleteButton.setVisible(showDeleteButton);
		revalidate();
	}

	private void updateColors()
	{
		// The table uses the normal table colors when enabled and the inactive colors when
		// disabled, falling back to "control" and the normal foreground when the look and feel
		// lacks them.
		java.awt.Color background = UIManager.getColor("Table.background");
		java.awt.Color foreground = UIManager.getColor("Table.foreground");
		if (!isEnabled())
		{
			background = UIManager.getColor("Table.inactiveBackground");
			foreground = UIManager.getColor("Table.inactiveForeground");
			if (background == null)
				background = UIManager.getColor("control");
			if (foreground == null)
				foreground = UIManager.getColor("Table.foreground");
		}
		table.setBackground(background);
		table.setForeground(foreground);
		// The viewport behind the rows shows error colors while the support reports errors; the
		// null check covers calls made before the support exists.
		if (multiValueNodeBoundBeanSupport != null && multiValueNodeBoundBeanSupport.hasErrors())
		{
			background = UIManager.getColor("Viewport.errorBackground");
			foreground = UIManager.getColor("Viewport.errorForeground");
			if (background == null)
				background = NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND;
			if (foreground == null)
				foreground = NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND;
		}
		else
		{
			background = UIManager.getColor("Viewport.background");
			foreground = UIManager.getColor("Viewport.foreground");
		}
		JViewport viewport = scrollPane.getViewport();
		viewport.setBackground(background);
		viewport.setForeground(foreground);
	}

	private void deleteEmptyRows()
	{
		int rowCount = tableModel.getRowCount();
		// Removal runs from the last row down so that removing a row does not shift rows still to
		// be checked; {"", "a", ""} loses row 2 and then row 0.
		for (int i = rowCount - 1; i >= 0; i--)
		{
			Object value = tableModel.getValue(i);
			// Each removal fires a delete event, which through the support writes the values back
			// to the node.
			if (isValueEmpty(value))
				tableModel.removeRow(i);
		}
	}

	private int[] getSelectedRowsOrAnchor()
	{
		// Returns view indexes; when the selection is empty but the anchor still points at a valid
		// row, that row is used alone, otherwise the array is empty.
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows.length == 0)
		{
			int anchor = table.getSelectionModel().getAnchorSelectionIndex();
			if (anchor >= 0 && anchor < table.getRowCount())
			{
				selectedRows = new int[1];
				selectedRows[0] = anchor;
			}
		}
		return selectedRows;
	}

	private boolean insertEmptyValue()
	{
		// Returns false when the running edit cannot be committed or createValue cancels, and true
		// otherwise, even when the new value is null.
		TableCellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null)
		{
			if (!cellEditor.stopCellEditing())
				return false;
		}
		try
		{
			insertValue(createValue());
		}
		catch (CancelException ex)
		{
			return false;
		}
		return true;
	}

	private void insertValue(Object value)
	{
		// The selection goes to the last view row, which is then scrolled into view; row 0 needs
		// no scrolling.
		tableModel.addRow(value);
		int newRow = table.getRowCount() - 1;
		ListSelectionModel sm = table.getSelectionModel();
		sm.setSelectionInterval(newRow, newRow);
		if (newRow > 0)
		{
			Rectangle rect = table.getCellRect(newRow, 0, true);
			table.scrollRectToVisible(rect);
		}
	}

	private void addValues(Object[] values)
	{
		// Selects the whole appended block; with three rows and two pasted values, rows 3 to 4 are
		// selected.
		tableModel.addRows(values);
		int newRow = table.getRowCount() - values.length;
		int newRow2 = table.getRowCount() - 1;
		ListSelectionModel sm = table.getSelectionModel();
		sm.setSelectionInterval(newRow, newRow2);
		if (newRow > 0)
		{
			Rectangle rect = table.getCellRect(newRow, 0, true);
			table.scrollRectToVisible(rect);
		}
	}

	protected JxTable getTable()
	{
		return table;
	}

	/**
	 * Returns the popup menu actions.
	 *
	 * @return popup menu actions
	 */
	protected ActionGroup getPopupActions()
	{
		ActionGroup popupActions = new ActionGroup();
		ActionGroup clipboardActions = new ActionGroup();
		clipboardActions.addAction(cutAction);
		clipboardActions.addAction(copyAction);
		clipboardActions.addAction(pasteAction);
		popupActions.addAction(newValueAction);
		popupActions.addAction(clipboardActions);
		popupActions.addAction(deleteAction);
		return popupActions;
	}

	private void initActions()
	{
		// Every action is bound to this component, and the final updateActions sets their initial
		// enabled states.
		newValueAction = new BeanActions.NewValueAction(this);
		cutAction = new BeanActions.CutValueAction(this);
		copyAction = new BeanActions.CopyValueAction(this);
		pasteAction = new BeanActions.PasteValueAction(this);
		deleteAction = new BeanActions.DeleteValueAction(this);
		moveUpAction = new BeanActions.MoveUpAction(this);
		moveDownAction = new BeanActions.MoveDownAction(this);
		updateActions();
	}

	protected void updateActions()
	{
		// Guards the calls made by model and selection listeners before initActions has run.
		if (null != deleteAction)
		{
			// getSelectedRow gives the first selected view row, or -1.
			int row = table.getSelectedRow();
			int column = 0;
			boolean enabled = isEnabled() && !multiValueNodeBoundBeanSupport.isDescReadOnly();
			newValueAction.setEnabled(enabled);
			pasteAction.setEnabled(canPaste());
			if ((row >= 0) && (row < table.getRowCount()))
			{
				Object value = table.getValueAt(row, column);
				cutAction.setEnabled(canCut() && (value != null));
				copyAction.setEnabled(canCopy() && (value != null));
				deleteAction.setEnabled(enabled);
				boolean bCanMove = canMove();
				// Move up is disabled while row 0 is selected and move down while the last row is
				// selected, which keeps moveUpRows and moveDownRows within bounds.
				moveUpAction.setEnabled(bCanMove && !table.isRowSelected(0));
				moveDownAction.setEnabled(bCanMove && !table.isRowSelected(table.getRowCount() - 1));
			}
			else
			{
				int[] selectedRows = getSelectedRowsOrAnchor();
				cutAction.setEnabled(false);
				copyAction.setEnabled(false);
				// With no valid selected row, delete still depends on a valid anchor, as
				// deleteValue falls back to it.
				deleteAction.setEnabled(enabled && selectedRows.length > 0);
				moveUpAction.setEnabled(false);
				moveDownAction.setEnabled(false);
			}
		}
	}

	/**
	 * Factory called once from init; subclasses can supply their own support.
	 */
	protected MultiValueNodeBoundBeanSupport createNodeBoundBeanSupport()
	{
		return new MultiValueNodeBoundBeanSupport();
	}

	protected MultiValueNodeBoundBeanSupport getNodeBoundBeanSupport()
	{
		return multiValueNodeBoundBeanSupport;
	}

	/**
	 * Single-column model holding the values in model order; valueType only chooses the array type
	 * returned by getValues, and editable is true because nothing here changes it.
	 */
	protected static class MultiValueTableModel extends AbstractTableModel
	{
		private final ArrayList<Object> values = new ArrayList<>();
		private Class<?> valueType = String.class;
		private boolean editable = true;

		/**
		 * Returns the values.
		 *
		 * @return the values
		 */
		public Object[] getValues()
		{
			Object[] array;
			// For a primitive type newInstance would build a primitive array, which is not an
			// Object[], so plain Object[] is used for primitive and array types alike; every
			// stored value must fit the array's component type.
			if (valueType.isPrimitive() || valueType.isArray())
				array = new Object[values.size()];
			else
				array = (Object[]) java.lang.reflect.Array.newInstance(valueType, values.size());
			return values.toArray(array);
		}

		/**
		 * Sets the values.
		 *
		 * @param newValues the new values
		 */
		public void setValues(Object[] newValues)
		{
			// A null array simply clears; one data-changed event covers the whole replacement.
			values.clear();
			if (newValues != null)
			{
				values.ensureCapacity(newValues.length);
				Collections.addAll(values, newValues);
			}
			fireTableDataChanged();
		}

		/**
		 * Adds the value.
		 *
		 * @param newValue the new value
		 */
		public void addRow(Object newValue)
		{
			values.add(newValue);
			fireTableRowsInserted(values.size() - 1, values.size() - 1);
		}

		/**
		 * Adds values.
		 *
		 * @param newValues the new values
		 */
		public void addRows(Object[] newValues)
		{
			values.ensureCapacity(values.size() + newValues.length);
			values.addAll(Arrays.asList(newValues));
			// The event spans the appended block; with three rows and two new values it covers
			// rows 3 to 4.
			fireTableRowsInserted(values.size() - newValues.length, values.size() - 1);
		}

		/**
		 * Remove the value at row.
		 *
		 * @param row the index to remove
		 */
		public void removeRow(int row)
		{
			values.remove(row);
			fireTableRowsDeleted(row, row);
		}

		/**
		 * Remove the values at row.
		 *
		 * @param rows indexes to remove
		 */
		public void removeRows(int[] rows)
		{
			if (rows.length == 0)
				return;
			// Indexes are grouped into inclusive [first, last] ranges by
			// Utilities.indexesToRanges.
			int[][] ranges = Utilities.indexesToRanges(rows);
			// remove from high to low index
			for (int i = ranges.length - 1; i >= 0; i--)
			{
				// Walking the ranges from the last one down keeps earlier ranges' indexes valid
				// while later rows are removed.
				if (ranges[i][1] >= ranges[i][0])
					values.subList(ranges[i][0], ranges[i][1] + 1).clear();
				fireTableRowsDeleted(ranges[i][0], ranges[i][1]);
			}
		}

		/**
		 * Returns a value for given row.
		 *
		 * @param row the index of the row whose value is to be queried
		 * @return a value for given row
		 */
		public Object getValue(int row)
		{
			return values.get(row);
		}

		/**
		 * Sets the value at row.
		 *
		 * @param row   the index
		 * @param value the value
		 */
		public void setValue(int row, Object value)
		{
			values.set(row, value);
			fireTableRowsUpdated(row, row);
		}

		/**
		 * Returns the value type.
		 *
		 * @return the value type
		 */
		public Class<?> getValueType()
		{
			return valueType;
		}

		/**
		 * Sets the value type.
		 *
		 * @param valueType the value type
		 */
		public void setValueType(Class<?> valueType)
		{
			this.valueType = (valueType != null) ? valueType : String.class;
		}

		/**
		 * Performs up moving of rows.
		 *
		 * @param rows the row index
		 */
		private void moveUpRows(int[] rows)
		{
			if (rows.length == 0)
				return;
			// Rows are processed in ascending order so a block moves up as a whole; with {a,b,c,d}
			// and rows 1 and 2, the swaps give {b,a,c,d} and then {b,c,a,d}. Row 0 must not be
			// included.
			Arrays.sort(rows);
			for (int row : rows)
			{
				Object temp = values.get(row - 1);
				values.set(row - 1, values.get(row));
				values.set(row, temp);
			}
			fireTableRowsUpdated(rows[0] - 1, rows[rows.length - 1]);
		}

		/**
		 * Performs down moving of rows.
		 *
		 * @param rows the row index
		 */
		private void moveDownRows(int[] rows)
		{
			if (rows.length == 0)
				return;
			// Rows are processed from the highest down so a block moves down as a whole; with
			// {a,b,c,d} and rows 1 and 2, the swaps give {a,b,d,c} and then {a,d,b,c}. The last
			// row must not be included.
			Arrays.sort(rows);
			for (int i = rows.length - 1; i >= 0; i--)
			{
				int row = rows[i];
				Object temp = values.get(row + 1);
				values.set(row + 1, values.get(row));
				values.set(row, temp);
			}
			// The update spans from the first moved row to one past the last.
			fireTableRowsUpdated(rows[0], rows[rows.length - 1] + 1);
		}

		@Override
		public int getRowCount()
		{
			return values.size();
		}

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			// Any other column or a row past the end gives null instead of an exception.
			if ((0 == column) && (row < values.size()))
				return values.get(row);
			return null;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return editable;
		}

		@Override
		public void setValueAt(Object aValue, int row, int column)
		{
			// Out-of-range writes are ignored; a valid write fires a cell update that the support
			// turns into a node update.
			if ((0 == column) && (row < values.size()))
			{
				values.set(row, aValue);
				fireTableCellUpdated(row, column);
			}
		}
	}

	/**
	 * Links this bean to its node through the hooks of NodeBoundBeanSupport and turns table-model
	 * events into node updates.
	 */
	protected class MultiValueNodeBoundBeanSupport extends NodeBoundBeanSupport implements TableModelListener
	{

		@Override
		protected void propertyDescriptorChanged(NodePropertyDescriptor pd)
		{
			// A read-only descriptor disables the whole component at once.
			if (isDescReadOnly())
				JnbMultiValue.this.disableForNotEditing(true);
			JnbMultiValue.this.tableModel.setValueType(pd != null ? pd.getPropertyType() : null);
			propertyCellRenderer.setPropertyDescriptor(pd);
			NodePropertyDescriptor pd2 = pd;
			// When the descriptor names this class, or a subclass, as its editor bean, the cell
			// editor gets a clone with no editor bean, so a cell is not edited with another
			// multi-value list.
			if (pd != null && pd.getEditorBeanClass() != null && JnbMultiValue.class.isAssignableFrom(pd.getEditorBeanClass()))
			{
				pd2 = (NodePropertyDescriptor) pd.clone();
				pd2.setEditorBeanClass(null);
			}
			propertyCellEditor.setPropertyDescriptor(pd2);
			if (!JnbMultiValue.this.table.getAutoResizeRowHeight())
			{
				// The editor is asked for a component for row 0 with a null value only to measure
				// its preferred height for the rows.
				Component c = propertyCellEditor.getTableCellEditorComponent(JnbMultiValue.this.table, null, false, 0, 0);
				if (c != null)
				{
					java.awt.Dimension dim = c.getPreferredSize();
					JnbMultiValue.this.table.setRowHeight(dim.height);
				}
			}
		}

		@Override
		protected boolean isEmpty()
		{
			// A disabled component never counts as empty.
			return JnbMultiValue.this.isEnabled() && JnbMultiValue.this.tableModel.getRowCount() <= 0;
		}

		@Override
		protected void resetComponent()
		{
			JnbMultiValue.this.setValues(null);
		}

		@Override
		protected void updateComponent(Node node, String nodePropName) throws Exception
		{
			Object value = node.getProperty(nodePropName);
			// Routed through setValue, so the node may hold a single value or an array.
			JnbMultiValue.this.setValue(value);
		}
        
        @Override
		protected void updateNode(Node node, String nodePropName) throws Exception
		{
			// Writes null, a single value or an array, as getValue collapses them.
			Object value = JnbMultiValue.this.getValue();
			node.setProperty(nodePropName, value);
		}

		@Override
		protected void errorStateChanged(boolean hasErrors)
		{
			JnbMultiValue.this.updateColors();
			final String errorDescriptions = getErrorDescriptions();
			JnbMultiValue.this.setToolTipText(errorDescriptions);
			// The old value is passed as the negation of the new one, which matches only because
			// this hook is invoked for an actual change.
			JnbMultiValue.this.firePropertyChange(PROP_ERROR, !hasErrors, hasErrors);
		}

		@Override
		public void tableChanged(TableModelEvent event)
		{
			// Mandatory state is refreshed for every change. Inserts skip the node update because
			// a new row stays empty until edited, and paste updates the node itself. Events with
			// first row -1 (structure or header changes) skip it too, while fireTableDataChanged
			// events start at row 0 and do update the node.
			updateMandatory();
			if (event.getType() != TableModelEvent.INSERT)
			{
				if (event.getFirstRow() != -1)
					callUpdateNode();
			}
			JnbMultiValue.this.fireStateChanged();
		}
	}

	/**
	 * Passes the list's enabled state on to the editor component and to the editor bean, so a
	 * disabled list never shows an active editor.
	 */
	protected class MultiValuePropertyCellEditor extends NodePropertyCellEditor
	{
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			if (c != null)
			{
				c.setEnabled(JnbMultiValue.this.isEnabled());
				if (getEditorBean() instanceof Component)
				{
					((Component) getEditorBean()).setEnabled(JnbMultiValue.this.isEnabled());
				}
			}
			return c;
		}
	}

	private class MyMouseListener extends MouseAdapter implements PopupMenuListener
	{
		@Override
		public void mouseReleased(MouseEvent e)
		{
			// Only a single right-button release opens the menu.
			if (SwingUtilities.isRightMouseButton(e) && (e.getClickCount() == 1))
			{
				// The point is converted to table coordinates so the menu lands correctly whether
				// the click came from the table or the scroll pane.
				Point pt = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), table);
				if (e.getSource() == table)
				{
					int clickedRow = table.rowAtPoint(pt);
					if (clickedRow != -1)
					{
						// A row that is already selected keeps the current multi-row selection;
						// any other row becomes the only selected row.
						if (!table.isRowSelected(clickedRow))
							table.setRowSelectionInterval(clickedRow, clickedRow);
					}
				}
				// Action states are refreshed before the menu is built so its items match the new
				// selection.
				updateActions();
				ActionGroup actions = getPopupActions();
				popup = SystemAction.createPopupMenu(actions);
				if (popup != null)
				{
					// The menu is kept in popup so setEnabled can close it, and this listener
					// clears the field once it hides.
					popup.addPopupMenuListener(this);
					PopupUtilities.showPopupOnScreen(popup, table, pt.x, pt.y);
				}
			}
		}

		@Override
		public void popupMenuWillBecomeVisible(final PopupMenuEvent e)
		{
		}

		@Override
		public void popupMenuWillBecomeInvisible(final PopupMenuEvent e)
		{
			popup = null;
		}

		@Override
		public void popupMenuCanceled(final PopupMenuEvent e)
		{
		}
	}
}
