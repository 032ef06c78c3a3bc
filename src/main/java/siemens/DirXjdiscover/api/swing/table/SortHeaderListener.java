/*
 * Mouse handler for a table header that feeds hover and pressed state to a SortHeaderRenderer and
 * asks a TableSorter model to sort when a header cell is clicked. Presses and clicks act only for
 * the left button, and only when the model is a TableSorter with sorting enabled and the hit model
 * column sortable. A press marks the column as pressed and stops any active cell edit, a release
 * or drag clears the mark, and a click passes the model column and modifier keys to the sorter.
 * Moving or entering updates the hover column, and exiting clears it.
 */
package siemens.DirXjdiscover.api.swing.table;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class SortHeaderListener implements MouseListener, MouseMotionListener {
	JTable	table;
	SortHeaderRenderer renderer;
	
	public SortHeaderListener(JTable table, SortHeaderRenderer renderer) {
		this.table = table;
		this.renderer = renderer;
	}
	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		TableModel model = table.getModel();
		if (model instanceof TableSorter) {
			JTableHeader header = table.getTableHeader();
			int col = header.columnAtPoint(e.getPoint());
			if (col < 0)  // hmm, should not happen
				return;
			// Header hit-testing yields a view column while the sorter works in model columns, so
			// the index is converted; the two differ once columns are reordered.
			int modelColumn = table.convertColumnIndexToModel(col);
			TableSorter tableSorter = (TableSorter) model;
			if (!tableSorter.isSortingEnabled() || !tableSorter.isColumnSortable(modelColumn))
				return;
	    
			renderer.setPressedColumn(col);
			header.repaint();
			if (table.isEditing()) {
				// The edit is stopped at press time, before the following click re-sorts the rows
				// under the editor.
				table.getCellEditor().stopCellEditing();
			}
		}
	}
	public void mouseReleased(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		renderer.setPressedColumn(-1);
	}
	public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		TableModel model = table.getModel();
		if (model instanceof TableSorter) {
			JTableHeader header = table.getTableHeader();
			int col = header.columnAtPoint(e.getPoint());
			if (col < 0)  // hmm, should not happen
				return;
			int modelColumn = table.convertColumnIndexToModel(col);
			TableSorter tableSorter = (TableSorter) model;
			if (!tableSorter.isSortingEnabled() || !tableSorter.isColumnSortable(modelColumn))
				return;
      
			tableSorter.columnHeaderClicked(modelColumn, e.getModifiers());
			header.repaint();
		}
	}
	public void mouseDragged(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		renderer.setPressedColumn(-1);
	}
	public void mouseMoved(MouseEvent e) {
		updateHoverColumn(e);
	}
	public void mouseEntered (MouseEvent e) {
		updateHoverColumn(e);
	}
	public void mouseExited (MouseEvent e) {
		renderer.setHoverColumn(-1);
		table.getTableHeader().repaint();
	}
	
	private void updateHoverColumn(MouseEvent e) {
		JTableHeader header = table.getTableHeader();
		int col = header.columnAtPoint(e.getPoint());
		if (col < 0)
	 		return;
	 	// The header is repainted only when the hover column changes, so moves within one header
	 	// cell cost no repaint.
	 	if (col != renderer.getHoverColumn()) {
	 		renderer.setHoverColumn(col);
			header.repaint();
	 	}
	}
  
}
