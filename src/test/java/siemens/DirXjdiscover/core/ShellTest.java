/*
 * Drives the program's shell actions against the running window and the test LDAP server: menu
 * items are pressed through LdapTestSupport or doClick, and each test then waits for a visible
 * effect such as a selection, a window, a cursor or a file on disk. Helpers find the help viewer
 * as any window holding a JHelp, hide it between steps, click tree rows by dispatching mouse
 * events at computed points, and gather label and text contents with texts. Tests that change
 * shared state (exit hooks, about listeners, trace keywords, the main window) put it back in
 * finally blocks so later tests find the program as before.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.help.JHelp;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.AboutDialogListener;
import siemens.DirXjdiscover.api.ExitHook;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.StopAction;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeModel;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JBaseFrame;
import siemens.DirXjdiscover.api.util.DirectoryUtilities;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.core.panels.ListPanel;
import siemens.DirXjdiscover.core.panels.TreePanel;

/** The program shell: refresh/select all/stop, help and field-level help, mouse clicks in the tree, about, exit, errors. */
class ShellTest
{
	/** Refresh, selection refresh, select all and stop from the menus of the main window. */
	@Test
	void refreshSelectAllAndStop() throws Exception
	{
		LdapEntryNode base = LdapTestSupport.base();
		LdapTestSupport.select(base);
		// Waits until the base's children have finished loading, so the refresh below is measured
		// against a complete list.
		TestProgram.waitFor("children of the base", () -> base.getChildren() != null && !base.isAsyncLoadingChildren());
		String ou = LdapTestSupport.unique("shellRefresh");
		com.unboundid.ldap.sdk.LDAPConnection ldap = LdapTestSupport.ldap();
		try
		{
			// The entry is added directly on the server, outside the program, so only a refresh
			// can make it appear in the tree.
			ldap.add("ou=" + ou + "," + base.getDN(), new com.unboundid.ldap.sdk.Attribute("objectClass", "top", "organizationalUnit"),
				new com.unboundid.ldap.sdk.Attribute("ou", ou));
			LdapTestSupport.clickLater(LdapTestSupport.menuItem("refresh"));
			TestProgram.waitFor("the new entry after refresh", () -> hasChild(base, ou));
			ldap.delete("ou=" + ou + "," + base.getDN());
			// The wait after selection refresh also requires loading to be finished, so a
			// half-loaded child list does not count as the entry being gone.
			LdapTestSupport.clickLater(LdapTestSupport.menuItem("selectionRefresh"));
			TestProgram.waitFor("the entry gone after selection refresh", () -> !base.isAsyncLoadingChildren() && !hasChild(base, ou));
		}
		finally
		{
			// Closes the direct connection even when a wait fails.
			ldap.close();
		}

		// select all in the list pane, which shows the children of the node selected in the tree
		JFrame frame = TestProgram.start();
		ListPanel list = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), ListPanel.class, l -> true));
		// Focusing the list is meant to make it the activated component, which the wait below
		// checks before Select All is pressed.
		TestProgram.onEdt(() -> list.requestFocus());
		TestProgram.waitFor("the list activated", () -> TopComponent.getRegistry().getActivated() == list);
		LdapTestSupport.clickLater(LdapTestSupport.menuItem("selectAll"));
		// More than one child is required, so selecting all differs from a single-row selection.
		TestProgram.waitFor("all rows selected", () -> list.getActivatedNodes().length == base.getChildren().length
			&& base.getChildren().length > 1);

		// stop interrupts the registered thread
		StopAction stop = (StopAction) SystemAction.getSingleton(StopAction.class);
		JMenuItem stopItem = LdapTestSupport.menuItem("stop");
		// With no thread registered the stop item is expected disabled.
		assertFalse(TestProgram.onEdt(stopItem::isEnabled));
		// A one-element array lets the lambda set the flag, since a captured local must be
		// effectively final.
		boolean[] interrupted = new boolean[1];
		Thread worker = new Thread(() -> {
			try
			{
				// Sleeps far longer than the join below waits, so only an interrupt ends it in
				// time.
				Thread.sleep(60000);
			}
			catch (InterruptedException ex)
			{
				interrupted[0] = true;
			}
		});
		worker.start();
		stop.addThread(worker);
		LdapTestSupport.clickLater(stopItem);
		// join waits at most 20 seconds, so a missed interrupt fails the assertion instead of
		// hanging the test.
		worker.join(20000);
		assertTrue(interrupted[0]);
		// With the thread removed the stop item should turn disabled again.
		stop.removeThread(worker);
		TestProgram.waitFor("stop disabled again", () -> !stopItem.isEnabled());
	}

	/** Help > Help shows the help viewer; F1 and the help button of a dialog show it too. */
	@Test
	void helpMenuF1AndHelpButtonShowTheViewer() throws Exception
	{
		TestProgram.start();
		LdapTestSupport.clickLater(LdapTestSupport.menuItem("help"));
		// The viewer opened from the menu is hidden before the next two ways of opening it are
		// tried.
		hide(helpViewer());

		JFrame frame = TestProgram.start();
		HelpDialog[] dialog = new HelpDialog[1];
		TestProgram.onEdt(() -> {
			dialog[0] = new HelpDialog(frame);
			// The dialog gets HelpAction's help context, giving F1 and its help button a topic to
			// open.
			dialog[0].setHelpCtx(new HelpCtx(siemens.DirXjdiscover.api.actions.HelpAction.class));
			dialog[0].setVisible(true);
		});
		try
		{
			TestProgram.onEdt(() -> {
				JComponent root = dialog[0].getRootPane();
				// F1 is run through the root pane's key binding directly rather than as a posted
				// key event, so keyboard focus does not matter.
				root.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0))
					.actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, "F1"));
			});
			hide(helpViewer());
			JButton help = dialog[0].help();
			// The help button must be showing on the dialog before it is clicked.
			assertTrue(TestProgram.onEdt(help::isShowing));
			TestProgram.onEdt(() -> help.doClick());
			hide(helpViewer());
		}
		finally
		{
			// Disposed even when a check fails.
			TestProgram.onEdt(() -> dialog[0].dispose());
		}
	}

	/** Help > What's This? tracks the next click and shows the help of the clicked item; Escape ends it without help. */
	@Test
	void fieldLevelHelpShowsTheClickedItemsHelp() throws Exception
	{
		JFrame frame = TestProgram.start();
		JMenuItem whatsThis = LdapTestSupport.menuItem("fieldLevelHelp");
		// Menu 1 of the bar is the Edit menu, whose help id menu.edit is expected below.
		javax.swing.JMenu edit = TestProgram.onEdt(() -> frame.getJMenuBar().getMenu(1));
		java.awt.EventQueue queue = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();

		LdapTestSupport.clickLater(whatsThis);
		// A changed frame cursor shows that field-level help is waiting for the next click.
		TestProgram.waitFor("the help cursor", () -> frame.getCursor() != java.awt.Cursor.getDefaultCursor());
		// A raw press at 5,5 on the Edit menu is posted to the system event queue, so it arrives
		// as a real click while the help mode is tracking.
		queue.postEvent(new java.awt.event.MouseEvent(edit, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
		Window viewer = helpViewer();
		assertEquals("menu.edit", TestProgram.onEdt(() -> TestProgram.find(viewer, JHelp.class, h -> true).getModel().getCurrentID().id));
		hide(viewer);
		TestProgram.waitFor("the cursor back", () -> frame.getCursor() == java.awt.Cursor.getDefaultCursor());

		LdapTestSupport.clickLater(whatsThis);
		TestProgram.waitFor("the help cursor", () -> frame.getCursor() != java.awt.Cursor.getDefaultCursor());
		// Escape posted to the frame ends the mode: the cursor returns and no viewer opens.
		queue.postEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		TestProgram.waitFor("the cursor back", () -> frame.getCursor() == java.awt.Cursor.getDefaultCursor());
		// viewer is the window hidden above, so it must still be hidden after Escape.
		assertFalse(TestProgram.onEdt(viewer::isShowing));
	}

	/** README: a mouse click on a row's handle in the tree expands it, a click on a row selects it (BasicTreeUI by reflection). */
	@Test
	void mouseClicksInTheTreeExpandAndSelect() throws Exception
	{
		LdapEntryNode base = LdapTestSupport.base();
		LdapTestSupport.select(base);
		LdapEntryNode people = LdapTestSupport.child(base, "ou=People");
		javax.swing.JTree tree = TestProgram.onEdt(() -> TestProgram.find(LdapTestSupport.tree(), javax.swing.JTree.class, t -> true));
		TreePath basePath = TestProgram.onEdt(() -> new TreePath(((NodeTreeModel) tree.getModel()).getPathToRoot(base)));
		// Collapsing first makes the click responsible for expanding; otherwise the expanded check
		// could pass at once.
		TestProgram.onEdt(() -> tree.collapsePath(basePath));
		// the handle lies left of the row's bounds
		click(tree, basePath, 3 - ((javax.swing.plaf.basic.BasicTreeUI) tree.getUI()).getRightChildIndent());
		TestProgram.waitFor("the base expanded", () -> tree.isExpanded(basePath));
		TreePath peoplePath = TestProgram.onEdt(() -> new TreePath(((NodeTreeModel) tree.getModel()).getPathToRoot(people)));
		// 5 pixels into the row's bounds hits the row itself, which should select it.
		click(tree, peoplePath, 5);
		TestProgram.waitFor("People selected", () -> peoplePath.equals(tree.getSelectionPath()));
	}

	private static void click(javax.swing.JTree tree, TreePath path, int dx) throws Exception
	{
		// The row bounds are read in the same call as the dispatch, so the point matches the
		// current layout: press then release of button 1 at the row's vertical middle, only the
		// press carrying the button-down mask.
		TestProgram.onEdt(() -> {
			java.awt.Rectangle r = tree.getPathBounds(path);
			int x = r.x + dx;
			int y = r.y + r.height / 2;
			for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED })
				tree.dispatchEvent(new java.awt.event.MouseEvent(tree, id, System.currentTimeMillis(),
					id == java.awt.event.MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false,
					java.awt.event.MouseEvent.BUTTON1));
		});
	}

	/** The About dialog carries the tabs that AboutDialogListeners add. */
	@Test
	void aboutDialogShowsListenerTabs() throws Exception
	{
		TestProgram.start();
		String title = LdapTestSupport.unique("shellTab");
		// The listener adds one tab with the unique title, so the About dialog is found by that
		// tab.
		AboutDialogListener listener = tabs -> tabs.addTab(title, new JPanel());
		TopManager.getDefault().addAboutDialogListener(listener);
		try
		{
			LdapTestSupport.clickLater(LdapTestSupport.menuItem("about"));
			JDialog about = TestProgram.waitForWindow(JDialog.class,
				d -> TestProgram.find(d, JTabbedPane.class, t -> t.indexOfTab(title) >= 0) != null);
			TestProgram.onEdt(() -> {
				JTabbedPane tabs = TestProgram.find(about, JTabbedPane.class, t -> true);
				// Two tabs: the program's own first tab, which must show the app name, and the
				// listener's.
				assertEquals(2, tabs.getTabCount());
				assertTrue(texts(tabs.getComponentAt(0)).contains(TopManager.getDefault().getAppName()));
				about.dispose();
			});
		}
		finally
		{
			// Removed in finally so later About dialogs do not carry the extra tab.
			TopManager.getDefault().removeAboutDialogListener(listener);
		}
	}

	/** File > Exit asks the exit hooks; a veto keeps running, else bounds and settings are saved and the window closes. */
	@Test
	void exitAsksHooksAndSavesOrIsVetoed() throws Exception
	{
		JFrame frame = TestProgram.start();
		List<String> calls = new ArrayList<>();
		// allow is an array so the anonymous hook sees the change made later in the test.
		boolean[] allow = { false };
		ExitHook hook = new ExitHook()
		{
			@Override
			public boolean canExit()
			{
				calls.add("canExit");
				return allow[0];
			}

			@Override
			public void exitNotify()
			{
				calls.add("exitNotify");
			}
		};
		TopManager.getDefault().addExitHook(hook);
		File general = new File(DirectoryUtilities.getUserDir(), "General.settings");
		String key = LdapTestSupport.unique("shellExit");
		try
		{
			JMenuItem exit = LdapTestSupport.menuItem("exit");
			TestProgram.onEdt(() -> exit.doClick());
			// With allow false only canExit is called and the frame keeps showing: the veto stops
			// both exitNotify and the close.
			assertEquals(List.of("canExit"), calls);
			assertTrue(TestProgram.onEdt(frame::isShowing));

			allow[0] = true;
			TestProgram.onEdt(() -> siemens.DirXjdiscover.api.settings.SettingsManager.getUserGeneralSettings().setString(key, "saved"));
			TestProgram.onEdt(() -> exit.doClick());
			// The hook is asked again and only then notified, after which the frame is no longer
			// displayable.
			assertEquals(List.of("canExit", "canExit", "exitNotify"), calls);
			assertFalse(TestProgram.onEdt(frame::isDisplayable));
			Settings read = new Settings(general.getPath());
			assertEquals("saved", read.getString(key));
			// The saved bounds must equal the frame's bounds as they stand after the close.
			assertEquals(TestProgram.onEdt(() -> frame.getBounds()), read.getRectangle("JBaseFrame.Bounds"));
		}
		finally
		{
			TopManager.getDefault().removeExitHook(hook);
			// show the program again for the other tests
			TestProgram.onEdt(() -> {
				siemens.DirXjdiscover.api.settings.SettingsManager.getUserGeneralSettings().remove(key);
				// Only a disposed frame is brought back: it is added again as an exit hook and
				// shown.
				if (!frame.isDisplayable())
				{
					TopManager.getDefault().addExitHook((JBaseFrame) frame);
					frame.setVisible(true);
				}
			});
			TestProgram.waitFor("the explorer shown again",
				() -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> t.getRoot() != null) != null);
		}
	}

	/** NotifyException shows an error dialog and appends to the home's log file. */
	@Test
	void notifyExceptionShowsDialogAndLogs() throws Exception
	{
		TestProgram.start();
		String message = LdapTestSupport.unique("shellError");
		File log = new File(System.getProperty("dirxjdiscover.home"), "system/dirxjdiscover.log");
		// invokeLater lets the error dialog open without holding up the test thread, which then
		// waits for it.
		javax.swing.SwingUtilities.invokeLater(() -> TopManager.getDefault().notifyException(new IllegalStateException(message)));
		// The dialog is recognized by the unique message among its label and text contents.
		JDialog dialog = TestProgram.waitForWindow(JDialog.class, d -> texts(d).contains(message));
		TestProgram.onEdt(dialog::dispose);
		// The unique message makes the log check specific to this call.
		assertTrue(Files.readString(log.toPath()).contains(message));
	}

	/** The start's trace property enables its keywords; their lines go to trace files in the home's system folder. */
	@Test
	void tracePropertyWritesTraceFiles() throws Exception
	{
		TestProgram.start();
		File file = new File(System.getProperty("dirxjdiscover.home"), "system/trace.000.log");
		// The property is set before startTrace and cleared in finally; it lists the keywords
		// separated by commas.
		System.setProperty(Main.TRACE_PROPERTY, "ldap, ldapconnection");
		siemens.DirXjdiscover.api.util.TraceInFile trace = Main.startTrace();
		siemens.DirXjdiscover.api.ldap.LdapConnection connection = new siemens.DirXjdiscover.api.ldap.LdapConnection();
		try
		{
			// Connecting and reading the root DSE with all attributes should produce the
			// ldap.connect and ldap.rootDSE lines checked below.
			connection.connect("127.0.0.1", TestProgram.server().getPort());
			assertNotNull(siemens.DirXjdiscover.api.ldap.LdapUtil.readRootDSE(connection, new String[] { "*" }));
		}
		finally
		{
			// Closing the trace, clearing the property, removing both keywords and disabling trace
			// restore the global trace state for the other tests before the file is read.
			trace.close();
			System.clearProperty(Main.TRACE_PROPERTY);
			siemens.DirXjdiscover.api.util.Trace.removeKeyWord("ldap");
			siemens.DirXjdiscover.api.util.Trace.removeKeyWord("ldapconnection");
			siemens.DirXjdiscover.api.util.Trace.setEnabled(false);
			connection.disconnect();
		}
		// trace.000.log in the home's system folder is read after the close; the full contents
		// serve as the failure message of the first check.
		List<String> lines = Files.readAllLines(file.toPath());
		assertTrue(lines.stream().anyMatch(l -> l.contains(" ldap.connect ")), String.join("\n", lines));
		assertTrue(lines.stream().anyMatch(l -> l.contains(" ldap.rootDSE ")));
	}

	/** A plain dialog of the program's dialog base, with its help button at hand. */
	private static class HelpDialog extends JBaseDialog
	{
		HelpDialog(JFrame owner)
		{
			super(owner, false);
		}

		JButton help()
		{
			// helpButton is the field inherited from JBaseDialog; this accessor lets the test
			// check and click it.
			return helpButton;
		}
	}

	private static Window helpViewer() throws Exception
	{
		// Any window that contains a JHelp component counts as the viewer.
		return TestProgram.waitForWindow(Window.class, w -> TestProgram.find(w, JHelp.class, h -> true) != null);
	}

	private static void hide(Window w) throws Exception
	{
		TestProgram.onEdt(() -> w.setVisible(false));
	}

	private static boolean hasChild(Node parent, String rdnValue)
	{
		Node[] children = parent.getChildren();
		// A null array gives no match. A child matches when its lowercased DN starts with ou=, the
		// lowercased value and a comma, so shellRefresh1 does not match a DN beginning
		// ou=shellrefresh12.
		if (children != null)
			for (Node n : children)
				if (n instanceof LdapEntryNode && ((LdapEntryNode) n).getDN().toLowerCase().startsWith("ou=" + rdnValue.toLowerCase() + ","))
					return true;
		return false;
	}

	/** All texts of labels and text components below the component. */
	static String texts(Component c)
	{
		// Recurses depth first through every container, so labels nested in panels or tabs are
		// found; each text ends with a newline, and a null text appends the word null.
		StringBuilder sb = new StringBuilder();
		if (c instanceof JLabel)
			sb.append(((JLabel) c).getText()).append('\n');
		if (c instanceof JTextComponent)
			sb.append(((JTextComponent) c).getText()).append('\n');
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				sb.append(texts(child));
		return sb.toString();
	}
}
