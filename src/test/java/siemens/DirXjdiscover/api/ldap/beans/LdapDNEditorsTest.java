/*
 * Drives the all-attributes table of a person's properties dialog to edit the DN-valued attributes
 * manager and secretary. One test picks the manager in the chooser dialog's tree, saves with OK
 * and reads the entry back from the server until the DN shows up. The other types a DN into the
 * secretary editor to check that a bad value holds the cell and that the Properties button of a
 * valid DN opens that entry's own dialog.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapChooserDialog;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeView;
import siemens.DirXjdiscover.core.TestProgram;

/** A DN value (manager) chosen with the tree chooser, its entry opened with Properties, and the DN check. */
class LdapDNEditorsTest
{
	private static final String DN = "cn=Max Mustermann,ou=People,dc=example,dc=com";
	/**
	 * The manager must exist below the same base as the edited person, so that the chooser's tree
	 * and the Properties button can both reach it.
	 */
	private static final String MANAGER = "cn=John Smith,ou=People,dc=example,dc=com";

	@Test
	void managerChosenInTheTreeReachesTheEntryOnSave() throws Exception
	{
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			JnbLdapDN bean = EditorDialogs.edit(table, EditorDialogs.row(table, "manager"), JnbLdapDN.class);
			AbstractButton choose = TestProgram.onEdt(() -> TestProgram.find(bean, AbstractButton.class,
				b -> "...".equals(b.getText())));
			SwingUtilities.invokeLater(choose::doClick);
			LdapChooserDialog chooser = TestProgram.waitForWindow(LdapChooserDialog.class, w -> true);
			NodeTreeView tree = TestProgram.onEdt(() -> TestProgram.find(chooser, NodeTreeView.class, v -> true));
			// Selects the tab that holds the tree view, since the view may sit on a tab that is
			// not the shown one.
			TestProgram.onEdt(() -> {
				JTabbedPane tabs = TestProgram.find(chooser, JTabbedPane.class, t -> true);
				for (int i = 0; i < tabs.getTabCount(); i++)
					if (SwingUtilities.isDescendingFrom(tree, tabs.getComponentAt(i)))
						tabs.setSelectedIndex(i);
			});
			Node root = TestProgram.onEdt(tree::getRoot);
			// Loads the tree level by level until it reaches John Smith's node; setSelectedNodes
			// needs that loaded node.
			LdapEntryNode john = EditorDialogs.descend(root, MANAGER);
			TestProgram.onEdt(() -> tree.setSelectedNodes(new Node[] { john }));
			AbstractButton ok = EntryDialogs.button(chooser, "OK");
			TestProgram.waitFor("the chooser's OK", ok::isEnabled);
			SwingUtilities.invokeLater(ok::doClick);
			TestProgram.waitFor("the chosen DN", () -> LdapDN.equals(MANAGER, bean.getDN()));
			assertTrue(EditorDialogs.stopEditing(table));
			EntryDialogs.close(d, "OK");
			EditorDialogs.waitForSaved("the saved manager", DN,
				e -> LdapDN.equals(MANAGER, e.getAttributeValue("manager")));
		}
		finally
		{
			EntryDialogs.cancelIfShowing(d);
			// Removes a manager the test may have saved; if none was saved, the error is
			// swallowed.
			EditorDialogs.deleteAttributeIfSaved(DN, "manager");
		}
	}

	@Test
	void propertiesOpenTheNamedEntryAndWrongDNsAreMarked() throws Exception
	{
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			JnbLdapDN bean = EditorDialogs.edit(table, EditorDialogs.row(table, "secretary"), JnbLdapDN.class);
			JTextField field = TestProgram.onEdt(() -> TestProgram.find(bean, JTextField.class, f -> true));
			// not a DN: marked as an error and the cell is held
			TestProgram.onEdt(() -> field.setText("no dn at all"));
			assertTrue(TestProgram.onEdt(() -> bean.hasErrors()));
			// While the bean has errors, stopCellEditing returns false and the cell stays in edit.
			assertFalse(EditorDialogs.stopEditing(table));
			// an existing entry: Properties opens its own dialog
			TestProgram.onEdt(() -> field.setText(MANAGER));
			assertFalse(TestProgram.onEdt(() -> bean.hasErrors()));
			AbstractButton properties = TestProgram.onEdt(() -> TestProgram.find(bean, AbstractButton.class,
				b -> b.getIcon() != null && !"...".equals(b.getText())));
			SwingUtilities.invokeLater(properties::doClick);
			// Both dialogs are NodeCustomizerDialog, so the one already open is left out.
			NodeCustomizerDialog other = TestProgram.waitForWindow(NodeCustomizerDialog.class, w -> w != d);
			assertTrue(TestProgram.onEdt(() -> other.getTitle()).contains("John Smith"));
			EntryDialogs.close(other, "Cancel");
			// Cancels the pending secretary edit before the dialog is closed with Cancel.
			TestProgram.onEdt(() -> table.getCellEditor().cancelCellEditing());
		}
		finally
		{
			EntryDialogs.close(d, "Cancel");
		}
	}
}
