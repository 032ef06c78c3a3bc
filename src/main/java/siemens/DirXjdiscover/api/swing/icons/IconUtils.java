package siemens.DirXjdiscover.api.swing.icons;

public class IconUtils {
  /**
   * Get the base part of the path to the icon
   * 
   * @param path The path to the icon
   * @return The base part of the path to the icon
   */
  public static String getBase(String path) {
    if (path == null) {
      return null;
    }
    String base = path;
    // Splits at the last dot, so "a/b.icon.gif" gives base "a/b.icon". A path with no dot is
    // returned unchanged.
    int splitIndex = path.lastIndexOf('.');
    if (splitIndex >= 0) {
      base = path.substring(0, splitIndex);
    }
    return base;
  }

  /**
   * Get the last part of the path to the icon
   * 
   * @param path The path to the icon
   * @return The last part of the path to the icon
   */
  public static String getName(String path) {
    if (path == null) {
      return null;
    }
    String base = getBase(path);
    // Works on the base, so "icons/tree/folder.gif" gives "folder". Only '/' is treated as a
    // separator.
    return base.split("/")[base.split("/").length - 1];
  }

  /**
   * Get the format part of the path to the icon
   * 
   * @param path The path to the icon
   * @return The format part of the path to the icon
   */
  public static String getFormat(String path) {
    if (path == null) {
      return null;
    }
    int splitIndex = path.lastIndexOf('.');
    if (splitIndex >= 0) {
      // The format keeps its dot, for example ".gif". It is null when the path contains no dot.
      return path.substring(splitIndex);
    }
    return null;
  }

  /** 
   * Check if the icon already has a format extension 
   */
  public static boolean hasExtension(String iconName) {
    // Any dot counts, not only a known IconFormat extension.
    return iconName.contains(".");
  }
}
