/*
 * Column model that also carries table-level settings as plain values: an auto-resize mode that
 * defaults to resizing subsequent columns, plus flags allowing column reordering and resizing. The
 * class itself does not apply them to any table.
 */
package siemens.DirXjdiscover.api.swing.table;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;

public class TableColumnModelEx extends DefaultTableColumnModel {
	protected int autoResizeMode = JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;
	private boolean reorderingAllowed = true;
	private boolean resizingAllowed = true;
	
	public int getAutoResizeMode() {
		return autoResizeMode;
	}
	public void setAutoResizeMode(int autoResizeMode) {
		this.autoResizeMode = autoResizeMode;
	}
	public boolean getReorderingAllowed() {
		return reorderingAllowed;
	}
	public void setReorderingAllowed(boolean reorderingAllowed) {
		this.reorderingAllowed = reorderingAllowed;
	}
	public boolean getResizingAllowed() {
		return resizingAllowed;
	}
	public void setResizingAllowed(boolean resizingAllowed) {
		this.resizingAllowed = resizingAllowed;
	}
}
