package siemens.DirXjdiscover.api.swing.flexTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default renderer of a {@link FlexTable}: a {@link DefaultTableCellRenderer} that takes font,
 * alignment and, for unselected cells, the colors of each cell from the table's
 * {@link CellAttribute}. Like the spans, the attributes are read at the view row and the model
 * column.
 */
public class FlexTableCellRenderer extends DefaultTableCellRenderer {

    public FlexTableCellRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (table instanceof FlexTable && row >= 0 && column >= 0) {
            CellAttribute cellAtt = ((FlexTable) table).getCellAttribute();
            int modelColumn = table.convertColumnIndexToModel(column);

            // Selected cells keep the selection colors set by the superclass. Both colors are set
            // on every call, because DefaultTableCellRenderer keeps the last color it was given.
            if (!isSelected) {
                Color foreground = cellAtt.getForeground(row, modelColumn);
                Color background = cellAtt.getBackground(row, modelColumn);
                setForeground(foreground != null ? foreground : table.getForeground());
                setBackground(background != null ? background : table.getBackground());
            }
            Font font = cellAtt.getFont(row, modelColumn);
            setFont(font != null ? font : table.getFont());
            setHorizontalAlignment(cellAtt.getHorizontalAlignment(row, modelColumn));
            setVerticalAlignment(cellAtt.getVerticalAlignment(row, modelColumn));
        }
        return this;
    }
}
