package siemens.DirXjdiscover.api.swing.icons;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Size and color are read from UIManager on every call. The color is part of the cache key, so a
 * new color yields a new entry. isOpen is always false here.
 */
public class ExpandButtonIcon extends GenericIcon {
  // ------------------------------------------------------------------------
  // C O N S T R U C T O R
  // ------------------------------------------------------------------------
  
  public ExpandButtonIcon(String path) {
    super(path);
  }

  // ------------------------------------------------------------------------
  // M E T H O D S
  // ------------------------------------------------------------------------
  
  @Override
  public int getSize() {
    return UIManager.getInt("expandButton.icon.size");
  }

  @Override
  public Color getColor() {
    return UIManager.getColor("expandButton.icon.color");
  }
}
