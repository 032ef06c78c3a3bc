/*
 * Extends a table model with two-way mapping between column indexes and string column identifiers.
 */
package siemens.DirXjdiscover.api.swing.table;

import javax.swing.table.TableModel;

public interface ConfigurableTableModel extends TableModel {
	public String getColumnIdentifier(int column);
	public int getColumnIndex(String columnId);
}
