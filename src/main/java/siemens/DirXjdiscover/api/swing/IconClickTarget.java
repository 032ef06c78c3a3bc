package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An IconClickTarget wraps the Icon class and is used to memorize the painting position of the
 * icon. Therefore clicks to the icon image can be calculated to the target with method
 * isHit(x, y).
 */
public class IconClickTarget implements Icon {

  private Icon icon;
  /**
   * Zero until the first paint, so before then isHit tests against the origin.
   */
  private int lastx;
  private int lasty;

  /**
   * Wraps an icon by a click target.
   *
   * @param icon
   */
  public IconClickTarget(Icon icon) {
    this.icon = icon;
  }

  /**
   * Checks if coordinate hits the icon image.
   *
   * @param x
   * @param y
   * @return True, if x and y positions are within the painted area
   */
  public boolean isHit(int x, int y) {

    // Half-open bounds in the coordinates passed to paintIcon. Painted at (10, 5) with a 16x16
    // icon, x from 10 to 25 hits and 26 does not.
    return (x >= lastx && x < lastx + icon.getIconWidth() && y >= lasty
        && y < lasty + icon.getIconHeight());
  }

  /* To support Icon interface: */

  /**
   * Remembers the last paint position.
   */
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Only the latest position is kept when the icon is painted in several places.
    lastx = x;
    lasty = y;
    icon.paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    return icon.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return icon.getIconHeight();
  }
}
