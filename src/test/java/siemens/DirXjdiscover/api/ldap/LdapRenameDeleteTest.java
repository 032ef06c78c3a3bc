/*
 * Renames and deletes organizational units below the base through the Edit menu's dialogs, then
 * checks the directory entries and the explorer nodes. newOu stores the DN of the entry it adds in
 * the dn field, each rename case moves that field to the new DN, and cleanUp after each case
 * closes open dialogs and deletes the tree at dn. Whatever a case leaves behind is removed even
 * after a failure.
 */
package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.api.ldap.LdapTestSupport.*;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapRDN;
import siemens.DirXjdiscover.core.TestProgram;

/** Rename and delete LDAP entries from the Edit menu. */
class LdapRenameDeleteTest
{
	/**
	 * Must follow every rename; otherwise cleanup would delete the old, vanished DN and leave the
	 * renamed entry.
	 */
	private String dn;

	@AfterEach
	void cleanUp() throws Exception
	{
		closeDialogsAndDeleteTree(dn);
	}

	private LdapEntryNode newOu(String ou) throws Exception
	{
		// Reloading the base's children makes a node for the new entry exist before it is
		// selected.
		dn = addOrganizationalUnit(LocalLdapServer.BASE_DN, ou);
		LdapEntryNode entry = reloadedChild(base(), "ou=" + ou);
		expand(base());
		return entry;
	}

	/** Renames the selected entry in LdapRenameDialog, keeping the old RDN value or not. */
	private static void rename(LdapEntryNode entry, String newValue, boolean keepOld) throws Exception
	{
		select(entry);
		// clickLater because the menu item opens a modal dialog, which this thread then fills.
		clickLater(menuItem("rename"));
		JDialog dialog = dialog("Rename");
		TestProgram.onEdt(() -> {
			JnbLdapRDN rdn = TestProgram.find(dialog, JnbLdapRDN.class, b -> true);
			// The new value goes into the text field of the RDN bean; the "Keep" check box
			// controls whether the old value stays.
			TestProgram.find(rdn, JnbTextField.class, f -> true).setText(newValue);
			TestProgram.find(dialog, JCheckBox.class, c -> c.getText().startsWith("Keep")).setSelected(keepOld);
		});
		press(dialog, "OK");
		waitClosed(dialog);
	}

	/** Rename sends a ModifyDN that deletes the old RDN value. */
	@Test
	void renameDeletesOldRdn() throws Exception
	{
		String ou = unique("ren");
		LdapEntryNode entry = newOu(ou);
		rename(entry, ou + "x", false);
		// The old DN is gone, and the renamed entry holds only the new ou value, so the old RDN
		// value was deleted.
		assertNull(read(dn));
		dn = "ou=" + ou + "x," + LocalLdapServer.BASE_DN;
		assertArrayEquals(new String[] {ou + "x"}, read(dn).getAttributeValues("ou"));
		// The node picks up its new DN asynchronously; the comparison ignores case.
		TestProgram.waitFor("the node renamed", () -> dn.equalsIgnoreCase(entry.getDN()));
	}

	/** Delete with "with child entries" removes the entry and its children after the confirmation. */
	@Test
	void deleteWithChildren() throws Exception
	{
		String ou = unique("del");
		LdapEntryNode entry = newOu(ou);
		add("cn=child," + dn, "objectClass: top", "objectClass: device", "cn: child");
		select(entry);
		clickLater(menuItem("delete"));
		JDialog confirm = dialog("Delete Entry");
		TestProgram.onEdt(() -> {
			JCheckBox withChildren = TestProgram.find(confirm, JCheckBox.class, c -> c.getText().startsWith("With"));
			// The "With child entries" check box is visible because the entry has a child.
			assertTrue(withChildren.isVisible());
			withChildren.setSelected(true);
		});
		press(confirm, "Yes");
		TestProgram.waitFor("the entry deleted", () -> !exists(dn));
		// A node without a parent has been removed from the tree.
		TestProgram.waitFor("the node removed", () -> entry.getParent() == null);
	}

	/** Rules: "keep the old RDN value" keeps it; delete without "with child entries" fails on a parent and keeps it. */
	@Test
	void keepOldRdnAndDeleteOfParentWithoutChildren() throws Exception
	{
		String ou = unique("keep");
		LdapEntryNode entry = newOu(ou);
		rename(entry, ou + "y", true);
		dn = "ou=" + ou + "y," + LocalLdapServer.BASE_DN;
		// Keeping the old RDN value leaves both ou values in the renamed entry.
		assertEquals(java.util.Set.of(ou, ou + "y"), java.util.Set.of(read(dn).getAttributeValues("ou")));

		add("cn=child," + dn, "objectClass: top", "objectClass: device", "cn: child");
		// Reloading gives a node for the renamed entry that also knows its new child.
		LdapEntryNode renamed = reloadedChild(base(), "ou=" + ou + "y");
		select(renamed);
		clickLater(menuItem("delete"));
		press(dialog("Delete Entry"), "Yes");
		JDialog progress = dialog("Deleting Entries");
		// The progress dialog lists the refusal with result code 66, the LDAP code for an
		// operation not allowed on a non-leaf entry.
		TestProgram.waitFor("the error listed", () -> TestProgram.find(progress, javax.swing.JTextArea.class,
			a -> a.getText().contains("66")) != null);
		press(progress, "Close");
		waitClosed(progress);
		// The child still exists, so nothing below the parent was deleted.
		assertNotNull(read("cn=child," + dn));
	}
}
