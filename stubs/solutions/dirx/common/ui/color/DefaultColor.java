// Stand-in for the maker's solutions.dirx.common.ui library, which can't be had; written from its callers.
package solutions.dirx.common.ui.color;

import java.awt.Color;

/**
 * The default colours. The named constants are the java.awt.Color instances of the same name
 * (so that == and equals with them hold), NAVY is (0, 0, 128).
 */
public class DefaultColor {

    public static final Color BLACK = Color.BLACK;
    public static final Color BLUE = Color.BLUE;
    public static final Color CYAN = Color.CYAN;
    public static final Color DARK_GRAY = Color.DARK_GRAY;
    public static final Color GRAY = Color.GRAY;
    public static final Color GREEN = Color.GREEN;
    public static final Color LIGHT_GRAY = Color.LIGHT_GRAY;
    public static final Color MAGENTA = Color.MAGENTA;
    public static final Color NAVY = new Color(0, 0, 128);
    public static final Color ORANGE = Color.ORANGE;
    public static final Color PINK = Color.PINK;
    public static final Color RED = Color.RED;
    public static final Color WHITE = Color.WHITE;
    public static final Color YELLOW = Color.YELLOW;

    private DefaultColor() {
    }

    /** An opaque colour of the given red, green and blue (0-255). */
    public static Color of(int r, int g, int b) {
        return new Color(r, g, b);
    }

    /** A colour of the given red, green, blue and alpha (0-255). */
    public static Color of(int r, int g, int b, int a) {
        return new Color(r, g, b, a);
    }
}
