/*
 * Shows a list of LDAP policy strings as a sortable three-column Swing table (class, value,
 * priority) and edits them only through dialogs. Each model row holds one raw policy string, which
 * MyMultiValueTableModel parses with LdapPolicy on every cell read. showProperties opens an
 * editable policy dialog and writes the confirmed policy back to the row, while copy opens the
 * same dialog disabled, for viewing only. createValue builds new entries through a
 * JnbLdapPolicyDXD editor bean, which it gives the node's LdapServerSupport, the user/group flag
 * and the default value. After every model change, tableChanged re-fits row heights on the event
 * thread.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.beans.BeanActions;
import siemens.DirXjdiscover.api.beans.JnbMultiValue;
import siemens.DirXjdiscover.api.dialogs.LdapGroupPolicyPropertiesDialog;
import siemens.DirXjdiscover.api.dialogs.LdapPolicyPropertiesDialog;
import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.editors.LdapPolicyRenderer;
import siemens.DirXjdiscover.api.ldap.editors.RowValue;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPolicy;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanMultiValue;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyCellEditor;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyCellRenderer;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JxTable;
import siemens.DirXjdiscover.api.swing.table.TableSorter;
import siemens.DirXjdiscover.api.util.ErrorLogger;

public class JnbLdapPolicies extends JnbMultiValue implements TableModelListener {

	/**
	 * Chooses the user-policy dialog (true) or the group-policy dialog (false) in copy and
	 * showProperties, and is also passed to the editor bean in createValue.
	 */
	private boolean	isUserPolicy = true;

	private final JBeanButton propertiesButton = new JBeanButton();
	/**
	 * Only assigned after super() returns, so updateActions checks it for null in case it runs
	 * while the superclass is still being constructed.
	 */
	private final BeanActions.PropertiesAction propertiesAction;
	private final JBeanButton showButton = new JBeanButton();
	private final BeanActions.CopyValueAction showAction;


	public void setIsUserpolicy(boolean userPolicy) {
        isUserPolicy = userPolicy;
	}

	@Override
	protected MultiValueTableModel createModel() {
		return new MyMultiValueTableModel();
	}

	@Override
	protected MouseAdapter createMouseListener() {
		return new MyMouseListener();
	}

	public JnbLdapPolicies() {
		super();

		setTableHeaderVisible(true);
		setSortingEnabled(true);
		setShowHorizontalLines(true);
		getTable().setAutoResizeRowHeight(false);
		getTable().setRowSelectionAllowed(true);

		// Indexes 0 to 2 match the Class, Value and Priority columns of MyMultiValueTableModel,
		// and these preferred widths give almost all spare width to the Value column.
		getTable().getColumnModel().getColumn(0).setPreferredWidth(10);
		getTable().getColumnModel().getColumn(1).setPreferredWidth(500);
		getTable().getColumnModel().getColumn(2).setPreferredWidth(5);
		getTable().getColumnModel().getColumn(1).setCellRenderer(propertyCellRenderer);
		getTable().getColumnModel().getColumn(1).setCellEditor(propertyCellEditor);

		propertiesAction = new BeanActions.PropertiesAction(this);
		propertiesButton.setAction(propertiesAction);
		addButton(propertiesButton);

		showAction = new BeanActions.CopyValueAction(this);
		// Replaces the copy action's labels so the button reads Show.
		showAction.putValue(Action.SHORT_DESCRIPTION, "Show");
		showAction.putValue(Action.LONG_DESCRIPTION, "Show selected policy");
		showAction.putValue(Action.NAME, "Show");
		showButton.setAction(showAction);
		showButton.setToolTipText("Show selected policy.");
		addButton(showButton);

		// Row heights are fitted by tableChanged after each model change, because automatic
		// row-height resizing is switched off above.
		getModel().addTableModelListener(this); // to adjust row height
	}

	/**
	 * Cell editor that creates a new JnbLdapPolicyDXD each time editing starts and gives it the
	 * last non-null LdapServerSupport this editor received.
	 */
	private static class ValueEditor extends NodePropertyCellEditor {

		private LdapServerSupport	ldapServerSupport;

		public ValueEditor(NodePropertyDescriptor pd) {
			super(pd);
		}

		public ValueEditor() {
			super();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

			JnbLdapPolicyDXD editorBean = new JnbLdapPolicyDXD();
			editorBean.setLdapServerSupport(ldapServerSupport);
			editorBean.setEnabled(true);
			setEditorBean(editorBean);
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		public void setEnabled(boolean enabled) {
			final Object editorBean = getEditorBean();
			if (editorBean instanceof JnbLdapPolicyDXD) {
				((JnbLdapPolicyDXD) editorBean).setEnabled(enabled);
			}
		}

		/**
		 * A null argument keeps the stored support but is still forwarded to an editor bean that
		 * is already installed.
		 */
		public void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
			if (ldapServerSupport != null) {
				this.ldapServerSupport = ldapServerSupport;
			}
			final NodeEditorBean editor = getEditorBean();
			if (editor instanceof JnbLdapPolicyDXD) {
				((JnbLdapPolicyDXD) editor).setLdapServerSupport(ldapServerSupport);
			}
	  	}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getTable().updateRowHeights(null);

		if (getNode() != null) {
			// set editor for the first column
			ValueEditor valueEditor = new ValueEditor(getNode().getPropertyDescriptor("ldap.ldapUserPolicies"));
			valueEditor.setEnabled(true);
			getTable().getColumnModel().getColumn(0).setCellEditor(valueEditor);
			Node node = getNode();
			LdapServerSupport lss = ((ILdapServerSupportNode) node).getLdapServerSupport();
			valueEditor.setLdapServerSupport(lss);
		}
		else {
			getTable().setCellEditor(new ValueEditor());
		}
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		// Only stores the value; createValue later casts it to String, so it must be a String or
		// null.
		this.defaultValue = defaultValue;
	}

	@Override
	public void copy() {
		final JxTable table = getTable();
		final int row = table.getSelectedRow();
		if (row < 0 || row >= table.getRowCount()) {
			// no selected row
			return;
		}
		final MultiValueTableModel model = getModel();

		final LdapPolicyPropertiesDialog chooser = isUserPolicy ? LdapPolicyPropertiesDialog.newDialog(this) : LdapGroupPolicyPropertiesDialog.newDialog(this);

		// show read only
		chooser.disable();
		// use an LdapPolicy as model for the chooser
		int rowindex = row;
		// The selection is a view index; when the table is sorted it must be mapped to the model
		// index, e.g. view row 0 may be model row 3 after sorting by priority.
		final TableModel tm = table.getModel();
		if (tm instanceof TableSorter) {
			final TableSorter tableSorter = (TableSorter) tm;
			rowindex = tableSorter.convertRowIndexToModel(row);
		}
		final String s = (String) model.getValue(rowindex);

		final LdapPolicy ldapPolicy = new LdapPolicy(s);

		chooser.setLdapPolicy(ldapPolicy);

		final Node node = getNode();
		if (node != null) {
			final LdapServerSupport lss = ((ILdapServerSupportNode) node).getLdapServerSupport();
			chooser.setLdapServerSupport(lss);
		}

		chooser.show();

		return;
	}

	@Override
	protected Object createValue() throws CancelException {
		final NodePropertyDescriptor pd = getPropertyDescriptor();
		if (pd == null) {
			return null;
		}
		final Class<?> editorBeanClass = JnbLdapPolicyDXD.class;

		final NodeEditorBean editorBean = NodePropertyCellEditor.createEditorBean(editorBeanClass);
		if (editorBean != null) {
			final MultiValueNodeBoundBeanSupport nbs = getNodeBoundBeanSupport();
			if (nbs != null) {
				final Node node = nbs.getNode();
				if (node != null) {
					final LdapServerSupport lss = ((ILdapServerSupportNode) node).getLdapServerSupport();

					if (editorBean instanceof JnbLdapPolicyDXD) {
						((JnbLdapPolicyDXD) editorBean).setLdapServerSupport(lss);

						((JnbLdapPolicyDXD) editorBean).setIsUserPolicy(isUserPolicy);
						((JnbLdapPolicyDXD) editorBean).setDefault((String) defaultValue);
					}
				}
			}
			return ((NodeEditorBeanMultiValue) editorBean).createNewValue();
		}
		final Class<?> propType = pd.getPropertyType();
		if (propType == null ||
			propType.isPrimitive() ||
			propType.isArray()) {
			return null;
		}
		try {
			// Boolean has no no-arg constructor, so it is given FALSE directly instead of going
			// through reflection.
			if ("java.lang.Boolean".equalsIgnoreCase(propType.getName())) {
				return Boolean.FALSE;
			}
			return propType.getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			ErrorLogger.exception("Can't create new item (class " + propType.getName() + ")", ex);
			if (TopManager.isTopManagerAvailable()) {
				TopManager.getDefault().notifyException(ex);
			}
		}
		return null;
	}

	protected NodePropertyCellRenderer createNodePropertyCellRenderer() {
		return new NodePropertyCellRenderer(LdapPolicyRenderer.class);
	}


	@Override
	protected void updateActions() {
		super.updateActions();

		if (propertiesAction != null) {
			JxTable table = getTable();
			boolean enabled = isEnabled();
			propertiesAction.setEnabled(table.getSelectedRowCount() == 1 && enabled);
			showAction.setEnabled(table.getSelectedRowCount() == 1);
		}
	}

	@Override
	protected MultiValueNodeBoundBeanSupport createNodeBoundBeanSupport() {
		return new MyNodeBoundBeanSupport();
	}

	protected class MyNodeBoundBeanSupport extends MultiValueNodeBoundBeanSupport {

		protected MyNodeBoundBeanSupport() {
		}

		@Override
		public void tableChanged(TableModelEvent event) {
			updateMandatory();

			if (event.getType() != TableModelEvent.INSERT && event.getFirstRow() != -1 ||
				event.getFirstRow() != -1) {
				callUpdateNode();
			}

			JnbLdapPolicies.this.fireStateChanged();
		}
	}

	/**
	 * Opens the editable dialog for the selected row and, only if the user confirms (status 1),
	 * replaces the stored string at the model index with the dialog's policy rendered by toString.
	 */
	public void showProperties() {
		final JxTable table = getTable();
		int row = table.getSelectedRow();
		if (row < 0 || row >= table.getRowCount()) {
			return;
		}
		final MultiValueTableModel model = getModel();
		final LdapPolicyPropertiesDialog chooser = isUserPolicy
				? LdapPolicyPropertiesDialog.newDialog(this) : LdapGroupPolicyPropertiesDialog.newDialog(this);

		// default is put read only
		chooser.setEnabled(true);
		int rowindex = row;
		final TableModel tableModel = table.getModel();
		if (tableModel instanceof TableSorter) {
			final TableSorter tableSorter = (TableSorter) tableModel;
			rowindex = tableSorter.convertRowIndexToModel(row);
		}
		final String s = (String) model.getValue(rowindex);

		final LdapPolicy ldapPolicy = new LdapPolicy(s);

		chooser.setLdapPolicy(ldapPolicy);

		final Node node = getNode();
		if (node != null) {
			final LdapServerSupport lss = ((ILdapServerSupportNode) node).getLdapServerSupport();
			chooser.setLdapServerSupport(lss);
		}

		chooser.show();

		// 1 means the dialog was confirmed
		final int returnStatus = chooser.getReturnStatus();
		if (returnStatus != 1) {
			return;
		}

		LdapPolicy ldp = chooser.getLdapPolicy();
		model.setValue(rowindex,ldp.toString());
		// Ends any cell edit still open once the new value is stored.
		if ((getTable() != null) && (getTable().getCellEditor() != null)) {
			getTable().getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Rows hold raw policy strings, and every getValueAt call parses the row again, so displayed
	 * cells always follow the stored string.
	 */
	private static class MyMultiValueTableModel extends MultiValueTableModel implements RowValue {
		@Override
		public String getColumnName(int column) {
			String s = null;
			switch (column) {
			case 0:
				s = "Class";
				break;
			case 1:
				s = "Value";
				break;
			case 2:
				s = "Priority";
				break;
			}
			return s;
		}

		/**
		 * Left empty, so the base model's value type is never changed through this call.
		 */
		@Override
		public void setValueType(Class<?> valueType) {
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public Object getValueAt(int row, int column) {
			final String value = (String) super.getValue(row);
			final LdapPolicy ldapPolicy = new LdapPolicy(value);

			if (column == 0) {
				return ldapPolicy.getUserClass();
			}

			if (column == 1) {
				return ldapPolicy.getUserClassValue();
			}

			if (column == 2) {
				return ldapPolicy.getPrio();
			}
			return super.getValueAt(row, column);
		}


		/**
		 * All cells are read-only, so changes reach the model only through showProperties or new
		 * values.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		EventQueue.invokeLater( () -> {
			JxTable table = getTable();

			int rowCount = table.getRowCount();
			TableCellRenderer renderer;
			Component comp;

			// adjust row heights to avoid overlapping
			for (int row = 0; row < rowCount; row++) {
				// get preferred height of first column
				renderer = table.getCellRenderer(row, 0);
				if (renderer != null) {
					comp = table.prepareRenderer( renderer, row, 0 );
					if (comp != null) {
						int rowHeight = comp.getPreferredSize().height;
						// set row height to best fitting
						table.setRowHeight(row, rowHeight);
					}
				}

				// get preferred height of second column
				renderer = table.getCellRenderer(row, 1);
				if (renderer != null) {
					comp = table.prepareRenderer( renderer, row, 1 );
					if (comp != null) {
						int rowHeight = Math.max(comp.getPreferredSize().height, table.getRowHeight(row));
						// set row height to best fitting
						table.setRowHeight(row, rowHeight);
					}
				}
			}
		});
	}

	/**
	 * When the table is disabled, releasing a single left click on a row that is not yet selected
	 * selects that row, so a policy can still be picked for viewing. The popup-menu callbacks do
	 * nothing.
	 */
	private class MyMouseListener extends MouseAdapter implements PopupMenuListener {

		@Override
		public void mouseReleased(MouseEvent e) {
			if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 1) {
				return;
			}
			Point pt = e.getPoint();

			if ((e.getSource() == getTable()) && (!(getTable().isEnabled()))) {
				int clickedRow = getTable().rowAtPoint(pt);
				if ((clickedRow != -1) && (!(getTable().isRowSelected(clickedRow)))) {
					getTable().setRowSelectionInterval(clickedRow,clickedRow);
				}
			}
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent popupmenuevent) {
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		}

	}

}
