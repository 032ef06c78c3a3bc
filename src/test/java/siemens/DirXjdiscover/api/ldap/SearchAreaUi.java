package siemens.DirXjdiscover.api.ldap;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.core.TestProgram;
import siemens.DirXjdiscover.core.panels.TreePanel;

/** The main window's tree and menus as the search-area tests drive them. */
final class SearchAreaUi
{
	private SearchAreaUi()
	{
	}

	static TreePanel tree() throws Exception
	{
		JFrame frame = TestProgram.start();
		return TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> true));
	}

	/** The local server's node in the tree, logged in (auto-login as admin) with its entries loaded. */
	static Node server() throws Exception
	{
		Node folder = LdapTestSupport.serversFolder();
		TestProgram.waitFor("the local server", () -> folder.getChildren().length > 0);
		Node server = TestProgram.onEdt(() -> folder.getChildren()[0]);
		TestProgram.waitFor("the entries below the base", () -> child(server, "People") != null);
		return server;
	}

	/** The loaded child of the node with the display name, or null. */
	static Node child(Node parent, String displayName)
	{
		for (Node n : parent.getChildren())
			if (displayName.equals(n.getDisplayName()))
				return n;
		return null;
	}

	/**
	 * Selects the node below the server reached through the display names, one level after the
	 * other as a user expands the tree, and returns it.
	 */
	static Node select(String... path) throws Exception
	{
		TreePanel tree = tree();
		Node[] node = { server() };
		TestProgram.waitFor("the server selected", () -> selectInTree(tree, node[0]));
		for (String name : path)
		{
			Node parent = node[0];
			TestProgram.waitFor(name + " selected", () -> {
				node[0] = child(parent, name);
				return node[0] != null && selectInTree(tree, node[0]);
			});
		}
		return node[0];
	}

	/** On the event thread: selects the node in the tree if it is not the activated one; true if it is. */
	private static boolean selectInTree(TreePanel tree, Node node)
	{
		if (Arrays.asList(TopComponent.getRegistry().getActivatedNodes()).contains(node))
			return true;
		tree.selectNode(node);
		return Arrays.asList(TopComponent.getRegistry().getActivatedNodes()).contains(node);
	}

	/** The main window's menu item with the text. */
	static JMenuItem menuItem(String text) throws Exception
	{
		JFrame frame = TestProgram.start();
		return TestProgram.onEdt(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			{
				JMenu menu = frame.getJMenuBar().getMenu(i);
				for (Component c : menu.getMenuComponents())
					if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
			}
			return null;
		});
	}

	/** Clicks the enabled menu item later on the event thread, so that a modal dialog may open. */
	static void click(String text) throws Exception
	{
		JMenuItem item = menuItem(text);
		TestProgram.waitFor(text + " enabled", item::isEnabled);
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Clicks the showing button with the text (null: the More button) later on the event thread. */
	static void clickButton(Container window, String text) throws Exception
	{
		AbstractButton button = TestProgram.onEdt(() -> TestProgram.find(window, AbstractButton.class,
			b -> (text != null ? text.equals(b.getText()) : "Add a condition".equals(b.getToolTipText())) && b.isShowing()));
		if (button == null)
			throw new AssertionError("no button " + text);
		TestProgram.waitFor(text + " enabled", button::isEnabled);
		SwingUtilities.invokeLater(button::doClick);
	}

	/** The texts of the labels and text components below the container. */
	static String texts(Container c)
	{
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents())
		{
			if (child instanceof javax.swing.JLabel && ((javax.swing.JLabel) child).getText() != null)
				sb.append(((javax.swing.JLabel) child).getText()).append('\n');
			else if (child instanceof javax.swing.text.JTextComponent)
				sb.append(((javax.swing.text.JTextComponent) child).getText()).append('\n');
			if (child instanceof Container)
				sb.append(texts((Container) child));
		}
		return sb.toString();
	}

	/**
	 * Adds an entry through the logged-in server's own connection, as the program's new-entry
	 * dialog does, so that its add event shows the entry in the loaded tree. Values are "name: value".
	 */
	static void addEntry(String dn, String... values) throws Exception
	{
		netscape.ldap.LDAPAttributeSet set = new netscape.ldap.LDAPAttributeSet();
		for (String v : values)
		{
			int i = v.indexOf(": ");
			String name = v.substring(0, i);
			netscape.ldap.LDAPAttribute attr = set.getAttribute(name);
			if (attr == null)
				set.add(new netscape.ldap.LDAPAttribute(name, v.substring(i + 2)));
			else
				attr.addValue(v.substring(i + 2));
		}
		LdapConnection ldc = ((LdapEntryNode) server()).getLdapServerSupport().getLdapConnection();
		TestProgram.onEdt(() -> {
			ldc.add(new netscape.ldap.LDAPEntry(dn, set));
			return null;
		});
	}

	/** Deletes the entry through the logged-in server's own connection (the tree follows). */
	static void deleteEntry(String dn) throws Exception
	{
		LdapConnection ldc = ((LdapEntryNode) server()).getLdapServerSupport().getLdapConnection();
		TestProgram.onEdt(() -> {
			ldc.delete(dn);
			return null;
		});
	}
}
