/*
 * Menu UI for FlatLaf, which JxMenu installs on submenus, that paints a recolored SVG icon while
 * the menu is armed or selected. The renderer extends FlatMenuUI's own menu renderer and overrides
 * only paintIcon, so all other painting stays as in FlatMenuUI. Non-SVG icons pass through
 * unchanged.
 */
package siemens.DirXjdiscover.api.swing;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.formdev.flatlaf.ui.FlatMenuItemRenderer;
import com.formdev.flatlaf.ui.FlatMenuUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * Paints SVG icons of armed or selected menus in the color {@code List.selectionForeground}.
 */
public class JxMenuUI
	extends FlatMenuUI
{
	@Override
	protected FlatMenuItemRenderer createRenderer()
	{
		return new JxMenuRenderer(menuItem, checkIcon, arrowIcon, acceleratorFont, acceleratorDelimiter);
	}

	private class JxMenuRenderer
		extends FlatMenuRenderer
	{
		protected JxMenuRenderer(JMenuItem menuItem, Icon checkIcon, Icon arrowIcon, Font acceleratorFont,
				String acceleratorDelimiter)
		{
			super(menuItem, checkIcon, arrowIcon, acceleratorFont, acceleratorDelimiter);
		}

		@Override
		protected void paintIcon(Graphics g, Rectangle iconRect, Icon icon, Color checkBackground,
				Color selectionBackground)
		{
			Icon i = icon;

			if (i instanceof FlatSVGIcon
					&& isArmedOrSelected(menuItem))
			{
				// As in JxMenuItemUI, the filter is applied to a new icon built from the original,
				// so the menu's own icon keeps its colors when it is not armed.
				i = new FlatSVGIcon((FlatSVGIcon)icon);
				((FlatSVGIcon)i).setColorFilter(
						new FlatSVGIcon.ColorFilter(c -> UIManager.getColor("List.selectionForeground")));
			}

			super.paintIcon(g, iconRect, i, checkBackground, selectionBackground);
		}
	}
}
