package siemens.DirXjdiscover.api.ldap;

import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DeleteRequest;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.controls.SubtreeDeleteRequestControl;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeTableView;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeModel;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeView;
import siemens.DirXjdiscover.api.swing.JProgressDialog;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.core.TestProgram;
import siemens.DirXjdiscover.core.panels.ListPanel;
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

	/** The LDAP servers folder below the root of the explorer's tree (the profile's servers), expanded as a user does. */
	public static LdapServerFolder serversFolder() throws Exception
	{
		TreePanel tree = tree();
		Node folder = waitForChild(TestProgram.onEdt(() -> tree.getRoot()), n -> n instanceof LdapServerFolder);
		expand(folder);
		return (LdapServerFolder) folder;
	}

	/** The entry node of the base DN under the local server node, as the tree loads it. */
	public static LdapEntryNode base() throws Exception
	{
		return (LdapEntryNode) waitForChild(serversFolder(), n -> n instanceof LdapBaseNode);
	}

	/** The child entry node with the given RDN, once the parent, expanded in the tree, has loaded its children. */
	public static LdapEntryNode child(Node parent, String rdn) throws Exception
	{
		if (TestProgram.onEdt(() -> ((NodeTreeModel) TestProgram.find(tree(), JTree.class, t -> true).getModel()).getPathToRoot(parent)) != null)
			expand(parent);
		return (LdapEntryNode) waitForChild(parent,
			n -> n instanceof LdapEntryNode && rdn.equalsIgnoreCase(((LdapEntryNode) n).getLastRDN()));
	}

	/** Selects the parent, refreshes it from the View menu and waits for the child with the RDN and the end of the refresh. */
	public static LdapEntryNode reloadedChild(Node parent, String rdn) throws Exception
	{
		expand(parent);
		select(parent);
		clickLater(menuItem("refresh"));
		LdapEntryNode child = child(parent, rdn);
		waitForTasks();
		return child;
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

	/** Expands the node in the tree pane, as a click on its handle does; the tree keeps its children loaded then. */
	public static void expand(Node node) throws Exception
	{
		TreePanel tree = tree();
		TestProgram.onEdt(() -> {
			JTree jtree = TestProgram.find(tree, JTree.class, t -> true);
			jtree.expandPath(new TreePath(((NodeTreeModel) jtree.getModel()).getPathToRoot(node)));
		});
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

	/** Selects the parent in the tree and the children with the RDNs in the list pane, which becomes the active pane. */
	public static void selectInList(Node parent, String... rdns) throws Exception
	{
		select(parent);
		ListPanel list = TestProgram.onEdt(() -> TestProgram.find(TestProgram.start().getContentPane(), ListPanel.class, p -> true));
		NodeTableView view = TestProgram.onEdt(() -> TestProgram.find(list, NodeTableView.class, v -> true));
		Node[] nodes = new Node[rdns.length];
		for (int i = 0; i < rdns.length; i++)
		{
			Node root = TestProgram.onEdt(() -> view.getRoot());
			nodes[i] = child(root, rdns[i]);
		}
		TestProgram.onEdt(() -> {
			list.requestFocus();
			view.setSelectedNodes(nodes);
		});
		TestProgram.waitFor("activated nodes", () -> TopComponent.getRegistry().getActivated() == list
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
	public static void clickLater(AbstractButton item) throws Exception
	{
		// as for a user, whom a task's modal progress dialog keeps from clicking; a dialog opened
		// while it shows would be owned by it and close with it
		waitForTasks();
		TestProgram.waitFor(item.getName() + " enabled", item::isEnabled);
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Waits for a showing dialog whose title contains the text. */
	public static JDialog dialog(String title) throws Exception
	{
		return TestProgram.waitForWindow(JDialog.class, d -> d.getTitle() != null && d.getTitle().contains(title));
	}

	/** Waits for a showing dialog with a button of the text, e.g. a confirmation without title. */
	public static JDialog dialogWithButton(String text) throws Exception
	{
		return TestProgram.waitForWindow(JDialog.class,
			d -> TestProgram.find(d, AbstractButton.class, b -> text.equals(b.getText())) != null);
	}

	/** Clicks the dialog's button with the text (mnemonic marks left out) later on the event thread. */
	public static void press(Container dialog, String text) throws Exception
	{
		AbstractButton[] button = new AbstractButton[1];
		TestProgram.waitFor("a button " + text + " enabled", () -> {
			button[0] = TestProgram.find(dialog, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
			return button[0] != null && button[0].isEnabled();
		});
		SwingUtilities.invokeLater(button[0]::doClick);
	}

	/** Waits until the window is closed. */
	public static void waitClosed(Window w) throws Exception
	{
		TestProgram.waitFor("closing " + w.getName(), () -> !w.isShowing());
	}

	/** Adds an entry through the direct connection. */
	public static void add(String dn, String... attributes) throws Exception
	{
		try (LDAPConnection c = ldap())
		{
			c.add(new Entry(dn, attributeList(attributes)));
		}
	}

	/** Adds an organizational unit with the given further attributes below the parent; returns its DN. */
	public static String addOrganizationalUnit(String parentDn, String ou, String... attributes) throws Exception
	{
		String dn = "ou=" + ou + "," + parentDn;
		String[] all = new String[attributes.length + 3];
		all[0] = "objectClass: top";
		all[1] = "objectClass: organizationalUnit";
		all[2] = "ou: " + ou;
		System.arraycopy(attributes, 0, all, 3, attributes.length);
		add(dn, all);
		return dn;
	}

	private static java.util.List<Attribute> attributeList(String... nameValues)
	{
		java.util.Map<String, java.util.List<String>> map = new java.util.LinkedHashMap<>();
		for (String nv : nameValues)
		{
			int i = nv.indexOf(':');
			map.computeIfAbsent(nv.substring(0, i), k -> new java.util.ArrayList<>()).add(nv.substring(i + 1).trim());
		}
		java.util.List<Attribute> list = new java.util.ArrayList<>();
		map.forEach((k, v) -> list.add(new Attribute(k, v)));
		return list;
	}

	/** Reads an entry through the direct connection; null if it does not exist. */
	public static SearchResultEntry read(String dn) throws Exception
	{
		try (LDAPConnection c = ldap())
		{
			return c.getEntry(dn, "*");
		}
	}

	/** Whether the entry exists, read through the direct connection. */
	public static boolean exists(String dn)
	{
		try
		{
			return read(dn) != null;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the entry exists. */
	public static void waitForEntry(String dn) throws Exception
	{
		TestProgram.waitFor(dn, () -> exists(dn));
	}

	/** Deletes the entry and its subtree through the direct connection, if it exists. */
	public static void deleteTree(String dn) throws Exception
	{
		try (LDAPConnection c = ldap())
		{
			if (c.getEntry(dn) == null)
				return;
			DeleteRequest request = new DeleteRequest(dn);
			request.addControl(new SubtreeDeleteRequestControl());
			c.delete(request);
		}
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

	/** Waits until no background task shows a running progress dialog. */
	public static void waitForTasks() throws Exception
	{
		TestProgram.waitFor("running tasks", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JProgressDialog && w.isShowing() && !((JProgressDialog) w).isFinished())
					return false;
			return true;
		});
	}

	/** Closes every showing dialog that the test left open. */
	public static void closeDialogs() throws Exception
	{
		// a running task's progress dialog closes by itself; disposing it would leave its task waiting
		waitForTasks();
		TestProgram.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof java.awt.Dialog && w.isShowing())
					w.dispose();
		});
	}

	/** Cleans up after a test: closes the dialogs it left open and deletes the entry it made with its subtree, if any. */
	public static void closeDialogsAndDeleteTree(String dn) throws Exception
	{
		closeDialogs();
		if (dn != null)
			deleteTree(dn);
	}
}
