package siemens.DirXjdiscover.api.swing.table;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * A sorter for TableModels. The sorter has a model (conforming to TableModel)
 * and itself implements TableModel. TableSorter does not store or copy the
 * data in the TableModel, instead it maintains a map from the row indexes of
 * the view to the row indexes of the model. As requests are made of the sorter
 * (like getValueAt(row, col)) they are passed to the underlying model after
 * the row numbers have been translated via the internal mapping array. This
 * way, the TableSorter appears to hold another copy of the table with the rows
 * in a different order.<br/>
 * The sorting algorithm used is stable which means that it does not move around
 * rows when its comparison function returns 0 to denote that they are equivalent.
 * <p>
 * <b>
 * This copy depends on
 * <ul>
 *   <li>ConfigurableTableModel</li>
 * </ul>
 * </b><br/>
 *
 * <pre>
 * <strong>
 * Clients of TableSorter can implement TableSortOption to customize sort behavior.
 * </strong>
 * </pre>
 *
 * @see siemens.DirXjdiscover.api.swing.table.ConfigurableTableModel
 * @see siemens.DirXjdiscover.api.swing.table.TableSortOptions
 */
public class TableSorter
       extends AbstractTableModel
       implements ConfigurableTableModel, TableModelListener
{
  private static final String DEBUG_KEYWORD = "debug.api.swing.TableSorter";

   /**
    * One renderer instance is kept and moved to any replacement header.
    */
   private final SortHeaderRenderer headerRenderer = new SortHeaderRenderer();

   /**
    * JTable for which data is sorted.
    */
   private JTable table;
   /**
    * TableModel used for data.
    */
   private transient TableModel model;
   /**
    * Header listeners to user interaction.
    */
   private transient SortHeaderListener headerListener;

   /**
    * "Sorting enabled" flag.
    */
   private boolean sortingEnabled = true;
   /**
    * Flag to specify if the complete list is resorted when new rows are inserted.<br/>
    * Only used if {@link #sortingEnabled} is <code>true</code>.<p/>
    * Initialized to <code>true</code>.
    */
   private boolean sortWhenRowsInserted = true;

   /**
    * Contains the model indexes for the rows in the table after sorting.
    * It it's used to translate row indexes in the view to row indexes in the model.
    * It it is null no sorting will be done.
    */
   private int[] indexes;
   /**
    * Contains the model indexes for the rows in the table after sorting.
    * It it's used to translate row indexes in the model to row indexes in the view.<br/>
    * It is only initialized on demand when {@link #convertRowIndexToView} is called.
    */
   private int[] viewIndexes;
   /**
    * Indexes of the sorted columns.<br/>
    * Alway at least one entry at index 0.
    */
   private int[]     sortColumns = { 0 };
   /**
    * Sort order for each column in {@link #sortColumns}.<br/>
    * Alway at least one entry at index 0.
    */
   private boolean[] sortAscendings = { true };

   /**
    * Object used to calculate collating strings.
    * It is only created for the duration of the sort.
    */
   private transient Collator collator;

   public TableSorter(JTable table, TableModel model)
   {
      install(table);
      setModel(model);
   }

   public TableModel getModel()
   {
      return model;
   }

   public void setModel(TableModel model)
   {
      // Detaches from the old model so it stops forwarding events here.
      if (this.model != null) this.model.removeTableModelListener(this);

      this.model = model;
      this.model.addTableModelListener(this);
      this.sort(false); // no fireTableDataChanged() at this point!
      // The structure change is fired after sorting so the table reads the new mapping.
      fireTableStructureChanged();
   }

   /**
    * Helper for {@link #install(JTable)}: moves the header listener and renderer
    * to a new table header.
    */
   private class Listener implements PropertyChangeListener
   {
      @Override
      public void propertyChange(PropertyChangeEvent e)
      {
         // A new header gets the same listener and renderer. The old header loses only the
         // listeners.
         if ("tableHeader".equals(e.getPropertyName()))
         {
            if (e.getOldValue() != null)
            {
               JTableHeader oldHeader = (JTableHeader) e.getOldValue();
               oldHeader.removeMouseListener(TableSorter.this.headerListener);
               oldHeader.removeMouseMotionListener(TableSorter.this.headerListener);
            }
            if (e.getNewValue() != null)
            {
               JTableHeader newHeader = (JTableHeader) e.getNewValue();
               newHeader.addMouseListener(TableSorter.this.headerListener);
               newHeader.addMouseMotionListener(TableSorter.this.headerListener);
               newHeader.setDefaultRenderer(TableSorter.this.headerRenderer);
            }
         }
      }
   }

   private void install(JTable table)
   {
      // A client property marks the table, so a second sorter on the same JTable throws.
      if (table.getClientProperty("TableSorterInstalled") != null)
      {
         throw new IllegalStateException("There is already a TableSorter in use with that JTable.");
      }
      table.putClientProperty("TableSorterInstalled", true);
      this.table = table;

      // The header listener is created before the property listener so that Listener can move it
      // to a replacement header.
      headerListener = new SortHeaderListener(table, headerRenderer);

      // Install a listener so that the headerRenderer is changed when the
      // header object is changed:
      //
      table.addPropertyChangeListener("tableHeader", new Listener());

      JTableHeader header = table.getTableHeader();
      header.addMouseListener(headerListener);
      header.addMouseMotionListener(headerListener);
      header.setDefaultRenderer(headerRenderer);
   }

   // **********************************************************************
   // *** Model access
   // **********************************************************************

   public int convertRowIndexToModel(int viewRowIndex)
   {
      if (viewRowIndex < 0) return viewRowIndex;

      // Negative or out of range view rows pass through unchanged, as they do when no mapping
      // exists.
      return indexes != null && viewRowIndex < indexes.length ? indexes[viewRowIndex] : viewRowIndex;
   }

   public int convertRowIndexToView(int modelRowIndex)
   {
      if (indexes == null || modelRowIndex < 0) return modelRowIndex;

      // The inverse mapping is built lazily. Every change to indexes must null viewIndexes, as
      // setIndexes, clearIndexes and reverseIndexes do.
      if (viewIndexes == null)
      {
         viewIndexes = new int[indexes.length];
         for (int i = 0; i < indexes.length; i++)
         {
            viewIndexes[indexes[i]] = i;
         }
      }

      return viewIndexes[modelRowIndex];
   }

   /**
    * Reallocates an array of integers from 0 to model.getRowCount().
    */
   private void reallocateIndexes()
   {
      int rowCount = model.getRowCount();

      if (indexes == null || indexes.length != rowCount)
      {
         indexes = new int[rowCount];
         for (int i = 0; i < rowCount; i++)
         {
            indexes[i] = i;
         }
      }
   }

   /**
    * Sets the {@link #indexes} array to NULL. which means that no sorting is in effect.
    */
   private void clearIndexes()
   {
      indexes     = null;
      viewIndexes = null;
   }

   /**
    * Sets the view-to-model mapping and invalidates {@link #viewIndexes}.
    *
    * @param indexes   Indexes for the the view.
    */
   private void setIndexes(int[] indexes)
   {
      this.indexes = indexes;
      viewIndexes = null;
   }

   private void reverseIndexes()
   {
      viewIndexes = null;

      if (indexes == null) return;

      // Swaps pairs from both ends, leaving the middle element of an odd length alone; length 5
      // swaps 0 with 4 and 1 with 3.
      for (int i = 0, j = indexes.length - 1, half = indexes.length / 2; i < half; i++, j--)
      {
         int tmp = indexes[i]; indexes [i] = indexes [j]; indexes [j] = tmp;
      }
   }

   public boolean isSortingEnabled()
   {
      // A model that reports itself unsortable overrides the local flag.
      if (model instanceof TableSortOptions)
      {
         TableSortOptions tableSortOptions = (TableSortOptions) model;
         if (! tableSortOptions.isSortable()) return false;

      }
      return sortingEnabled;
   }

   public void setSortingEnabled(boolean sortingEnabled)
   {
      // Resorts only on an actual change. Disabling clears the mapping via doSort.
      if ( this.sortingEnabled != sortingEnabled )
      {
         this.sortingEnabled = sortingEnabled;
         sort();
      }
   }

   public boolean isColumnSortable(int columnIndex)
   {
      if (model instanceof TableSortOptions)
      {
         TableSortOptions tableSortOptions = (TableSortOptions) model;

         return tableSortOptions.isColumnSortable(columnIndex);
      }
      return true;
   }

   public boolean getSortWhenRowsInserted()
   {
      return sortWhenRowsInserted;
   }

   public void setSortWhenRowsInserted(boolean sortWhenRowsInserted)
   {
      this.sortWhenRowsInserted = sortWhenRowsInserted;
   }

   public int getSortColumn()
   {
      return sortColumns[0];
   }

   public int[] getSortColumns()
   {
      return sortColumns.clone();
   }

   public boolean isSortAscending()
   {
      return sortAscendings[0];
   }

   public boolean[] getSortAscendings()
   {
      return sortAscendings.clone();
   }

   public boolean isColumnSorted(int column)
   {
      for (int sortColumn : sortColumns)
      {
         if (sortColumn == column) return true;
      }
      return false;
   }

   public boolean isColumnAscending(int column)
   {
      for (int i = 0; i < sortColumns.length; i++)
      {
         if (sortColumns[i] == column) return sortAscendings[i];
      }
      // Unsorted columns report false.
      return false;
   }

   public int getSortColumnCount()
   {
      return sortColumns.length;
   }

   public int getSortColumnIndex(int column)
   {
      for (int i = 0; i < sortColumns.length; i++)
      {
         if (sortColumns[i] == column) return i;
      }
      // Returns -1 for a column that is not sorted, otherwise its priority, with 0 as the primary
      // column.
      return -1;
   }

   /**
    * Checks the values of {@link #sortColumns} and {@link #sortAscendings} for
    * validity after a structure change, after a column has been added or removed.
    */
   private void checkColumnsAfterStructureChanged()
   {
      if (model instanceof TableSortOptions)
      {
         TableSortOptions tableSortOptions = (TableSortOptions) model;

         // Sort columns supplied by the model replace the current ones. Both arrays must be
         // present and equal in length.
         int[] columns = tableSortOptions.getSortColumns();
         if (columns != null)
         {
            boolean[] ascendings = tableSortOptions.getSortAscendings();
            if (ascendings == null)
            {
               throw new IllegalArgumentException(
                     "TableSortOptions.getSortAscendings() must return a array.");
            }
            if (columns.length != ascendings.length)
            {
               throw new IllegalArgumentException(
                     "columns and ascendings arrays must be of equal size.");
            }
            sortColumns = columns.clone();
            sortAscendings = ascendings.clone();
         }
      }

      // Unlike doSort, one out of range column resets the whole sort to column 0 ascending.
      int columnCount = getColumnCount();
      for (int i = 0; i < sortColumns.length; i++)
      {
         if (sortColumns[i] < 0 || sortColumns[i] >= columnCount)
         {
            sortColumns = new int[] { 0 };
            sortAscendings = new boolean[] { true };
            break;
         }
      }
   }

   // **********************************************************************
   // *** Public sort methods
   // **********************************************************************

   /**
    * You can call this method to sort the columns from within the application.
    * That might be useful when the information disposed in the table
    * has been refreshed and you need to sort it anew.
    */
   public void sort()
   {
      sort(true);
   }

   /**
    * Resorts with the current sort columns.
    *
    * @param fireUpdateEvent  <code>fireTableRowsUpdated</code> is only called if fireUpdateEvent is true.
    */
   private void sort(boolean fireUpdateEvent)
   {
      doSort(sortColumns, sortAscendings, fireUpdateEvent);
   }

   /**
    * Sorts the table data according the column and ascending sequence passed.
    *
    * @see #sortByColumn(int[], boolean[])
    */
   public void sortByColumn(int column, boolean ascending)
   {
      sortByColumn(new int[] { column }, new boolean[] { ascending });
   }

   /**
    * Sorts the table data according the columns and ascending sequences passed.
    * <pre>
    * <strong>
    * Use multi column sorting only in special scenario. It can cause performance problems.
    * </strong>
    * </pre>
    */
   public void sortByColumn(int[] columns, boolean[] ascendings)
   {
      doSort(columns.clone(), ascendings.clone(), true);
   }

   /**
    * Interprets the columnHeaderClicked() event. Is called by the SortHeaderListener
    * when a column is clicked.
    *
    * @param column    Clicked column.
    * @param modifiers See the modifiers parameter in the mousePressed() method.
    */
   void columnHeaderClicked(int column, int modifiers)
   {
      // Shift or ctrl toggles the direction of an already sorted column, or appends a new column
      // in ascending order.
      if ((modifiers & 3) != 0) // shift or ctrl pressed
      {  // multi column sort
         if (isColumnSorted(column)) {
            // Reverse sort order of column
            boolean[] ascendings = sortAscendings.clone();
            for (int i = 0; i < sortColumns.length; i++)
            {
               if (sortColumns[i] == column)
               {
                  ascendings[i] = ! ascendings[i];
                  break;
               }
            }
            doSort(sortColumns, ascendings, true);
         }
         else {
            // Add column to sort columns
            int[] columns = new int[sortColumns.length + 1];
            System.arraycopy(sortColumns, 0, columns, 0, sortColumns.length);
            columns[sortColumns.length] = column;
            boolean[] ascendings = new boolean[sortAscendings.length + 1];
            System.arraycopy(sortAscendings, 0, ascendings, 0, sortAscendings.length);
            ascendings[sortAscendings.length] = true;
            doSort(columns, ascendings, true);
         }
      }
      else { // single column sort
         boolean ascending = true;
         // Clicking the primary column again flips its direction; any other column starts
         // ascending.
         if (column == getSortColumn())
         {
            ascending = ! isSortAscending();
         }
         doSort(new int[] { column }, new boolean[] { ascending }, true);
      }
   }

   /**
    * This method is where the sorting takes place.
    * Columns that do not exist in the table are ignored.
    *
    * @param columns         Columns for sort.
    * @param ascendings      Sort order for each of the columns.
    * @param fireUpdateEvent Flag if <code>fireTableRowsUpdated()</code> is called.
    */
   private void doSort(int[] columns, boolean[] ascendings, boolean fireUpdateEvent)
   {
      if (columns.length != ascendings.length)
      {
         throw new IllegalArgumentException("Parameter arrays must be of equal size.");
      }
      if (columns.length < 1)
      {
         throw new IllegalArgumentException("columns array is empty.");
      }

      // Remove columns and ascendings that do not exist in this table.
      //
      int columnCount = getColumnCount();
      // With no columns yet, the requested columns are stored unchecked and nothing is sorted.
      // checkColumnsAfterStructureChanged repairs them after the next structure change.
      if (columnCount == 0)
      {
         sortColumns = columns;
         sortAscendings = ascendings;
         return;
      }

      int invalidColumnCount = 0;
      for (int column : columns)
      {
         if (column < 0 || column >= columnCount) ++invalidColumnCount;
      }
      // Out of range columns are dropped and the order of the rest is kept; for example, {2, 7, 1}
      // with 5 columns becomes {2, 1}. If every column is invalid, the sort falls back to column 0
      // ascending.
      if (invalidColumnCount > 0)
      {
         if (invalidColumnCount == columns.length)
         {
            columns = new int[] { 0 };
            ascendings = new boolean[] { true };
         }
         else
         {
            int[] columns2 = new int[columns.length - invalidColumnCount];
            boolean[] ascendings2 = new boolean[columns2.length];
            for (int i = 0, j = 0; i < columns.length; i++)
            {
               if (columns[i] >= 0 && columns[i] < columnCount)
               {
                  columns2[j] = columns[i];
                  ascendings2[j] = ascendings[i];
                  ++j;
               }
            }
            columns    = columns2;
            ascendings = ascendings2;
         }
      }

      int[] oldSortColumns = sortColumns;
      boolean[] oldSortAscendings = sortAscendings;
      sortColumns = columns;
      sortAscendings = ascendings;

      // The new columns are stored even when sorting is off, so they apply once it is enabled
      // again.
      if (! isSortingEnabled())
      {
         clearIndexes();
         return;
      }

      // Code might optionally be simplified if selection handling is not required.
      // So check time consumption first.
      //
      int[] selectedRows = null;
      int anchorModelIndex = -1;
      // The selection is converted to model rows only when a mapping exists. Without one, the
      // selection is left as the table holds it.
      if (table != null && indexes != null)
      {
         // Retrieve the selection and convert it to model indexes.
         //
         selectedRows = table.getSelectedRows();
         for (int i = 0; i < selectedRows.length; i++)
         {
            selectedRows[i] = convertRowIndexToModel(selectedRows[i]);
         }
         anchorModelIndex = table.getSelectionModel().getAnchorSelectionIndex();
         // An anchor beyond the old mapping is treated as no anchor. Since convertRowIndexToModel
         // returns negative input unchanged, it stays -1.
         if (anchorModelIndex >= indexes.length) anchorModelIndex = -1;
         anchorModelIndex = convertRowIndexToModel(anchorModelIndex);
      }

      // Now calculate the new sort order:
      //
      int rowCount = model.getRowCount();
      // With no rows the mapping is dropped, but the method goes on so update events and change
      // listeners still fire.
      if (rowCount == 0)
      {
         clearIndexes();
         // Go on, another optimization possible, but for couple of rows is not important.
      }
      else if (indexes != null
          &&   oldSortColumns.length == 1
          &&   sortColumns.length == 1
          &&   oldSortColumns[0] == sortColumns[0]
          &&   oldSortAscendings[0] == ! sortAscendings[0])
      {
         reverseIndexes();
      }
      else
      {
         Class<?>[] types = new Class<?>[columns.length];
         for (int i = 0; i < types.length; i++)
         {
            types[i] = model.getColumnClass(columns[i]);
         }

         Comparator[] comparators = new Comparator[columns.length];
         // Null entries fall back to the built-in comparison.
         if (model instanceof TableSortOptions)
         {
            TableSortOptions tableSortOptions = (TableSortOptions) model;
            for (int i = 0; i < comparators.length; i++)
            {
               comparators[i] = tableSortOptions.getColumnComparator(columns[i]);
            }
         }

         // Prepare collation keys.
         //
         Item[] items = new Item[rowCount];
         int column0 = columns[0];
         boolean bCreateCollationKey = false;
         // Only the first sort column gets precomputed collation keys, one per row. Its type is
         // switched to CollationKey.class so that compare2 compares the keys, or hands their
         // source strings to a custom comparator.
         if (types[0] == String.class)
         {
            types[0] = CollationKey.class;
            bCreateCollationKey = true;
         }
         collator = Collator.getInstance();
         StringBuilder buf = null;
         for (int i = 0; i < rowCount; i++)
         {
            items[i] = new Item();
            items[i].index = i;
            Object value = model.getValueAt(i, column0);
            // Null cells stay null and sort before other values. A non-string value in a String
            // column is keyed by its toString().
            if (bCreateCollationKey && value != null)
            {
               if (value instanceof String[])
               {
                  String[] strings = (String[]) value;
                  if (buf == null)
                  {
                     buf = new StringBuilder(100);
                  }
                  else
                  {
                     buf.setLength(0);
                  }
                  // Join the strings, stop once the key text gets longer than 1000 chars
                  for (int j = 0; j < strings.length && buf.length() <= 1000; j++)
                  {
                     if (j > 0) buf.append('\t');
                     buf.append(strings[j]);
                  }
                  value = buf.toString();
               }
               value = collator.getCollationKey(value.toString());
            }
            items[i].value = value;
         }

         // Sort the array items.
         //
         try
         {
            // A ClassCastException from mixed cell types is only logged. The new mapping is then
            // built from items in whatever order Arrays.sort left them.
            Arrays.sort(items, new ItemComparator(types, comparators, columns, ascendings));
         }
         catch (ClassCastException ex)
         {
            ErrorLogger.exception("doSort", ex);
         }

         // The collator only exists while doSort runs. compare2 uses it for String and fallback
         // types, so comparisons must not run outside a sort.
         collator = null;

         // Exchange the index values.
         //
         int[] newIndexes = new int[rowCount];
         for (int i = 0; i < rowCount; i++) newIndexes[i] = items[i].index;
         setIndexes(newIndexes);
      }

      // Restore selection and place the anchor selection index in the visible area of the table.
      //
      if (selectedRows != null && selectedRows.length > 0)
      {
         ListSelectionModel selectionModel = table.getSelectionModel();

         for (int i = 0; i < selectedRows.length; i++)
         {
            selectedRows[i] = convertRowIndexToView(selectedRows[i]);
         }
         int[][] ranges = arrayToRanges(selectedRows);

         // The value-is-adjusting bracket lets listeners see the clear and re-add as one change.
         // The anchor is set after the intervals because addSelectionInterval moves it.
         selectionModel.setValueIsAdjusting(true);
         selectionModel.clearSelection();
         for (int[] range : ranges)
         {
            selectionModel.addSelectionInterval(range[0], range[1]);
         }
         int anchorViewIndex = convertRowIndexToView(anchorModelIndex);
         selectionModel.setAnchorSelectionIndex(anchorViewIndex);
         selectionModel.setValueIsAdjusting(false);

         // Scrolls the anchor row into view, using column 0 when no column is selected.
         if (anchorViewIndex >= 0)
         {
            int selectedColumn = table.getSelectedColumn();
            if (selectedColumn < 0) selectedColumn = 0;

            Rectangle cellRect = table.getCellRect(anchorViewIndex, selectedColumn, false);
            table.scrollRectToVisible(cellRect);
         }
      }

      if (fireUpdateEvent)
      {
         fireTableRowsUpdated(0, rowCount - 1);
      }

      // Change listeners fire only when the columns or directions actually changed, and only after
      // the new mapping is in place, so they read the final order.
      if (! Arrays.equals(oldSortColumns, sortColumns)
      ||  ! Arrays.equals(oldSortAscendings, sortAscendings))
      {
         // Call the change listeners after building the whole new indexes array!
         //
         fireChangeListener();
      }
   }

   /**
    * Wildly cast and call the correct compare() method.
    * This method will work unmodified for any new classes implementing the
    * Comparable interface.
    *
    * @param type       Classes of the two objects.
    * @param comparator Comparator to use if not <code>null</code>. <p/>
    *                   Must be able to compare o1 and o2 if not both objects are <code>null</code>.
    * @param o1         First object to be compared.
    * @param o2         Second object to be compared.
    * @return  Negative integer, zero, or a positive integer as o1 is less than,
    *          equal to, or greater than o2 in the natural sort order.
    */
   private int compare(Class<?> type, Comparator comparator, Object o1, Object o2)
   {
      if (o1 == o2) return 0;

      // Nulls sort before every value in ascending order. ItemComparator negates the result, so
      // they come last in descending order.
      if (o1 == null) return -1;
      if (o2 == null) return 1;

      boolean isArray1 = o1.getClass().isArray();
      boolean isArray2 = o2.getClass().isArray();
      if (! isArray1 && ! isArray2)
      {
         // Neither object is an array
         return compare2(type, comparator, o1, o2);
      }

      // Primitive arrays cannot be compared element-wise and are placed after everything else.
      if (isArray1 && ! (o1 instanceof Object[])) return 1;
      if (isArray2 && ! (o2 instanceof Object[])) return -1;

      // A single value is compared like a one-element array. When the common prefix is equal, the
      // shorter array comes first; for example, {"a"} sorts before {"a","b"}.
      Object[] array1 = isArray1 ? (Object[]) o1 : new Object[] { o1 };
      Object[] array2 = isArray2 ? (Object[]) o2 : new Object[] { o2 };
      for (int i = 0; i < array1.length && i < array2.length; i++)
      {
         int result = compare2(type, comparator, array1[i], array2[i]);
         if (result != 0) return result;
      }

      return array1.length - array2.length;
   }

   private int compare2(Class<?> type, Comparator comparator, Object o1, Object o2)
   {
      if (o1 == o2) return 0;

      if (o1 == null) return -1;
      if (o2 == null) return 1;

      // A custom comparator takes precedence over built-in handling. For collation keys it
      // receives the original strings.
      if (comparator != null)
      {
         if (type == CollationKey.class)
         {
            return comparator.compare(((CollationKey)o1).getSourceString(),
                                      ((CollationKey)o2).getSourceString());
         }
         return comparator.compare(o1, o2);
      }

      if (type == CollationKey.class)
      {
         return ((CollationKey) o1).compareTo((CollationKey) o2);
      }

      if (type == String.class)
      {
         return collator.compare(o1.toString(), o2.toString());
      }

      // Only direct subclasses of Number, such as Integer or Double, are compared numerically via
      // their double values.
      if (type.getSuperclass() == Number.class)
      {
         return compare((Number) o1, (Number) o2);
      }

      if (type == Date.class)
      {
         return compare((Date) o1, (Date) o2);
      }

      if (type == Boolean.class)
      {
         return compare((Boolean) o1, (Boolean) o2);
      }

      // Any other type is ordered by the collated text of toString().
      return collator.compare(o1.toString(), o2.toString());
   }

   private int compare(Number o1, Number o2)
   {
      double n1 = o1.doubleValue();
      double n2 = o2.doubleValue();

      return Double.compare(n1, n2);
   }

   private int compare(Date o1, Date o2)
   {
      long n1 = o1.getTime();
      long n2 = o2.getTime();
      return Long.compare(n1, n2);
   }

   private int compare(Boolean o1, Boolean o2)
   {
      boolean b1 = o1;
      boolean b2 = o2;
      if (b1 == b2) return 0;
      // false sorts before true.
      if (b1) return 1;
      return -1;
   }

   // **********************************************************************
   // *** TableModel interface methods
   // **********************************************************************

   @Override
   public int getRowCount()
   {
      return model.getRowCount();
   }

   @Override
   public int getColumnCount()
   {
      return model.getColumnCount();
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      return model.getValueAt(convertRowIndexToModel(rowIndex), columnIndex);
   }

   @Override
   public String getColumnName(int column)
   {
      return model.getColumnName(column);
   }

   @Override
   public Class<?> getColumnClass(int columnIndex)
   {
      TableModel tableModel = model;
      return tableModel.getColumnClass(columnIndex);
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      return model.isCellEditable(convertRowIndexToModel(rowIndex), columnIndex);
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      model.setValueAt(aValue, convertRowIndexToModel(rowIndex), columnIndex);
   }

   // **********************************************************************
   // *** ConfigurableTableModel interface methods
   // **********************************************************************

   @Override
   public String getColumnIdentifier(int columnIndex)
   {
      if (model instanceof ConfigurableTableModel)
      {
         return ((ConfigurableTableModel) model).getColumnIdentifier(columnIndex);
      }
      return null;
   }

   @Override
   public int getColumnIndex(String identifier)
   {
      if (model instanceof ConfigurableTableModel)
      {
         return ((ConfigurableTableModel) model).getColumnIndex(identifier);
      }
      return -1;
   }

   // **********************************************************************
   // *** TableModelListener interface methods
   // **********************************************************************

   /**
    * Handles a TableModelEvent.
    * The method is called each time when a low level event is received from the
    * underlying {@link #model}.<p/>
    * Some heuristics are used to avoid a (unneccessary) complete resort:
    * <ul>
    *   <li>Insert rows: Resort is done if and only if {@link #sortWhenRowsInserted} is <code>true</code>.</li>
    *   <li>Delete or change rows: will not result in a resort.</li>
    * </ul>
    */
   @Override
   public void tableChanged(TableModelEvent e)
   {
      // When sorting is off, the mapping is dropped and the event is passed on with this sorter as
      // its source.
      if (! isSortingEnabled())
      {
         clearIndexes();

         fireTableChanged(cloneTableModelEvent(e));
         return;
      }

      // HEADER_ROW marks a structure change; the sort columns are validated against the new column
      // set before resorting.
      if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
      {  // A table structure change (after user action or inital loading).
         //
         clearIndexes();

         checkColumnsAfterStructureChanged();

         sort(false); // Resort, no need to call fireTableDataChanged() ...

         fireTableStructureChanged(); // ... because we will call the more specific fireTableStructureChanged() here
      }
      else if (e.getType() == TableModelEvent.UPDATE &&
           e.getLastRow() == Integer.MAX_VALUE)
      {
         // Complete resort.
         //
         clearIndexes();

         sort(false); // Resort, no need to call fireTableDataChanged() here...

         fireTableDataChanged(); // ... because we are already within a fireTableDataChanged() call.
      }
      else if (indexes == null
           && ! (e.getType() == TableModelEvent.INSERT && getSortWhenRowsInserted()))
      {
         fireTableChanged(cloneTableModelEvent(e));
      }
      else if (e.getType() == TableModelEvent.INSERT)
      {
         // A resort moves rows anywhere, so a full data change is fired. Otherwise new rows are
         // appended at the end of the view.
         if (getSortWhenRowsInserted())
         {
            clearIndexes();

            sort(false); // Resort, no need to call fireTableDataChanged() ...

            fireTableDataChanged(); // ... because we will call the more specific fireTableDataChanged() here
         }
         else
         {
            tableRowsInserted(e);
         }
      }
      else if (e.getType() == TableModelEvent.DELETE)
      {
         tableRowsDeleted(e);
      }
      else
      {
         tableRowsChanged(e);
      }
   }

   /**
    * Called when rows changed.
    * The changed rows are expected to remain at the same position in the sort order.
    *
    * @param e        Table model event to be processed.
    */
   private void tableRowsChanged(TableModelEvent e)
   {
      // The modified entries are expected to remain at the same view position.
      // So the modified entries must already be sorted!

      e.getColumn();

      int start  = e.getFirstRow();
      int end    = e.getLastRow();

      // One entry per changed model row; for example, rows 3..5 give 3 entries. The converted view
      // rows may be scattered, so they are grouped into ranges.
      int[] changedViewIndexes = new int[end - start + 1];

      int j = 0;
      for (int modelIndex = start; modelIndex <= end; modelIndex++)
      {
         changedViewIndexes[j++] = convertRowIndexToView(modelIndex);
      }

      int[][] ranges = arrayToRanges(changedViewIndexes);

      for (int[] range : ranges)
      {
         fireTableChanged(new TableModelEvent(this, range[0], range[1], e.getColumn(), TableModelEvent.UPDATE));
      }
   }

   /**
    * A request by table model to add rows to the sorter.
    * The new rows have to be added to the view at the end of the view.
    *
    * @param e        Table model event to be processed.
    */
   private void tableRowsInserted(TableModelEvent e)
   {
      int start = e.getFirstRow();
      int end = e.getLastRow();

      // Negative bounds mean the insert is open ended: from row 0 up to the last row.
      if (start < 0) start = 0;
      if (end < 0)   end = getRowCount()-1;

      int addedCount = end - start + 1;

      int rowCount = getRowCount();
      int previousRowCount = rowCount - addedCount;
      // The model must already contain the inserted rows. The old mapping must cover exactly the
      // rows before the insert.
      if (previousRowCount != indexes.length)
      {
         throw new IllegalArgumentException("previousRowCount != indexes.length");
      }

      int[] addedViewIndexes = addRowsFromIndexes(start, end);
      int[][] ranges = arrayToRanges(addedViewIndexes);

      for (int[] range : ranges)
      {
         fireTableRowsInserted(range[0], range[1]);
      }
   }

   /**
    * Handles a TableModelEvent.
    * If a row in the table model has been deleted we must update our mappings accordingly.
    *
    * @param e        Table model event to be processed.
    */
   private void tableRowsDeleted(TableModelEvent e)
   {
      int start = e.getFirstRow();
      int end = e.getLastRow();

      if (start < 0) start = 0;

      int deletedCount = end - start + 1;

      int rowCount = getRowCount();
      int previousRowCount = rowCount + deletedCount;
      // The model must already have removed the rows. The old mapping must still cover them.
      if (previousRowCount != indexes.length)
      {
         throw new IllegalArgumentException("previousRowCount != indexes.length");
      }

      int[] deletedViewIndexes = removeRowsFromIndexes(start, end);
      int[][] ranges = arrayToRanges(deletedViewIndexes);

      // Ranges are fired from the last to the first, so the view indexes of ranges not yet fired
      // are still valid when listeners remove the later rows.
      for (int i = ranges.length-1; i >= 0; i--) // trace from end to begin
      {
         fireTableRowsDeleted(ranges[i][0], ranges[i][1]);
      }
   }

      /**
       * Clones an existing TableModelEvent but with this sorter as source object.
       *
       * @param e    Modeln event to clone.
       * @return     The new cloned event.
       */
    private TableModelEvent cloneTableModelEvent(TableModelEvent e)
    {
        // Row numbers are copied as they are, so this is only correct while view and model rows
        // match. Both callers make sure no mapping is in effect.
        return new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType());
    }

   // **********************************************************************
   // *** Change listener list handling
   // **********************************************************************

   public void addChangeListener(ChangeListener l)
   {
      listenerList.add(ChangeListener.class, l);
   }

   public void removeChangeListener(ChangeListener l)
   {
      listenerList.remove(ChangeListener.class, l);
   }

   /**
    * Calls all listener to indicate that something has changed.
    */
   private void fireChangeListener()
   {
      Object[] listeners = listenerList.getListenerList();
      ChangeEvent e = null;
      // The listener list holds pairs of class and listener. The event is created once and only if
      // a ChangeListener is present.
      for (int i = listeners.length - 2; i >= 0; i -= 2)
      {
         if (listeners[i] == ChangeListener.class)
         {
            if (e == null)
            {
               e = new ChangeEvent(this);
            }
            ((ChangeListener) listeners[i + 1]).stateChanged(e);
         }
      }
   }

   // **********************************************************************
   // *** Helper classes and methods
   // **********************************************************************

   /**
    * One row in the table.
    */
   private static class Item
   {
      /**
       * Original model index without sorting.
       */
      int index;
      /**
       * Value in first column.
       */
      Object  value;
   }

   private class ItemComparator
       implements Comparator<Item>
   {
      Class<?>[]    types;
      Comparator[] comparators;
      int[]        columns;
      boolean[]    ascendings;

      ItemComparator(Class<?>[] types, Comparator[] comparators, int[] columns, boolean[] ascendings)
      {
         this.types = types;
         this.comparators = comparators;
         this.columns = columns;
         this.ascendings = ascendings;
      }

      @Override
      public int compare(Item item1, Item item2)
      {
         int result = TableSorter.this.compare(types[0], comparators[0], item1.value, item2.value);
         // The result is negated for descending columns. The first column uses the value prepared
         // in doSort.
         if (result != 0) return ascendings[0] ? result : - result;

         for (int i = 1; i < columns.length; i++)
         {
            // Sort columns after the first are read from the model on every comparison, not cached
            // like item.value. This is why multi column sorts cost more.
            Object value1 = TableSorter.this.model.getValueAt(item1.index, columns[i]);
            Object value2 = TableSorter.this.model.getValueAt(item2.index, columns[i]);
            result = TableSorter.this.compare(types[i], comparators[i], value1, value2);
            if (result != 0) return ascendings[i] ? result : - result;
         }
         return 0;
      }

      @Override
      public boolean equals(Object obj)
      {
         return false; // Mustn't be the same object. There is only one comparator :)
      }

      @Override
      public int hashCode()
      {
         int result = Arrays.hashCode(types);
         result = 31 * result + Arrays.hashCode(comparators);
         result = 31 * result + Arrays.hashCode(columns);
         result = 31 * result + Arrays.hashCode(ascendings);
         return result;
      }
   }

   /**
    * Adds rows to the index array.
    * The new rows have to be added to the view at the end of the view.
    *
    * @param firstModelRow    First added row in the model.
    * @param lastModelRow     Last added row in the model.
    * @return  Array with new view indexes.
    */
   private int[] addRowsFromIndexes(int firstModelRow, int lastModelRow)
   {
      printArray(DEBUG_KEYWORD, "indexes", indexes);

      int addedCount = lastModelRow - firstModelRow + 1;

      int[] addedViewIndexes = new int[addedCount];
      int[] newIndexes = new int[indexes.length+addedCount];

      for (int i = 0; i < indexes.length; i++)
      {
         int modelRow = indexes[i];
         // Existing model rows at or after the insert point shift by the added count. New rows go
         // to the end of the view in model order. For example, indexes {2,0,1} with model rows
         // 1..2 inserted gives {4,0,3,1,2}, and added view rows {3,4}.
         newIndexes[i] = modelRow < firstModelRow ? modelRow : modelRow+addedCount;
      }

      int viewRow = indexes.length;
      for (int modelRow = firstModelRow; modelRow <= lastModelRow; modelRow++)
      {
         newIndexes[viewRow++] = modelRow;
      }

      for (int i = 0; i < addedViewIndexes.length; i++)
      {
         addedViewIndexes[i] = indexes.length+i;
      }

      printArray(DEBUG_KEYWORD, "newIndexes", newIndexes);
      printArray(DEBUG_KEYWORD, "addedViewIndexes", addedViewIndexes);

      setIndexes(newIndexes);

      return addedViewIndexes;
   }

   /**
    * Removes rows from the index array.
    *
    * @param firstModelRow    First removed row in the model.
    * @param lastModelRow     Last removed row in the model.
    * @return  Array with the removed view indexes.
    */
   private int[] removeRowsFromIndexes(int firstModelRow, int lastModelRow)
   {
      printArray(DEBUG_KEYWORD, "indexes", indexes);

      int deletedCount = lastModelRow - firstModelRow + 1;

      int[] deletedViewIndexes = new int[deletedCount];
      int[] newIndexes = new int[indexes.length-deletedCount];

      for (int i = 0, j = 0, k = 0; i < indexes.length; i++)
      {
         int modelRow = indexes[i];
         // The removed view positions are collected in ascending order, and remaining rows past
         // the range shift down. For example, {3,0,2,1,4} with model rows 1..2 deleted removes
         // view rows 2 and 3 and gives {1,0,2}.
         if (modelRow >= firstModelRow && modelRow <= lastModelRow)
         {
            deletedViewIndexes[k++] = i;
         }
         else
         {
            newIndexes[j++] = modelRow < firstModelRow ? modelRow : modelRow-deletedCount;
         }
      }

      printArray(DEBUG_KEYWORD, "newIndexes", newIndexes);
      printArray(DEBUG_KEYWORD, "deletedViewIndexes", deletedViewIndexes);

      setIndexes(newIndexes);

      return deletedViewIndexes;
   }

   static int[][] arrayToRanges(int[] array, String debugKeyword)
   {
      printArray(debugKeyword, "arrayToRanges", array);

      int[][] ranges = Utilities.indexesToRanges(array);

      printArray(debugKeyword, "arrayToRanges result", ranges);

      return ranges;
   }

   private int[][] arrayToRanges(int[] array)
   {
      return arrayToRanges(array, DEBUG_KEYWORD);
   }

   private static void printArray(String debugKeyword, String name, int[] array)
   {
   }

   private static void printArray(String debugKeyword, String name, int[][] array)
   {
   }
}
