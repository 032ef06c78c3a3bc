package siemens.DirXjdiscover.api.swing.icons;

import java.awt.Color;
import java.nio.file.Path;

import javax.swing.UIManager;

public class StandardIcon extends GenericIcon {
  private static final int DEFAULT_SIZE;
  private static final Color DEFAULT_COLOR;

  static {
    DEFAULT_SIZE = UIManager.getInt("standardIcon.size");
    DEFAULT_COLOR = UIManager.getColor("standardIcon.color");
  }

  private final int size;
  private final Color color;

  // ------------------------------------------------------------------------
  // C O N S T R U C T O R S
  // ------------------------------------------------------------------------

  /**
   * Creates a new standard icon
   * 
   * @param path The path to the icon
   * @param isOpen True if the icon should be in it's open state
   * @param size The size of the icon
   * @param color The color of the icon
   */
  public StandardIcon(String path, boolean isOpen, int size, Color color) {
    super(path, isOpen);
    this.size = size;
    this.color = color;
  }

  public StandardIcon(Path path, boolean isOpen, int size, Color color) {
    this(path.toString(), isOpen, size, color);
  }
  
  public StandardIcon(Path path, int size, Color color) {
    this(path, false, size, color);
  }

  public StandardIcon(String path, boolean isOpen) {
    this(path, isOpen, DEFAULT_SIZE, DEFAULT_COLOR);
  }
  
  public StandardIcon(String path) {
    this(path, false);
  }

  // ------------------------------------------------------------------------
  // M E T H O D S
  // ------------------------------------------------------------------------

  public boolean isOpen() {
    return isOpen;
  }

  /**
   * Returns the path parts without the "Open" suffix, even when the icon is open.
   */
  public String getCloseBase() {
    return super.getBase();
  }

  public String getCloseName() {
    return super.getName();
  }

  @Override
  public String getBase() {
    // The open variant appends "Open", so base "icons/folder" becomes "icons/folderOpen" and
    // resolves to its own path.
    String string = super.getBase();
    if (isOpen && string != null) {
      string += "Open";
    }
    return string;
  }

  @Override
  public String getName() {
    // The name gets the suffix as well, so the cache key of an open icon holds both "Open" and
    // "true".
    String string = super.getName();
    if (isOpen && string != null) {
      string += "Open";
    }
    return string;
  }

  @Override
  public int getSize() {
    return size;
  }

  @Override
  public Color getColor() {
    return color;
  }
}
