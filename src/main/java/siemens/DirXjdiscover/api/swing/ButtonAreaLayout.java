package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * A LayoutManager intended for laying out the buttons in a typical button area of a dialog.
 * The visible buttons are laid out left to right in a single row, separated by the padding.
 * <p>
 * If <code>getSyncAllWidths()</code> is <code>true</code> (the default), all buttons get the
 * width of the widest button. Buttons constrained to {@link #USE_PREFERRED_WIDTH} always use
 * their preferred width.
 * <p>
 * Use one of the ALIGN_XXX constants to specify the button alignment.
 * The alignment can be changed at any time.
 */
public class ButtonAreaLayout implements LayoutManager {

  /**
   * if <code>true</code> all buttons without the {@link #USE_PREFERRED_WIDTH} constraint
   * get the same width
   */
  protected boolean syncAllWidths = true;
  /** alignment of the buttons, one of the ALIGN_XXX constants */
  protected int alignment = ALIGN_STANDARD;
  /** padding between the buttons */
  protected int padding = 6;

  /**
   * <code>comptable</code> keeps the constraints given in addLayoutComponent for the
   * components we layout, e.g. {@link #USE_PREFERRED_WIDTH} or {@link #NO_PADDING}.
   */
  protected HashMap<Component, String> comptable;

  /**
   * <code>USE_PREFERRED_WIDTH</code> constant to indicate a component should use its
   * preferred Width
   */
  public static final String USE_PREFERRED_WIDTH = "usePreferredWidth";

  /** <code>NO_PADDING</code> when components are set to this constant, the padding
   *  between them is ignored
   */
  public static final String NO_PADDING = "noPadding";

  /**
   * <code>PROP_CONSTRAINTS</code> property name used to look up the layout constraints
   * in a component's client properties.
   *
   * @see javax.swing.JComponent#putClientProperty(java.lang.Object, java.lang.Object)
   */
  public static final String PROP_CONSTRAINTS = "_ButtonAreaLayout_constraints_";

  /**
   * ALIGN_STANDARD is the same value as ALIGN_RIGHT.
   */
  public static final int ALIGN_LEFT = 0;
  public static final int ALIGN_RIGHT = 1;
  public static final int ALIGN_CENTER = 2;
  public static final int ALIGN_JUSTIFIED = 3;
  public static final int ALIGN_STANDARD = ALIGN_RIGHT;

  public ButtonAreaLayout() {
  }

  public void setSyncAllWidths(boolean newValue) {
    syncAllWidths = newValue;
  }

  public boolean getSyncAllWidths() {
    return syncAllWidths;
  }

  public void setAlignment(int aAlignment) {
    alignment = aAlignment;
  }
  public int getAlignment() {
    return alignment;
  }

  public void setPadding(int newPadding) {
    padding = newPadding;
  }
  public int getPadding() {
    return padding;
  }

  // Handling Layout Components

  /** @see java.awt.LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component) */
  public void addLayoutComponent(String constraints, Component comp) {
    // store the constraints of the component

    if (constraints != null) {
      if (comptable == null) {
        comptable = new HashMap<Component, String>();
      }
      // Constraints are keyed by component, so adding a component again replaces its constraint. A
      // null constraint leaves any earlier entry in place.
      comptable.put(comp, constraints);
    }
  }

  /** @see java.awt.LayoutManager#layoutContainer(java.awt.Container) */
  public void layoutContainer(Container container) {
    Component[] children = getVisibleComponents(container);
    int counter;

    if ((children != null) && (children.length > 0)) {
      // ok, we have components to layout
      int numChildren = children.length;
      Dimension[] sizes = new Dimension[numChildren];
      Insets insets = container.getInsets();
      int yLocation = insets.top;
      int xLocation;
      int xOffset;
      int totalWidth = 0;

      // get preferred sizes and sync the widths of all components
      // not constrained to their preferred width
      if (syncAllWidths) {
        int maxWidth = 0;

        for (int i = 0; i < numChildren; i++) {
          sizes[i] = children[i].getPreferredSize();
          if (!usePreferredWidth(children[i])) {
            maxWidth = Math.max(maxWidth, sizes[i].width);
          }
        }

        for (int i = 0; i < numChildren; i++) {
          if (!usePreferredWidth(children[i])) {
            sizes[i].width = maxWidth;
          }
          totalWidth += sizes[i].width;
        }
        // Example with sync on and padding 6: preferred widths 60, 80 and 70 all become 80, so the
        // total is 240 + 2 * 6 = 252.
        totalWidth += (numChildren - 1) * padding;
      }
      else {
        for (counter = 0; counter < numChildren; counter++) {
          sizes[counter] = children[counter].getPreferredSize();
          totalWidth += sizes[counter].width;
        }
        totalWidth += (numChildren - 1) * padding;
      }

      // determine the starting location and the xOffset to the next component's location depending on the alignment
      switch (getAlignment()) {
        case ALIGN_LEFT:
          xLocation = insets.left;
          xOffset = padding;
          break;
        case ALIGN_CENTER:
          // Half of the free width goes before the first button. With container width 300, zero
          // insets and a total of 252, the row starts at x = 24. If the container is too narrow,
          // the row starts left of the inset.
          xLocation = insets.left + (container.getSize().width - insets.left - insets.right - totalWidth) / 2;
          xOffset = padding;
          break;
        case ALIGN_JUSTIFIED:
          if (numChildren > 1) {
            xLocation = insets.left;
            // Padding is ignored here, and the free width is spread evenly over the n - 1 gaps.
            // Example: width 400, zero insets, three buttons of 80: the gap is (400 - 240) / 2 =
            // 80, so the last button ends at 400.
            xOffset = (container.getSize().width - insets.left - insets.right - (totalWidth - ((numChildren - 1) * padding)))
                    / (numChildren - 1);
            break;
          }
          else {
            // if there is just one button justify means center it
            xLocation = insets.left + (container.getSize().width - insets.left - insets.right - totalWidth) / 2;
            xOffset = 0;
            break;
          }
        // ALIGN_RIGHT and any unknown alignment value right-align the row, so the last button ends
        // at the right inset.
        case ALIGN_RIGHT:
        default:
          xLocation = container.getSize().width - insets.right - totalWidth;
          xOffset = padding;
          break;
      }

      // now layout ...
      for (counter = 0; counter < numChildren; counter++) {
        // A NO_PADDING component is pulled back by the gap so it touches its predecessor. This
        // also applies to a justified gap. It is ignored on the first button.
        if ((counter > 0) && noPadding(children[counter])) {
          xLocation -= xOffset;
        }
        // All buttons share the top inset as y and keep their preferred heights, with no vertical
        // centering.
        children[counter].setBounds(xLocation, yLocation, sizes[counter].width, sizes[counter].height);
        xLocation += xOffset + sizes[counter].width;
      }
    }
  }

  /** @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container) */
  public Dimension minimumLayoutSize(Container c) {
    // Both the minimum and the preferred size are built from preferred sizes. Width follows the
    // same sync rules as layoutContainer, and height is the tallest visible child plus the insets.
    if (c != null) {

      Component[] children = getVisibleComponents(c);

      if ((children != null) && (children.length > 0)) {
        int numChildren = children.length;
        int height = 0;
        Insets cInsets = c.getInsets();
        int extraWidth = cInsets.left + cInsets.right;
        int extraHeight = cInsets.top + cInsets.bottom;
        int totalWidth = 0;

        if (syncAllWidths) {

          // calculate maxWidth and maxHeight
          int maxWidth = 0;

          for (int counter = 0; counter < numChildren; counter++) {
            Dimension aSize = children[counter].getPreferredSize();

            height = Math.max(height, aSize.height);
            if (!usePreferredWidth(children[counter])) {
              maxWidth = Math.max(maxWidth, aSize.width);
            }
          }

          // calculate the width of the container
          for (int counter = 0; counter < numChildren; counter++) {
            if (!usePreferredWidth(children[counter])) {
              totalWidth += maxWidth;
            }
            else {
              // constraint said to use the preferred width of this component
              Dimension aSize = children[counter].getPreferredSize();
              totalWidth += aSize.width;
            }
          }
        }
        else {
          // ignore the constraints ...
          for (int counter = 0; counter < numChildren; counter++) {
            Dimension aSize = children[counter].getPreferredSize();

            height = Math.max(height, aSize.height);
            totalWidth += aSize.width;
          }
        }
        totalWidth += (numChildren - 1) * padding;
        return new Dimension(extraWidth + totalWidth, extraHeight + height);

      }
    }
    // A null container or one with no visible children reports 0x0.
    return new Dimension(0, 0);
  }

  /** @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container) */
  public Dimension preferredLayoutSize(Container c) {
    return minimumLayoutSize(c);
  }

  /**
   * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
   */
  public void removeLayoutComponent(Component c) {
    // Only the constraint from addLayoutComponent is dropped. A client property set on the
    // component stays in effect.
    if (comptable != null) {
      comptable.remove(c);
    }
  }

  /**
   * Returns <code>true</code> if the specified Component should have the width it prefers.
   * I.e. the Component has set its client property under key PROP_CONSTRAINTS to
   * {@link #USE_PREFERRED_WIDTH}, or has been added with {@link #USE_PREFERRED_WIDTH} in
   * addLayoutComponent.
   */
  protected boolean usePreferredWidth(Component c) {
    return isConstraintsSet(c, USE_PREFERRED_WIDTH);
  }

  private boolean noPadding(Component c) {
    return isConstraintsSet(c, NO_PADDING);
  }


  /**
   * The client property takes precedence. Any non-null value there decides the result, and
   * comptable is not consulted even when the values differ. A component therefore has only one
   * constraint, so USE_PREFERRED_WIDTH and NO_PADDING exclude each other.
   */
  private boolean isConstraintsSet(Component c, String constraints) {
    Object cons;
    // first look at the client properties
    if (c instanceof JComponent) {
      cons = ((JComponent)c).getClientProperty(PROP_CONSTRAINTS);
      if (cons != null) {
        return constraints.equals(cons);
      }
    }

    // if nothing is found in the client properties, look at the settings from
    // addLayoutComponent
    if (comptable == null) {
      return false;
    }
    return constraints.equals(comptable.get(c));
  }

  /**
   * Hidden children take neither width nor padding. When every child is visible, the container's
   * own array is returned.
   */
  private static Component[] getVisibleComponents(Container c) {

    Component[] children = c.getComponents();

    // Optimize the common case where we don't have any invisible comps
    int numVisible = 0;

    for (int i = 0; i < children.length; i++)
      if (children[i].isVisible())
        numVisible++;

    if (numVisible == children.length)
      return children;

    Component[] visChildren = new Component[numVisible];
    int j = 0;

    for (int i = 0; i < children.length; i++)
      if (children[i].isVisible())
        visChildren[j++] = children[i];

    return visChildren;
  }
}
