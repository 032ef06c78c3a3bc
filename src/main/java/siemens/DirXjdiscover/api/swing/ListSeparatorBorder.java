package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * {@code ListSeparatorBorder} displays a separator for the bottom.
 */
public class ListSeparatorBorder extends AbstractBorder {
    /**
     * Shared instance, built on the first call of createBlackListSeparatorBorder and reused
     * afterwards.
     */
    private static Border separator;

    private Color separatorColor;


    /**
     * Creates an instance.
     *
     * @return a separator
     */
    public static Border createBlackListSeparatorBorder() {
        if (separator == null) {
            // The color is read from UIManager only once, so a later look-and-feel change does not
            // affect the cached border.
            separator = new ListSeparatorBorder(UIManager.getColor("controlShadow"));
        }
        return separator;
    }


    /**
     * Create a {@code ListSeparatorBorder} with the specified separator color.
     *
     * @param separatorColor the color of the separator lines
     */
    public ListSeparatorBorder(Color separatorColor) {
        this.separatorColor = separatorColor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color oldColor = g.getColor();
        g.setColor(this.separatorColor);
        // ly is the last row inside the area. The two lines sit at ly and ly - 2 with a one-row
        // gap, e.g. y = 0 and height = 20 give rows 19 and 17.
        int ly = y + height - 1;
        g.drawLine(x, ly, x + width - 1, ly);
        g.drawLine(x, ly - 2, x + width - 1, ly - 2);
        g.setColor(oldColor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Insets getBorderInsets(Component c) {
        // A bottom inset of 4 covers the three rows the lines span, so content is not painted over
        // them.
        return new Insets(0, 0, 4, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Fills the passed object with the same values as the one-argument variant instead of
        // allocating a new one.
        insets.right = 0;
        insets.top = 0;
        insets.left = 0;
        insets.bottom = 4;
        return insets;
    }
}
