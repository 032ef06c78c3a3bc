package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.BevelBorder;

/**
 * A bevel border one pixel wide instead of the two pixels of {@link BevelBorder}. The colors are
 * the ones BevelBorder derives from the component.
 */
public class SmallBevelBorder extends BevelBorder {

    /**
     * @param bevelType {@link BevelBorder#LOWERED} or {@link BevelBorder#RAISED}
     */
    public SmallBevelBorder(int bevelType) {
        super(bevelType);
    }

    @Override
    protected void paintRaisedBevel(Component c, Graphics g, int x, int y, int width, int height) {
        paintBevel(g, x, y, width, height, getHighlightOuterColor(c), getShadowOuterColor(c));
    }

    @Override
    protected void paintLoweredBevel(Component c, Graphics g, int x, int y, int width, int height) {
        paintBevel(g, x, y, width, height, getShadowInnerColor(c), getHighlightOuterColor(c));
    }

    private static void paintBevel(Graphics g, int x, int y, int width, int height,
            Color topLeft, Color bottomRight) {
        final Color oldColor = g.getColor();
        g.translate(x, y);
        g.setColor(topLeft);
        g.drawLine(0, 0, 0, height - 1);
        g.drawLine(1, 0, width - 1, 0);
        g.setColor(bottomRight);
        g.drawLine(1, height - 1, width - 1, height - 1);
        g.drawLine(width - 1, 1, width - 1, height - 2);
        g.translate(-x, -y);
        g.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(1, 1, 1, 1);
        return insets;
    }
}
