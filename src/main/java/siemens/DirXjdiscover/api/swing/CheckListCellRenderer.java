package siemens.DirXjdiscover.api.swing;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Renderer für CheckLists; malt das Item mit passendem CheckBox-Icon hin
 */
public class CheckListCellRenderer extends DefaultListCellRenderer {

  /**
   * The icons are looked up once per renderer and shared by every cell.
   */
  private Icon checkedIcon = IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/checked.gif");
  private Icon uncheckedIcon = IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/unchecked.gif");

  private DisplayNameComparator comparator;

  public CheckListCellRenderer() {
    this(null);
  }

  public CheckListCellRenderer(DisplayNameComparator comparator) {
    this.comparator = comparator;
  }

  public DisplayNameComparator getDisplayNameComparator() {
    return comparator;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

    Component c;

    // With a comparator, the cell's text and tooltip come from it rather than from the value's own
    // text.
    if (comparator != null) {
      // get the renderer component with replaced text
      String displayName = comparator.getDisplayName(value);
      String toolTipText = comparator.getToolTipText(value);
      c = super.getListCellRendererComponent(list, displayName, index, isSelected, cellHasFocus);
      // set the tooltip
      ((JLabel)c).setToolTipText(toolTipText);
    }
    else {
      // call superclass to get the renderer component
      c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    // search for right icon and set it in the renderer component
    Object o = null;
    // Lists that are not JCheckList get a null icon, which clears any icon left from the previous
    // cell.
    if (list instanceof JCheckList) {
      o = (((JCheckList)list).isCheckSelectedIndex(index)) ? checkedIcon : uncheckedIcon;
    }

    // Modifikation fuer Farbeinstellung durch L+F
    if (o instanceof FlatSVGIcon && isSelected)
    {
      // A copy is recolored so the shared icon used for unselected rows stays unchanged. The
      // filter maps every color to the list's selection foreground.
      o = new FlatSVGIcon((FlatSVGIcon)o);
      ((FlatSVGIcon)o).setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("List.selectionForeground")));
    }

    ((JLabel)c).setIcon((Icon)o);
    return c;
  }
}
