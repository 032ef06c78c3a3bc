/*
 * Table column that defaults to a preferred width of 150 and model index 0, with constructors that
 * set the identifier and header display name together.
 */
package siemens.DirXjdiscover.api.swing.table;

import javax.swing.table.TableColumn;

public class TableColumnEx extends TableColumn {
	public TableColumnEx() {
		this(0);
	}
	public TableColumnEx(int modelIndex) {
		super(modelIndex);
		setPreferredWidth(150);
	}
	public TableColumnEx(String identifier, String displayName) {
		this(0);
		setIdentifier(identifier);
		setHeaderValue(displayName);
	}
	public TableColumnEx(int modelIndex, String identifier, String displayName) {
		this(modelIndex);
		setIdentifier(identifier);
		setHeaderValue(displayName);
	}
}
