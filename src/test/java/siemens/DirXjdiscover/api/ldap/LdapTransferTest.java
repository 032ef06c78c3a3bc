package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.api.ldap.LdapTestSupport.*;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDN;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeTransferSupport;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeView;
import siemens.DirXjdiscover.core.TestProgram;

/** Copy and move LDAP entries. */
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

	/** Chooses the destination in the Copy To / Move To dialog opened from the LDAP menu. */
	private void transferTo(String menu, String title, String destination, boolean withChildren) throws Exception
	{
		clickLater(menuItem(menu));
		JDialog dialog = dialog(title);
		NodeTreeView view = TestProgram.onEdt(() -> TestProgram.find(dialog, NodeTreeView.class, v -> true));
		Node node = TestProgram.onEdt(() -> view.getRoot());
		String[] rdns = netscape.ldap.LDAPDN.explodeDN(destination, false);
		for (int i = rdns.length - 3; i >= 0; i--)
			node = child(node, rdns[i]);
		Node target = node;
		TestProgram.onEdt(() -> {
			JCheckBox children = TestProgram.find(dialog, JCheckBox.class, c -> c.getText().startsWith("With"));
			if (children != null)
				children.setSelected(withChildren);
		});
		// the chooser's tree may still be loading and drop a selection made too early, so the
		// destination is chosen again until OK can be clicked with it
		TestProgram.waitFor("the destination chosen", () -> {
			if (!java.util.Arrays.equals(view.getSelectedNodes(), new Node[] {target}))
				view.setSelectedNodes(new Node[] {target});
			AbstractButton ok = TestProgram.find(dialog, AbstractButton.class, b -> "OK".equals(b.getText()));
			if (!destination.equals(TestProgram.find(dialog, JnbLdapDN.class, f -> true).getDN()) || !ok.isEnabled())
				return false;
			ok.doClick();
			return true;
		});
		waitClosed(dialog);
	}

	/** Copy To with children copies the entry and its child below the chosen destination. */
	@Test
	void copyToWithChildren() throws Exception
	{
		LdapEntryNode source = prepare(unique("copy"));
		select(source);
		transferTo("copyTo", "Copy To", "ou=target," + dn, true);
		waitForEntry("cn=leaf,ou=source,ou=target," + dn);
		assertNotNull(read("cn=leaf,ou=source," + dn));
	}

	/** Rules: Move To on the same server renames below the destination; pasting a cut entry below itself is refused. */
	@Test
	void moveToAndCyclicPasteRefused() throws Exception
	{
		LdapEntryNode source = prepare(unique("move"));
		select(source);
		transferTo("moveTo", "Move To", "ou=target," + dn, false);
		waitForEntry("cn=leaf,ou=source,ou=target," + dn);
		assertNull(read("ou=source," + dn));

		LdapEntryNode target = reloadedChild(source.getParent(), "ou=target");
		LdapEntryNode moved = child(target, "ou=source");
		select(moved);
		clickLater(menuItem("cut"));
		TestProgram.waitFor("the cut mark", moved::isCut);
		LdapEntryNode leaf = child(moved, "cn=leaf");
		select(leaf);
		clickLater(menuItem("paste"));
		JDialog refused = dialogWithButton("OK");
		press(refused, "OK");
		waitClosed(refused);
		assertNotNull(read("cn=leaf,ou=source,ou=target," + dn));
	}

	/** A drag of an entry dropped as a move on an entry of a second server (connection) copies it there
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
			waitForTasks();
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
