package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.ldap.ILdapDNNode;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.core.TestProgram;
import siemens.DirXjdiscover.core.panels.TreePanel;

/**
 * Test support of the policies area: entries of its own on the local server, their nodes reached
 * through the explorer of the main window, and their property dialog.
 */
public final class EntryDialogs
{
	private EntryDialogs()
	{
	}

	/** A direct connection to the local LDAP server as its admin. */
	public static LDAPConnection connect() throws Exception
	{
		TestProgram.start();
		return new LDAPConnection("127.0.0.1", TestProgram.server().getPort(), LocalLdapServer.ADMIN_DN,
			LocalLdapServer.ADMIN_PASSWORD);
	}

	/** Adds an inetOrgPerson with a unique cn below ou=People and returns its DN. */
	public static String addPerson(String prefix, String... attributes) throws Exception
	{
		String cn = prefix + " " + System.nanoTime();
		String dn = "cn=" + cn + ",ou=People," + LocalLdapServer.BASE_DN;
		String[] ldif = new String[attributes.length + 7];
		ldif[0] = "dn: " + dn;
		ldif[1] = "objectClass: top";
		ldif[2] = "objectClass: person";
		ldif[3] = "objectClass: organizationalPerson";
		ldif[4] = "objectClass: inetOrgPerson";
		ldif[5] = "cn: " + cn;
		ldif[6] = "sn: " + prefix;
		System.arraycopy(attributes, 0, ldif, 7, attributes.length);
		try (LDAPConnection c = connect())
		{
			c.add(new Entry(ldif));
		}
		return dn;
	}

	public static void delete(String dn) throws Exception
	{
		if (dn == null)
			return;
		try (LDAPConnection c = connect())
		{
			c.delete(dn);
		}
	}

	/** The entry as the server holds it now. */
	public static Entry read(String dn) throws Exception
	{
		try (LDAPConnection c = connect())
		{
			return c.getEntry(dn);
		}
	}

	/**
	 * The node of the DN: the explorer is walked from the local server down to the parent entry, whose
	 * server support makes the node of the entry (entries added by the tests are not yet listed).
	 */
	public static LdapEntryNode node(String dn) throws Exception
	{
		JFrame frame = TestProgram.start();
		TreePanel tree = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> true));
		TestProgram.waitFor("the local server", () -> tree.getRoot().getChildren().length == 1);
		Node[] current = { TestProgram.onEdt(() -> tree.getRoot().getChildren()[0]) };
		String target = LdapDN.getParentDN(dn).toLowerCase();
		while (!(current[0] instanceof LdapEntryNode && target.equals(((LdapEntryNode) current[0]).getDN().toLowerCase())))
		{
			Node parent = current[0];
			TestProgram.waitFor("a child on the way to " + dn, () -> {
				for (Node child : parent.getChildren())
					if (child instanceof ILdapDNNode && ((ILdapDNNode) child).getDN() != null
						&& target.endsWith(((ILdapDNNode) child).getDN().toLowerCase()))
					{
						current[0] = child;
						return true;
					}
				return false;
			});
		}
		LdapEntryNode parent = (LdapEntryNode) current[0];
		return TestProgram.onEdt(() -> {
			LdapEntryNode node = parent.getLdapServerSupport().createEntryNode(null);
			node.setDN(dn);
			return node;
		});
	}

	/** Opens the property dialog of the node as PropertiesAction does and waits for it. */
	public static NodeCustomizerDialog open(Node node) throws Exception
	{
		JFrame frame = TestProgram.start();
		SwingUtilities.invokeLater(() -> {
			NodeCustomizerDialog dlg = NodeCustomizerDialog.newDialog(frame);
			dlg.setNodes(new Node[] { node.getRelatedNode(1) });
			dlg.show();
		});
		return TestProgram.waitForWindow(NodeCustomizerDialog.class, d -> true);
	}

	/** Selects the tab of the dialog with the title and returns its page. */
	public static Component tab(NodeCustomizerDialog dlg, String title) throws Exception
	{
		return TestProgram.onEdt(() -> {
			JTabbedPane tabs = TestProgram.find(dlg.getContentPane(), JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
			tabs.setSelectedIndex(tabs.indexOfTab(title));
			return tabs.getComponentAt(tabs.indexOfTab(title));
		});
	}

	public static <C extends Component> C find(Component in, Class<C> type) throws Exception
	{
		return find(in, type, c -> true);
	}

	public static <C extends Component> C find(Component in, Class<C> type, Predicate<C> p) throws Exception
	{
		return TestProgram.onEdt(() -> TestProgram.find((Container) in, type, p));
	}

	/** Clicks the button of the window with the text. */
	public static void click(Container in, String text) throws Exception
	{
		AbstractButton b = find(in, AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
		if (b == null)
			throw new AssertionError("no button " + text);
		SwingUtilities.invokeLater(b::doClick);
	}
}
