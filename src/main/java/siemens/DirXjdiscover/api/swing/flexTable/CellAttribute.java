/*
 * Contract for per-cell table attributes addressed by row and column: alignment, font, foreground,
 * background, and row and column spans. It also holds table-wide defaults and an overall size. The
 * span, visibility and merge queries relate to the cells joined by combine and separated by split.
 */
package siemens.DirXjdiscover.api.swing.flexTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public interface CellAttribute {

    /**
     * Takes a starting row index and the number of rows.
     */
    void deleteRows(int index, int count);

    void insertRows(int index, int count);

    Dimension getSize();

    int getHorizontalAlignment(int row, int column);

    void setHorizontalAlignment(int alignment, int row, int column);

    int getVerticalAlignment(int row, int column);

    void setVerticalAlignment(int alignment, int row, int column);

    void setSize(Dimension size);

    Font getFont(int row, int column);

    void setFont(Font font, int row, int column);

    /**
     * Takes arrays of row and column indices instead of a single cell.
     */
    void setFont(Font font, int[] rows, int[] columns);

    void resetSpan();

    int getRowSpan(int row, int column);

    void setRowSpan(int span, int row, int column);

    int getColumnSpan(int row, int column);

    void setColumnSpan(int span, int row, int column);

    boolean isVisible(int row, int column);

    boolean isMerged(int row, int column);

    /**
     * Unlike the other cell methods, this takes the column before the row, followed by the column
     * count and then the row count.
     */
    void combine(int column, int row, int cntColumns, int cntRows);

    void split(int column, int row);

    Color getForeground(int row, int column);

    void setForeground(Color color, int row, int column);

    void setForeground(Color color, int[] rows, int[] columns);

    Color getBackground(int row, int column);

    void setBackground(Color color, int row, int column);

    void setBackground(Color color, int[] rows, int[] columns);

    int getDefaultHorizontalAlignment();

    void setDefaultHorizontalAlignment(int alignment);

    int getDefaultVerticalAlignment();

    void setDefaultVerticalAlignment(int alignment);

    Font getDefaultFont();

    void setDefaultFont(Font font);

    Color getDefaultBackground();

    void setDefaultBackground(Color color);

    Color getDefaultForeground();

    void setDefaultForeground(Color color);
}
