package siemens.DirXjdiscover.api.swing;

import com.formdev.flatlaf.icons.FlatCheckBoxIcon;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;

/**
 * {@code SwitchWidget} is a {@code JCheckBox} representing a iOS-styled switch control.
 */
public class SwitchWidget extends JCheckBox {

  private static final int DEFAULT_GAP = 8;

  /**
   * Create new instance.
   */
  public SwitchWidget() {
    this(null, false);
  }

  /**
   * Create new instance with the specified label.
   *
   * @param text the label of the switch.
   */
  public SwitchWidget(final String text) {
    this(text, false);
  }

  /**
   * Create new instance instance using action specified.
   *
   * @param action the action to perform.
   */
  public SwitchWidget(final Action action) {
    super(action);
    // The switch icon replaces the check box icon for every state.
    super.setIcon(new SwitchIcon());
    setIconTextGap(DEFAULT_GAP);
  }

  /**
   * Create new instance with the specified text and selection state.
   *
   * @param text     the text to display.
   * @param selected {@code true} if the switch shall be selected initially.
   *                 {@code false} otherwise.
   */
  public SwitchWidget(final String text, final boolean selected) {
    super(text, selected);
    super.setIcon(new SwitchIcon());
    setIconTextGap(DEFAULT_GAP);
  }

  /**
   * {@code SwitchIcon} is internally used icon for switch rendering.
   */
  public static class SwitchIcon extends FlatCheckBoxIcon {

    /**
     * The track is 28x16 and the knob 12x11.
     */
    private static final int ICON_WIDTH = 28;
    private static final int ICON_HEIGHT = 16;

    private static final int KNOB_WIDTH = 12;
    private static final int KNOB_HEIGHT = 11;

    /**
     * The arc equals the icon height, so the track ends are fully rounded.
     */
    protected final int arc = 16;

    /**
     * Paints the outer rounded track.
     */
    @SuppressWarnings("unused")
    protected void paintBorder(final Component c, final Graphics2D g, final float borderWidth) {
      final int arcwh = this.arc;
      // The track is drawn 3 pixels to the right, matching the +3 offset of the focus border.
      g.fillRoundRect(3, 0, ICON_WIDTH - 1, ICON_HEIGHT - 1, arcwh, arcwh);
    }

    /**
     * Paints the inner rounded track.
     */
    @SuppressWarnings("unused")
    protected void paintBackground(final Component c, final Graphics2D g, final float borderWidth) {
      final int arcwh = this.arc - 1;
      // The inner track is inset by 1 pixel from the outer track on each side: (4,1) 25x13 inside
      // (3,0) 27x15.
      g.fillRoundRect(4, 1, ICON_WIDTH - 3, ICON_HEIGHT - 3, arcwh, arcwh);
    }

    /**
     * Paints the knob in the "on" position.
     */
    protected void paintCheckmark(final Component c, final Graphics2D g2) {
      final int arcwh = this.arc - 1;
      // The knob is drawn at x = 5 in the off position and at x = 16 in the on position.
      final int x = 11; // Knob shift between the "off" and "on" position.
      // The translation is undone afterwards so later painting is not shifted.
      g2.translate(x, 0);
      g2.fillRoundRect(5, 2, KNOB_WIDTH, KNOB_HEIGHT, arcwh, arcwh);
      g2.translate(-x, 0);
    }

    /**
     * Paints the rounded focus border.
     */
    protected void paintFocusBorder(final Component c, final Graphics2D g) {
      // The focus shape grows by focusWidth on every side of the icon, and its arc grows by twice
      // that amount.
      float w = getIconWidth() - 1 + focusWidth * 2, h = getIconHeight() - 1 + focusWidth * 2, arcwh = arc + focusWidth * 2;
      // One pixel offset of border.
      g.fill(new RoundRectangle2D.Float(-focusWidth + 3, -focusWidth, w, h, arcwh, arcwh));
    }

    @Override
    protected void paintIcon(final Component c, final Graphics2D g) {
      // The selection state is read before super paints. Any component that is not an
      // AbstractButton counts as unselected.
      final boolean selected = c instanceof AbstractButton && ((AbstractButton) c).isSelected();
      super.paintIcon(c, g);
      if (!selected) {
        g.setColor(this.disabledCheckmarkColor);
        // Shifting back by the knob offset cancels the shift in paintCheckmark, so the knob lands
        // at x = 5 in disabledCheckmarkColor.
        int x = 11; // Moves the knob to the "off" position.
        g.translate(-x, 0);
        paintCheckmark(c, g);
        g.translate(x, 0);
      }
    }

    @Override
    public int getIconWidth() {
      return ICON_WIDTH;
    }

    @Override
    public int getIconHeight() {
      return ICON_HEIGHT;
    }
  }
}
