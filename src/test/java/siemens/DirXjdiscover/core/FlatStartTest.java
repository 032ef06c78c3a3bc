package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.windows.FlatMenuManager;
import siemens.DirXjdiscover.api.windows.StatusBar;
import siemens.DirXjdiscover.api.windows.burgerMenu.NodeMenuButton;
import siemens.DirXjdiscover.api.windows.burgerMenu.NodeMenuPanel;
import siemens.DirXjdiscover.api.windows.burgerMenu.PersonalMenuButton;
import siemens.DirXjdiscover.core.panels.TreePanel;
import solutions.dirx.common.ui.themes.Theme;

/**
 * The flat start, in a test JVM of its own (the pom's surefire execution flat-start sets
 * dirxjdiscover.flat), with the shipped home/profiles/default.xml.
 */
class FlatStartTest
{
	/** The main window with the explorer and the burger menus built from the home's files, with SVG icons. */
	@Test
	void flatThemeBuildsBurgerMenusStatusBarAndSvgIcons() throws Exception
	{
		// the explorer's root "Directory" has no icon of its own; painting it failed the start
		JFrame frame = TestProgram.start();
		TreePanel tree = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> true));
		TestProgram.waitFor("the servers folder and the query folder below the root", () -> {
			Node[] top = tree.getRoot().getChildren();
			return "Directory".equals(tree.getRoot().getDisplayName()) && top.length == 2
				&& "LDAP Servers".equals(top[0].getDisplayName()) && "Persons".equals(top[1].getDisplayName());
		});
		TestProgram.onEdt(() -> {
			assertTrue(Theme.isFlat());
			assertNull(frame.getJMenuBar());
			NodeMenuPanel nodePanel = TestProgram.find(frame.getContentPane(), NodeMenuPanel.class, p -> true);
			// nodeMenuBar.xml: back, forward, home, refresh, stop as toolbar buttons
			assertEquals(5, countButtons(nodePanel) - 1);
			PersonalMenuButton personal = TestProgram.find(frame.getContentPane(), PersonalMenuButton.class, b -> true);
			assertTrue(personal.getIcon() instanceof FlatSVGIcon);
			assertTrue(names(personal.getPopupMenu()).containsAll(Arrays.asList("about", "exit", "chooseProfile")));
			StatusBar.FlatStatusBar flatBar = TestProgram.find(frame.getContentPane(), StatusBar.FlatStatusBar.class, b -> true);
			JLabel status = flatBar.addStatus();
			assertSame(flatBar, status.getParent());

			FlatMenuManager flat = new FlatMenuManager() {};
			// a module adds a node menu item before the header is built (installModules runs first)
			JMenuItem extra = new JMenuItem("extra");
			flat.addMenuItem(extra, "copy", 3);
			NodeMenuButton nodeButton = TestProgram.find(flat.getNodeMenuPanel(), NodeMenuButton.class, b -> true);
			assertTrue(nodeButton.getIcon() instanceof FlatSVGIcon);
			List<String> nodeItems = names(nodeButton.getPopupMenu());
			assertEquals(nodeItems.indexOf("copy") + 1, Arrays.asList(nodeButton.getPopupMenu().getComponents()).indexOf(extra));
			assertTrue(nodeItems.contains("properties"));
		});
	}

	private static List<String> names(Container c)
	{
		List<String> names = new ArrayList<>();
		for (Component comp : c.getComponents())
			names.add(comp.getName());
		return names;
	}

	private static int countButtons(Container c)
	{
		int n = 0;
		for (Component comp : c.getComponents())
		{
			if (comp instanceof AbstractButton)
				n++;
			if (comp instanceof Container)
				n += countButtons((Container) comp);
		}
		return n;
	}
}
