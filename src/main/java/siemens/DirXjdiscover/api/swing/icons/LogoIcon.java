package siemens.DirXjdiscover.api.swing.icons;

import java.awt.Color;
import java.nio.file.Path;

import javax.swing.UIManager;

/**
 * Only the size depends on isOpen (expanded or collapsed key), but isOpen is in the cache key, so
 * both sizes are cached separately.
 */
public class LogoIcon extends GenericIcon {
  // ------------------------------------------------------------------------
  // C O N S T R U C T O R S
  // ------------------------------------------------------------------------

  /**
   * Creates a new logo icon
   * 
   * @param path The path to the icon
   * @param isOpen True if the icon is expanded
   */
  public LogoIcon(String path, boolean isOpen) {
    super(path, isOpen);
  }

  /**
   * Defaults to the collapsed state, so the collapsed size key is used.
   */
  public LogoIcon(String path) {
    super(path);
  }
  
  /**
   * Creates a new logo icon
   * 
   * @param path The path to the icon
   * @param isOpen True if the icon is expanded
   */
  public LogoIcon(Path path, boolean isOpen) {
    // The Path is turned into a string with toString, and IconUtils then splits it only on '/'.
    this(path.toString(), isOpen);
  }

  public LogoIcon(Path path) {
    this(path.toString());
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
    return isOpen ? UIManager.getInt("logoIcon.expanded.size") : UIManager.getInt("logoIcon.collapsed.size");
  }

  /**
   * Gets the color of the icon
   * 
   * @return The color of the icon
   */
  public Color getColor() {
    return UIManager.getColor("logoIcon.color");
  }
}
