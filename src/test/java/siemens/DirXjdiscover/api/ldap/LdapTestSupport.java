package siemens.DirXjdiscover.api.ldap;

import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import com.unboundid.ldap.sdk.LDAPConnection;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeView;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.core.TestProgram;
import siemens.DirXjdiscover.core.panels.TreePanel;

/**
 * Test support of the entries tests: the explorer's tree pane, the entries of the local server as the
 * tree shows them, the main window's menu items and a direct connection to the local server that
 * prepares and checks entries.
 */
public final class LdapTestSupport
{
	private LdapTestSupport()
	{
	}

	/** Starts the program once and returns the tree pane of the explorer. */
	public static TreePanel tree() throws Exception
	{
		JFrame frame = TestProgram.start();
		return TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> true));
	}

	/** The entry node of the base DN under the local server node, as the tree loads it. */
	public static LdapEntryNode base() throws Exception
	{
		TreePanel tree = tree();
		Node folder = TestProgram.onEdt(() -> tree.getRoot());
		Node server = waitForChild(folder, n -> n instanceof LdapServerNode);
		return (LdapEntryNode) waitForChild(server,
			n -> n instanceof LdapEntryNode && LocalLdapServer.BASE_DN.equalsIgnoreCase(((LdapEntryNode) n).getDN()));
	}

	/** The child entry node with the given RDN, once the parent's children are loaded. */
	public static LdapEntryNode child(Node parent, String rdn) throws Exception
	{
		return (LdapEntryNode) waitForChild(parent,
			n -> n instanceof LdapEntryNode && rdn.equalsIgnoreCase(((LdapEntryNode) n).getLastRDN()));
	}

	/** Reloads the parent's children and returns the child with the RDN, or null if it is gone. */
	public static LdapEntryNode reloadedChild(Node parent, String rdn) throws Exception
	{
		TestProgram.onEdt(() -> parent.refreshChildren());
		TestProgram.waitFor("children of " + parent.getDisplayName(), () -> !((LdapEntryNode) parent).isAsyncLoadingChildren()
			&& parent.getChildren() != null);
		return TestProgram.onEdt(() -> {
			for (Node n : parent.getChildren())
				if (n instanceof LdapEntryNode && rdn.equalsIgnoreCase(((LdapEntryNode) n).getLastRDN()))
					return (LdapEntryNode) n;
			return null;
		});
	}

	private static Node waitForChild(Node parent, java.util.function.Predicate<Node> test) throws Exception
	{
		Node[] found = new Node[1];
		TestProgram.waitFor("a child of " + parent.getDisplayName(), () -> {
			Node[] children = parent.getChildren();
			if (children != null)
				for (Node n : children)
					if (test.test(n))
					{
						found[0] = n;
						return true;
					}
			return false;
		});
		return found[0];
	}

	/** Selects the nodes in the tree pane, which becomes the active pane, and waits until they are activated. */
	public static void select(Node... nodes) throws Exception
	{
		TreePanel tree = tree();
		TestProgram.onEdt(() -> {
			tree.requestFocus();
			TestProgram.find(tree, NodeTreeView.class, v -> true).setSelectedNodes(nodes);
		});
		TestProgram.waitFor("activated nodes", () -> TopComponent.getRegistry().getActivated() == tree
			&& java.util.Arrays.equals(TopComponent.getRegistry().getActivatedNodes(), nodes));
	}

	/** The main window's menu item with the given name (system/menubar.xml). */
	public static JMenuItem menuItem(String name) throws Exception
	{
		JFrame frame = TestProgram.start();
		return TestProgram.onEdt(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
				for (java.awt.Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && name.equals(c.getName()))
						return (JMenuItem) c;
			throw new AssertionError("no menu item " + name);
		});
	}

	/** Clicks the menu item later on the event thread, so that a modal dialog it opens does not block the test. */
	public static void clickLater(JMenuItem item) throws Exception
	{
		TestProgram.waitFor(item.getName() + " enabled", item::isEnabled);
		SwingUtilities.invokeLater(item::doClick);
	}

	/** A direct connection to the local server, bound as the administrator. */
	public static LDAPConnection ldap() throws Exception
	{
		TestProgram.start();
		return new LDAPConnection("127.0.0.1", TestProgram.server().getPort(), LocalLdapServer.ADMIN_DN,
			LocalLdapServer.ADMIN_PASSWORD);
	}

	/** A unique RDN value for entries a test creates. */
	public static String unique(String prefix)
	{
		return prefix + "-" + Long.toString(System.nanoTime(), 36);
	}

	/** Closes every showing dialog that the test left open. */
	public static void closeDialogs() throws Exception
	{
		TestProgram.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof java.awt.Dialog && w.isShowing())
					w.dispose();
		});
	}
}
