/*
 * Checks IconCache under the classic and flat look-and-feels. Legacy GIFs are looked up by path,
 * with a default icon for a missing one. SVG icons are recoloured under FlatLightLaf and compared
 * pixel for pixel with reference icons that the svg helpers build from IconLoader files.
 * DiagramIcon colours are checked for each IconState. Each flat test sets the look-and-feel inside
 * try/finally and restores the previous one, so later tests again run under the classic theme.
 */
package siemens.DirXjdiscover.api.swing;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.extras.FlatSVGIcon;

import siemens.DirXjdiscover.api.swing.icons.DiagramIcon;
import siemens.DirXjdiscover.api.swing.icons.IconState;
import solutions.dirx.common.ui.loader.IconLoader;
import solutions.dirx.common.ui.themes.Theme;

/** Icons. */
class ComponentsIconsTest
{
	/**
	 * Classpath prefix under which the tested icon paths are resolved.
	 */
	private static final String ICONS = "siemens/DirXjdiscover/api/resources/";

	/** Legacy icons by path, the default for a missing one, and the compound icon of both. */
	@Test
	void legacyIconsWithDefaultFallback() throws Exception
	{
		start();
		onEdt(() -> {
			ImageIcon found = (ImageIcon) IconCache.getIcon(ICONS + "beans/findnext.gif");
			assertTrue(found.getDescription().endsWith("beans/findnext.gif"), found.getDescription());
			ImageIcon missing = (ImageIcon) IconCache.getIcon(ICONS + "beans/noSuchIcon.gif");
			assertTrue(missing.getDescription().endsWith("icons/default.gif"), missing.getDescription());
			// A second lookup of the same missing path returns the very same instance, so the
			// fallback is cached under that path.
			assertSame(missing, IconCache.getIcon(ICONS + "beans/noSuchIcon.gif"));
			CompoundIcon both = new CompoundIcon(found, missing, 2);
			// Side-by-side width is the first width plus the gap of 2 plus the second width.
			assertEquals(found.getIconWidth() + 2 + missing.getIconWidth(), both.getIconWidth());
		});
	}

	/**
	 * Size 18 matches the size requested from IconCache in the flat test.
	 */
	private static FlatSVGIcon svg(String name, Color color)
	{
		return svg(name, color, 18);
	}

	private static FlatSVGIcon svg(String name, Color color, int size)
	{
		// derive scales the icon to a square of the given size, and the filter maps every colour
		// to the one given.
		FlatSVGIcon icon = new FlatSVGIcon(IconLoader.getIconFile(name)).derive(size, size);
		icon.setColorFilter(new FlatSVGIcon.ColorFilter(c -> color));
		return icon;
	}

	/**
	 * Paints the icon into a transparent ARGB image of its own size and returns the pixels row by
	 * row, so equal arrays mean identical rendering.
	 */
	private static int[] pixels(Icon icon)
	{
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** Under the flat theme the icons are the recoloured SVG files, missing ones the default SVG. */
	@Test
	void flatThemeSvgIcons() throws Exception
	{
		start();
		onEdt(() -> {
			LookAndFeel classic = UIManager.getLookAndFeel();
			try
			{
				UIManager.setLookAndFeel(new FlatLightLaf());
				assertTrue(Theme.isFlat());
				// An unusual colour makes it clear whether the recolouring took place.
				Color color = new Color(1, 2, 3);
				// Under the flat theme, a .gif path is served by the SVG of the same base name.
				Icon menu = IconCache.getIcon(ICONS + "icons/nodeMenu.gif", 18, color);
				assertTrue(menu instanceof FlatSVGIcon);
				assertEquals(18, menu.getIconWidth());
				assertArrayEquals(pixels(svg("nodeMenu", color)), pixels(menu));
				Icon missing = IconCache.getIcon(ICONS + "icons/noSuchSvg.gif", 18, color);
				// A missing icon falls back to the SVG named "default", recoloured like the
				// others.
				assertArrayEquals(pixels(svg("default", color)), pixels(missing));
			}
			finally
			{
				UIManager.setLookAndFeel(classic);
			}
			// Restoring the saved look-and-feel also turns the flat theme check off again.
			assertFalse(Theme.isFlat());
			return null;
		});
	}

	/**
	 * Holds the UIManager colour-name suffix for each IconState, in the order of values(); the
	 * last two states share grayedColor, and the test checks that the lengths match.
	 */
	private static final String[] STATE_COLORS = { "selectedColor", "runningColor", "completedColor", "failedColor",
		"grayedColor", "grayedColor" };

	/** A diagram icon is drawn in its state's colour, each state cached apart; the inactive compound icon is drawn grey. */
	@Test
	void stateIconsTakeTheirColours() throws Exception
	{
		start();
		onEdt(() -> {
			Icon plain = IconCache.getIcon(ICONS + "icons/nodeMenu.gif");
			CompoundIcon inactive = new CompoundIcon(plain);
			// classic: the overlay is drawn over the icon, no wider than the wider of both
			assertTrue(((ImageIcon) inactive.getRightIcon()).getDescription().endsWith("ldap/inactive.gif"));
			assertEquals(Math.max(plain.getIconWidth(), inactive.getRightIcon().getIconWidth()), inactive.getIconWidth());
			LookAndFeel classic = UIManager.getLookAndFeel();
			try
			{
				UIManager.setLookAndFeel(new FlatLightLaf());
				IconState[] states = IconState.values();
				assertEquals(STATE_COLORS.length, states.length);
				for (int i = 0; i < states.length; i++)
				{
					// Each state's colour is looked up under the key "diagram.icon." plus its
					// name.
					Color color = UIManager.getColor("diagram.icon." + STATE_COLORS[i]);
					Icon icon = new DiagramIcon(ICONS + "icons/nodeMenu.gif", states[i]).getIcon();
					// Diagram icons take their size from diagram.icon.size, not from a fixed 18.
					assertEquals(UIManager.getInt("diagram.icon.size"), icon.getIconWidth());
					assertArrayEquals(pixels(svg("nodeMenu", color, icon.getIconWidth())),
						pixels(icon), states[i].toString());
				}
				// The icon is requested in black, yet the inactive compound icon must paint it in
				// the inactive colour.
				FlatSVGIcon menu = (FlatSVGIcon) IconCache.getIcon(ICONS + "icons/nodeMenu.gif", 18, Color.BLACK);
				assertArrayEquals(pixels(svg("nodeMenu", UIManager.getColor("standardIcon.inactiveColor"))),
					pixels(new CompoundIcon(menu)));
			}
			finally
			{
				UIManager.setLookAndFeel(classic);
			}
			return null;
		});
	}
}
