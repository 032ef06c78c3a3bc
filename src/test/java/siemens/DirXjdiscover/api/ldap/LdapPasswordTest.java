/*
 * Exercises password management against the local LDAP server: a user changing their own password
 * in the change dialog, an administrator resetting a password that is mailed through SMTP to a
 * GreenMail receiver, and locking and unlocking an account, which the entry's icon follows. Each
 * case adds its own user below People, with a cn made unique by System.nanoTime, and deletes it in
 * finally, so runs do not collide. Results are checked outside the program over UnboundID
 * connections: canBind opens a fresh connection for each check, and admin reads operational
 * attributes as the admin DN.
 */
package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

import jakarta.mail.internet.MimeMessage;
import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapChangePasswordDialog;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapResetPasswordDialog;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.CompoundIcon;
import siemens.DirXjdiscover.core.TestProgram;

/** Change the own password, reset a user's password with a mail, lock and unlock an account. */
class LdapPasswordTest
{
	/**
	 * The People container below the local server's base; users added here show up under "People"
	 * in the explorer.
	 */
	private static final String PEOPLE = "ou=People,dc=example,dc=com";

	/**
	 * Starts the program first so TestProgram.server() is running, then binds as admin; the caller
	 * closes the connection.
	 */
	private static LDAPConnection admin() throws Exception
	{
		TestProgram.start();
		return new LDAPConnection("127.0.0.1", TestProgram.server().getPort(), LocalLdapServer.ADMIN_DN, LocalLdapServer.ADMIN_PASSWORD);
	}

	/** Adds a user of its own below People (password "password", a mail address) and returns its DN. */
	private static String addUser(String cn) throws Exception
	{
		String dn = "cn=" + cn + "," + PEOPLE;
		SearchAreaUi.addEntry(dn, "objectClass: top", "objectClass: person", "objectClass: organizationalPerson",
			"objectClass: inetOrgPerson", "cn: " + cn, "sn: Test",
			"mail: " + cn.replace(' ', '.') + "@example.com", "userPassword: " + LocalLdapServer.USER_PASSWORD);
		return dn;
	}

	private static void deleteUser(String dn) throws Exception
	{
		SearchAreaUi.deleteEntry(dn);
	}

	/**
	 * Returns false only for INVALID_CREDENTIALS and rethrows any other LDAP error, so a server
	 * fault is not taken as a refused password; the locked-account check relies on the refusal
	 * arriving with that code.
	 */
	private static boolean canBind(String dn, String password) throws Exception
	{
		try (LDAPConnection c = new LDAPConnection("127.0.0.1", TestProgram.server().getPort()))
		{
			c.bind(dn, password);
			return true;
		}
		catch (LDAPException ex)
		{
			if (ex.getResultCode() != ResultCode.INVALID_CREDENTIALS)
				throw ex;
			return false;
		}
	}

	/** The user's entry below People in the explorer, selected. */
	private static LdapEntryNode selectUser(String cn) throws Exception
	{
		return (LdapEntryNode) SearchAreaUi.select("People", cn);
	}

	private static JPasswordField[] passwordFields(JDialog dialog) throws Exception
	{
		// The walk runs on the event thread and keeps component order, so array indexes follow the
		// dialog's field order.
		return TestProgram.onEdt(() -> {
			List<JPasswordField> list = new java.util.ArrayList<>();
			collect(dialog, list);
			return list.toArray(new JPasswordField[0]);
		});
	}

	private static void collect(java.awt.Container c, List<JPasswordField> list)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof JPasswordField && child.isShowing())
				list.add((JPasswordField) child);
			else if (child instanceof java.awt.Container)
				collect((java.awt.Container) child, list);
		}
	}

	@Test
	void userChangesOwnPasswordWithPolicyHintAndOldPasswordCheck() throws Exception
	{
		JFrame frame = TestProgram.start();
		String cn = "Pw Change " + System.nanoTime();
		String dn = addUser(cn);
		LdapServerProfileManager manager = LdapServerProfileManager.getDefault();
		// a server profile of its own that logs in as that user
		LdapServerProfile profile = TestProgram.onEdt(() -> {
			// The new profile copies global.Local, binds as the new user and is stored with the
			// manager's default provider; finally deletes it again.
			LdapServerProfile p = new LdapServerProfile(manager.getServerProfile("global.Local"), true);
			p.setDisplayName(cn);
			p.getBind().setBindDN(dn);
			p.getBind().setBindPassword(LocalLdapServer.USER_PASSWORD);
			manager.storeNewServerProfile(manager.getDefaultProvider(), p);
			return p;
		});
		LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(profile);
		try
		{
			assertTrue(TestProgram.onEdt(() -> lss.connect()));
			// what the Change Password action does for the user's server
			SwingUtilities.invokeLater(() -> lss.showChangePasswordDialog(frame));
			JDialog dialog = TestProgram.waitForWindow(LdapChangePasswordDialog.class, d -> true);
			// The policy hint is the showing label whose text starts with "The password must"; it
			// has to name the lengths 8 to 32 and the last 3 passwords.
			String hint = TestProgram.onEdt(() -> TestProgram.find(dialog, JLabel.class,
				l -> l.isShowing() && l.getText() != null && l.getText().startsWith("The password must")).getText());
			assertTrue(hint.contains("8 to 32") && hint.contains("last 3"), hint);

			JPasswordField[] fields = passwordFields(dialog);
			// Three fields in order: old password, new password, confirmation, as the indexes
			// below assume.
			assertEquals(3, fields.length);
			// a wrong old password is refused before anything is sent
			TestProgram.onEdt(() -> {
				fields[0].setText("wrong");
				fields[1].setText("N3w-secret!");
				fields[2].setText("N3w-secret!");
			});
			SearchAreaUi.clickButton(dialog, "OK");
			// The complaint about the old password is a dialog owned by the change dialog, and the
			// change dialog stays open after it is dismissed.
			JDialog message = TestProgram.waitForWindow(JDialog.class, d -> d != dialog && d.getOwner() == dialog);
			assertTrue(SearchAreaUi.texts(message.getContentPane()).contains("old password"));
			SearchAreaUi.clickButton(message, "OK");
			TestProgram.waitFor("the message closed", () -> !message.isShowing());
			assertTrue(dialog.isShowing());

			TestProgram.onEdt(() -> {
				fields[0].setText(LocalLdapServer.USER_PASSWORD);
				fields[1].setText("N3w-secret!");
				fields[2].setText("N3w-secret!");
			});
			SearchAreaUi.clickButton(dialog, "OK");
			TestProgram.waitFor("the dialog closed", () -> !dialog.isShowing());
			// Checked outside the program: the new password binds and the old one is refused.
			assertTrue(canBind(dn, "N3w-secret!"));
			assertFalse(canBind(dn, LocalLdapServer.USER_PASSWORD));
		}
		finally
		{
			// Disconnects and deletes the profile on the event thread before the user entry is
			// removed.
			TestProgram.onEdt(() -> {
				lss.disconnect();
				manager.deleteServerProfile(profile);
				return null;
			});
			deleteUser(dn);
		}
	}

	@Test
	void adminResetsPasswordAndTheUserIsMailed() throws Exception
	{
		TestProgram.start();
		String cn = "Pw Reset " + System.nanoTime();
		String dn = addUser(cn);
		// Port 0 lets GreenMail pick a free SMTP port, read back through getSmtp().getPort().
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		LdapEntryNode user = selectUser(cn);
		// The SMTP settings belong to the selected user's server profile; the old values are saved
		// and restored in finally.
		LdapServerProfile.PasswordManagementOptions options = user.getLdapServerSupport().getLdapServerProfile().getPasswordManagementOptions();
		String oldServer = options.getSmtpServer();
		int oldPort = options.getSmtpPort();
		try
		{
			options.setSmtpServer("127.0.0.1");
			options.setSmtpPort(mail.getSmtp().getPort());
			SearchAreaUi.click("Reset Password...");
			JDialog dialog = TestProgram.waitForWindow(LdapResetPasswordDialog.class, d -> true);
			JPasswordField[] fields = passwordFields(dialog);
			// A reset asks only for the new password and its confirmation.
			assertEquals(2, fields.length);
			TestProgram.onEdt(() -> {
				fields[0].setText("Res3t-pass!");
				fields[1].setText("Res3t-pass!");
			});
			SearchAreaUi.clickButton(dialog, "OK");
			TestProgram.waitFor("the dialog closed", () -> !dialog.isShowing());
			assertTrue(canBind(dn, "Res3t-pass!"));
			try (LDAPConnection c = admin())
			{
				// pwdReset is TRUE, so the user's next bind asks for a password change.
				assertEquals("TRUE", c.getEntry(dn, "pwdReset").getAttributeValue("pwdReset"));
			}
			// Waits up to 10000 ms for one message.
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			// The mail goes to the user's mail attribute and carries the new password in its body.
			assertEquals(cn.replace(' ', '.') + "@example.com", message.getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(message).contains("Res3t-pass!"));
		}
		finally
		{
			options.setSmtpServer(oldServer);
			options.setSmtpPort(oldPort);
			mail.stop();
			deleteUser(dn);
		}
	}

	@Test
	void adminLocksAndUnlocksAnAccountAndTheIconFollows() throws Exception
	{
		TestProgram.start();
		String cn = "Pw Lock " + System.nanoTime();
		String dn = addUser(cn);
		try
		{
			LdapEntryNode user = selectUser(cn);
			// Before locking, the entry does not show a CompoundIcon.
			assertFalse(TestProgram.onEdt(() -> user.getIcon(1) instanceof CompoundIcon));
			SearchAreaUi.click("Lock Account...");
			JDialog dialog = TestProgram.waitForWindow(JDialog.class, d -> "Lock Account".equals(d.getTitle()));
			// Picks the permanent lock before confirming with OK.
			SearchAreaUi.clickButton(dialog, "Permanently (until an administrator unlocks it)");
			SearchAreaUi.clickButton(dialog, "OK");
			// Locking shows a CompoundIcon and refuses the bind; unlocking restores both.
			TestProgram.waitFor("the lock icon", () -> user.getIcon(1) instanceof CompoundIcon);
			assertFalse(canBind(dn, LocalLdapServer.USER_PASSWORD));

			SearchAreaUi.click("Unlock Account");
			TestProgram.waitFor("the plain icon", () -> !(user.getIcon(1) instanceof CompoundIcon));
			assertTrue(canBind(dn, LocalLdapServer.USER_PASSWORD));
		}
		finally
		{
			deleteUser(dn);
		}
	}
}
