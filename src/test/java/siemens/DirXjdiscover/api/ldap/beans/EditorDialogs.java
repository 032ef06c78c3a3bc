package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.core.TestProgram;
import siemens.DirXjdiscover.core.panels.TreePanel;

/**
 * Test support of the attribute editor tests: an entry of the local server as the tree shows it, its
 * property dialog opened with the Properties action, the all-attributes table, and a direct LDAP read.
 */
public final class EditorDialogs
{
	private EditorDialogs()
	{
	}

	/** The tree's node of the entry with the given DN below the local server (logs in if needed). */
	public static LdapEntryNode entry(String dn) throws Exception
	{
		JFrame frame = TestProgram.start();
		TreePanel tree = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), TreePanel.class, t -> true));
		TestProgram.waitFor("the server node", () -> tree.getRoot().getChildren().length == 1);
		return descend(TestProgram.onEdt(() -> tree.getRoot().getChildren()[0]), dn);
	}

	/** The node of the entry with the given DN below the start node, found level by level. */
	public static LdapEntryNode descend(Node start, String dn) throws Exception
	{
		Node[] node = { start };
		while (!(node[0] instanceof LdapEntryNode && LdapDN.equals(((LdapEntryNode) node[0]).getDN(), dn)))
		{
			Node parent = node[0];
			TestProgram.waitFor("a child of " + parent.getDisplayName() + " on the way to " + dn, () -> {
				Node[] children = parent.getChildren();
				if (children != null)
					for (Node c : children)
						if (c instanceof LdapEntryNode && isSuffix(((LdapEntryNode) c).getDN(), dn))
						{
							node[0] = c;
							return true;
						}
				return false;
			});
		}
		return (LdapEntryNode) node[0];
	}

	private static boolean isSuffix(String suffix, String dn)
	{
		String d = dn.toLowerCase().replace(" ", "");
		String s = suffix.toLowerCase().replace(" ", "");
		return d.equals(s) || d.endsWith("," + s);
	}

	/** Opens the entry's property dialog as PropertiesAction does (the tree pane needs the focus for it). */
	public static NodeCustomizerDialog openProperties(Node node) throws Exception
	{
		JFrame frame = TestProgram.start();
		SwingUtilities.invokeLater(() -> {
			NodeCustomizerDialog dlg = NodeCustomizerDialog.newDialog(frame);
			dlg.setNodes(new Node[] { node.getRelatedNode(1) });
			dlg.show();
		});
		return TestProgram.waitForWindow(NodeCustomizerDialog.class, d -> true);
	}

	/** Clicks the dialog's button with the given text and waits until the dialog is gone. */
	public static void close(NodeCustomizerDialog dialog, String buttonText) throws Exception
	{
		AbstractButton b = TestProgram.onEdt(() -> TestProgram.find(dialog, AbstractButton.class,
			x -> buttonText.equals(x.getText()) && x.isShowing()));
		SwingUtilities.invokeLater(b::doClick);
		TestProgram.waitFor("the property dialog to close", () -> !dialog.isShowing());
	}

	/** Selects the tab with the given title and returns it. */
	public static Component tab(Container dialog, String title) throws Exception
	{
		return TestProgram.onEdt(() -> {
			JTabbedPane tabs = TestProgram.find(dialog, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
			tabs.setSelectedIndex(tabs.indexOfTab(title));
			return tabs.getSelectedComponent();
		});
	}

	/** The attribute table of the dialog's all-attributes page. */
	public static JTable attributeTable(Container dialog) throws Exception
	{
		JTabbedPane tabs = TestProgram.onEdt(() -> TestProgram.find(dialog, JTabbedPane.class, t -> true));
		Container page = (Container) tab(dialog, TestProgram.onEdt(() -> tabs.getTitleAt(tabs.getTabCount() - 1)));
		return TestProgram.onEdt(() -> TestProgram.find(page, JTable.class, t -> true));
	}

	/** The row of the attribute with the given display name, or -1. */
	public static int row(JTable table, String name) throws Exception
	{
		return TestProgram.onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (name.equalsIgnoreCase(String.valueOf(table.getValueAt(r, 0))))
					return r;
			return -1;
		});
	}

	/** Starts editing the value cell of the row and returns the editor component of the given type in it. */
	public static <C extends Component> C edit(JTable table, int row, Class<C> type) throws Exception
	{
		return TestProgram.onEdt(() -> {
			table.editCellAt(row, 1);
			Component c = table.getEditorComponent();
			return type.isInstance(c) ? type.cast(c) : TestProgram.find((Container) c, type, x -> true);
		});
	}

	/** Ends editing of the table as the table does when the user leaves the cell; false while errors hold it. */
	public static boolean stopEditing(JTable table) throws Exception
	{
		return TestProgram.onEdt(() -> table.getCellEditor() == null || table.getCellEditor().stopCellEditing());
	}

	/** The dialog's button with the given text. */
	public static AbstractButton button(Container dialog, String text) throws Exception
	{
		return TestProgram.onEdt(() -> TestProgram.find(dialog, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()));
	}

	/** Clicks (later, as it may open a modal dialog) the button below the container whose action is of the named class. */
	public static void clickAction(Container container, String actionClass) throws Exception
	{
		AbstractButton b = TestProgram.onEdt(() -> TestProgram.find(container, AbstractButton.class,
			x -> x.getAction() != null && x.getAction().getClass().getSimpleName().equals(actionClass)));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits for the file chooser dialog, selects the file in it and approves. */
	public static void chooseFile(java.io.File file) throws Exception
	{
		javax.swing.JDialog dlg = TestProgram.waitForWindow(javax.swing.JDialog.class,
			w -> TestProgram.find(w, javax.swing.JFileChooser.class, c -> true) != null);
		TestProgram.onEdt(() -> {
			javax.swing.JFileChooser chooser = TestProgram.find(dlg, javax.swing.JFileChooser.class, c -> true);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		TestProgram.waitFor("the file chooser to close", () -> !dlg.isShowing());
	}

	/** The entry as the local server holds it now. */
	public static Entry read(String dn) throws Exception
	{
		try (LDAPConnection c = new LDAPConnection("127.0.0.1", TestProgram.server().getPort(),
			LocalLdapServer.ADMIN_DN, LocalLdapServer.ADMIN_PASSWORD))
		{
			return c.getEntry(dn, "*", "+");
		}
	}

	/** A connection to the local server as admin, to set up or restore entries. */
	public static LDAPConnection connect() throws Exception
	{
		return new LDAPConnection("127.0.0.1", TestProgram.server().getPort(), LocalLdapServer.ADMIN_DN,
			LocalLdapServer.ADMIN_PASSWORD);
	}
}
