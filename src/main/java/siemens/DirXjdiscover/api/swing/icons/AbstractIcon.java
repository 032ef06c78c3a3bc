package siemens.DirXjdiscover.api.swing.icons;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.swing.IconCache;

/**
 * Describes an icon by its path, split once here into base (path without extension), name (last
 * '/' segment of the base) and format (extension with its dot). A null path gives null for all
 * three.
 */
public abstract class AbstractIcon implements IconDescription {
  protected final String base;
  protected final String name;
  protected final String format;

  protected AbstractIcon(String path) {
    this.base = IconUtils.getBase(path);
    this.name = IconUtils.getName(path);
    this.format = IconUtils.getFormat(path);
  }

  /**
   * Gets the icon from the cache
   * 
   * @return The icon from the cache
   */
  public Icon getIcon() {
    return IconCache.getIcon(this);
  }

  /**
   * Get the base part of the path to the icon
   * 
   * @return The base part of the path to the icon
   */
  public String getBase() {
    return base;
  }

  /**
   * Get the last part of the path to the icon
   * 
   * @return The last part of the path to the icon
   */
  public String getName() {
    return name;
  }

  /**
   * Get the format part of the path to the icon
   * 
   * @return The format part of the path to the icon
   */
  public String getFormat() {
    return format;
  }
}
