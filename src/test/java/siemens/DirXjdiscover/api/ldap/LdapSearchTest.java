/*
 * Drives the search window opened from the LDAP menu with People selected: filter lines, the
 * advanced filter dialog and saved search profiles. Each case finds the window's LdapSearchPanel,
 * sets its filter components on the event thread and runs the search through search(), which waits
 * for a new, fully loaded result root and returns the display names of its children. Windows are
 * disposed in finally, and a saved profile is deleted there too. One case works only on the
 * profile manager and a file, without a window.
 */
package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.ldap.dialogs.LdapFilterAdvancedPanel;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapFilterPanel;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapFilterProfilePanel;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapSearchPanel;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterProfile;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterProfileManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.core.TestProgram;

/** The search window from the LDAP menu, its filter lines, advanced filter and search profiles. */
class LdapSearchTest
{
	/**
	 * The base DN the window takes from the selected People entry.
	 */
	private static final String PEOPLE = "ou=People,dc=example,dc=com";

	/** Opens the search window from the LDAP menu with People selected. */
	private static JFrame openSearch() throws Exception
	{
		SearchAreaUi.select("People");
		SearchAreaUi.click("Search...");
		// The search window is the frame that contains an LdapSearchPanel.
		return TestProgram.waitForWindow(JFrame.class, w -> TestProgram.find(w, LdapSearchPanel.class, p -> true) != null);
	}

	private static LdapSearchPanel panel(JFrame window) throws Exception
	{
		return TestProgram.onEdt(() -> TestProgram.find(window, LdapSearchPanel.class, p -> true));
	}

	/** Clicks Search and returns the display names of the results once the search has ended. */
	private static Set<String> search(JFrame window, LdapSearchPanel panel) throws Exception
	{
		// A search replaces the result root, so waiting for a root other than this one keeps stale
		// results from being read.
		Node oldRoot = TestProgram.onEdt(() -> panel.getSearchResultView().getRoot());
		SearchAreaUi.clickButton(window, "Search");
		Set<String> names = new TreeSet<>();
		TestProgram.waitFor("the search results", () -> {
			Node root = panel.getSearchResultView().getRoot();
			// The result root is cast to an AsyncNode, whose loading flag has to clear before its
			// children count.
			if (root == oldRoot || ((siemens.DirXjdiscover.api.nodes.AsyncNode) root).isAsyncLoadingChildren())
				return false;
			names.clear();
			for (Node n : root.getChildren())
				names.add(n.getDisplayName());
			// The placeholder wait node means loading is still under way; an empty result never
			// ends the wait, so a search without hits is checked through its message instead.
			return !names.isEmpty() && !names.contains(Node.createWaitNode().getDisplayName());
		});
		return names;
	}

	@Test
	void searchWindowFindsEntriesByObjectClassAndFilterLine() throws Exception
	{
		JFrame window = openSearch();
		try
		{
			LdapSearchPanel panel = panel(window);
			LdapFilterPanel filter = panel.getSearchFilterComponent();
			TestProgram.onEdt(() -> {
				assertEquals(PEOPLE, filter.getBaseDN());
				// inetOrgPerson with departmentNumber equal to Development matches Jane Doe and
				// Max Mustermann in the local data.
				filter.getLdapFilterObjectClassComponent().setSelectedFilterObjectClass("inetOrgPerson");
				filter.getFilterAttributeComponent(0).setSelectedFilterAttribute("departmentNumber");
				filter.getFilterTypeComponent(0).setSelectedFilterType("equals");
				filter.getFilterValueComponent(0).setFilterValue("Development");
			});
			assertEquals(Set.of("Jane Doe", "Max Mustermann"), search(window, panel));
		}
		finally
		{
			TestProgram.onEdt(window::dispose);
		}
	}

	@Test
	void advancedFilterIsParsedIntoItemsAndEdited() throws Exception
	{
		JFrame window = openSearch();
		try
		{
			LdapSearchPanel panel = panel(window);
			LdapFilterPanel filter = panel.getSearchFilterComponent();
			TestProgram.onEdt(() -> {
				filter.getFilterAttributeComponent(0).setSelectedFilterAttribute("sn");
				filter.getFilterTypeComponent(0).setSelectedFilterType("equals");
				filter.getFilterValueComponent(0).setFilterValue("Smith");
			});
			SearchAreaUi.clickButton(window, "Advanced mode");
			JDialog dialog = TestProgram.waitForWindow(JDialog.class,
				d -> TestProgram.find(d, LdapFilterAdvancedPanel.class, p -> true) != null);
			LdapFilterAdvancedPanel items = TestProgram.onEdt(() -> TestProgram.find(dialog, LdapFilterAdvancedPanel.class, p -> true));
			// the lines' filter, parsed into the dialog's items, then edited on its LDAP filter tab
			TestProgram.onEdt(() -> {
				// The single line sn equals Smith arrives in the advanced dialog as the filter
				// (sn=Smith).
				assertEquals("(sn=Smith)", items.getLdapFilter().toString());
				JTabbedPane tabs = TestProgram.find(dialog, JTabbedPane.class, t -> true);
				// The tab is chosen by its title.
				tabs.setSelectedIndex(tabs.indexOfTab("LDAP Filter"));
				JTextArea text = TestProgram.find(dialog, JTextArea.class, t -> t.isShowing());
				text.setText("(|(sn=Smith)(sn=Doe))");
			});
			SearchAreaUi.clickButton(dialog, "OK");
			// After OK the panel is in advanced mode, and the search uses the typed OR filter,
			// which finds Jane Doe and John Smith.
			TestProgram.waitFor("the advanced mode", filter::isAdvancedMode);
			assertEquals(Set.of("Jane Doe", "John Smith"), search(window, panel));
		}
		finally
		{
			TestProgram.onEdt(window::dispose);
		}
	}

	@Test
	void searchProfileIsSavedToItsFileAndRestoresTheFilter() throws Exception
	{
		JFrame window = openSearch();
		// A unique profile name keeps runs apart.
		String name = "Profile " + System.nanoTime();
		LdapFilterProfileManager manager = LdapFilterProfileManager.getDefault();
		try
		{
			LdapSearchPanel panel = panel(window);
			LdapFilterPanel filter = panel.getSearchFilterComponent();
			LdapFilterProfilePanel profiles = TestProgram.onEdt(() -> TestProgram.find(panel, LdapFilterProfilePanel.class, p -> true));
			assertNotNull(profiles, "the search window offers the search profiles");
			TestProgram.onEdt(() -> {
				filter.getFilterAttributeComponent(0).setSelectedFilterAttribute("uid");
				filter.getFilterTypeComponent(0).setSelectedFilterType("equals");
				filter.getFilterValueComponent(0).setFilterValue("jdoe");
			});
			// The save button is found by a tooltip starting with "Save"; invokeLater because it
			// opens a modal dialog.
			SwingUtilities.invokeLater(() -> TestProgram.find(profiles, AbstractButton.class,
				b -> b.getToolTipText() != null && b.getToolTipText().startsWith("Save")).doClick());
			JDialog save = TestProgram.waitForWindow(JDialog.class, d -> "Save Search Profile".equals(d.getTitle()));
			TestProgram.onEdt(() -> TestProgram.find(save, JTextField.class, f -> f.isShowing()).setText(name));
			SearchAreaUi.clickButton(save, "OK");
			// Profiles are stored under the server key "global.Local", in the file
			// user/searchprofiles/global.Local.search below the work directory.
			TestProgram.waitFor("the stored profile", () -> manager.getFilterProfile("global.Local", name) != null);
			File file = new File(TestProgram.WORK_DIR, "user/searchprofiles/global.Local.search");
			String text = Files.readString(file.toPath());
			assertTrue(text.contains(name) && text.contains("jdoe"), text);

			// another filter, then the profile chosen again brings its line back
			JComboBox<?> combo = TestProgram.onEdt(() -> TestProgram.find(profiles, JComboBox.class, c -> true));
			TestProgram.onEdt(() -> {
				filter.getFilterValueComponent(0).setFilterValue("other");
				// Clearing the selection first makes choosing the profile again a real change of
				// the selected item, which brings its filter line back.
				combo.setSelectedItem(null);
				combo.setSelectedItem(manager.getFilterProfile("global.Local", name));
				assertEquals("jdoe", filter.getFilterValueComponent(0).getFilterValue());
			});
			// uid equal to jdoe finds only Jane Doe.
			assertEquals(Set.of("Jane Doe"), search(window, panel));
		}
		finally
		{
			TestProgram.onEdt(() -> {
				// Removes the profile only if it was saved, then closes the window.
				LdapFilterProfile profile = manager.getFilterProfile("global.Local", name);
				if (profile != null)
					manager.deleteFilterProfile("global.Local", profile);
				window.dispose();
			});
		}
	}

	@Test
	void aSearchProfileFileThatCannotBeReadIsNotOverwrittenBySaving() throws Exception
	{
		TestProgram.start();
		// A unique server key gives a profile file no other case uses.
		String server = "global.Unreadable" + System.nanoTime();
		File file = new File(TestProgram.WORK_DIR, "user/searchprofiles/" + server + ".search");
		// An unfinished XML document that cannot be read as profiles.
		String text = "<searchprofiles><searchprofile name=\"A\"";
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		LdapFilterProfile profile = new LdapFilterProfile();
		profile.setDisplayName("B");
		TestProgram.onEdt(() -> LdapFilterProfileManager.getDefault().storeFilterProfile(server, profile));
		// Storing a profile must leave that file exactly as it was.
		assertEquals(text, Files.readString(file.toPath()));
	}

	@Test
	void filterLinesJoinWithOrSkipEmptyLinesAndAnEmptyResultIsReported() throws Exception
	{
		JFrame window = openSearch();
		try
		{
			LdapSearchPanel panel = panel(window);
			LdapFilterPanel filter = panel.getSearchFilterComponent();
			// two more lines through the window's More button; the middle one stays empty
			SearchAreaUi.clickButton(window, null);
			// Each click adds one line; waiting for the count makes sure the lines exist before
			// they are filled.
			TestProgram.waitFor("two lines", () -> filter.getFilterLineCount() == 2);
			SearchAreaUi.clickButton(window, null);
			TestProgram.waitFor("three lines", () -> filter.getFilterLineCount() == 3);
			TestProgram.onEdt(() -> {
				filter.getFilterAttributeComponent(0).setSelectedFilterAttribute("sn");
				filter.getFilterTypeComponent(0).setSelectedFilterType("equals");
				filter.getFilterValueComponent(0).setFilterValue("Smith");
				// The third line is filled, and the second stays empty.
				filter.getFilterAttributeComponent(2).setSelectedFilterAttribute("departmentNumber");
				filter.getFilterTypeComponent(2).setSelectedFilterType("equals");
				filter.getFilterValueComponent(2).setFilterValue("Marketing");
				// The join box is the showing combo whose first item is "All conditions (AND)";
				// index 1 selects the OR join.
				JComboBox<?> join = TestProgram.find(filter, JComboBox.class,
					c -> c.isShowing() && "All conditions (AND)".equals(c.getItemAt(0)));
				join.setSelectedIndex(1);
			});
			// sn equal to Smith OR departmentNumber equal to Marketing gives Anna Schmidt and John
			// Smith; the empty middle line is skipped.
			assertEquals(Set.of("Anna Schmidt", "John Smith"), search(window, panel));

			// nothing found: the window says so
			TestProgram.onEdt(() -> filter.getFilterValueComponent(0).setFilterValue("NoSuchName"));
			TestProgram.onEdt(() -> filter.getFilterValueComponent(2).setFilterValue("NoSuchDepartment"));
			SearchAreaUi.clickButton(window, "Search");
			JDialog message = TestProgram.waitForWindow(JDialog.class,
				d -> SearchAreaUi.texts(d.getContentPane()).contains("No entries found."));
			SearchAreaUi.clickButton(message, "OK");
			TestProgram.waitFor("the message closed", () -> !message.isShowing());
		}
		finally
		{
			TestProgram.onEdt(window::dispose);
		}
	}
}
