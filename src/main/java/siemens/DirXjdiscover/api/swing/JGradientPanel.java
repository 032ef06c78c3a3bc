package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel whose background is a gradient between two colors. Direction 0 runs the gradient from
 * left (color1) to right (color2), direction 1 from top (color1) to bottom (color2).
 */
public class JGradientPanel extends JPanel {
    private final Color color1;
    private final Color color2;
    private int direction = 0;
    private boolean paintTopBorder = false;

    /**
     * @param layout the layout manager of the panel
     * @param color1 the color at the left or top edge
     * @param color2 the color at the right or bottom edge
     */
    public JGradientPanel(LayoutManager layout, Color color1, Color color2) {
        super(layout);
        this.color1 = color1;
        this.color2 = color2;
    }

    /**
     * @param direction 0 for a horizontal gradient, 1 for a vertical one
     */
    public void setDirection(int direction) {
        this.direction = direction;
        repaint();
    }

    /**
     * @param paintTopBorder whether a line is drawn along the top edge
     */
    public void setPaintTopBorder(boolean paintTopBorder) {
        this.paintTopBorder = paintTopBorder;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!isOpaque()) {
            super.paintComponent(g);
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setPaint(direction == 1
                    ? new GradientPaint(0, 0, color1, 0, height, color2)
                    : new GradientPaint(0, 0, color1, width, 0, color2));
            g2.fillRect(0, 0, width, height);
            if (paintTopBorder) {
                g2.setColor(UIManager.getColor("controlShadow"));
                g2.drawLine(0, 0, width - 1, 0);
            }
        } finally {
            g2.dispose();
        }
    }
}
