package siemens.DirXjdiscover.api.swing.flexTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Keeps per-cell spans, colors, fonts and alignments for a rowSize x columnSize table. Storage is
 * column-major (target[column][row]) and created only on demand. A null outer array, or a null
 * column inside it, means every affected cell holds the default.
 */
public class FlexCellAttribute implements CellAttribute, Serializable {

    /**
     * These bounds gate every setter. Every column array that gets created has exactly rowSize
     * entries, and insertRows and deleteRows keep it that way.
     */
    private int rowSize;
    private int columnSize;
    // save the span of cells
    private int[][] rowSpan;
    private int[][] columnSpan;
    // attributes
    private Object[][] foreground;
    private Object[][] background;
    private Object[][] font;
    private int[][] horizontalPosition;
    private int[][] verticalPosition;
    // default values for attributes
    private int defaultHorizontalPosition = 10;
    private int defaultVerticalPosition = 0;
    private Color defaultBackground = null;
    private Color defaultForeground = null;
    private Font defaultFont = null;

    /**
     * Create an FlexibleCellAttribute with the specified number of rows and columns.
     *
     * @param numRows the number of rows in the table model
     * @param numColumns the number of columns in the table model
     */
    public FlexCellAttribute(int numRows, int numColumns) {
        setSize(new Dimension(numColumns, numRows));
    }

    /**
     * Remove all span values.
     */
    @Override
    public void resetSpan() {
        rowSpan = null;
        columnSpan = null;
    }

    /**
     * Get the row span at cell(row, column).
     *
     * @param row row position
     * @param column column position
     * @return the row span at cell(row, column)
     *
     */
    @Override
    public int getRowSpan(int row, int column) {
        // A missing entry reads as span 1, which is a plain single cell. A master cell stores the
        // positive size of its area. A covered cell stores zero or a negative offset back to its
        // master.
        return getValue(rowSpan, row, column, 1);
    }

    /**
     * Set span for rows in cell(row, column) at rowSpan.
     *
     * @param row row position
     * @param column column position
     * @param span number of rows for cell(row, column)
     *
     */
    @Override
    public void setRowSpan(int row, int column, int span) {
        rowSpan = setValue(rowSpan, row, column, span, 1);
    }

    /**
     * Get the column span at cell(row, column).
     *
     * @param row row position
     * @param column column position
     * @return the column span at cell(row, column)
     *
     */
    @Override
    public int getColumnSpan(int row, int column) {
        return getValue(columnSpan, row, column, 1);
    }

    /**
     * Set span for columns in cell(row, column) at columnSpan.
     *
     * @param row row position
     * @param column column position
     * @param span number of columns for cell(row, column)
     *
     */
    @Override
    public void setColumnSpan(int row, int column, int span) {
        columnSpan = setValue(columnSpan, row, column, span, 1);
    }

    /**
     * Returns true if cell(row, column) is visible, i.e. it is inside the table and not covered
     * by another combined cell, otherwise false.
     *
     * @param row row position
     * @param column column position
     * @return true if cell(row, column) is visible, false otherwise
     *
     */
    @Override
    public boolean isVisible(int row, int column) {
        if (isOutOfBounds(row, column)) {
            return false;
        }
        // Only a master cell or an uncombined cell passes. Every covered cell has a row span or a
        // column span of zero or below.
        return getRowSpan(row, column) >= 1 && getColumnSpan(row, column) >= 1;
    }

    /**
     * Returns true if cell(row, column) is combined with other cells, otherwise false.
     *
     * @param row row position
     * @param column column position
     * @return true if cell(row, column) is combined with other cells, otherwise false
     */
    @Override
    public boolean isMerged(int row, int column) {
        // This is true for a master cell and for every cell it covers.
        return getRowSpan(row, column) != 1 || getColumnSpan(row, column) != 1;
    }

    /**
     * Combine cells with cell (startRow,startColumn)-(endRow, endColumn) to one cell. If
     * any cell in the area is already combined, do nothing.
     *
     * @param startRow
     * @param endRow
     * @param startColumn
     * @param endColumn
     */
    @Override
    public void combine(int startRow, int endRow, int startColumn, int endColumn) {
        // Only the two corners are checked. When start is not past end, this bounds every cell of
        // the rectangle.
        if (isOutOfBounds(startRow, startColumn) || isOutOfBounds(endRow, endColumn)) {
            return;
        }
        // combined cell will be cell(startRow, startColumn), size rowSpan x columnSpan cells
        int rowSpan = endRow - startRow + 1;
        int columnSpan = endColumn - startColumn + 1;

        // test for validity
        for (int row = startRow; row <= endRow; row++) {
            for (int column = startColumn; column <= endColumn; column++) {
                if (getRowSpan(row, column) != 1 || getColumnSpan(row, column) != 1) {
                    return;
                }
            }
        }

        // first set span values for all rows and columns
        for (int row = startRow, ii = 0; row <= endRow; row++, ii--) {
            // jj is declared in the inner loop, so the column offset starts at 0 again on each
            // row.
            for (int column = startColumn, jj = 0; column <= endColumn; column++, jj--) {
                // negative indexes indicate the referenced row and column
                setRowSpan(row, column, ii);
                // only for a multi column combine we use negative column span
                setColumnSpan(row, column, columnSpan > 1 ? jj : 1);
            }
        }
        // set the master span at last to avoid overwriting with wrong values
        setRowSpan(startRow, startColumn, rowSpan);
        setColumnSpan(startRow, startColumn, columnSpan);
    }

    /**
     * Split the combined cell into single cells.
     *
     * @param row row position
     * @param column column position
     */
    @Override
    public void split(int row, int column) {
        if (isOutOfBounds(row, column)) {
            return;
        }
        // On a covered cell both spans are zero or negative, so the loops do not run and nothing
        // changes. Only the master cell can undo a combine. An uncombined cell just rewrites its
        // own 1s.
        int rowSpan = getRowSpan(row, column);
        int columnSpan = getColumnSpan(row, column);
        for (int i = 0; i < rowSpan; ++i) {
            for (int j = 0; j < columnSpan; ++j) {
                // Writing 1 keeps any span arrays already created rather than freeing them.
                setRowSpan(row + i, column + j, 1);
                setColumnSpan(row + i, column + j, 1);
            }
        }
    }

    /**
     * Get the horizontal position of text in cell(row, column). It can be SwingConstants.RIGHT,
     * SwingConstants.LEFT or SwingConstants.CENTER. The default value is defaultHorizontalPosition.
     *
     * @param row row position
     * @param column column position
     * @return the horizontal position of text in cell(row, column)
     *
     */
    @Override
    public int getHorizontalAlignment(int row, int column) {
        // The default is read at lookup time, so cells without a stored value follow later calls
        // to setDefaultHorizontalAlignment.
        return getValue(horizontalPosition, row, column, defaultHorizontalPosition);
    }

    /**
     * Set the horizontal position of text in cell(row, column).
     *
     * @param row row position
     * @param column column position
     * @param position the horizontal position which can be SwingConstants.RIGHT,
     * SwingConstants.LEFT or SwingConstants.CENTER
     */
    @Override
    public void setHorizontalAlignment(int row, int column, int position) {
        horizontalPosition = setValue(horizontalPosition, row, column, position, defaultHorizontalPosition);
    }

    /**
     * Get the vertical position of text in cell(row, column). It can be SwingConstants.TOP,
     * SwingConstants.BOTTOM or SwingConstants.CENTER
     *
     * @param row row position
     * @param column column position
     * @return the vertical position of text in cell(row, column)
     *
     */
    @Override
    public int getVerticalAlignment(int row, int column) {
        return getValue(verticalPosition, row, column, defaultVerticalPosition);
    }

    /**
     * Set the vertical position of text in cell(row, column).
     *
     * @param row row position
     * @param column column position
     * @param position the vertical position which can be SwingConstants.TOP,
     * SwingConstants.BOTTOM or SwingConstants.CENTER
     *
     */
    @Override
    public void setVerticalAlignment(int row, int column, int position) {
        verticalPosition = setValue(verticalPosition, row, column, position, defaultVerticalPosition);
    }

    /**
     * Get the foreground color of cell(row, column). The default value is defaultForeground (not set
     * yet).
     *
     * @param row row position
     * @param column column position
     * @return the foreground of cell(row, column)
     */
    @Override
    public Color getForeground(int row, int column) {
        // With no color stored and no default set, this returns null.
        return (Color) getValue(foreground, row, column, defaultForeground);
    }

    /**
     * Set the foreground of cell(row, column).
     *
     * @param color the new foreground color
     * @param row row position
     * @param column column position
     */
    @Override
    public void setForeground(Color color, int row, int column) {
        foreground = setValue(foreground, row, column, color, defaultForeground);
    }

    /**
     * Set the foreground of all cells in the given rows and columns.
     *
     * @param rows row positions
     * @param columns column positions
     * @param color the new foreground color
     */
    @Override
    public void setForeground(Color color, int[] rows, int[] columns) {
        foreground = setValues(foreground, rows, columns, color, defaultForeground);
    }

    /**
     * Get the background of cell(row, column). The default value is defaultBackground (not set
     * yet).
     *
     * @param row row position
     * @param column column position
     * @return the background of cell(row, column)
     */
    @Override
    public Color getBackground(int row, int column) {
        return (Color) getValue(background, row, column, defaultBackground);
    }

    /**
     * Set the background of cell(row, column).
     *
     * @param row row position
     * @param column column position
     * @param color the new background color
     */
    @Override
    public void setBackground(Color color, int row, int column) {
        background = setValue(background, row, column, color, defaultBackground);
    }

    /**
     * Set the background of all cells in the given rows and columns.
     *
     * @param rows row positions
     * @param columns column positions
     * @param color the new background color
     */
    @Override
    public void setBackground(Color color, int[] rows, int[] columns) {
        background = setValues(background, rows, columns, color, defaultBackground);
    }

    /**
     * Get the font of cell(row, column). The default value is defaultFont (not set yet).
     *
     * @param row row position
     * @param column column position
     * @return the font of cell(row, column)
     */
    @Override
    public Font getFont(int row, int column) {
        return (Font) getValue(font, row, column, defaultFont);
    }

    /**
     * Set the font of cell(row, column).
     *
     * @param font the new font
     * @param row row position
     * @param column column position
     *
     */
    @Override
    public void setFont(Font font, int row, int column) {
        this.font = setValue(this.font, row, column, font, defaultFont);
    }

    /**
     * Set the font of all cells in the given rows and columns.
     *
     * @param rows row positions
     * @param columns column positions
     * @param font the new font
     */
    @Override
    public void setFont(Font font, int[] rows, int[] columns) {
        this.font = setValues(this.font, rows, columns, font, defaultFont);
    }

    /**
     * Delete rows with firstRow and lastRow index. Shift other values accordingly.
     *
     * @param firstRow the first row which has to be removed
     * @param lastRow the last row which has to be removed
     *
     */
    @Override
    public void deleteRows(int firstRow, int lastRow) {
        // All combined cells are dropped, because the stored offsets to master cells would be
        // wrong once rows shift.
        resetSpan();
        horizontalPosition = deleteRowValues(horizontalPosition, firstRow, lastRow);
        verticalPosition = deleteRowValues(verticalPosition, firstRow, lastRow);
        font = deleteRowValues(font, firstRow, lastRow);
        background = deleteRowValues(background, firstRow, lastRow);
        foreground = deleteRowValues(foreground, firstRow, lastRow);
        // rowSize changes only after the helpers run, because they compute the new length from the
        // old rowSize.
        rowSize -= lastRow - firstRow + 1;
    }

    /**
     * Delete content with firstRow and lastRow index. Shift other values accordingly.
     *
     * @param target data which has to be updated
     * @param firstRow the first row which has to be removed
     * @param lastRow the last row which has to be removed
     * @return content with removed values
     *
     */
    private int[][] deleteRowValues(int[][] target, int firstRow, int lastRow) {
        if (target == null) {
            // no values set -> nothing to do
            return null;
        }
        // Example: with rowSize 10, deleting rows 3..4 gives length 8. Rows 0..2 are kept, and old
        // rows 5..9 (10 - 4 - 1 = 5 values) move to 3..7.
        int newRowSize = rowSize - (lastRow - firstRow + 1);
        for (int col = 0; col < target.length; col++) {
            if (target[col] != null) {
                int[] oldColValues = target[col];
                int[] newColValues = new int[newRowSize];
                System.arraycopy(oldColValues, 0, newColValues, 0, firstRow);
                // The second copy starts right after the removed block and closes the gap at
                // firstRow.
                System.arraycopy(oldColValues, lastRow + 1, newColValues, firstRow, rowSize - lastRow - 1);
                target[col] = newColValues;
            }
        }
        return target;
    }

    /**
     * Delete content with firstRow and lastRow index. Shift other values accordingly.
     *
     * @param target data which has to be updated
     * @param firstRow the first row which has to be removed
     * @param lastRow the last row which has to be removed
     * @return content with removed values
     *
     */
    private Object[][] deleteRowValues(Object[][] target, int firstRow, int lastRow) {
        if (target == null) {
            // no values set -> nothing to do
            return null;
        }
        int newRowSize = rowSize - (lastRow - firstRow + 1);
        for (int col = 0; col < target.length; col++) {
            if (target[col] != null) {
                Object[] oldColValues = target[col];
                Object[] newColValues = new Object[newRowSize];
                System.arraycopy(oldColValues, 0, newColValues, 0, firstRow);
                System.arraycopy(oldColValues, lastRow + 1, newColValues, firstRow, rowSize - lastRow - 1);
                target[col] = newColValues;
            }
        }
        return target;
    }

    /**
     * Insert new "empty" rows between firstRow and lastRow. Shift other values accordingly.
     *
     * @param firstRow the first row which has to be inserted
     * @param lastRow the last row which has to be inserted
     *
     */
    @Override
    public void insertRows(int firstRow, int lastRow) {
        // Spans are cleared for the same reason as in deleteRows: the offsets would no longer
        // point to the right master cell.
        resetSpan();
        horizontalPosition = insertRowValues(horizontalPosition, firstRow, lastRow, defaultHorizontalPosition);
        verticalPosition = insertRowValues(verticalPosition, firstRow, lastRow, defaultVerticalPosition);
        font = insertRowValues(font, firstRow, lastRow, defaultFont);
        background = insertRowValues(background, firstRow, lastRow, defaultBackground);
        foreground = insertRowValues(foreground, firstRow, lastRow, defaultForeground);
        // As in deleteRows, rowSize is updated last because the helpers depend on the old value.
        rowSize += lastRow - firstRow + 1;
    }

    /**
     * Insert rows at content with firstRow and lastRow index. Shift other values accordingly.
     *
     * @param target data which has to be updated
     * @param firstRow the first row which has to be inserted
     * @param lastRow the last row which has to be inserted
     * @param defaultValue the defaultValue which must be inserted at new inserted values
     * @return content with inserted values
     *
     */
    private int[][] insertRowValues(int[][] target, int firstRow, int lastRow, int defaultValue) {
        if (target == null) {
            // no values set -> nothing to do
            return null;
        }
        // Example: with rowSize 10, inserting rows 3..4 gives length 12. Rows 0..2 stay, old rows
        // 3..9 (12 - 4 - 1 = 7 values) move to 5..11, and rows 3..4 get the default.
        int newRowSize = rowSize + (lastRow - firstRow + 1);
        for (int col = 0; col < target.length; col++) {
            if (target[col] != null) {
                int[] oldColValues = target[col];
                int[] newColValues = new int[newRowSize];
                System.arraycopy(oldColValues, 0, newColValues, 0, firstRow);
                System.arraycopy(oldColValues, firstRow, newColValues, lastRow + 1, newRowSize - lastRow - 1);
                // The fill runs after both copies, so the gap holds the default and not zero.
                Arrays.fill(newColValues, firstRow, lastRow + 1, defaultValue);
                target[col] = newColValues;
            }
        }
        return target;
    }

    /**
     * Insert rows at content with firstRow and lastRow index. Shift other values accordingly.
     *
     * @param target data which has to be updated
     * @param firstRow the first row which has to be inserted
     * @param lastRow the last row which has to be inserted
     * @param defaultValue the defaultValue which must be inserted at new inserted values
     * @return content with inserted values
     *
     */
    private Object[][] insertRowValues(Object[][] target, int firstRow, int lastRow, Object defaultValue) {
        if (target == null) {
            // no values set -> nothing to do
            return null;
        }
        int newRowSize = rowSize + (lastRow - firstRow + 1);
        for (int col = 0; col < target.length; col++) {
            if (target[col] != null) {
                Object[] oldColValues = target[col];
                Object[] newColValues = new Object[newRowSize];
                System.arraycopy(oldColValues, 0, newColValues, 0, firstRow);
                System.arraycopy(oldColValues, firstRow, newColValues, lastRow + 1, newRowSize - lastRow - 1);
                // new Object[] starts all null, so this fill is what puts a non-null default into
                // the inserted rows.
                Arrays.fill(newColValues, firstRow, lastRow + 1, defaultValue);
                target[col] = newColValues;
            }
        }
        return target;
    }

    /**
     * Get the number of rows and columns in the table.
     *
     * @return a Dimension which uses width for columns and height for rows
     */
    @Override
    public Dimension getSize() {
        return new Dimension(columnSize, rowSize);
    }

    /**
     * Set the size of the table. It erases all old attributes.
     *
     * @param size a Dimension which uses width for columns and height for rows
     */
    @Override
    public void setSize(Dimension size) {
        // Every attribute array is dropped, because its column count and row length match the old
        // size.
        columnSize = size.width;
        rowSize = size.height;
        rowSpan = null;
        columnSpan = null;
        foreground = null;
        background = null;
        font = null;
        horizontalPosition = null;
        verticalPosition = null;
        resetSpan();
    }

    /**
     * Tests if the cell(row, column) is out of table's range.
     *
     * @param row row position
     * @param column column position
     * @return true if cell(row, column) is out of table's range
     */
    protected boolean isOutOfBounds(int row, int column) {
        // Each index must satisfy 0 <= index < size.
        return row < 0 || rowSize <= row || column < 0 || columnSize <= column;
    }

    /**
     * Tests if the cells in the given rows and columns are out of table's range.
     *
     * @param rows array of row positions
     * @param columns array of column positions
     * @return true if any row or column is out of table's range
     *
     */
    protected boolean isOutOfBounds(int[] rows, int[] columns) {
        // Every index in both arrays is checked before any write. One bad index rejects the whole
        // call, so there are never partial updates.
        for (int row: rows) {
            if (row < 0 || rowSize <= row) {
                return true;
            }
        }
        for (int column: columns) {
            if (column < 0 || columnSize <= column) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the int value in position cell(row, column).
     *
     * @param target array of values
     * @param defaultValue the default value which must be returned when no value are set
     * @param row row position
     * @param column column position
     * @return the value at cell(row, column) or defaultValue is no value is set.
     */
    private int getValue(int[][] target, int row, int column, int defaultValue) {
        // A missing outer array, a missing column, or a row past the stored length all read as the
        // default. The lazy storage depends on this.
        return (target != null && column < target.length && target[column] != null && row < target[column].length) ? target[column][row] : defaultValue;
    }

    /**
     * Get the value in position cell(row, column).
     *
     * @param target array of values
     * @param defaultValue the default value which must be returned when no value are set
     * @param row row position
     * @param column column position
     * @return the value at cell(row, column) or defaultValue is no value is set.
     */
    private Object getValue(Object[][] target, int row, int column, Object defaultValue) {
        return (target != null && column < target.length && target[column] != null && row < target[column].length) ? target[column][row] : defaultValue;
    }

    /**
     * Set the value in target at position cell(row, column).
     *
     * @param target array of values
     * @param defaultValue the default value which can be ignored when not a value is existent
     * @param row row position
     * @param column column position
     * @param value the new value which must be set.
     *
     */
    private int[][] setValue(int[][] target, int row, int column, int value, int defaultValue) {
        // Writes outside the table are ignored. The caller gets its array back unchanged and must
        // still assign the result.
        if (isOutOfBounds(row, column)) {
            return target;
        }
        if (target == null) {
            // test if value is not equal default and "create" only when necessary
            if (value == defaultValue) {
                return null;
            }
            // The outer array is sized to columnSize. Because it may be newly created here, each
            // setter assigns the returned array back to its field.
            target = new int[columnSize][];
        }
        if (target[column] == null) {
            // test if value is not equal default and "create" only when necessary
            if (value == defaultValue) {
                return target;
            }
            // row start at 0, if no attributes for this colmun
            target[column] = new int[rowSize];
            // new int[] is already all zeros, so a fill is needed only for a non-zero default such
            // as span 1.
            if (defaultValue != 0) {
                Arrays.fill(target[column], defaultValue);
            }
        }
        target[column][row] = value;
        return target;
    }

    /**
     * Set the value in target at position cell(row, column).
     *
     * @param target array of values
     * @param defaultValue the default value which can be ignored when not a value is existent
     * @param row row position
     * @param column column position
     * @param value the new value which must be set.
     *
     */
    private Object[][] setValue(Object[][] target, int row, int column, Object value, Object defaultValue) {
        if (isOutOfBounds(row, column)) {
            return target;
        }
        if (target == null) {
            // test if value is not equal default and "create" only when necessary
            if (value == defaultValue) {
                return null;
            }
            target = new Object[columnSize][];
        }
        if (target[column] == null) {
            // test if value is not equal default and "create" only when necessary
            if (value == defaultValue) {
                return target;
            }
            // row start at 0, if no attributes for this colmun
            target[column] = new Object[rowSize];
            // A fresh column has to start with the default in every row, because getValue returns
            // stored entries as they are.
            if (defaultValue != null) {
                Arrays.fill(target[column], defaultValue);
            }
        }
        target[column][row] = value;
        return target;
    }

    /**
     * Set the value in target at all positions of the given rows and columns.
     *
     * @param target array of values
     * @param defaultValue the default value which can be ignored when not a value is existent
     * @param rows array of row positions
     * @param columns array of column positions
     * @param value the new value which must be set.
     *
     */
    private Object[][] setValues(Object[][] target, int[] rows, int[] columns, Object value, Object defaultValue) {
        // One out-of-range row or column makes the call do nothing at all.
        if (isOutOfBounds(rows, columns)) {
            return target;
        }
        if (target == null) {
            // test if value is not equal default and "create" only when necessary
            if (value == defaultValue) {
                return null;
            }
            target = new Object[columnSize][];

        }
        for (int column: columns) {
            if (target[column] == null) {
                // test if value is not equal default and "create" only when necessary
                if (value == defaultValue) {
                    // Columns with no storage stay unallocated when the value is the default. The
                    // other listed columns are still processed.
                    continue;
                }
                // row start at 0, if no attributes for this colmun
                target[column] = new Object[rowSize];
                if (defaultValue != null) {
                    Arrays.fill(target[column], defaultValue);
                }
            }
            Object[] target_i = target[column];
            for (int row: rows) {
                // The value goes into every listed row of every listed column. Example: rows {1,
                // 3} with columns {0, 2} writes 4 cells.
                target_i[row] = value;
            }
        }
        return target;
    }

    /**
     * Set the default value for target content. Replace all values set to old
     * default with new default value.
     *
     * @param target array of values
     * @param defaultValue the new default value
     * @param oldDefaultValue the old default value
     *
     */
    private void setDefaultValue(int[][] target, int defaultValue, int oldDefaultValue) {
        // Stored entries equal to the old default take the new one, so cells never customized
        // follow the change. A cell explicitly set to the old default cannot be told apart and
        // changes too.
        if (target == null) {
            return;
        }
        for (int[] target_i : target) {
            if (target_i != null) {
                for (int j = 0; j < target_i.length; j++) {
                    if (target_i[j] == oldDefaultValue) {
                        target_i[j] = defaultValue;
                    }
                }
            }
        }
    }

    /**
     * Set the default value for target content. Replace all values set to old
     * default with new default value.
     *
     * @param target array of values
     * @param defaultValue the new default value
     * @param oldDefaultValue the old default value
     *
     */
    private void setDefaultValue(Object[][] target, Object defaultValue, Object oldDefaultValue) {
        if (target == null) {
            return;
        }
        for (Object[] target_i : target) {
            if (target_i != null) {
                for (int j = 0; j < target_i.length; j++) {
                    // Fonts and colors are matched by reference here, not by equals.
                    if (target_i[j] == oldDefaultValue) {
                        target_i[j] = defaultValue;
                    }
                }
            }
        }
    }

    /**
     * Get the default horizontal position of text. It can be SwingConstants.RIGHT, SwingConstants.LEFT
     * or SwingConstants.CENTER
     *
     * @return the default horizontal position
     *
     */
    @Override
    public int getDefaultHorizontalAlignment() {
        return defaultHorizontalPosition;
    }

    /**
     * Set the default horizontal position of text.
     *
     * @param position the horizontal position which can be SwingConstants.RIGHT,
     * SwingConstants.LEFT or SwingConstants.CENTER
     *
     */
    @Override
    public void setDefaultHorizontalAlignment(int position) {
        // This must run before the field changes, because it needs the old default to find
        // matching entries.
        setDefaultValue(horizontalPosition, position, defaultHorizontalPosition);
        defaultHorizontalPosition = position;
    }

    /**
     * Get the default vertical position of text. It can be SwingConstants.TOP, SwingConstants.BOTTOM
     * or SwingConstants.CENTER
     *
     * @return the default vertical position
     *
     */
    @Override
    public int getDefaultVerticalAlignment() {
        return defaultVerticalPosition;
    }

    /**
     * Set the default vertical position of text.
     *
     * @param position the vertical position which can be SwingConstants.TOP, SwingConstants.BOTTOM
     * or SwingConstants.CENTER
     *
     */
    @Override
    public void setDefaultVerticalAlignment(int position) {
        setDefaultValue(verticalPosition, position, defaultVerticalPosition);
        defaultVerticalPosition = position;
    }

    /**
     * Get the default font.
     *
     * @return the default font
     *
     */
    @Override
    public Font getDefaultFont() {
        return defaultFont;
    }

    /**
     * Set the default font.
     *
     * @param font the new default font
     *
     */
    @Override
    public void setDefaultFont(Font font) {
        // This has the same ordering as setDefaultHorizontalAlignment: entries are replaced while
        // defaultFont still holds the old font.
        setDefaultValue(this.font, font, defaultFont);
        defaultFont = font;
    }

    /**
     * Get the default background color.
     *
     * @return the default background color
     *
     */
    @Override
    public Color getDefaultBackground() {
        return defaultBackground;
    }

    /**
     * Set the default background color.
     *
     * @param color the new default background color
     *
     */
    @Override
    public void setDefaultBackground(Color color) {
        setDefaultValue(background, color, defaultBackground);
        defaultBackground = color;
    }

    /**
     * Get the default foreground color.
     *
     * @return the default foreground color
     *
     */
    @Override
    public Color getDefaultForeground() {
        return defaultForeground;
    }

    /**
     * Set the default foreground color.
     *
     * @param color the new default foreground color
     *
     */
    @Override
    public void setDefaultForeground(Color color) {
        setDefaultValue(foreground, color, defaultForeground);
        defaultForeground = color;
    }
}
