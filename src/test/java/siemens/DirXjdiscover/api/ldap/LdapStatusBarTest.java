package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import netscape.ldap.LDAPExtendedOperation;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.core.TestProgram;

/** Status bar; LDAPS with the client certificate (SASL EXTERNAL) from stored credentials; the servers folder. */
class LdapStatusBarTest
{
	/** Selecting a logged-in server shows host:port with its IP; an LDAPS server with the client certificate adds the SSL part. */
	@Test
	void statusBarShowsHostAndSsl() throws Exception
	{
		LdapEntryNode server = LdapUi.serverNode();
		LdapUi.child(server, "Devices");
		String hostPort = "127.0.0.1:" + TestProgram.server().getPort();
		// The label must both show exactly host:port and be showing, so a label left over from
		// another selection does not match.
		JLabel host = TestProgram.onEdt(() -> TestProgram.find(TopManager.getDefault().getWindowManager().getStatusBar(),
			JLabel.class, l -> hostPort.equals(l.getText()) && l.isShowing()));
		assertNotNull(host);
		assertTrue(TestProgram.onEdt(() -> host.getToolTipText()).contains(hostPort + " (127.0.0.1)"));

		// the servers folder takes the SSL profile too; its node logs in with the stored key store
		siemens.DirXjdiscover.core.panels.TreePanel tree = LdapUi.tree();
		LdapServerFolder folder = LdapTestSupport.serversFolder();
		// The original profile list is kept so the finally block can restore the folder whatever
		// fails.
		LdapServerProfile[] before = TestProgram.onEdt(folder::getServers);
		LdapServerProfile ssl = LdapUi.profile("global.LocalSSL");
		try
		{
			TestProgram.onEdt(() -> {
				// Copying with one extra slot puts the SSL profile at index before.length, which
				// is why its node is read from that index.
				LdapServerProfile[] after = Arrays.copyOf(before, before.length + 1);
				after[before.length] = ssl;
				folder.setServers(after);
			});
			Node sslNode = TestProgram.onEdt(() -> folder.getChildren()[before.length]);
			// Queued on the event thread so that a dialog opened by the login does not block the
			// test.
			SwingUtilities.invokeLater(() -> tree.selectNode(sslNode));
			LdapUi.child(sslNode, "Devices");
			LdapServerSupport lss = ((LdapEntryNode) sslNode).getLdapServerSupport();
			assertTrue(lss.getSSL());
			LDAPExtendedOperation whoAmI = lss.getLdapConnection().extendedOperation(new LDAPExtendedOperation("1.3.6.1.4.1.4203.1.11.3", null));
			assertEquals("dn:" + LocalLdapServer.CERT_USER_DN, new String(whoAmI.getValue(), "UTF-8"));
			String sslHostPort = "127.0.0.1:" + TestProgram.server().getLdapsPort();
			TestProgram.waitFor("the SSL status", () -> {
				JLabel l = TestProgram.find(TopManager.getDefault().getWindowManager().getStatusBar(), JLabel.class,
					c -> sslHostPort.equals(c.getText()) && c.isShowing());
				return l != null && l.getToolTipText().contains("SSL");
			});
			TestProgram.onEdt(lss::disconnect);
		}
		finally
		{
			TestProgram.onEdt(() -> folder.setServers(before));
			// Selects the first server again so the status bar no longer refers to the removed SSL
			// node.
			SwingUtilities.invokeLater(() -> tree.selectNode(folder.getChildren()[0]));
		}
		assertEquals(before.length, (int) TestProgram.onEdt(() -> folder.getChildren().length));
	}
}
