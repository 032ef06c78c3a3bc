/*
 * Shows each list entry as its comparator display name, with the comparator's tooltip text.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * List Cell Renderer for ComparableObjects.
 *
 */
public class DisplayNameListCellRenderer extends DefaultListCellRenderer {
   private DisplayNameComparator comparator;

   public DisplayNameListCellRenderer(DisplayNameComparator comparator) {
      this.comparator=comparator;
   }

   public DisplayNameComparator getDisplayNameComparator() {
      return comparator;
   }

   @Override
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // The value is converted before the super call, so the label shows the display name instead
      // of toString.
      String displayName=comparator.getDisplayName(value);
      String toolTipText=comparator.getToolTipText(value);
      // The default renderer returns itself, a JLabel, which the cast below relies on.
      Component c=super.getListCellRendererComponent(list, displayName, index, isSelected, cellHasFocus);
      ((JLabel) c).setToolTipText(toolTipText);
      return c;
   }
}
