// Stand-in for the maker's solutions.dirx.common.ui library, which can't be had; written from its callers.
package solutions.dirx.common.ui.themes;

import javax.swing.UIManager;

import com.formdev.flatlaf.FlatLaf;

/**
 * Tells which kind of theme is active: flat (a FlatLaf look and feel is installed) or classic
 * (any other look and feel).
 */
public class Theme {

    private Theme() {
    }

    /** True when the installed look and feel is a FlatLaf. */
    public static boolean isFlat() {
        return UIManager.getLookAndFeel() instanceof FlatLaf;
    }

    /** True when the installed look and feel is not a FlatLaf. */
    public static boolean isClassic() {
        return !isFlat();
    }
}
