/*
 * Creates entries under the base through two UI paths, the NewAction chooser with a preset type
 * and the New > Other... context menu with a schema object class, and checks the object classes
 * stored on the server. Both paths end in the new entry's Properties dialog, where saveNewEntry
 * types the RDN value and presses OK. Each test sets dn before any UI step, and the AfterEach hook
 * hands it to closeDialogsAndDeleteTree.
 */
package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.api.ldap.LdapTestSupport.*;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import netscape.ldap.LDAPObjectClassSchema;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.actions.NewAction;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapRDN;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeOp;
import siemens.DirXjdiscover.api.nodes.views.NodeListView;
import siemens.DirXjdiscover.api.swing.JxList;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.core.TestProgram;

/** New entries through NewAction and the node's context menu. */
class LdapEntryCreateTest
{
	/**
	 * The DN each test expects to create; set first so cleanUp has it even if a later step fails.
	 */
	private String dn;

	@AfterEach
	void cleanUp() throws Exception
	{
		closeDialogsAndDeleteTree(dn);
	}

	/** Types the RDN into the new entry's General page and saves with OK. */
	private static void saveNewEntry(JDialog dialog, String rdn) throws Exception
	{
		TestProgram.onEdt(() -> {
			JnbLdapRDN rdnBean = TestProgram.find(dialog, JnbLdapRDN.class, b -> true);
			// Only the text after the first '=' is typed: for "cn=abc" the field gets "abc".
			TestProgram.find(rdnBean, JnbTextField.class, f -> true).setText(rdn.substring(rdn.indexOf('=') + 1));
		});
		press(dialog, "OK");
		waitClosed(dialog);
	}

	/** NewAction lists the entry's new types; the chosen preset (Group of Urls) opens the new entry, OK adds it. */
	@Test
	void newActionCreatesChosenType() throws Exception
	{
		String cn = unique("urls");
		dn = "cn=" + cn + "," + LocalLdapServer.BASE_DN;
		LdapEntryNode base = base();
		select(base);
		Object source = tree();
		// The tree is the event source, with the base selected in it; invokeLater keeps the test
		// thread free to find the "New" chooser.
		SwingUtilities.invokeLater(() -> SystemAction.getSingleton(NewAction.class)
			.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "new")));
		JDialog chooser = dialog("New");
		NodeListView list = TestProgram.onEdt(() -> TestProgram.find(chooser, NodeListView.class, v -> true));
		TestProgram.onEdt(() -> {
			// Each match sets the selection, so if several nodes share the name the last one is
			// chosen.
			for (Node n : list.getRoot().getChildren())
				if ("Group of Urls".equals(n.getDisplayName()))
					list.setSelectedNodes(new Node[] {n});
		});
		press(chooser, "OK");
		saveNewEntry(dialog("Properties"), "cn=" + cn);
		// The preset gives exactly dirxGroupOfUrls and top, in that order as read back.
		assertArrayEquals(new String[] {"dirxGroupOfUrls", "top"}, read(dn).getObjectClassValues());
	}

	/** New > Other... in the entry's context menu offers the schema's structural classes; the entry gets the chosen class. */
	@Test
	void otherTypeWithSchemaObjectClass() throws Exception
	{
		String cn = unique("device");
		dn = "cn=" + cn + "," + LocalLdapServer.BASE_DN;
		LdapEntryNode base = base();
		select(base);
		Object tree = tree();
		JMenuItem other = TestProgram.onEdt(() -> {
			// The context menu is built for the base node through NodeOp; the tree is set as
			// invoker before the "New" submenu is searched.
			JPopupMenu popup = NodeOp.createContextMenu(new Node[] {base});
			popup.setInvoker((java.awt.Component) tree);
			JMenu menu = TestProgram.find(popup, JMenu.class, m -> "New".equals(m.getText()));
			return TestProgram.find(menu.getPopupMenu(), JMenuItem.class, i -> "Other...".equals(i.getText()));
		});
		// Clicked later so the test thread can find the "New Entry" dialog.
		SwingUtilities.invokeLater(other::doClick);
		JDialog classes = dialog("New Entry");
		TestProgram.onEdt(() -> {
			JxList list = TestProgram.find(classes, JxList.class, l -> true);
			// The list holds LDAPObjectClassSchema elements; the one named "device" is selected.
			for (int i = 0; i < list.getModel().getSize(); i++)
				if ("device".equals(((LDAPObjectClassSchema) list.getModel().getElementAt(i)).getName()))
					list.setSelectedIndex(i);
		});
		press(classes, "OK");
		saveNewEntry(dialog("Properties"), "cn=" + cn);
		assertArrayEquals(new String[] {"device", "top"}, read(dn).getObjectClassValues());
	}
}
