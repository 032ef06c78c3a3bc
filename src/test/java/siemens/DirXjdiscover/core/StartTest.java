/*
 * Starts the whole program once through TestProgram, checks on the event dispatch thread that the
 * main window, its menu bar, toolbars and status bar are up, then waits until the explorer tree
 * shows the LDAP servers folder holding one server next to the query folder.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.WindowManager;
import siemens.DirXjdiscover.core.panels.TreePanel;
import solutions.dirx.common.ui.themes.Theme;

/** The main window with menu bar, toolbars, status bar and the explorer of the LDAP servers folder and the query folder. */
class StartTest
{
	@Test
	void startShowsMainWindowWithServersFolder() throws Exception
	{
		JFrame frame = TestProgram.start();
		WindowManager wm = TopManager.getDefault().getWindowManager();
		TestProgram.onEdt(() -> {
			assertTrue(frame.isShowing());
			// The program under test must come up with the non-flat theme.
			assertFalse(Theme.isFlat());
			assertSame(frame, wm.getMainWindow());
			assertTrue(frame.getJMenuBar().getMenuCount() >= 5);
			assertFalse(wm.getToolBarManager().getToolBars().length == 0);
			assertTrue(wm.getStatusBar().isShowing());
		});
		TreePanel tree = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> true));
		assertNotNull(tree);
		// The tree is polled for up to 20 seconds instead of being checked once. Its single server
		// child matches the one entry that TestProgram writes into LdapServerFolder.settings
		// before the start.
		TestProgram.waitFor("the local server in the folder, beside the query folder", () -> {
			Node[] top = tree.getRoot().getChildren();
			return top.length == 2 && "LDAP Servers".equals(top[0].getDisplayName()) && top[0].getChildren().length == 1
				&& "Persons".equals(top[1].getDisplayName());
		});
	}
}
