package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapChooseSchemaDialog;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.core.TestProgram;

/** The schema read from the server, and the schema file asked for when a server has none. */
class LdapSchemaTest
{
	/** The logged-in server's schema, with the password-policy classes of the local server. */
	@Test
	void schemaReadFromServer() throws Exception
	{
		LdapEntryNode server = LdapUi.serverNode();
		LdapUi.child(server, "Devices");
		LdapServerSupport lss = server.getLdapServerSupport();
		assertNotNull(TestProgram.onEdt(() -> lss.getLDAPSchema().getObjectClass("pwdPolicy")));
		assertTrue(TestProgram.onEdt(() -> lss.isAttributeAvailable("pwdAccountLockedTime")));
	}

	/** A server without a schema: the log-in asks for a schema file (home/schemes/Standard.ldif) and uses it; Cancel logs out. */
	@Test
	void schemaFileWhenServerHasNone() throws Exception
	{
		TestProgram.start();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(LocalLdapServer.BASE_DN);
		// With a null schema the in-memory server offers none, which is what makes the login ask
		// for a file.
		config.setSchema(null);
		// Port 0 gives a free port, read back through getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP", java.net.InetAddress.getByName("127.0.0.1"), 0, null));
		InMemoryDirectoryServer bare = new InMemoryDirectoryServer(config);
		bare.startListening();
		try
		{
			LdapServerProfile profile = new LdapServerProfile(LdapUi.profile("global.Local"), true);
			profile.getServer().setPort(bare.getListenPort());
			LdapServerSupport lss = TestProgram.onEdt(() -> new LdapServerSupport());
			// 99 marks that connect has not yet returned.
			int[] result = { 99 };
			// The same support is used first with Cancel, then with OK.
			for (boolean ok : new boolean[] { false, true })
			{
				SwingUtilities.invokeLater(() -> result[0] = lss.connect(null, profile, 1, null, null, null));
				LdapChooseSchemaDialog dialog = TestProgram.waitForWindow(LdapChooseSchemaDialog.class, d -> true);
				String file = TestProgram.onEdt(() -> TestProgram.find(dialog, JTextField.class, JTextField::isShowing).getText());
				// The proposed file is schemes/Standard.ldif below the dirxjdiscover.home
				// directory.
				assertEquals(new File(System.getProperty("dirxjdiscover.home"), "schemes/Standard.ldif").getPath(), file);
				LdapUi.click(dialog, ok ? "OK" : "Cancel");
				TestProgram.waitFor("the log-in ended", () -> result[0] != 99 && !dialog.isShowing());
				assertEquals(ok, lss.isConnected());
				// Cancel makes connect return -1 and stay logged out; OK returns 1 and logs in.
				assertEquals(ok ? 1 : -1, result[0]);
				// Resetting the marker keeps the next pass from ending its wait on the previous
				// result.
				result[0] = 99;
			}
			// The schema loaded from the file defines person.
			assertNotNull(TestProgram.onEdt(() -> lss.getLDAPSchema().getObjectClass("person")));
			TestProgram.onEdt(lss::disconnect);
		}
		finally
		{
			bare.shutDown(true);
		}
	}
}
