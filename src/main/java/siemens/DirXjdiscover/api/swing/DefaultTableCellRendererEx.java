/*
 * Sets the colours, font and border of a table cell from the table state and the look-and-feel
 * defaults. A cell that is the current drop target on an existing cell takes drop colours and
 * counts as selected. Otherwise selected cells use active colours only when the table is enabled
 * and owns focus, and unselected cells on even rows use the alternate row colour when one is
 * defined. The static initRenderer can be reused by other renderer components;
 * getTableCellRendererComponent applies it to this label and then sets the value.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that applies selection, drop, focus and alternate row colors.
 */
public class DefaultTableCellRendererEx extends DefaultTableCellRenderer {
   /**
    * The padding is 1 pixel above and below and 3 on the left and right.
    */
   public static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 3, 1, 3);
   public static final Border FOCUS_BORDER = new CompoundBorder(UIManager.getBorder("Table.focusCellHighlightBorder"), new EmptyBorder(0, 2, 0, 2)); //$NON-NLS-1$
   /**
    * If the look-and-feel has no focus border, FOCUS_BORDER is reused; otherwise it is built the
    * same way.
    */
   public static final Border FOCUS_SELECTED_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder") != null
         ? new CompoundBorder(UIManager.getBorder("Table.focusCellHighlightBorder"), new EmptyBorder(0, 2, 0, 2)) //$NON-NLS-1$
         : FOCUS_BORDER;

   /**
    * These colours are read once, at class load, and do not follow a later look-and-feel change;
    * any of them may be null.
    */
   private static final Color inactiveSelectionForeground = UIManager.getColor("Table.inactiveSelectionForeground"); //$NON-NLS-1$
   private static final Color inactiveSelectionBackground = UIManager.getColor("Table.inactiveSelectionBackground"); //$NON-NLS-1$
   private static final Color alternateRowColor = UIManager.getColor("Table.alternateRowColor"); //$NON-NLS-1$

   private static final Color disabledForeground = UIManager.getColor("Label.disabledForeground"); //$NON-NLS-1$

   private static final Color focusCellForeground = UIManager.getColor("Table.focusCellForeground"); //$NON-NLS-1$
   private static final Color focusCellBackground = UIManager.getColor("Table.focusCellBackground"); //$NON-NLS-1$

   public DefaultTableCellRendererEx() {
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // The colours and border are set before setValue, which then sets only the text.
      initRenderer(this, table, isSelected, hasFocus, row, column);
      setValue(value);

      return this;
   }

   public static void initRenderer(Component renderer, JTable table, boolean isSelected, boolean hasFocus, int row, int column) {
      Color foreground;
      Color background;

      boolean tableEnabled = table.isEnabled();
      JTable.DropLocation dropLocation = table.getDropLocation();
      // Only a drop onto this existing cell counts; an insert drop between rows or columns leaves
      // the cell's normal colours.
      if (dropLocation != null && !dropLocation.isInsertRow() && !dropLocation.isInsertColumn()
            && dropLocation.getRow() == row && dropLocation.getColumn() == column) {

         foreground = UIManager.getColor("Table.dropCellForeground"); // $NON-NLS-1$
         background = UIManager.getColor("Table.dropCellBackground"); // $NON-NLS-1$

         if (foreground == null) {
            foreground = table.getSelectionForeground();
         }

         if (background == null) {
            background = table.getSelectionBackground();
         }

         // Marking the cell as selected blocks the focus colour override below and selects
         // FOCUS_SELECTED_BORDER.
         isSelected = true;
      } else if (isSelected) {
         if (tableEnabled && table.isFocusOwner()) {
            foreground = table.getSelectionForeground();
            background = table.getSelectionBackground();
         } else {
            foreground = inactiveSelectionForeground;
            background = inactiveSelectionBackground;
         }
      } else {
         foreground = tableEnabled ? table.getForeground() : disabledForeground;
         // Example: rows 0 and 2 get the alternate colour when it is defined, while row 3 gets the
         // table background.
         background = (alternateRowColor != null && row % 2 == 0) ? alternateRowColor : table.getBackground();
      }

      // Focus colours apply only to an editable, unselected cell, and each one replaces the
      // current colour only when it is defined.
      if (hasFocus && !isSelected && table.isCellEditable(row, column)) {
         if (focusCellForeground != null) {
            foreground = focusCellForeground;
         }
         if (focusCellBackground != null) {
            background = focusCellBackground;
         }
      }

      // The border step casts the renderer to JComponent, so callers must pass a JComponent.
      renderer.setForeground(foreground);
      renderer.setBackground(background);
      renderer.setFont(table.getFont());

      ((JComponent) renderer).setBorder(hasFocus ? (isSelected ? FOCUS_SELECTED_BORDER : FOCUS_BORDER) : NO_FOCUS_BORDER);
   }   
}
