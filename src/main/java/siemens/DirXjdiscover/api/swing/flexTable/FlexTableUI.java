package siemens.DirXjdiscover.api.swing.flexTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

/**
 * Table UI of a {@link FlexTable}. Without cell merge it paints like {@link BasicTableUI}. With a
 * cell merge option, a merged area is painted once, by the renderer (or editor) of its top-left
 * cell, over the combined rectangle that {@link FlexTable#getCellRect(int, int, boolean)} returns;
 * no grid line is drawn inside the area.
 */
public class FlexTableUI extends BasicTableUI {

    public static ComponentUI createUI(JComponent c) {
        return new FlexTableUI();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        if (!(table instanceof FlexTable) || ((FlexTable) table).getCellMerge() == FlexTable.NOCELLMERGE) {
            super.paint(g, c);
            return;
        }
        FlexTable flexTable = (FlexTable) table;

        Rectangle clip = g.getClipBounds();
        Rectangle bounds = table.getBounds();
        bounds.x = bounds.y = 0;
        if (table.getRowCount() <= 0 || table.getColumnCount() <= 0 || !bounds.intersects(clip)) {
            return;
        }

        boolean ltr = table.getComponentOrientation().isLeftToRight();
        Point upperLeft = clip.getLocation();
        Point lowerRight = new Point(clip.x + clip.width - 1, clip.y + clip.height - 1);

        // Rows and columns under the clip, without moving to the start of merged areas.
        int rMin = flexTable.rowAtPoint(upperLeft, true);
        int rMax = flexTable.rowAtPoint(lowerRight, true);
        if (rMin == -1) {
            rMin = 0;
        }
        if (rMax == -1) {
            rMax = table.getRowCount() - 1;
        }
        int cMin = flexTable.columnAtPoint(ltr ? upperLeft : lowerRight, true);
        int cMax = flexTable.columnAtPoint(ltr ? lowerRight : upperLeft, true);
        if (cMin == -1) {
            cMin = 0;
        }
        if (cMax == -1) {
            cMax = table.getColumnCount() - 1;
        }

        CellAttribute cellAtt = flexTable.getCellAttribute();
        // top-left cells of the areas already painted, as row * columnCount + column
        Set<Integer> painted = new HashSet<Integer>();
        int columnCount = table.getColumnCount();

        for (int row = rMin; row <= rMax; row++) {
            for (int column = cMin; column <= cMax; column++) {
                // A covered cell holds zero or a negative offset back to its area's first cell.
                int modelColumn = table.convertColumnIndexToModel(column);
                int rowSpan = cellAtt.getRowSpan(row, modelColumn);
                int columnSpan = cellAtt.getColumnSpan(row, modelColumn);
                int masterRow = rowSpan < 1 ? row + rowSpan : row;
                int masterColumn = (columnSpan < 1 && column + columnSpan >= 0) ? column + columnSpan : column;
                if (!painted.add(masterRow * columnCount + masterColumn)) {
                    continue;
                }
                paintGridAndCell(g, masterRow, masterColumn);
            }
        }

        // remove the renderers from the renderer pane, so they are not held
        rendererPane.removeAll();
    }

    private void paintGridAndCell(Graphics g, int row, int column) {
        Rectangle area = table.getCellRect(row, column, true);

        Color gridColor = table.getGridColor();
        if (gridColor != null && (table.getShowHorizontalLines() || table.getShowVerticalLines())) {
            Color oldColor = g.getColor();
            g.setColor(gridColor);
            if (table.getShowHorizontalLines()) {
                g.drawLine(area.x, area.y + area.height - 1, area.x + area.width - 1, area.y + area.height - 1);
            }
            if (table.getShowVerticalLines()) {
                int x = table.getComponentOrientation().isLeftToRight() ? area.x + area.width - 1 : area.x;
                g.drawLine(x, area.y, x, area.y + area.height - 1);
            }
            g.setColor(oldColor);
        }

        Rectangle cellRect = table.getCellRect(row, column, false);
        if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
            Component component = table.getEditorComponent();
            if (component != null) {
                component.setBounds(cellRect);
                component.validate();
            }
        } else {
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Component component = table.prepareRenderer(renderer, row, column);
            rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y,
                    cellRect.width, cellRect.height, true);
        }
    }
}
