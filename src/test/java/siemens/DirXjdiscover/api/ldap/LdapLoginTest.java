/*
 * Drives the running program's LDAP server node through its login paths: the bind dialog with a
 * typed user, the automatic bind as the admin DN when a child is browsed, log out, the drop of an
 * idle connection, and password-policy results on bind. Each case first selects the server and
 * loads its "Devices" child, which binds it. It ends with the shared server logged in again or
 * with its own LdapServerSupport disconnected, so later cases find the usual state. Swing work
 * runs on the event thread through TestProgram.onEdt or invokeLater, while TestProgram.waitFor
 * polls for results that arrive asynchronously.
 */
package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPModification;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapBindDialog;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapChangePasswordDialog;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.core.TestProgram;

/** Log in through the bind dialog and with stored credentials; log out and the idle drop. */
class LdapLoginTest
{
	/**
	 * The DN typed into the bind dialog; the assertion compares it with the connection's
	 * authentication DN, so it must be written exactly as the connection reports it.
	 */
	private static final String USER_DN = "cn=John Smith,ou=People," + LocalLdapServer.BASE_DN;

	/** The bind dialog of LDAP > Log in; the entered user is bound; the automatic login comes back afterwards. */
	@Test
	void bindDialogLogsInEnteredUser() throws Exception
	{
		// Selecting the server and loading Devices binds it, so the logout that follows has a
		// binding to drop.
		LdapEntryNode server = LdapUi.serverNode();
		LdapUi.child(server, "Devices");
		LdapServerSupport lss = server.getLdapServerSupport();
		LdapUi.clickMenu("logout");
		// Logout completes asynchronously, so this polls until the support reports that it is no
		// longer connected.
		TestProgram.waitFor("logged out", () -> !lss.isConnected());
		try
		{
			// what LDAP > Log in does; selecting the node again would log in automatically
			SwingUtilities.invokeLater(() -> lss.showBindDialog(TopManager.getDialogOwner()));
			// The predicate accepts any bind dialog, so the first one shown is taken.
			LdapBindDialog dialog = TestProgram.waitForWindow(LdapBindDialog.class, d -> true);
			TestProgram.onEdt(() -> {
				// The editable, showing combo box is the DN field; the password goes into the
				// first showing password field.
				TestProgram.find(dialog, JComboBox.class, c -> c.isShowing() && c.isEditable()).setSelectedItem(USER_DN);
				TestProgram.find(dialog, JPasswordField.class, JPasswordField::isShowing).setText(LocalLdapServer.USER_PASSWORD);
			});
			// Clicking through invokeLater leaves this thread free to poll while the bind runs on
			// the event thread.
			SwingUtilities.invokeLater(() -> dialog.getRootPane().getDefaultButton().doClick());
			// Both conditions are needed: a refused bind that leaves the dialog open keeps the
			// wait going.
			TestProgram.waitFor("bound as the user", () -> lss.isConnected() && !dialog.isShowing());
			assertEquals(USER_DN, TestProgram.onEdt(() -> lss.getLdapConnection().getAuthenticationDN()));
		}
		finally
		{
			// Selecting the server node again makes the logout menu act on this server even when
			// the body failed with another node selected.
			LdapUi.serverNode();
			LdapUi.clickMenu("logout");
			TestProgram.waitFor("logged out", () -> !lss.isConnected());
		}
		// Browsing Devices again binds with the profile's stored credentials, and the assertion
		// proves they are still the admin's, not those of the user typed earlier.
		LdapUi.child(server, "Devices");
		assertEquals(LocalLdapServer.ADMIN_DN, TestProgram.onEdt(() -> lss.getLdapConnection().getAuthenticationDN()));
	}

	/** LDAP > Log out unbinds and empties the node; a connection idle longer than connectionIdleTime is
	 * dropped while the server stays logged in, and the next browse connects again with the same credentials. */
	@Test
	void logoutAndIdleDrop() throws Exception
	{
		LdapEntryNode server = LdapUi.serverNode();
		LdapUi.child(server, "Devices");
		LdapServerSupport lss = server.getLdapServerSupport();
		// Logout is complete only when the support is logged out, the underlying connection is
		// closed and the node has dropped its loaded children.
		LdapUi.clickMenu("logout");
		TestProgram.waitFor("logged out", () -> !lss.isConnected() && !lss.getLdapConnection().isConnected()
			&& server.getLoadedChildCount() == 0);
		LdapUi.child(server, "Devices");

		// The idle time is lowered to 1 so the drop comes quickly; the original value is kept and
		// restored in finally because the profile is shared with other cases.
		LdapServerProfile profile = TestProgram.onEdt(() -> lss.getLdapServerProfile());
		int idleTime = profile.getConnOptions().getConnectionIdleTime();
		TestProgram.onEdt(() -> profile.getConnOptions().setConnectionIdleTime(1));
		try
		{
			TestProgram.waitFor("the idle connection dropped", () -> !lss.getLdapConnection().isConnected());
		}
		finally
		{
			TestProgram.onEdt(() -> profile.getConnOptions().setConnectionIdleTime(idleTime));
		}
		// The support still counts as logged in after the drop: only the physical connection went
		// away.
		assertTrue(lss.isConnected());
		// Reloading People reconnects without a dialog, bound again as the admin DN.
		LdapTestSupport.reloadedChild(server, "ou=People");
		assertTrue(lss.getLdapConnection().isConnected());
		assertEquals(LocalLdapServer.ADMIN_DN, TestProgram.onEdt(() -> lss.getLdapConnection().getAuthenticationDN()));
		assertTrue(LdapUi.showingDialogs().isEmpty());
	}

	/** Log out on a server expanded in the tree stays logged out when the tree paints; expanding it logs in again. */
	@Test
	void logoutOfExpandedServerStaysLoggedOut() throws Exception
	{
		LdapEntryNode server = LdapUi.serverNode();
		LdapServerSupport lss = server.getLdapServerSupport();
		// getPathToRoot of the tree model gives the node chain that expandPath needs to open the
		// server node.
		javax.swing.JTree tree = TestProgram.onEdt(() -> TestProgram.find(LdapUi.tree(), javax.swing.JTree.class, t -> true));
		javax.swing.tree.TreePath path = TestProgram.onEdt(() -> new javax.swing.tree.TreePath(
			((siemens.DirXjdiscover.api.nodes.views.NodeTreeModel) tree.getModel()).getPathToRoot(server)));
		TestProgram.onEdt(() -> tree.expandPath(path));
		LdapUi.child(server, "Devices");
		LdapUi.clickMenu("logout");
		TestProgram.waitFor("logged out", () -> !lss.isConnected() && server.getLoadedChildCount() == 0);
		// Painting the expanded, now empty server node could start a child load; waitForTasks lets
		// such work finish, and the asserts then show that painting did not log back in.
		TestProgram.onEdt(() -> tree.paintImmediately(tree.getVisibleRect()));
		LdapTestSupport.waitForTasks();
		assertFalse(lss.isConnected());
		assertFalse(lss.getLdapConnection().isConnected());
		// An explicit expand, unlike a paint, is allowed to log in again.
		TestProgram.onEdt(() -> tree.expandPath(path));
		LdapUi.child(server, "Devices");
		assertTrue(lss.isConnected());
	}

	/** Password policy on bind: a locked account is refused with its reason; after a reset the password must be changed. */
	@Test
	void passwordPolicyOnBind() throws Exception
	{
		LdapEntryNode server = LdapUi.serverNode();
		LdapUi.child(server, "Devices");
		LdapServerProfile profile = LdapUi.profile("global.Local");
		// A separate, new LdapServerSupport binds as the policy users, so the shared server stays
		// bound as admin and can undo the changes in finally.
		LdapServerSupport lss = TestProgram.onEdt(() -> new LdapServerSupport());
		// Holds the value connect returns; starting at 99 means a 0 or 1 shows that connect has
		// returned, 0 meaning refused and 1 bound.
		int[] result = { 99 };
		// connect runs on the event thread through invokeLater because it shows the policy message
		// and waits for it, which this thread then closes.
		SwingUtilities.invokeLater(() -> result[0] = lss.connect(null, profile, 2, LocalLdapServer.LOCKED_USER_DN, LocalLdapServer.USER_PASSWORD, null));
		LdapUi.closeMessage("Your account is locked.");
		TestProgram.waitFor("refused", () -> result[0] == 0 && !lss.isConnected());

		// The reset account's bind is answered with the change-password dialog instead of a
		// refusal.
		SwingUtilities.invokeLater(() -> result[0] = lss.connect(null, profile, 2, LocalLdapServer.RESET_USER_DN, LocalLdapServer.USER_PASSWORD, null));
		LdapChangePasswordDialog dialog = TestProgram.waitForWindow(LdapChangePasswordDialog.class, d -> true);
		try
		{
			assertTrue(TestProgram.onEdt(() -> LdapUi.texts(dialog.getContentPane())).contains("must be changed now"));
			// Every showing password field gets the same new value.
			TestProgram.onEdt(() -> {
				java.util.List<JPasswordField> fields = new java.util.ArrayList<>();
				collect(dialog, fields);
				for (JPasswordField f : fields)
					f.setText("changed-" + LocalLdapServer.USER_PASSWORD);
			});
			SwingUtilities.invokeLater(() -> dialog.getRootPane().getDefaultButton().doClick());
			TestProgram.waitFor("bound with the new password", () -> result[0] == 1 && lss.isConnected());
			// After the change the support keeps the new password as its bind password.
			assertEquals("changed-" + LocalLdapServer.USER_PASSWORD, TestProgram.onEdt(() -> lss.getBindPassword()));
		}
		finally
		{
			// Restores the reset account through the shared admin connection, with the original
			// password and pwdReset TRUE, so the next run meets a reset account again.
			TestProgram.onEdt(() -> lss.disconnect());
			server.getLdapServerSupport().getLdapConnection().modify(LocalLdapServer.RESET_USER_DN, new LDAPModification[] {
				new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("userPassword", LocalLdapServer.USER_PASSWORD)),
				new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("pwdReset", "TRUE")) });
		}
	}

	/**
	 * Depth-first walk that collects showing password fields in component order without descending
	 * into them; other containers are searched recursively.
	 */
	private static void collect(java.awt.Container c, java.util.List<JPasswordField> fields)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof JPasswordField && child.isShowing())
				fields.add((JPasswordField) child);
			else if (child instanceof java.awt.Container)
				collect((java.awt.Container) child, fields);
		}
	}
}
