package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import solutions.dirx.common.ui.color.DefaultColor;
import solutions.dirx.common.ui.themes.Theme;

/**
 * Данный класс является ближайшим помощником. Определяет полезные методы
 * Swing-ориентационного API и пр.
 */
public class SwingUtil {

    private SwingUtil() {
        throw new AssertionError("Class not instantiable");
    }

    public static Rectangle getVirtualBounds() {
        // Starts as a zero-size rectangle at the origin, so the union always contains (0,0). A
        // single screen at (1920,0,1920,1080) gives (0,0,3840,1080).
        Rectangle virtualBounds = new Rectangle();
        for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            for (GraphicsConfiguration graphicsConfiguration : gd.getConfigurations()) {
                virtualBounds = virtualBounds.union(graphicsConfiguration.getBounds());
            }
        }
        return virtualBounds;
    }

    /**
     * The border and content area show only while the pointer is over the button, or while a
     * toggle button is selected.
     */
    public static void installButtonHoverEffect(AbstractButton button) {
        button.setRolloverEnabled(true);
        // NOTE: a selected toggle button keeps its border and content area
        if (!isSelectedToggleButton(button)) {
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
        }
        // A one-element array lets the mouse listener and the change listener share a mutable
        // flag.
        final boolean[] entered = new boolean[1];
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                entered[0] = true;
                button.setBorderPainted(true);
                button.setContentAreaFilled(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                entered[0] = false;
                // NOTE: do not touch button in case of toggle button and selected
                if (isSelectedToggleButton(button)) {
                    return;
                }
                button.setBorderPainted(false);
                button.setContentAreaFilled(false);
            }
        });
        if (button instanceof JToggleButton) {
            // Selection changes made while the pointer is outside update the look here. While the
            // pointer is inside, the mouse handlers decide instead.
            button.getModel().addChangeListener((e) -> {
                // NOTE: if currently entered, just ignore that and let the event
                // handlers above do the trick
                if (entered[0]) {
                    return;
                }
                boolean selected = button.isSelected();
                button.setBorderPainted(selected);
                button.setContentAreaFilled(selected);
            });
        }
    }


    private static boolean isSelectedToggleButton(final AbstractButton button) {
        return button instanceof JToggleButton && button.isSelected();
    }

    /**
     * If the flat theme is active, looks up the key in UI Manager and returns the respective value
     * if it exists (non-zero). Otherwise the other value is returned.
     *
     * @param flatKey the key to lookup
     * @param otherValue the other returned value in case the key is not found
     *
     * @return the value found in UI manager or the other value; the other value is also returned in case the
     * looked value in UI manager is zero.
     */
    public static int getFlatIntOrElse(final String flatKey, int otherValue) {
        if (Theme.isFlat()) {
            final int result = UIManager.getInt(flatKey);
            // UIManager.getInt returns 0 for a missing or non-Integer value, so 0 counts as absent
            // and cannot be configured.
            if (result != 0) {
                return result;
            }
        }
        return otherValue;
    }

    public static void installBorder(final JComponent component) {
        // The flat theme wraps the text field border with 2 pixels of horizontal padding.
        component.setBorder(
                Theme.isFlat() ?
                        new CompoundBorder(
                                UIManager.getBorder("TextField.border"),
                                new EmptyBorder(0, 2, 0, 2)
                        ) :
                        UIManager.getBorder("classicBevelBorder"));
    }

    public static boolean isForegroundLight(final Component component) {
        // Uses exact equality with DefaultColor.WHITE; any other light color counts as not light.
        return component.getForeground().equals(DefaultColor.WHITE);
    }

    public static Color optimalForeground(final Color background) {
        return optimalForeground(background, DefaultColor.WHITE, DefaultColor.BLACK);
    }

    public static Color optimalForeground(
            final Color background,
            final Color brightForeground,
            final Color darkForeground) {
        // Подберем оптимальный цвет текста для заданного фона
        final HSLColor hslBackground = new HSLColor(background);
        final float hue = hslBackground.getHue(), luminance = hslBackground.getLuminance();
        // The dark foreground is chosen for luminance of at least 90, or for hue strictly between
        // 40 and 100 with luminance of at least 60.
        if (luminance >= 90 || (hue > 40 && hue < 100 && luminance >= 60)) {
            // Для ярких цветов не будем использовать белый цвет
            return darkForeground;
        }
        return brightForeground;
    }

    public static String encode(final Color color) {
        // Alpha is dropped and the value is zero-padded to six hex digits: blue gives "#0000ff".
        return color != null ?
                String.format("#%06x", color.getRGB() & 0x00ffffff) :
                null;
    }

    public static Color decode(final String colorStr) {
        if (colorStr == null) {
            return null;
        }
        try {
            // Returns null instead of throwing on malformed input. Decoding an encode() result
            // restores the RGB value with full alpha.
            return Color.decode(colorStr);
        } catch (final NumberFormatException ex) {
            return null;
        }
    }

}
