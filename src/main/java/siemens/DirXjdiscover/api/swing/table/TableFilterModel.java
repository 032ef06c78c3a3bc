/*
 * Wraps another table model, hides the rows for which shouldFilterRow returns true, and presents
 * the rest in their original order. doFilter builds an array mapping each visible row to its model
 * row, builds the reverse map lazily, and drops both on every refilter. Each row-based access
 * compares the wrapped model's row count with the count seen at the last filter and refilters when
 * they differ, so a size change is caught even without an event. Events from the wrapped model
 * trigger a refilter, except partial updates, which are translated into visible row ranges.
 */
package siemens.DirXjdiscover.api.swing.table;

import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class TableFilterModel extends AbstractTableModel implements ConfigurableTableModel, TableModelListener {

	private TableModel model;
	private int origRowCount = -1;
	private int unfilteredRowCount = -1;
	private int[] indexes;
	private int[] viewIndexes;
	
	// debugging
	private static final String DEBUG_KEYWORD = "debug.api.swing.TableFilterModel";
	
	public TableFilterModel(TableModel model) {
		setModel(model);
	}
	
	public TableModel getModel() {
		return model;
	}
	 
	public void setModel(TableModel tableModel) {
		if (model != null)
			model.removeTableModelListener(this);
		model = tableModel;
		model.addTableModelListener(this);
		doFilter();
		fireTableStructureChanged();
	}

	/**
	 * Subclasses override this to hide a model row; with the default of false, doFilter leaves
	 * indexes null and rows pass through unchanged.
	 */
	protected boolean shouldFilterRow(int modelRowIndex) {
		return false;
	}
	
	public int convertRowIndexToModel(int viewRowIndex) {
		if (viewRowIndex < 0)
			return viewRowIndex;
		// A null index array means no row is hidden, so view and model indexes are equal; indexes
		// beyond the mapping also pass through unchanged.
		return indexes == null || viewRowIndex >= indexes.length ? viewRowIndex : indexes [viewRowIndex];
	}
  
  // the model-to-view mapping is built lazily on first use
  public int convertRowIndexToView(int modelRowIndex) {
    if (indexes != null && modelRowIndex >= 0) {
      if (viewIndexes == null) {
        // Sized to the model row count at the last filter, and hidden model rows keep -1.
        viewIndexes = new int [origRowCount];
        Arrays.fill(viewIndexes, -1);
        for (int i = 0; i < indexes.length; i++)
          viewIndexes[indexes[i]] = i;
      }
      return viewIndexes[modelRowIndex];
    }
    return modelRowIndex;
  }
  
	private void clearIndexes() {
    indexes = null;
    viewIndexes = null;
	}
  
	private void doFilter() {
		int rowCount = model.getRowCount();
		origRowCount = rowCount;
    unfilteredRowCount = -1;
    clearIndexes();
    
		int filteredRowCount = 0;
    int[] filteredRows = null;
		for (int i = 0; i < rowCount; i++)
			if (shouldFilterRow(i)) {
				if (filteredRows == null)
          filteredRows = new int [rowCount - i];
				filteredRows[filteredRowCount++] = i;
			}
		if (filteredRowCount == 0)
			return;
		
		unfilteredRowCount = rowCount - filteredRowCount;
		indexes = new int [unfilteredRowCount];
    int j = 0;
    int fi = 0;
    // Example: for 5 rows with rows 1 and 3 hidden, filteredRows is [1,3]. The merge copies each
    // row below the next hidden one and steps past each hidden row, giving indexes [0,2,4].
    // MAX_VALUE after the last hidden row lets all later rows through.
    int nextFilteredRow = filteredRows[0];
    for (int i = 0; i < rowCount; i++) {
      if (i < nextFilteredRow)
        indexes[j++] = i;
      else
        nextFilteredRow = ++fi < filteredRowCount ? filteredRows[fi] : Integer.MAX_VALUE;
    }
	}
	
	// Implement table model
	
	public int getRowCount() {
		int rowCount = model.getRowCount();
		if (origRowCount != rowCount)
			doFilter();
		// An unfilteredRowCount of -1 marks that nothing is hidden, so the wrapped count is used.
		return unfilteredRowCount < 0 ? rowCount : unfilteredRowCount;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}
	
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}
	
	public Class getColumnClass(int columnIndex) {
		return model.getColumnClass(columnIndex);
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (origRowCount != model.getRowCount())
			doFilter();
		return model.isCellEditable(convertRowIndexToModel(rowIndex), columnIndex);
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (origRowCount != model.getRowCount())
			doFilter();
		return model.getValueAt(convertRowIndexToModel(rowIndex), columnIndex);
	}
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (origRowCount != model.getRowCount())
			doFilter();
		model.setValueAt(aValue, convertRowIndexToModel(rowIndex), columnIndex);
	}
	
	public String getColumnIdentifier(int columnIndex) {
		return model instanceof ConfigurableTableModel ? ((ConfigurableTableModel) model).getColumnIdentifier(columnIndex) : null;
	}
	public int getColumnIndex(String columnId) {
		return model instanceof ConfigurableTableModel ? ((ConfigurableTableModel) model).getColumnIndex(columnId) : -1;
	}
	
	public void tableChanged(TableModelEvent e) {
		// easy case - all changed
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			doFilter();
			fireTableStructureChanged();
		}
		// all rows updated, reset indexes
		else if (e.getType() == TableModelEvent.UPDATE && e.getLastRow() == Integer.MAX_VALUE) {
			doFilter();
			fireTableDataChanged();
		}
		// some rows updated
		else if (e.getType() == TableModelEvent.UPDATE) {
			tableRowsChanged(e);
		}
		// default - reset everything
		else {
			doFilter();
			fireTableDataChanged();
		}
	}
  
  private void tableRowsChanged(TableModelEvent e) {
    int changedColumn = e.getColumn();
    
    // go over changed rows, and collect row indexes
    int start = e.getFirstRow();
    int end = e.getLastRow();
    // Hidden model rows convert to -1 and are skipped, so the array is trimmed to the j visible
    // rows before being grouped into contiguous ranges, one event per range.
    int[] changedViewIndexes = new int [end - start + 1];
    int j = 0;
    for (int modelIndex = start; modelIndex <= end; modelIndex++) {
      int viewIndex = convertRowIndexToView(modelIndex);
      if (viewIndex >= 0)
        changedViewIndexes[j++] = viewIndex;
    }
    if (changedViewIndexes.length != j) {
      int[] changedViewIndexes2 = new int[j];
      System.arraycopy(changedViewIndexes, 0, changedViewIndexes2, 0, j);
      changedViewIndexes = changedViewIndexes2;
    }
    // convert to ranges
    int ranges[][] = TableSorter.arrayToRanges(changedViewIndexes, DEBUG_KEYWORD);
    // fire event for ranges
    for (int i = 0; i < ranges.length; i++)
      fireTableChanged(new TableModelEvent(this, ranges[i][0], ranges[i][1], changedColumn, TableModelEvent.UPDATE));
  }


}
