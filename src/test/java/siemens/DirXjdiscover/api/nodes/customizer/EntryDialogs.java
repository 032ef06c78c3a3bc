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
import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.core.TestProgram;

/**
 * Test support of the property dialog tests: entries of their own on the local server, their nodes
 * reached through the explorer of the main window, and their property dialog with its tabs and buttons.
 */
public final class EntryDialogs
{
	private EntryDialogs()
	{
	}

	/** A direct connection to the local LDAP server as its admin. */
	public static LDAPConnection connect() throws Exception
	{
		return LdapTestSupport.ldap();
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

	/** The local server's node, the only child of the explorer's root (logs in if needed). */
	public static Node serverNode() throws Exception
	{
		Node folder = LdapTestSupport.serversFolder();
		TestProgram.waitFor("the local server", () -> folder.getChildren().length == 1);
		return TestProgram.onEdt(() -> folder.getChildren()[0]);
	}

	/**
	 * The node of the DN: the explorer is walked from the local server down to the parent entry, whose
	 * server support makes the node of the entry (entries added by the tests are not yet listed).
	 */
	public static LdapEntryNode node(String dn) throws Exception
	{
		Node[] current = { serverNode() };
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
	public static NodeCustomizerDialog openProperties(Node node) throws Exception
	{
		JFrame frame = TestProgram.start();
		SwingUtilities.invokeLater(() -> {
			NodeCustomizerDialog dlg = NodeCustomizerDialog.newDialog(frame);
			dlg.setNodes(new Node[] { node.getRelatedNode(1) });
			dlg.show();
		});
		NodeCustomizerDialog dialog = TestProgram.waitForWindow(NodeCustomizerDialog.class, d -> true);
		// the focus the dialog gives its default component on opening would end an editing begun before
		TestProgram.waitFor("the properties dialog focused", () -> dialog.getFocusOwner() != null);
		return dialog;
	}

	/** Selects the tab with the given title below the container and returns its page. */
	public static Component tab(Container in, String title) throws Exception
	{
		return TestProgram.onEdt(() -> {
			JTabbedPane tabs = TestProgram.find(in, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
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

	/** The showing button below the container with the given text, or null. */
	public static AbstractButton button(Container in, String text) throws Exception
	{
		return find(in, AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
	}

	/** Clicks the button of the window with the text. */
	public static void click(Container in, String text) throws Exception
	{
		AbstractButton b = button(in, text);
		if (b == null)
			throw new AssertionError("no button " + text);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Clicks the property dialog's button with the given text and waits until the dialog is gone. */
	public static void close(NodeCustomizerDialog dialog, String buttonText) throws Exception
	{
		click(dialog, buttonText);
		TestProgram.waitFor("the property dialog to close", () -> !dialog.isShowing());
	}

	/** Cancels the property dialog if the test left it open. */
	public static void cancelIfShowing(NodeCustomizerDialog dialog) throws Exception
	{
		if (dialog != null && TestProgram.onEdt(dialog::isShowing))
			close(dialog, "Cancel");
	}

	/** Cleans up after a test: cancels its property dialog if left open and deletes its entry, if any. */
	public static void cancelAndDelete(NodeCustomizerDialog dialog, String dn) throws Exception
	{
		cancelIfShowing(dialog);
		delete(dn);
	}
}
