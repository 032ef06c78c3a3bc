package siemens.DirXjdiscover.api.swing;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.icons.IconDescription;
import siemens.DirXjdiscover.api.swing.icons.IconFormat;
import siemens.DirXjdiscover.api.swing.icons.OutlookIcon;
import siemens.DirXjdiscover.api.swing.icons.StandardIcon;

import solutions.dirx.common.ui.loader.IconLoader;
import solutions.dirx.common.ui.themes.Theme;

/**
 * Factory for GUI Icons that uses cache.
 */
public class IconCache {

  /**
   * Icon kinds for getIcon(String, int); any other value is treated as ICON_SMALL.
   */
  public static final int ICON_SMALL = 1;
  public static final int ICON_LARGE = 2;
  public static final int ICON_SMALL_OPEN = 3;
  public static final int ICON_LARGE_OPEN = 4;
  private static final String DEFAULT_ICON_PATH = "siemens/DirXjdiscover/api/resources/icons/default.gif";
  private static final String DEFAULT_ICON_NAME = "default";

  /**
   * Enum declaration order is the default lookup order for legacy icon files.
   */
  private static final List<IconFormat> ICON_FORMATS = List.of(IconFormat.values());

  /**
   * Accessed only under the class lock through getCachedIcon and cacheIcon; never holds null
   * values.
   */
  private static final HashMap<String, Icon> iconMap = new HashMap<>();

  /**
   * Creates a new instance of IconCache
   */
  private IconCache() {
    throw new AssertionError("Class not instantiable");
  }

  /**
   * Returns the default icon format.
   */
  public static String getDefaultIconFormat() {
    return IconFormat.getDefault().getExtension();
  }

  /**
   * Loads an icon but doesn't use the cache.
   */
  public static ImageIcon getUncachedIcon(String name) {

    ClassLoader loader;

    // Resources resolve through the TopManager class loader when one is available, else through
    // the loader of this class.
    if (TopManager.isTopManagerAvailable()) {
      loader = TopManager.getDefault().systemClassLoader();
    } else {
      loader = IconCache.class.getClassLoader();
    }

    URL url = loader.getResource(name);
    ImageIcon icon;

    // A missing resource yields null rather than an exception.
    if (url != null) {
      icon = new ImageIcon(url);
    } else {
      icon = null;
    }

    return icon;
  }

  /**
   * Returns an icon from the cache.
   */
  private static synchronized Icon getCachedIcon(String name) {
    return iconMap.getOrDefault(name, null);
  }

  private static synchronized void cacheIcon(String name, Icon icon) {
    // Null is never stored, so a missing icon is looked up again on every request.
    if (icon != null) {
      iconMap.put(name, icon);
    }
  }

  /**
   * Creates the icon from the file
   */
  private static FlatSVGIcon createSVGIcon(String iconName, int size, Color color) {
    File iconFile = IconLoader.getIconFile(iconName);
    FlatSVGIcon icon = new FlatSVGIcon(iconFile);
    // Both the file and the parsed SVG must be present. The outcome is recorded in
    // MissingIconsLogger either way.
    if (iconFile.exists() && icon.hasFound()) {
      MissingIconsLogger.getInstance().markFound(iconName);
      icon = icon.derive(size, size);
      // The filter maps every color to the requested one, so the whole icon is drawn in that
      // single color.
      icon.setColorFilter(new FlatSVGIcon.ColorFilter(c -> color));
    } else {
      MissingIconsLogger.getInstance().markMissing(iconName);
      icon = null;
    }
    return icon;
  }

  /**
   * Creates the icon from the description
   */
  private static Icon getFlatIcon(IconDescription id) {
    FlatSVGIcon icon;
    icon = createSVGIcon(id.getName(), id.getSize(), id.getColor());
    // An open StandardIcon without its own file falls back to the closed variant; other
    // description types have no fallback.
    if (null == icon && id instanceof StandardIcon) {
      StandardIcon standardIcon = (StandardIcon) id;
      if (standardIcon.isOpen()) {
        icon = createSVGIcon(standardIcon.getCloseName(), id.getSize(), id.getColor());
      }
    }
    return icon;
  }

  /**
   * Puts the requested format first and keeps enum order for the rest. For [A, B, C]: B gives [B,
   * A, C], an unknown X gives [X, A, B, C], null gives [A, B, C].
   */
  private static List<String> getIconFormats(String format) {
    List<String> formats = ICON_FORMATS.stream()
        .map(IconFormat::getExtension)
        .collect(Collectors.toList());

    if (null != format) {
      if (!formats.contains(format)) {
        formats.add(0, format);
      } else if (!formats.get(0).equals(format)) {
        formats.remove(format);
        formats.add(0, format);
      }
    }
    return formats;
  }

  private static Icon getLegacyIcon(IconDescription id) {
    List<String> formats = getIconFormats(id.getFormat());
    Icon icon = null;
    // For each format the open name and then the closed name are tried before moving to the next
    // format, so format order outranks the open state.
    for (String format : formats) {
      icon = getUncachedIcon(id.getBase() + format);
      if (null == icon && id instanceof StandardIcon) {
        StandardIcon standardIcon = (StandardIcon) id;
        if (standardIcon.isOpen()) {
          icon = getUncachedIcon(standardIcon.getCloseBase() + format);
        }
      }
      if (null != icon) {
        break;
      }
    }
    return icon;
  }

  public static Icon getIcon(IconDescription id) {
    if (null == id.getName()) {
      return null;
    }
    // Prefixing the class name keeps different description types with equal cache keys apart.
    String cacheKey = id.getClass().toString() + id.getCacheKey();
    Icon icon = getCachedIcon(cacheKey);
    if (null != icon) {
      return icon;
    }
    // The theme is checked on each lookup but is not part of the key, so an icon cached under one
    // theme is still returned after a switch.
    if (Theme.isFlat()) {
      icon = getFlatIcon(id);
      if (null != icon) {
        cacheIcon(cacheKey, icon);
        return icon;
      }
    }
    //
    // Legacy application themes.
    //
    icon = getLegacyIcon(id);

    // Flat themes still try raster files before falling back to the default SVG.
    if (null == icon) {
      if (Theme.isFlat()) {
        icon = createSVGIcon(DEFAULT_ICON_NAME, id.getSize(), id.getColor());
      } else {
        icon = getUncachedIcon(DEFAULT_ICON_PATH);
      }
    }
    // If even the default icon is missing, nothing is cached and null is returned.
    cacheIcon(cacheKey, icon);
    return icon;
  }

  /**
   * Loads icon using StandardIcon
   *
   * @param baseName - icon name without the size suffix and without the file extension
   * @param open - is the icon is in an opened state, or not
   * @param size - icon size in pixels
   * @param color - icon color
   */
  public static Icon getIcon(String baseName, boolean open, int size, Color color) {
    return getIcon(new StandardIcon(baseName, open, size, color));
  }

  /**
   * Returns closed icon with given size and color.
   */
  public static Icon getIcon(String baseName, int size, Color color) {
    return getIcon(new StandardIcon(baseName, false, size, color));
  }

  /**
   * Loads icon described with the specific icon kind
   *
   * @param baseName - icon name without the size suffix and without the file extension
   * @param iconKind - icon style
   */
  public static Icon getIcon(String baseName, int iconKind) {
    Icon icon;
    switch (iconKind) {
      case ICON_SMALL:
        icon = getIcon(new StandardIcon(baseName, false));
        break;
      case ICON_LARGE:
        icon = getIcon(new OutlookIcon(baseName, false));
        break;
      case ICON_SMALL_OPEN:
        icon = getIcon(new StandardIcon(baseName, true));
        break;
      case ICON_LARGE_OPEN:
        icon = getIcon(new OutlookIcon(baseName, true));
        break;
      default:
        icon = getIcon(new StandardIcon(baseName, false));
    }
    return icon;
  }

  /**
   * Loads the icon with the given icon kind
   *
   * @param base - icon name without extension
   * @param ext - icon's file extension
   * @param iconKind - icon style
   */
  public static Icon getIcon(String base, String ext, int iconKind) {
    // ext is appended as given; null means baseName alone.
    if (ext != null) {
      return getIcon(base + ext, iconKind);
    } else {
      return getIcon(base, iconKind);
    }
  }

  /**
   * Loads the icon using StandardIcon
   *
   * @param baseName - icon name without the size suffix and without the file extension
   */
  public static Icon getIcon(String baseName) {
    return getIcon(new StandardIcon(baseName));
  }

  /**
   * Return default icon.
   */
  public static Icon getDefaultIcon(int iconKind) {
    return getIcon(DEFAULT_ICON_PATH, iconKind);
  }

}
