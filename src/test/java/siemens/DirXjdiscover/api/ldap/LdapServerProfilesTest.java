/*
 * Tests the Manage Servers dialog from the LDAP menu against the local server, driving Swing
 * components by their labels, types and button texts. Actions that open modal dialogs run later on
 * the event thread, and each following step waits for the expected window or state instead of
 * assuming it is already there. One test copies the local profile, checks its connection with a
 * password, stores it and deletes it again. The other checks the base DN chooser and the Root DSE
 * tab of a copy it then cancels. Outer finally blocks close the dialogs each test opened, so a
 * failed step does not leave them for later tests.
 */
package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.dialogs.NodeTreeChooserDialog;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDN;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapManageServersDialog;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapServerDialog;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyTableView;
import siemens.DirXjdiscover.api.nodes.views.NodeTableView;
import siemens.DirXjdiscover.core.TestProgram;

/** LDAP > Manage Servers: copy a profile (testing its connection) into the user's profiles folder, then delete it. */
class LdapServerProfilesTest
{
	@Test
	void manageServersCopiesTestsAndDeletes() throws Exception
	{
		// Makes sure the explorer shows the local server node, since the Manage Servers menu item
		// is used from there.
		LdapUi.serverNode();
		File userProfiles = new File(TestProgram.WORK_DIR, "user/profiles");
		LdapUi.clickMenu("manageServers");
		LdapManageServersDialog manage = TestProgram.waitForWindow(LdapManageServersDialog.class, d -> true);
		try
		{
			NodeTableView table = TestProgram.onEdt(() -> TestProgram.find(manage, NodeTableView.class, t -> true));
			select(table, "Local LDAP server");
			LdapUi.click(manage, "Copy");
			LdapServerDialog edit = TestProgram.waitForWindow(LdapServerDialog.class, d -> true);
			LdapUi.click(edit, "Test");
			// The password prompt is told apart from the server dialog by its "Password:" label;
			// excluding edit keeps the server dialog from matching if it shows that text too.
			JDialog password = TestProgram.waitForWindow(JDialog.class, d -> d != edit && LdapUi.texts(d).contains("Password:"));
			TestProgram.onEdt(() -> TestProgram.find(password, javax.swing.JPasswordField.class, f -> true).setText("secret"));
			LdapUi.click(password, "OK");
			LdapUi.closeMessage("was successful");
			// Two showing dialogs means only the Manage Servers and server dialogs are left, so
			// the success message has really closed before the default button is used.
			TestProgram.waitFor("the message closed", () -> LdapUi.showingDialogs().size() == 2);
			TestProgram.onEdt(() -> edit.getRootPane().getDefaultButton().doClick());
			// The stored profile's id is expected to be the copy's name with spaces turned to
			// underscores under "user.", e.g. "Copy of Local LDAP server" becomes
			// "user.Copy_of_Local_LDAP_server".
			TestProgram.waitFor("the copy stored", () -> !edit.isShowing() && LdapServerProfileManager.getDefault()
				.getServerProfile("user.Copy_of_Local_LDAP_server") != null);
			File[] files = userProfiles.listFiles((dir, name) -> name.endsWith(".server"));
			// Exactly one .server file is expected, so the user profiles folder must hold no other
			// server profile when this test runs.
			assertEquals(1, files.length);
			assertTrue(new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8").contains("Copy of Local LDAP server"));

			select(table, "Copy of Local LDAP server");
			LdapUi.click(manage, "Delete");
			JDialog confirm = TestProgram.waitForWindow(JDialog.class, d -> LdapUi.texts(d).contains("Delete the selected"));
			LdapUi.click(confirm, "Yes");
			// Deletion counts as done once the profile file is gone and the table's root is back
			// to two children.
			TestProgram.waitFor("the copy deleted", () -> !files[0].exists() && table.getRoot().getChildren().length == 2);
		}
		finally
		{
			LdapUi.click(manage, "Close");
			TestProgram.waitFor("closed", () -> !manage.isShowing());
		}
	}

	/** The base DN's choose button browses the server anonymously (version 3 only); the Root DSE tab reads it anonymously. */
	@Test
	void serverDialogChoosesBaseDNAndShowsRootDSE() throws Exception
	{
		LdapUi.serverNode();
		LdapUi.clickMenu("manageServers");
		LdapManageServersDialog manage = TestProgram.waitForWindow(LdapManageServersDialog.class, d -> true);
		try
		{
			select(TestProgram.onEdt(() -> TestProgram.find(manage, NodeTableView.class, t -> true)), "Local LDAP server");
			LdapUi.click(manage, "Copy");
			LdapServerDialog edit = TestProgram.waitForWindow(LdapServerDialog.class, d -> true);
			try
			{
				JnbLdapDN baseDN = TestProgram.onEdt(() -> TestProgram.find(edit, JnbLdapDN.class, f -> true));
				AbstractButton choose = TestProgram.onEdt(() -> TestProgram.find(baseDN, AbstractButton.class, b -> "...".equals(b.getText())));
				JComboBox<?> version = TestProgram.onEdt(() -> TestProgram.find(edit, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof Integer));
				// Version 2 is chosen first so that the choose button shows its "needs LDAP
				// version 3" message instead of a chooser.
				TestProgram.onEdt(() -> version.setSelectedItem(2));
				// The click is queued, not run through onEdt, because the modal message it opens
				// would block the event thread until it is closed.
				SwingUtilities.invokeLater(choose::doClick);
				LdapUi.closeMessage("needs LDAP version 3");
				TestProgram.onEdt(() -> version.setSelectedItem(3));

				SwingUtilities.invokeLater(choose::doClick);
				NodeTreeChooserDialog chooser = TestProgram.waitForWindow(NodeTreeChooserDialog.class, d -> true);
				Node root = TestProgram.onEdt(() -> chooser.getNodeTreeView().getRoot());
				// The chooser's tree loads lazily, so each level is awaited: root, then "example",
				// then "People", which should give the base DN ou=People,dc=example,dc=com.
				Node base = child(root, "example");
				Node people = child(base, "People");
				TestProgram.onEdt(() -> chooser.getNodeTreeView().setSelectedNodes(new Node[] { people }));
				LdapUi.click(chooser, "OK");
				TestProgram.waitFor("the chosen base DN", () -> !chooser.isShowing() && "ou=People,dc=example,dc=com".equals(baseDN.getDN()));

				JTabbedPane tabs = TestProgram.onEdt(() -> TestProgram.find(edit, JTabbedPane.class, t -> true));
				TestProgram.onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Root DSE")));
				NodePropertyTableView rootDSE = TestProgram.onEdt(() -> TestProgram.find(edit, NodePropertyTableView.class, t -> true));
				// The Root DSE loads in the background; the node is checked first, then the table
				// rows, since the table can fill after the node is set.
				TestProgram.waitFor("the root DSE", () -> rootDSE.getNode() != null
					&& LocalLdapServer.BASE_DN.equals(rootDSE.getNode().getProperty("ldap.namingContexts")));
				// its operational attributes are rows of the table
				javax.swing.JTable table = TestProgram.onEdt(() -> TestProgram.find(rootDSE, javax.swing.JTable.class, t -> true));
				TestProgram.waitFor("the namingContexts row", () -> {
					for (int row = 0; row < table.getRowCount(); row++)
						if ("namingContexts".equals(String.valueOf(table.getValueAt(row, 0)))
							&& LocalLdapServer.BASE_DN.equals(String.valueOf(table.getValueAt(row, 1))))
							return true;
					return false;
				});
			}
			finally
			{
				// Cancel discards the copy, so this test stores no profile.
				LdapUi.click(edit, "Cancel");
				TestProgram.waitFor("the server dialog closed", () -> !edit.isShowing());
			}
		}
		finally
		{
			LdapUi.click(manage, "Close");
			TestProgram.waitFor("closed", () -> !manage.isShowing());
		}
	}

	/**
	 * Waits until a child with the display name has loaded. The one-element array lets the lambda
	 * hand the match out, and with duplicate names the last matching child wins.
	 */
	private static Node child(Node parent, String displayName) throws Exception
	{
		Node[] found = new Node[1];
		TestProgram.waitFor(displayName + " loaded", () -> {
			for (Node n : parent.getChildren())
				if (displayName.equals(n.getDisplayName()))
					found[0] = n;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Matches on the "displayName" property rather than getDisplayName, selects the first match
	 * and retries until the table has listed it.
	 */
	private static void select(NodeTableView table, String displayName) throws Exception
	{
		TestProgram.waitFor(displayName + " listed", () -> {
			for (Node n : table.getRoot().getChildren())
				if (displayName.equals(n.getProperty("displayName")))
				{
					table.setSelectedNodes(new Node[] { n });
					return true;
				}
			return false;
		});
	}
}
