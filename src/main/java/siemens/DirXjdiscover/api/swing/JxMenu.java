/*
 * Menu whose add(JMenuItem), under the flat theme, gives plain items JxMenuItemUI and submenus
 * JxMenuUI; check-box and radio items, and all items under other themes, keep their UI.
 */
package siemens.DirXjdiscover.api.swing;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import solutions.dirx.common.ui.themes.Theme;

@SuppressWarnings("serial")
public class JxMenu
	extends JMenu
{
	@Override
	public JMenuItem add(JMenuItem item)
	{
		if (Theme.isFlat())
		{
			if (item instanceof JCheckBoxMenuItem || item instanceof JRadioButtonMenuItem)
			{
				super.add(item);
			}
			else
			{
				if (item instanceof JMenu)
				{
					item.setUI(new JxMenuUI());
				}
				else
				{
					item.setUI(new JxMenuItemUI());
				}
			}
		}

		return super.add(item);
	}
}
