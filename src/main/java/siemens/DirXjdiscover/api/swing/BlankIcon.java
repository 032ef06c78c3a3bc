package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that paints nothing. It keeps the place of a missing icon, so that menu items with and
 * without icons line up.
 */
public class BlankIcon implements Icon {
    private static final int SIZE = 16;

    public BlankIcon() {
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // nothing to paint
    }

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public int getIconHeight() {
        return SIZE;
    }
}
