/*
 * Drives the Edit-menu actions cut and paste, delete, rename and properties on entries of the
 * local LDAP server through the UI, then checks what reached the directory. Each test first calls
 * prepare, which adds a uniquely named OU under the base with "l: Munich" and the given child OUs,
 * records its DN in dn and expands its node; the AfterEach hook hands that DN to
 * closeDialogsAndDeleteTree. Actions that open a dialog are started with clickLater and the dialog
 * is then looked up by title or button. Swing components are read and changed inside
 * TestProgram.onEdt, and results that appear later are polled with TestProgram.waitFor.
 */
package siemens.DirXjdiscover.api.actions;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.api.ldap.LdapTestSupport.*;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapRDN;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyTableModel;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyTableView;
import siemens.DirXjdiscover.core.TestProgram;

/** The generic node actions of the Edit menu on entries of the local server. */
class NodeActionsTest
{
	/**
	 * DN of the OU that prepare adds; kept in the instance so cleanUp can pass it on after the
	 * test.
	 */
	private String dn;

	/**
	 * JUnit runs this after every test, whether it passed or failed.
	 */
	@AfterEach
	void cleanUp() throws Exception
	{
		closeDialogsAndDeleteTree(dn);
	}

	/** A new OU under the base with the given child OUs; returns the node of the new OU, expanded in the tree. */
	private LdapEntryNode prepare(String prefix, String... children) throws Exception
	{
		String ou = unique(prefix);
		// The "l: Munich" value is the one allPropertiesTableEditsAndSaves later deletes through
		// the ldap.l row.
		dn = addOrganizationalUnit(LocalLdapServer.BASE_DN, ou, "l: Munich");
		for (String child : children)
			addOrganizationalUnit(dn, child);
		// The node is looked up under base() by its RDN "ou=<name>"; expanding it lets child(...)
		// reach the child OUs.
		LdapEntryNode node = reloadedChild(base(), "ou=" + ou);
		expand(node);
		return node;
	}

	/** Cut in the Edit menu, then Paste on another node moves the entry there. */
	@Test
	void cutAndPasteMoves() throws Exception
	{
		LdapEntryNode parent = prepare("cut", "a", "b");
		LdapEntryNode a = child(parent, "ou=a");
		LdapEntryNode b = child(parent, "ou=b");
		select(a);
		clickLater(menuItem("cut"));
		// Cut runs later on the event thread, so the test waits until a reports isCut before it
		// moves the selection to b.
		TestProgram.waitFor("the cut mark", a::isCut);
		select(b);
		clickLater(menuItem("paste"));
		// Paste asks for confirmation; that dialog is found by its Yes button.
		press(dialogWithButton("Yes"), "Yes");
		// A move means both conditions: with dn "ou=X,<base>", "ou=a,ou=b,ou=X,<base>" must exist
		// and "ou=a,ou=X,<base>" must be gone.
		TestProgram.waitFor("the moved entry", () -> exists("ou=a,ou=b," + dn) && !exists("ou=a," + dn));
	}

	/** Delete of two selected entries asks once and deletes both on Yes. */
	@Test
	void deleteSeveralAfterConfirmation() throws Exception
	{
		LdapEntryNode parent = prepare("del", "a", "b");
		// Both children are selected in the list view, so one delete covers two entries and a
		// single "Delete Entries" dialog appears.
		selectInList(parent, "ou=a", "ou=b");
		clickLater(menuItem("delete"));
		press(dialog("Delete Entries"), "Yes");
		TestProgram.waitFor("both deleted", () -> !exists("ou=a," + dn) && !exists("ou=b," + dn));
	}

	/** Rename refuses an empty name: OK stays disabled and Cancel keeps the entry. */
	@Test
	void renameRefusesEmptyName() throws Exception
	{
		LdapEntryNode parent = prepare("ren", "a");
		select(child(parent, "ou=a"));
		clickLater(menuItem("rename"));
		JDialog dialog = dialog("Rename");
		// The RDN field is cleared and the OK button fetched in one EDT call; the returned button
		// is then polled from the test thread.
		AbstractButton ok = TestProgram.onEdt(() -> {
			JnbLdapRDN rdn = TestProgram.find(dialog, JnbLdapRDN.class, b -> true);
			TestProgram.find(rdn, JnbTextField.class, f -> true).setText("");
			return TestProgram.find(dialog, AbstractButton.class, b -> "OK".equals(b.getText()));
		});
		// OK is disabled only after the field change is processed, so it is polled rather than
		// asserted at once.
		TestProgram.waitFor("OK disabled", () -> !ok.isEnabled());
		press(dialog, "Cancel");
		waitClosed(dialog);
		assertTrue(exists("ou=a," + dn));
	}

	/** The all-properties table deletes a value and adds a new property; OK saves both. */
	@Test
	void allPropertiesTableEditsAndSaves() throws Exception
	{
		LdapEntryNode node = prepare("props");
		select(node);
		clickLater(menuItem("properties"));
		JDialog dialog = dialog("Properties");
		// The test goes on only once the dialog has a focus owner.
		TestProgram.waitFor("the properties dialog focused", () -> dialog.getFocusOwner() != null);
		NodePropertyTableView view = TestProgram.onEdt(() -> {
			JTabbedPane tabs = TestProgram.find(dialog, JTabbedPane.class, t -> true);
			// Switching to "All Attributes" puts the NodePropertyTableView on the showing page.
			tabs.setSelectedIndex(tabs.indexOfTab("All Attributes"));
			return TestProgram.find(dialog, NodePropertyTableView.class, v -> true);
		});
		JTable table = TestProgram.onEdt(() -> TestProgram.find(view, JTable.class, t -> true));
		NodePropertyTableModel model = (NodePropertyTableModel) table.getModel();
		TestProgram.onEdt(() -> {
			// getPropertyRows gives model rows and [0] is the first row of ldap.l; the selection
			// is set in view coordinates, so the row is converted because the view order can
			// differ from the model order.
			int row = table.convertRowIndexToView(model.getPropertyRows("ldap.l")[0]);
			table.setRowSelectionInterval(row, row);
			// The delete button is matched by identity with the view's delete-value action, not by
			// its text.
			TestProgram.find(dialog, AbstractButton.class, b -> b.getAction() == view.getDeleteValueAction()).doClick();
		});
		clickLater(button(dialog, view.getNewPropertyAction()));
		JDialog newAttribute = dialog("New Attribute");
		// The attribute name is typed into the combo box's editor instead of being chosen from its
		// list.
		TestProgram.onEdt(() -> TestProgram.find(newAttribute, JComboBox.class, c -> true).getEditor().setItem("postalCode"));
		press(newAttribute, "OK");
		waitClosed(newAttribute);
		TestProgram.onEdt(() -> {
			// table.getCellEditor() returns the editor of the cell being edited, so this relies on
			// the new attribute leaving a cell in editing; cancelling it leaves the value to the
			// setValueAt call that follows.
			table.getCellEditor().cancelCellEditing();
			// The value is written straight into the model, into the value column of the first
			// postalCode row.
			model.setValueAt("80331", model.getPropertyRows("ldap.postalCode")[0], NodePropertyTableModel.COLUMN_VALUE);
		});
		press(dialog, "OK");
		waitClosed(dialog);
		// Both changes arrive with a single OK: l is gone and postalCode is "80331".
		assertNull(read(dn).getAttribute("l"));
		assertEquals("80331", read(dn).getAttributeValue("postalCode"));
	}

	/**
	 * Rules: on an existing entry the RDN value is locked and an emptied mandatory field only marks its tab
	 * (General sets "do not disable save"); on a new entry the missing RDN disables OK until it is typed.
	 */
	@Test
	void errorMarksAndOk() throws Exception
	{
		LdapEntryNode parent = prepare("err");
		// A person whose RDN attribute is cn, with sn as a mandatory value the test empties below.
		add("cn=p," + dn, "objectClass: top", "objectClass: person", "objectClass: organizationalPerson",
			"objectClass: inetOrgPerson", "cn: p", "sn: Smith");
		select(reloadedChild(parent, "cn=p"));
		clickLater(menuItem("properties"));
		JDialog dialog = dialog("Properties");
		JnbTextField cn = field(dialog, "ldap.cn");
		JnbTextField sn = field(dialog, "ldap.sn");
		JTabbedPane tabs = TestProgram.onEdt(() -> TestProgram.find(dialog, JTabbedPane.class, t -> true));
		TestProgram.onEdt(() -> {
			// The RDN value cn must be either disabled or read-only on an existing entry.
			assertFalse(cn.isEnabled() && cn.isEditable());
			sn.setText("");
		});
		// Emptying sn puts an icon on the first tab; this is polled because the mark appears
		// asynchronously.
		TestProgram.waitFor("the tab marked", () -> tabs.getIconAt(0) != null);
		// Despite the error mark, OK stays enabled.
		assertTrue(TestProgram.onEdt(() -> button(dialog, "OK").isEnabled()));
		press(dialog, "Cancel");
		waitClosed(dialog);

		select(parent);
		Object source = tree();
		// NewAction is called directly with the tree as the event source, after the parent was
		// selected; invokeLater keeps the test thread free to find the "New" chooser.
		javax.swing.SwingUtilities.invokeLater(() -> siemens.DirXjdiscover.api.util.actions.SystemAction.getSingleton(NewAction.class)
			.actionPerformed(new java.awt.event.ActionEvent(source, 0, "new")));
		JDialog chooser = dialog("New");
		siemens.DirXjdiscover.api.nodes.views.NodeListView list = TestProgram.onEdt(() ->
			TestProgram.find(chooser, siemens.DirXjdiscover.api.nodes.views.NodeListView.class, v -> true));
		TestProgram.onEdt(() -> {
			// The type is picked by display name; if no child matches, nothing is selected and OK
			// would act on no choice.
			for (siemens.DirXjdiscover.api.nodes.Node n : list.getRoot().getChildren())
				if ("Organizational Unit".equals(n.getDisplayName()))
					list.setSelectedNodes(new siemens.DirXjdiscover.api.nodes.Node[] {n});
		});
		press(chooser, "OK");
		JDialog created = dialog("Properties");
		AbstractButton ok = TestProgram.onEdt(() -> button(created, "OK"));
		// A new entry opens without an RDN value, so OK is disabled until one is typed.
		TestProgram.waitFor("OK disabled", () -> !ok.isEnabled());
		TestProgram.onEdt(() -> TestProgram.find(TestProgram.find(created, JnbLdapRDN.class, b -> true), JnbTextField.class, f -> true).setText("x"));
		TestProgram.waitFor("OK enabled", ok::isEnabled);
		press(created, "Cancel");
		waitClosed(created);
		// Cancel creates nothing: no "ou=x" appears under dn.
		assertFalse(exists("ou=x," + dn));
	}

	/**
	 * Makes no EDT hop of its own, so callers use it inside TestProgram.onEdt.
	 */
	private static AbstractButton button(JDialog dialog, String text)
	{
		return TestProgram.find(dialog, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Finds the text field bound to a node property name such as "ldap.cn".
	 */
	private static JnbTextField field(JDialog dialog, String property) throws Exception
	{
		return TestProgram.onEdt(() -> TestProgram.find(dialog, JnbTextField.class, f -> property.equals(f.getNodePropertyName())));
	}

	/**
	 * Matches the button by identity of its Action and does its own EDT hop.
	 */
	private static AbstractButton button(JDialog dialog, javax.swing.Action action) throws Exception
	{
		return TestProgram.onEdt(() -> TestProgram.find(dialog, AbstractButton.class, b -> b.getAction() == action));
	}
}
