package siemens.DirXjdiscover.api.swing.icons;

import java.awt.Color;

/**
 * Everything IconCache needs to find, size and tint an icon. Descriptions with equal cache keys
 * map to the same cached icon.
 */
public interface IconDescription {
  /** Gets the name of the icon */
  String getName();

  /** Gets the base of the icon */
  String getBase();

  /** Gets the format of the icon */
  String getFormat();

  /** Gets the size of the icon */
  int getSize();

  /** Gets the color of the icon */
  Color getColor();

  /** Gets the key to be used in the icon cache */
  String getCacheKey();
}
