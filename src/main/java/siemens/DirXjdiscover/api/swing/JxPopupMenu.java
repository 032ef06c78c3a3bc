/*
 * A popup menu that, when the flat theme is active, gives each added plain item or submenu its own
 * UI delegate before adding it. Check-box and radio items keep their default look.
 */
package siemens.DirXjdiscover.api.swing;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import solutions.dirx.common.ui.themes.Theme;

public class JxPopupMenu extends JPopupMenu {

    @Override
    public JMenuItem add(final JMenuItem item) {
        if(Theme.isFlat()) {
            if(item instanceof JCheckBoxMenuItem || item instanceof JRadioButtonMenuItem) {
                super.add(item);
            } else if(item instanceof JMenu) {
                // Submenus get the menu delegate. All other plain items get the item delegate
                // below.
                item.setUI(new JxMenuUI());
            } else {
                item.setUI(new JxMenuItemUI());
            }
        }
        return super.add(item);
    }

}
