package siemens.DirXjdiscover.api.ldap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.core.TestProgram;
import siemens.DirXjdiscover.core.panels.TreePanel;

/** Reaches the LDAP part of the running program: the explorer tree, its server node, menus and dialogs. */
final class LdapUi
{
	private LdapUi()
	{
	}

	static TreePanel tree() throws Exception
	{
		JFrame frame = TestProgram.start();
		TreePanel tree = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> true));
		LdapServerFolder folder = LdapTestSupport.serversFolder();
		TestProgram.waitFor("the servers folder", () -> folder.getChildren().length >= 1);
		return tree;
	}

	/** The node of global.Local in the LDAP servers folder, selected. */
	static LdapEntryNode serverNode() throws Exception
	{
		TreePanel tree = tree();
		LdapServerFolder folder = LdapTestSupport.serversFolder();
		LdapEntryNode node = TestProgram.onEdt(() -> (LdapEntryNode) folder.getChildren()[0]);
		SwingUtilities.invokeLater(() -> tree.selectNode(node));
		TestProgram.waitFor("the server node selected", () -> TopManager.getDefault() != null
			&& java.util.Arrays.asList(siemens.DirXjdiscover.api.windows.TopComponent.getRegistry().getActivatedNodes()).contains(node));
		return node;
	}

	static LdapServerProfile profile(String name) throws Exception
	{
		return TestProgram.onEdt(() -> LdapServerProfileManager.getDefault().getServerProfile(name));
	}

	/** Loads the node's children (connecting on the way, as expanding it does) and returns the one with that name. */
	static Node child(Node parent, String displayName) throws Exception
	{
		SwingUtilities.invokeLater(parent::getChildren);
		Node[] found = new Node[1];
		TestProgram.waitFor(displayName + " below " + parent, () -> {
			for (Node n : parent.getChildren())
				if (displayName.equals(n.getDisplayName()))
					found[0] = n;
			return found[0] != null;
		});
		return found[0];
	}

	/** Clicks the menu item of the main window's menu bar with that name (later, on the EDT). */
	static void clickMenu(String name) throws Exception
	{
		LdapTestSupport.clickLater(LdapTestSupport.menuItem(name));
	}

	/** The texts of the labels and text components in the window. */
	static String texts(Container c)
	{
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents())
		{
			if (child instanceof JLabel && ((JLabel) child).getText() != null)
				sb.append(((JLabel) child).getText()).append('\n');
			else if (child instanceof JTextComponent)
				sb.append(((JTextComponent) child).getText()).append('\n');
			if (child instanceof Container)
				sb.append(texts((Container) child));
		}
		return sb.toString();
	}

	/** Waits for a message dialog whose text contains the part, closes it and returns its text. */
	static String closeMessage(String part) throws Exception
	{
		JDialog dialog;
		try
		{
			dialog = TestProgram.waitForWindow(JDialog.class, d -> texts(d).contains(part));
		}
		catch (AssertionError e)
		{
			StringBuilder shown = new StringBuilder();
			for (Window w : showingDialogs())
				shown.append(w.getClass().getName()).append(": ").append(texts((Container) w)).append('\n');
			throw new AssertionError("no message \"" + part + "\"; showing:\n" + shown, e);
		}
		String text = TestProgram.onEdt(() -> texts(dialog));
		click(dialog, "OK");
		return text;
	}

	/** Clicks the showing button with that text (later, on the EDT). */
	static void click(Window window, String text) throws Exception
	{
		AbstractButton button = TestProgram.onEdt(() -> TestProgram.find(window, AbstractButton.class,
			b -> text.equals(b.getText()) && b.isShowing()));
		if (button == null)
			throw new AssertionError("no button " + text + " in " + window);
		SwingUtilities.invokeLater(button::doClick);
	}

	static List<Window> showingDialogs()
	{
		List<Window> list = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w instanceof java.awt.Dialog && w.isShowing())
				list.add(w);
		return list;
	}
}
