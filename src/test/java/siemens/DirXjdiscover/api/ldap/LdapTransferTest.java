package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.api.ldap.LdapTestSupport.*;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeTransferSupport;
import siemens.DirXjdiscover.core.TestProgram;

/** J28: copy and move LDAP entries. */
class LdapTransferTest
{
	private String dn;

	@AfterEach
	void cleanUp() throws Exception
	{
		closeDialogsAndDeleteTree(dn);
	}

	/** A new OU under the base with the children source (holding one device) and target; returns the source node. */
	private LdapEntryNode prepare(String ou) throws Exception
	{
		dn = addOrganizationalUnit(LocalLdapServer.BASE_DN, ou);
		addOrganizationalUnit(dn, "source");
		addOrganizationalUnit(dn, "target");
		add("cn=leaf,ou=source," + dn, "objectClass: top", "objectClass: device", "cn: leaf");
		return child(reloadedChild(base(), "ou=" + ou), "ou=source");
	}

	/** Rules: pasting a cut entry below itself is refused and leaves it in place. */
	@Test
	void cyclicPasteRefused() throws Exception
	{
		LdapEntryNode source = prepare(unique("cyclic"));
		select(source);
		clickLater(menuItem("cut"));
		TestProgram.waitFor("the cut mark", source::isCut);
		LdapEntryNode leaf = child(source, "cn=leaf");
		select(leaf);
		clickLater(menuItem("paste"));
		JDialog refused = dialogWithButton("OK");
		press(refused, "OK");
		waitClosed(refused);
		assertNotNull(read("cn=leaf,ou=source," + dn));
	}

	/** J14/J28: a drag of an entry dropped as a move on an entry of a second server (connection) copies it there
	 * and deletes the source, as the drop handler does through the nodes' transfer handlers. */
	@Test
	void dropMovesAcrossServers() throws Exception
	{
		LdapEntryNode leaf = child(prepare(unique("drop")), "cn=leaf");
		LdapServerSupport other = TestProgram.onEdt(() -> new LdapServerSupport());
		assertEquals(1, (int) TestProgram.onEdt(() -> other.connect(null, LdapUi.profile("global.Local"), 2,
			LocalLdapServer.ADMIN_DN, LocalLdapServer.ADMIN_PASSWORD, null)));
		try
		{
			LdapBaseNode target = TestProgram.onEdt(() -> {
				LdapBaseNode n = new LdapBaseNode(other);
				n.setBaseDN("ou=target," + dn);
				return n;
			});
			java.awt.datatransfer.Transferable t = TestProgram.onEdt(() -> NodeTransferSupport.createTransferable(new Node[] { leaf }));
			javax.swing.SwingUtilities.invokeLater(() -> NodeTransferSupport.importData(target, t, java.awt.dnd.DnDConstants.ACTION_MOVE));
			press(dialogWithButton("Yes"), "Yes");
			waitForEntry("cn=leaf,ou=target," + dn);
			TestProgram.waitFor("the source deleted", () -> !exists("cn=leaf,ou=source," + dn));
		}
		finally
		{
			TestProgram.onEdt(other::disconnect);
		}
	}
}
