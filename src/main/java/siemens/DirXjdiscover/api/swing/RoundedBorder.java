package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * A border with rounded corners in one color. The corners outside the rounded outline are painted
 * in the background of the component's parent, so an opaque component shows a rounded background.
 */
public class RoundedBorder extends AbstractBorder {
    private final Color color;
    private final int gap;
    private final int arcWidth;
    private final int arcHeight;

    /**
     * @param color the color of the outline
     * @param gap the space between the outline and the content on the left and right side
     * @param arcWidth the horizontal diameter of the corner arcs
     * @param arcHeight the vertical diameter of the corner arcs
     */
    public RoundedBorder(Color color, int gap, int arcWidth, int arcHeight) {
        this.color = color;
        this.gap = gap;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            final Shape round = new RoundRectangle2D.Float(x, y, width - 1, height - 1, arcWidth, arcHeight);
            final Component parent = c.getParent();
            if (parent != null && c.isOpaque()) {
                // clear the corners outside the rounded outline
                final Area corners = new Area(new Rectangle2D.Float(x, y, width, height));
                corners.subtract(new Area(round));
                g2.setColor(parent.getBackground());
                g2.fill(corners);
            }
            if (color != null) {
                g2.setColor(color);
                g2.draw(round);
            }
        } finally {
            g2.dispose();
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(1, gap, 1, gap);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = 1;
        insets.left = gap;
        insets.bottom = 1;
        insets.right = gap;
        return insets;
    }
}
