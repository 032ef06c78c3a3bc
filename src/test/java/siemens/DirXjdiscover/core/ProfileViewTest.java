/*
 * Exercises the profile and settings persistence of the running program through its menus and
 * dialogs. Profile switches go through chooseProfile, which picks a file name in the Choose
 * Profile combo box and presses OK; the tests write their own profile files into the home's
 * profiles folder and delete them afterwards, then switch back to the default profile so later
 * tests see the usual tree and list panes. Saved state is checked by reading the settings files
 * with a fresh Settings object, apart from what the running panes and dialogs hold.
 */
package siemens.DirXjdiscover.core;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.swing.JBaseFrame;
import siemens.DirXjdiscover.api.util.DirectoryUtilities;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.Views;
import siemens.DirXjdiscover.api.windows.WindowManager;
import siemens.DirXjdiscover.core.panels.ListPanel;
import siemens.DirXjdiscover.core.panels.TreePanel;

/** Profiles and views and settings that persist: bounds, pane state, histories. */
class ProfileViewTest
{
	/** Profile > Choose switches to another profile; its active view shows, per-view items follow the view. */
	@Test
	void profileMenuSwitchesProfileAndViews() throws Exception
	{
		JFrame frame = TestProgram.start();
		File file = new File(System.getProperty("dirxjdiscover.home"), "profiles/shelltest.xml");
		// One view group G: view A holds a tree pane, view B is active and holds only a list pane
		// rooted at servers/default, so after the switch a list pane must show and no tree pane,
		// with the title taken from windowTitle.
		Files.writeString(file.toPath(), "<profile name=\"shelltest\" windowTitle=\"Shell test profile\">\n"
			+ " <servers><ldapserverfolder name=\"default\" displayName=\"Test servers\"/></servers>\n"
			+ " <views><viewgroup name=\"G\" active=\"true\">\n"
			+ "  <view name=\"A\"><treepane name=\"treeA\"/></view>\n"
			+ "  <view name=\"B\" active=\"true\"><listpane name=\"listB\" root=\"servers/default\"/></view>\n"
			+ " </viewgroup></views>\n</profile>\n");
		WindowManager wm = TopManager.getDefault().getWindowManager();
		JMenuItem perView = new JMenuItem("per view");
		JButton perViewButton = new JButton("per view");
		try
		{
			chooseProfile(file.getName());
			// Polled as one condition, so the test goes on only once the name, the title and both
			// pane checks agree.
			TestProgram.waitFor("the test profile", () -> "shelltest".equals(Profile.getActive().getName())
				&& "Shell test profile".equals(frame.getTitle())
				&& TestProgram.find(frame.getContentPane(), ListPanel.class, l -> l.getRoot() != null) != null
				&& TestProgram.find(frame.getContentPane(), TreePanel.class, t -> true) == null);

			Views views = Profile.getActive().getViews();
			TestProgram.onEdt(() -> {
				wm.getMenuBarManager().getMenuBar().getMenu(0).add(perView);
				// G/A is the group and view path of view A; while B is active the item and button
				// bound to A must be hidden at once.
				wm.getMenuBarManager().setVisibleForView(perView, "G/A");
				wm.getToolBarManager().getDefaultToolBar().add(perViewButton);
				wm.getToolBarManager().setVisibleForView(perViewButton, "G/A");
				assertFalse(perView.isVisible());
				assertFalse(perViewButton.isVisible());
				// getChildAt(0) is group G; activating its view A should show A's tree pane and
				// make the per-view item and button visible.
				views.setActiveView((View) views.getChildAt(0).getChild("A"));
				return null;
			});
			TestProgram.waitFor("view A", () -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> t.getRoot() != null) != null
				&& perView.isVisible() && perViewButton.isVisible());
		}
		finally
		{
			// Runs even when a check failed: the default profile is restored and the added item
			// and button are removed from their parents, so later tests see the standard menus.
			TestProgram.onEdt(() -> {
				((CoreTopManager) TopManager.getDefault()).switchProfile(Main.DEFAULT_PROFILE);
				perView.getParent().remove(perView);
				perViewButton.getParent().remove(perViewButton);
				return null;
			});
			Files.delete(file.toPath());
		}
		// Reached only when the try block passed; waits for the default profile's tree pane to
		// come back with a root.
		TestProgram.waitFor("the default profile again", () -> "default".equals(Profile.getActive().getName())
			&& TestProgram.find(frame.getContentPane(), TreePanel.class, t -> t.getRoot() != null) != null);
	}

	/** Profile > Choose with a file that is not a profile shows the error; the old profile's panes stay. */
	@Test
	void failedSwitchKeepsOldProfile() throws Exception
	{
		JFrame frame = TestProgram.start();
		Profile old = Profile.getActive();
		// The tree pane with a root is kept so that, after the failed switch, the same instance
		// can be checked as still showing.
		TreePanel tree = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> t.getRoot() != null));
		File file = new File(System.getProperty("dirxjdiscover.home"), "profiles/notaprofile.xml");
		// A well-formed XML file whose root element is not profile, which is expected to bring up
		// the is-not-a-profile error waited for below.
		Files.writeString(file.toPath(), "<toolbarroot/>\n");
		try
		{
			chooseProfile(file.getName());
			TestProgram.waitForWindow(JDialog.class, d -> TestProgram.find(d, javax.swing.text.JTextComponent.class,
				t -> t.getText().contains("is not a profile")) != null);
			LdapTestSupport.closeDialogs();
		}
		finally
		{
			Files.delete(file.toPath());
		}
		// assertSame shows the active profile object was not replaced at all, not merely by one
		// with the same name.
		assertSame(old, Profile.getActive());
		assertTrue(TestProgram.onEdt(() -> tree.isShowing() && tree.getRoot() != null));
	}

	/** Chooses the profile in the dialog of Profile > Choose Profile and clicks OK. */
	private static void chooseProfile(String name) throws Exception
	{
		LdapTestSupport.clickLater(LdapTestSupport.menuItem("chooseProfile"));
		// The chooser is recognized as the first dialog holding a combo box.
		JDialog chooser = TestProgram.waitForWindow(JDialog.class, d -> TestProgram.find(d, JComboBox.class, c -> true) != null);
		TestProgram.onEdt(() -> {
			TestProgram.find(chooser, JComboBox.class, c -> true).setSelectedItem(name);
			// OK is found by the look and feel's OK text, so the match does not depend on the
			// button's language.
			String ok = UIManager.getString("OptionPane.okButtonText");
			TestProgram.find(chooser, JButton.class, b -> ok.equals(b.getText())).doClick();
		});
	}

	/** Window bounds and the list's column widths are saved and read back by a fresh read. */
	@Test
	void windowBoundsAndPaneStatePersist() throws Exception
	{
		JBaseFrame frame = (JBaseFrame) TestProgram.start();
		Rectangle old = TestProgram.onEdt(() -> frame.getBounds());
		// Each side moves by a different amount (7, 5, 11 and 13 pixels), so a mix-up of x, y,
		// width or height in the saved rectangle would not compare equal.
		Rectangle moved = new Rectangle(old.x + 7, old.y + 5, old.width - 11, old.height - 13);
		File general = new File(DirectoryUtilities.getUserDir(), "General.settings");
		try
		{
			TestProgram.onEdt(() -> frame.setBounds(moved));
			// exitNotify is called inside the polled condition, so every poll saves again and
			// reads General.settings back with a fresh Settings until the stored rectangle equals
			// moved.
			TestProgram.waitFor("the bounds saved", () -> {
				frame.exitNotify();
				return moved.equals(new Settings(general.getPath()).getRectangle("JBaseFrame.Bounds"));
			});
		}
		finally
		{
			TestProgram.onEdt(() -> {
				// Puts the window back to its earlier bounds whether the save check passed or not.
				frame.setBounds(old);
			});
		}

		JTable table = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), JTable.class, t -> t.getColumnCount() > 0));
		// Widening the first column by 17 gives a value that can be searched for in the pane
		// settings file afterwards.
		int width = TestProgram.onEdt(() -> table.getColumnModel().getColumn(0).getPreferredWidth()) + 17;
		TestProgram.onEdt(() -> table.getColumnModel().getColumn(0).setPreferredWidth(width));
		// the panes save their state when the profile's panes are removed; the new panes read it back
		TestProgram.onEdt(() -> ((CoreTopManager) TopManager.getDefault()).switchProfile(Main.DEFAULT_PROFILE));
		File paneSettings = new File(DirectoryUtilities.getUserDir(), "default/TopComponents.settings");
		Settings read = new Settings(paneSettings.getPath());
		boolean found = false;
		// The column's exact key is not built here; any key ending in .preferredWidth that holds
		// the new width counts, so the loop scans every key.
		for (Object key : java.util.Collections.list(read.propertyNames()))
			found |= ((String) key).endsWith(".preferredWidth") && read.getInt((String) key) == width;
		assertTrue(found, "no saved width " + width + " in " + read.store());
		TestProgram.waitFor("the width read back", () -> {
			JTable t = TestProgram.find(frame.getContentPane(), JTable.class, x -> x.getColumnCount() > 0);
			// t != table demands a table from the new panes, so the width must have come back
			// through the settings file rather than the old component.
			return t != null && t != table && t.getColumnModel().getColumn(0).getPreferredWidth() == width;
		});
	}

	/** A bind DN typed in the bind dialog enters the profile's LdapServer.settings history, read back from the file and by a fresh dialog. */
	@Test
	void bindDnHistoryPersists() throws Exception
	{
		siemens.DirXjdiscover.api.ldap.LdapEntryNode server = LdapTestSupport.base();
		LdapTestSupport.select(server);
		siemens.DirXjdiscover.api.ldap.LdapServerSupport lss = server.getLdapServerSupport();
		// Waits for the connection, so the isConnected check after the failed bind shows the
		// current login survived it.
		TestProgram.waitFor("connected", lss::isConnected);
		String dn = "cn=" + LdapTestSupport.unique("history") + ",ou=People,dc=example,dc=com";
		// The history key is the server profile's name plus .bindDNHistory, the same key read from
		// LdapServer.settings below.
		String key = lss.getLdapServerProfile().getName() + ".bindDNHistory";
		JComboBox<?> combo = bindDialogCombo(lss);
		TestProgram.onEdt(() -> {
			combo.setSelectedItem(dn);
			TestProgram.find(combo.getTopLevelAncestor(), javax.swing.JPasswordField.class, f -> f.isShowing()).setText("wrong");
		});
		// the trial bind fails: its message and the bind dialog are closed, the current login stays
		javax.swing.SwingUtilities.invokeLater(() -> ((JDialog) combo.getTopLevelAncestor()).getRootPane().getDefaultButton().doClick());
		// Matches the first dialog that is not the bind dialog, the failed bind's message;
		// closeDialogs then closes it and the bind dialog.
		TestProgram.waitForWindow(JDialog.class, d -> !(d instanceof siemens.DirXjdiscover.api.ldap.dialogs.LdapBindDialog));
		LdapTestSupport.closeDialogs();
		assertTrue(lss.isConnected());

		// saveAll writes the settings out before the file is read with a fresh Settings.
		TestProgram.onEdt(siemens.DirXjdiscover.api.settings.SettingsManager::saveAll);
		Settings read = new Settings(new File(DirectoryUtilities.getUserDir(), "default/LdapServer.settings").getPath());
		// The newest entry is expected first in the stored array.
		assertEquals(dn, read.getStringArray(key)[0]);
		JComboBox<?> again = bindDialogCombo(lss);
		try
		{
			// the profile's own bind DN is put in front; the typed one follows
			assertEquals(dn, TestProgram.onEdt(() -> again.getItemAt(1)));
			// The typed DN is taken out of the history so entries from this test do not collect in
			// the profile across runs.
			TestProgram.onEdt(() -> ((siemens.DirXjdiscover.api.swing.JHistoryComboBox) again).removeFromHistory(dn));
		}
		finally
		{
			LdapTestSupport.closeDialogs();
		}
	}

	/** Opens the bind dialog as LDAP > Log in does and returns its bind DN field. */
	private static JComboBox<?> bindDialogCombo(siemens.DirXjdiscover.api.ldap.LdapServerSupport lss) throws Exception
	{
		javax.swing.SwingUtilities.invokeLater(() -> lss.showBindDialog(TopManager.getDialogOwner()));
		JDialog dialog = TestProgram.waitForWindow(siemens.DirXjdiscover.api.ldap.dialogs.LdapBindDialog.class, d -> true);
		// The bind DN field is the dialog's showing, editable combo box.
		return TestProgram.onEdt(() -> TestProgram.find(dialog, JComboBox.class, c -> c.isShowing() && c.isEditable()));
	}
}
