package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;

import javax.swing.SwingConstants;

/**
 * ButtonContainerLayout positions one or more buttons along one
 * side of a component and another component in the remaining space.
 * The default value of {@link #getPlacement()} is
 * {@link #RIGHT}.
 * The orientation of the buttons is defined by {@link #getOrientation()},
 * the default is {@link #HORIZONTAL}.
 * If the autoOrientation flag is set, the orientation is derived from the
 * placement: {@link #HORIZONTAL} for {@link #TOP} and {@link #BOTTOM},
 * {@link #VERTICAL} otherwise.
 * <p>
 * Available placements are {@link #TOP}, {@link #LEFT}, {@link #BOTTOM} or
 * {@link #RIGHT}. The alignment positions the buttons within their side:
 * {@link #RIGHT} for placements {@link #TOP} and {@link #BOTTOM},
 * {@link #BOTTOM} for placements {@link #LEFT} and {@link #RIGHT}.
 * <p>
 * The spacing between the center component and the buttons and between the
 * buttons is adjustable via {@link #setSpacing(int)}.
 * <p>
 * The buttons are sized to their preferred dimension, the center component
 * fills the remaining space.<br>
 * The layout constraints must be "Button" for the buttons
 * and "Center" for the center component.
 */
public class ButtonContainerLayout implements LayoutManager, SwingConstants {

  /** Constraints tag for the center component. */
  public static final String CENTER = "Center";
  /** Constraints tag for a button. */
  public static final String BUTTON = "Button";

  private Component center;
  /**
   * Buttons are kept in the order they were added. The list is null whenever no button is
   * registered.
   */
  private ArrayList buttons;
  private int placement = RIGHT;
  /**
   * Only RIGHT, for TOP/BOTTOM placement, and BOTTOM, for LEFT/RIGHT placement, move the buttons.
   * Any other value puts them at the start of their side.
   */
  private int alignment = LEFT;
  private int orientation;
  private boolean autoOrientation = false;
  private int spacing;


  /** creates a ButtonContainerLayout with orientation HORIZONTAL and spacing 6 */
  public ButtonContainerLayout() {
    orientation = HORIZONTAL;
    spacing = 6;
  }

  public Component getCenter() {
    return center;
  }

  public Component[] getButtons() {
    if (buttons == null)
      return new Component[0];
    return (Component[])buttons.toArray(new Component[buttons.size()]);
  }

  public int getPlacement() {
    return placement;
  }
  public void setPlacement(int placement) {
    this.placement = placement;
    // Every placement other than TOP and BOTTOM yields VERTICAL, including unknown values.
    if (autoOrientation)
      setOrientation(placement != TOP && placement != BOTTOM ? VERTICAL : HORIZONTAL);
  }

  public int getAlignment() {
    return alignment;
  }
  public void setAlignment(int alignment) {
    this.alignment = alignment;
  }

  public int getOrientation() {
    return orientation;
  }

  /**
   * Set the orientation of the buttons, {@link SwingConstants#HORIZONTAL HORIZONTAL}
   * or any other value for vertical.
   */
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public boolean getAutoOrientation() {
    return autoOrientation;
  }
  public void setAutoOrientation(boolean autoOrientation) {
    this.autoOrientation = autoOrientation;
    if (autoOrientation)
      setOrientation(placement != TOP && placement != BOTTOM ? VERTICAL : HORIZONTAL);
  }

  public int getSpacing() {
    return spacing;
  }
  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  public void addLayoutComponent(String string, Component comp) {
    // A null or unknown constraint string is ignored, so that component is never positioned by
    // this layout.
    if (BUTTON.equals(string)) {
      if (buttons == null)
        buttons = new ArrayList();
      buttons.add(comp);
    } else if (CENTER.equals(string))
      center = comp;
  }

  public void removeLayoutComponent(Component comp) {
    // The center is checked first. A component registered as center is not searched for among the
    // buttons.
    if (center == comp)
      center = null;
    else if (buttons != null) {
      buttons.remove(comp);
      if (buttons.size() == 0)
        buttons = null;
    }
  }

  public void layoutContainer(Container container) {
    Insets insets = container.getInsets();
    int top = insets.top;
    int bottom = container.getHeight() - insets.bottom;
    int left = insets.left;
    int right = container.getWidth() - insets.right;
    // Layout always uses the buttons' preferred sizes, even when the container is at its minimum
    // size.
    Dimension bdim = buttonsLayoutSize(true);

    if (buttons != null) {
      switch (placement) {
      case TOP:
        if (alignment == RIGHT)
          layoutButtons(right - bdim.width, top);
        else
          layoutButtons(left, top);
        // Spacing is reserved only when the button block has extent, so all-hidden buttons leave
        // no gap before the center.
        if (bdim.height > 0)
          top += bdim.height + spacing;
        break;

      case LEFT:
        if (alignment == BOTTOM)
          layoutButtons(left, bottom - bdim.height);
        else
          layoutButtons(left, top);
        if (bdim.width > 0)
          left += bdim.width + spacing;
        break;

      case BOTTOM:
        if (alignment == RIGHT)
          layoutButtons(right - bdim.width, bottom - bdim.height);
        else
          layoutButtons(left, bottom - bdim.height);
        if (bdim.height > 0)
          bottom -= bdim.height + spacing;
        break;

      case RIGHT:
        if (alignment == BOTTOM)
          layoutButtons(right - bdim.width, bottom - bdim.height);
        else
          layoutButtons(right - bdim.width, top);
        if (bdim.width > 0)
          right -= bdim.width + spacing;
        break;
      }
    }
    // The center gets whatever rectangle the buttons left over.
    if (center != null)
      center.setBounds(left, top, right - left, bottom - top);
  }

  private void layoutButtons(int x, int y) {
    for (int i = 0; i < buttons.size(); i++) {
      Component c = (Component)buttons.get(i);
      if (c.isVisible()) {
        Dimension d = c.getPreferredSize();
        c.setBounds(x, y, d.width, d.height);
        // Any orientation value other than HORIZONTAL stacks the buttons vertically. Hidden
        // buttons take no space.
        if (orientation == HORIZONTAL)
          x += d.width + spacing;
        else
          y += d.height + spacing;
      }
    }
  }

  public Dimension minimumLayoutSize(Container container) {
    return layoutSize(false, container);
  }

  public Dimension preferredLayoutSize(Container container) {
    return layoutSize(true, container);
  }

  private Dimension layoutSize(boolean preferred, Container container) {
    Dimension dim = new Dimension(0, 0);
    if (center != null)
      dim.setSize(preferred ? center.getPreferredSize() : center.getMinimumSize());
    Dimension bdim = buttonsLayoutSize(preferred);

    // With no center, the button block alone is the size. A center and button block both
    // reporting 0x0 leave only the insets.
    if (center == null)
      dim = bdim;
    else if (dim.width != 0 || dim.height != 0 || bdim.width != 0 || bdim.height != 0) {

      switch (placement) {
      case TOP:
      case BOTTOM:
        // Example for TOP with spacing 6: a center of 200x100 and buttons of 150x25 give 200x131
        // before insets.
        dim.width = Math.max(dim.width, bdim.width);
        dim.height += bdim.height + spacing;
        break;

      case LEFT:
      case RIGHT:
        dim.width += bdim.width + spacing;
        dim.height = Math.max(dim.height, bdim.height);
        break;
      }
    }

    Insets insets = container.getInsets();
    dim.width += insets.left + insets.right;
    dim.height += insets.top + insets.bottom;
    return dim;
  }

  /**
   * When preferred is false, minimum sizes are summed instead of preferred sizes.
   */
  private Dimension buttonsLayoutSize(boolean preferred) {
    Dimension bdim = new Dimension(0, 0);
    if (buttons != null)
      for (int i = 0; i < buttons.size(); i++) {
        Component c = (Component)buttons.get(i);
        if (c.isVisible()) {
          Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
          if (orientation == HORIZONTAL) {
            // Spacing goes only between visible buttons. Widths 60 and 80 with spacing 6 give 146.
            if (bdim.width > 0)
              bdim.width += spacing;
            bdim.width += d.width;
            bdim.height = Math.max(bdim.height, d.height);
          } else {
            bdim.width = Math.max(bdim.width, d.width);
            if (bdim.height > 0)
              bdim.height += spacing;
            bdim.height += d.height;
          }
        }
      }
    return bdim;
  }
}
