package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.core.TestProgram;

/**
 * Test support of the attribute editor tests: an entry of the local server as the tree shows it, the
 * all-attributes table of its property dialog (opened with {@link EntryDialogs}), and direct LDAP reads
 * and restores.
 */
public final class EditorDialogs
{
	private EditorDialogs()
	{
	}

	/** The tree's node of the entry with the given DN below the local server (logs in if needed). */
	public static LdapEntryNode entry(String dn) throws Exception
	{
		return descend(EntryDialogs.serverNode(), dn);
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

	/** The attribute table of the dialog's all-attributes page. */
	public static JTable attributeTable(Container dialog) throws Exception
	{
		JTabbedPane tabs = TestProgram.onEdt(() -> TestProgram.find(dialog, JTabbedPane.class, t -> true));
		Container page = (Container) EntryDialogs.tab(dialog, TestProgram.onEdt(() -> tabs.getTitleAt(tabs.getTabCount() - 1)));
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
		try (LDAPConnection c = EntryDialogs.connect())
		{
			return c.getEntry(dn, "*", "+");
		}
	}

	/** Waits until the entry as the local server holds it passes the check, e.g. after the dialog saved it. */
	public static void waitForSaved(String what, String dn, Predicate<Entry> saved) throws Exception
	{
		TestProgram.waitFor(what, () -> {
			try
			{
				return saved.test(read(dn));
			}
			catch (Exception ex)
			{
				return false;
			}
		});
	}

	/** Modifies the entry through a direct connection, e.g. to restore the values a test changed. */
	public static void modify(String dn, Modification... modifications) throws Exception
	{
		try (LDAPConnection c = EntryDialogs.connect())
		{
			c.modify(dn, modifications);
		}
	}

	/** Deletes the attribute of the entry that a test may have saved; nothing happens if it was not saved. */
	public static void deleteAttributeIfSaved(String dn, String attribute)
	{
		try
		{
			modify(dn, new Modification(ModificationType.DELETE, attribute));
		}
		catch (Exception ignored)
		{
			// not saved
		}
	}
}
