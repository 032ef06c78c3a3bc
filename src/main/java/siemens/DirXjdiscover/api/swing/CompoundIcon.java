package siemens.DirXjdiscover.api.swing;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * a composite icon
 */
public class CompoundIcon implements Icon {
  private Icon leftIcon;
  private Icon rightIcon;
  private int spacing;

  // spezielles Flag für inaktives CompoundIcon mit Überlagerung
  private boolean isInactiveIcon = false;

  /**
   * creates an icon that shows left icon and overlays it with the inactive overlay icon
   * @param leftIcon the overlayed icon
   */
  public CompoundIcon(Icon leftIcon) {
    // The flag is set after delegating, because the two-icon constructor does not know about it.
    this(leftIcon, IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/inactive"));
    isInactiveIcon = true;
  }

  /**
   * same as {@link CompoundIcon#CompoundIcon(Icon, Icon, int)} with
   * spacing = -leftIcon.getIconWidth(), or -rightIcon.getIconWidth() if leftIcon is null
   */
  public CompoundIcon(Icon leftIcon, Icon rightIcon) {
    // Spacing 0 is only a placeholder, replaced below. A negative spacing of one icon width starts
    // the right icon at x, so it overlays the left one. Two 16-wide icons give a width of 16 +
    // (-16) + 16 = 16.
    this(leftIcon, rightIcon, 0);
    if (leftIcon != null) {
      spacing = -leftIcon.getIconWidth();
    }
    else if (rightIcon != null) {
      spacing = -rightIcon.getIconWidth();
    }
  }

  public CompoundIcon(Icon leftIcon, Icon rightIcon, int spacing) {
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.spacing = spacing;
  }



  /**
   * find the Icon with the given coordinates
   * if there is no hit on one of the icons null is returned
   */
  public Icon findHit(int x, int y) {
    // The left icon is tested first, so it wins where both report a hit. Icons that are not
    // IconClickTarget never hit.
    if (leftIcon instanceof IconClickTarget) {
      if (((IconClickTarget)leftIcon).isHit(x,y)) {
        return leftIcon;
      }
    }

    if (rightIcon instanceof IconClickTarget) {
      if (((IconClickTarget)rightIcon).isHit(x,y)) {
        return rightIcon;
      }
    }

    return null;
  }

  public Icon getLeftIcon() {
    return leftIcon;
  }

  public Icon getRightIcon() {
    return rightIcon;
  }

  public void setLeftIcon(Icon icon) {
    this.leftIcon = icon;
  }

  public int getSpacing() {
    return spacing;
  }

  /**
   * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
   */
  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (leftIcon != null) {
      // Spezialkombination erforderlich fuer inaktive CompoundIcons?
      if (isInactiveIcon && (leftIcon instanceof FlatSVGIcon)) {
        FlatSVGIcon inactiveIcon = new FlatSVGIcon((FlatSVGIcon)leftIcon);
        inactiveIcon.setColorFilter(new FlatSVGIcon.ColorFilter(color -> UIManager.getColor("standardIcon.inactiveColor")));
        inactiveIcon.paintIcon(c, g, x, y);
      } else {
        // Both icons are centered vertically. Heights 16 and 10 put the smaller one 3 pixels down.
        leftIcon.paintIcon(c, g, x, y + (getIconHeight() - leftIcon.getIconHeight()) / 2);
        rightIcon.paintIcon(c, g, x + leftIcon.getIconWidth() + spacing, y + (getIconHeight() - rightIcon.getIconHeight()) / 2);
      }
    } else {
      // When leftIcon is null, rightIcon must be non-null here and in both size methods.
      rightIcon.paintIcon(c, g, x, y);
    }
  }

  /**
   * @see javax.swing.Icon#getIconWidth()
   */
  public int getIconWidth() {
    if (leftIcon == null) {
      return rightIcon.getIconWidth();
    }

    // bei inaktivem Icon ist Breite unverändert
    if (isInactiveIcon) {
      // An inactive icon is as wide as the wider of its two icons, since the overlay adds no
      // width.
      return Math.max(leftIcon.getIconWidth(), rightIcon.getIconWidth());
    }
    else {
      return leftIcon.getIconWidth() + spacing + rightIcon.getIconWidth();
    }
  }

  /**
   * @see javax.swing.Icon#getIconHeight()
   */
  public int getIconHeight() {
    if (leftIcon == null) {
      return rightIcon.getIconHeight();
    }
    else {
      return Math.max(leftIcon.getIconHeight(), rightIcon.getIconHeight());
    }
  }
}
