/*
 * Menu item UI for FlatLaf whose renderer paints a recolored SVG icon while the item is armed or
 * selected. createRenderer hands the UI's check icon, arrow icon and accelerator settings to the
 * renderer unchanged, so only the icon step of painting differs from FlatMenuItemUI. Non-SVG icons
 * and items that are neither armed nor selected are painted as given.
 */
package siemens.DirXjdiscover.api.swing;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.formdev.flatlaf.ui.FlatMenuItemRenderer;
import com.formdev.flatlaf.ui.FlatMenuItemUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * Paints SVG icons of armed or selected menu items in the color
 * {@code List.selectionForeground}.
 */
public class JxMenuItemUI
	extends FlatMenuItemUI
{
	@Override
	protected FlatMenuItemRenderer createRenderer()
	{
		return new JxMenuItemRenderer(menuItem, checkIcon, arrowIcon, acceleratorFont,
				acceleratorDelimiter);
	}

	private static class JxMenuItemRenderer
		extends FlatMenuItemRenderer
	{
		protected JxMenuItemRenderer(JMenuItem menuItem, Icon checkIcon, Icon arrowIcon,
				Font acceleratorFont, String acceleratorDelimiter)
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
				// The filter goes on a new icon built from the original, so the icon held by the
				// menu item is not given it; the filter ignores each source color and looks the
				// replacement up from UIManager at paint time.
				i = new FlatSVGIcon((FlatSVGIcon)icon);
				((FlatSVGIcon)i).setColorFilter(
						new FlatSVGIcon.ColorFilter(c -> UIManager.getColor("List.selectionForeground")));
			}

			super.paintIcon(g, iconRect, i, checkBackground, selectionBackground);
		}
	}
}
