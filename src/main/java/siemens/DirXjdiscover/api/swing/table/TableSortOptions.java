package siemens.DirXjdiscover.api.swing.table;

import java.util.Comparator;

/**
 * Sort settings of a table. Column arguments are model indexes, and getSortAscendings matches
 * getSortColumns by position.
 */
public interface TableSortOptions {

	// determine if table is sortable 
	public boolean isSortable();
	// determine if column is sortable 
	public boolean isColumnSortable(int modelIndex);
	// get Comparator for a specific columnIndex (null for default)
	public Comparator getColumnComparator(int modelIndex);
	// get sort column indexes
	public int[] getSortColumns();
	// get sort ascending array corresponding to sort columns
	public boolean[] getSortAscendings();

}
