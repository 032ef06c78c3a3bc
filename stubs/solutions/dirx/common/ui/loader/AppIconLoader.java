// Stand-in for the maker's solutions.dirx.common.ui library, which can't be had; written from its callers.
package solutions.dirx.common.ui.loader;

import java.awt.Image;
import java.awt.Window;
import java.net.URL;
import java.util.List;

import javax.swing.ImageIcon;

import solutions.dirx.common.ui.App;

/**
 * Sets the icon images of a window for an application. Every application gets the same
 * placeholder image, the program's default icon resource; without it the window keeps its icons.
 */
public class AppIconLoader {

    private static final String ICON_RESOURCE = "siemens/DirXjdiscover/api/resources/icons/default.gif";

    private final Window window;

    public AppIconLoader(Window window, App app) {
        this.window = window;
    }

    /** Sets the icon images of the window. */
    public void load() {
        URL url = AppIconLoader.class.getClassLoader().getResource(ICON_RESOURCE);
        if (url == null) {
            return;
        }
        Image image = new ImageIcon(url).getImage();
        window.setIconImages(List.of(image));
    }
}
