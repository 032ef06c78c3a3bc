package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.ldap.dialogs.LdapManageServersDialog;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapServerDialog;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeTableView;
import siemens.DirXjdiscover.core.TestProgram;

/** J19: LDAP > Manage Servers: copy a profile (testing its connection) into the user's profiles folder, then delete it. */
class LdapServerProfilesTest
{
	@Test
	void manageServersCopiesTestsAndDeletes() throws Exception
	{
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
			JDialog password = TestProgram.waitForWindow(JDialog.class, d -> d != edit && LdapUi.texts(d).contains("Password:"));
			TestProgram.onEdt(() -> TestProgram.find(password, javax.swing.JPasswordField.class, f -> true).setText("secret"));
			LdapUi.click(password, "OK");
			LdapUi.closeMessage("was successful");
			TestProgram.waitFor("the message closed", () -> LdapUi.showingDialogs().size() == 2);
			TestProgram.onEdt(() -> edit.getRootPane().getDefaultButton().doClick());
			TestProgram.waitFor("the copy stored", () -> !edit.isShowing() && LdapServerProfileManager.getDefault()
				.getServerProfile("user.Copy_of_Local_LDAP_server") != null);
			File[] files = userProfiles.listFiles((dir, name) -> name.endsWith(".server"));
			assertEquals(1, files.length);
			assertTrue(new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8").contains("Copy of Local LDAP server"));

			select(table, "Copy of Local LDAP server");
			LdapUi.click(manage, "Delete");
			JDialog confirm = TestProgram.waitForWindow(JDialog.class, d -> LdapUi.texts(d).contains("Delete the selected"));
			LdapUi.click(confirm, "Yes");
			TestProgram.waitFor("the copy deleted", () -> !files[0].exists() && table.getRoot().getChildren().length == 2);
		}
		finally
		{
			LdapUi.click(manage, "Close");
			TestProgram.waitFor("closed", () -> !manage.isShowing());
		}
	}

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
