package siemens.DirXjdiscover.api.swing.icons;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * isOpen changes only the color, and the color is part of the cache key. An open icon is therefore
 * cached apart from a closed one.
 */
public class OutlookIcon extends GenericIcon {
  // ------------------------------------------------------------------------
  // C O N S T R U C T O R
  // ------------------------------------------------------------------------

  public OutlookIcon(String path, boolean isOpen) {
    super(path, isOpen);
  }

  // ------------------------------------------------------------------------
  // M E T H O D S
  // ------------------------------------------------------------------------

  /**
   * Gets the size of the icon
   * 
   * @return The size of the icon
   */
  public int getSize() {
    return UIManager.getInt("outlookIcon.size");
  }

  /**
   * Gets the color of the icon
   * 
   * @return The color of the icon
   */
  public Color getColor() {
    // An open icon takes the outlook bar selection foreground color, a closed one the normal
    // outlook icon color.
    return isOpen ? UIManager.getColor("outlookBar.selectionForeground") : UIManager.getColor("outlookIcon.color");
  }
}
