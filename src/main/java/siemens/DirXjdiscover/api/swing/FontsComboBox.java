package siemens.DirXjdiscover.api.swing;

import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;

/**
 * A combo box listing the family names of the fonts installed on this system, in the order the
 * graphics environment returns them.
 */
public class FontsComboBox extends JComboBox<String> {

    public FontsComboBox() {
        super(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    }
}
