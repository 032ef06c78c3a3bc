/*
 * Renders table header cells with the header's colors and font, shows the value text as a tooltip,
 * and adds an up or down arrow for columns that a TableSorter model currently sorts. It paints its
 * own background through PainterUtils, choosing a state from the hover and pressed columns set by
 * SortHeaderListener and from the column the header is dragging. getTableCellRendererComponent
 * stores the table and view column that paint later reads, so paint relies on that call having
 * come first for the same cell.
 */
package siemens.DirXjdiscover.api.swing.table;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import siemens.DirXjdiscover.api.swing.JxTable;
import siemens.DirXjdiscover.api.swing.PainterUtils;

public class SortHeaderRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

	/**
	 * These two icon instances are shared by every sorted column, and the index set on them is
	 * overwritten for each cell rendered.
	 */
	private final transient BevelArrowIcon   downIcon	= new BevelArrowIcon(1, false, false);
	private final transient BevelArrowIcon   upIcon		= new BevelArrowIcon(0, false, false);
	private JTable table;
	private int column;
	private int	hoverColumn = -1;
	private int pressedColumn = -1;
	private int draggedColumn = -1;

	public SortHeaderRenderer() {
		this(false);
	}
	
	public SortHeaderRenderer(boolean center) {
		setBorder(new EmptyBorder(3, center ? 1 : 6, 4, 1));
		setHorizontalTextPosition(LEFT);
		setHorizontalAlignment(center ? CENTER : LEFT);
	}
  
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		this.table = table;
		this.column = column;
		draggedColumn = -1;
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
				TableColumn headerDraggedColumn = header.getDraggedColumn(); 
				if (headerDraggedColumn != null) {
					// The dragged column is stored as a view index to match the view column this
					// renderer receives, and hover is cleared while a drag is in progress.
					draggedColumn = table.convertColumnIndexToView(headerDraggedColumn.getModelIndex());
					hoverColumn = -1;
				}
			}
		}
    
		String text = value == null ? "" : value.toString();
		setText(text);
		setToolTipText(text.length() > 0 ? text : null);

		// put sort arrow if needed
		Icon icon = null;
		if (table != null && table.getModel() instanceof TableSorter) {
			TableSorter tableSorter = (TableSorter) table.getModel();
			int modelColumn = table.convertColumnIndexToModel(column);
			if (tableSorter.isSortingEnabled() && tableSorter.isColumnSorted(modelColumn)) {
				icon = tableSorter.isColumnAscending(modelColumn) ? upIcon : downIcon;
				// With more than one sort column, the icon carries this column's position in the
				// sort order; with a single sort column, the index is set to -1.
				if (tableSorter.getSortColumnCount() > 1)
					((BevelArrowIcon) icon).setIndex(tableSorter.getSortColumnIndex(modelColumn));
				else
					((BevelArrowIcon) icon).setIndex(-1);
			}
		}
    
		setIcon(icon);
		return this;
	}
	
	public int getHoverColumn() {
		return hoverColumn;
	}
	
	public void setHoverColumn(int column) {
		hoverColumn = column;
	}
	
	public void setPressedColumn(int column) {
		pressedColumn = column;
	}
	
	public void paint(Graphics g) {
		// The state is 2 for a pressed or dragged column, 1 for the hovered column and 0
		// otherwise, and bit 0x20000 is added for every column except the last.
		boolean lastColumn = column == table.getColumnCount() - 1;
		int state = 0;
		if (column == pressedColumn || column == draggedColumn)
			state = 2;
		else if (column == hoverColumn)
			state = 1;
		if (!lastColumn)
			state |= 0x20000;

		int width = getWidth();
		int height = getHeight();			
		PainterUtils.paintTableHeaderBackground(g, 0, 0, width, height, state);

		super.paint(g);

		if (lastColumn && table instanceof JxTable) {
			JxTable jxTable = (JxTable) table;
			// The JxTable header menu button is painted just past the right edge of the last
			// column's cell, so the origin is shifted by the cell width and then restored.
			g.translate(width, 0);
			jxTable.paintHeaderMenuButton(g);
			g.translate(-width, 0);
		}
    
	}
}
