/*
 * Modal dialog that lets the user choose which table columns are shown and in what order, using an
 * item selector filled with the identifiers from the table's column config. initComponents builds
 * the selector and a default button, and init then loads the available identifiers and the table's
 * current columns into it. The default button puts a default column model's columns into the
 * selection and sets a flag. OK, given a non-empty selection, clears the table's settings when
 * that flag is set and then restores the chosen columns on the table.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.table.TableColumnModel;

import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.swing.table.TableColumnModelEx;
import siemens.DirXjdiscover.api.util.BundleUtil;

class TableColumnConfigDialog extends JBaseDialog
{
	/** the table **/
	private JxTable table;

	/** the resource bundle */
	private ResourceBundle bundle;

	/** selection of selected and unselected columns **/
	private JItemSelector itemSelector;

	/** default */
	private JButton defaultButton;

	/** true if default button was clicked */
	private boolean defaultClicked = false;

	// ------------------------------------------------------------------------
	// constructor

	public static TableColumnConfigDialog newDialog(Component owner, JxTable table)
	{
		// Resolves the window that owns the given component; a Dialog owner gets the Dialog
		// constructor and any other result is cast to Frame.
		owner = ownerWindowForComponent(owner);

		if (owner instanceof Dialog)
		{
			return new TableColumnConfigDialog((Dialog)owner, table);
		}
		else
		{
			return new TableColumnConfigDialog((Frame) owner, table);
		}
	}

	public TableColumnConfigDialog(Frame owner, JxTable table)
	{
		super(owner, true);
		init(table);
	}

	public TableColumnConfigDialog(Dialog owner, JxTable table)
	{
		super(owner, true);
		init(table);
	}

	// ------------------------------------------------------------------------
	// functions

	private void init(JxTable table)
	{
		// Relies on defaultButton and itemSelector already existing, since both are only created
		// in initComponents; the button is enabled when either the column config or the table
		// supplies a default column model.
		this.table = table;
		defaultButton.setEnabled(
			table.getColumnConfig().getDefaultColumnModel() != null ||
			table.getDefaultColumnModel() != null
		);

		TableColumnConfig columnConfig = table.getColumnConfig();
		itemSelector.setAvailableItems(columnConfig.getAvailableIdentifiers());
		setSelectedColumns(table.getColumnModel());
	}

	private void setSelectedColumns(TableColumnModel cm)
	{
		int columnCount = cm.getColumnCount();
		String[] selectedIdentifiers = new String[columnCount];
		for (int i = 0; i < columnCount; i++)
		{
			// Identifiers are read in view order and cast to String, so every column of the model
			// must carry a String identifier.
			selectedIdentifiers[i] = (String)cm.getColumn(i).getIdentifier();
		}

		itemSelector.setSelectedItems(selectedIdentifiers);
	}

	// overwrites from JBaseDialog
	/**
	 * (non javadoc)
	 * @see JBaseDialog#initComponents()
	 */
	protected void initComponents()
	{
		bundle = BundleUtil.getBundle(TableColumnConfigDialog.class);

		setTitle(bundle.getString("TableColumnConfigDialog.title"));

		// The same comparator is given to the selector and its renderer; its display names come
		// from the column config through the table field, which stays null until init runs.
		ColumnComparator columnComparator = new ColumnComparator();
		itemSelector = new JItemSelector(columnComparator, true);
		itemSelector.setListCellRenderer(new DisplayNameListCellRenderer(columnComparator));
		itemSelector.setVisibleRowCount(16);
		itemSelector.setAvailableItemsLabel(bundle.getString("TableColumnConfigDialog.availableItemsLabel"));
		itemSelector.setSelectedItemsLabel(bundle.getString("TableColumnConfigDialog.selectedItemsLabel"));

		contentPanel.add(itemSelector,
						new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, DEFAULT_INSETS, 0, 0));

		defaultButton = new JButton();
		defaultButton.setText(bundle.getString("TableColumnConfigDialog.defaultButton.text"));
		defaultButton.setToolTipText(bundle.getString("TableColumnConfigDialog.defaultButton.toolTipText"));
		defaultButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The flag is set even when neither default model exists; the column config's
					// default takes precedence over the table's own.
					defaultClicked = true;
					TableColumnModelEx defaultcm = table.getColumnConfig().getDefaultColumnModel();
					if (defaultcm == null)
						defaultcm = table.getDefaultColumnModel();
					if (defaultcm != null)
						setSelectedColumns(defaultcm);
				}
			}
		);
		buttonPanel.add(defaultButton);

		setSizePersistence(true);
	}

	/**
	 * (non javadoc)
	 * @see JBaseDialog#okButtonActionPerformed(ActionEvent)
	 */
	protected void okButtonActionPerformed(ActionEvent e)
	{
		Object[] selItems = itemSelector.getSelectedItems();
		// An empty selection leaves the dialog open and the table unchanged, because super is
		// never reached.
		if (selItems == null || selItems.length == 0)
			return;

		// Clearing happens only after a default reset, and before restoreColumns, so the columns
		// are restored onto a table whose settings were cleared.
		if (defaultClicked)
		{
			// clear the current column settings
			table.clearSettings();
		}

		String[] columnIdentifiers = new String[selItems.length];
		for (int i=0; i<selItems.length; i++)
			columnIdentifiers[i] = (String)selItems[i];

		table.restoreColumns(columnIdentifiers);

		super.okButtonActionPerformed(e);
	}

	// --------------------------------------------------------------------
	// child classes

	private class ColumnComparator extends DisplayNameComparator
	{
		public String getDisplayName(Object obj)
		{
			TableColumnConfig columnConfig = table.getColumnConfig();
			return columnConfig.getDisplayNameForIdentifier((String)obj);
		}
	};
}
