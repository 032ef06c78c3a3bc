/*
 * Opens an OU's properties dialog from the Edit menu, checks its tabs and the shown l value,
 * changes l and checks that OK writes it to the server.
 */
package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.api.ldap.LdapTestSupport.*;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.core.TestProgram;

/** View and edit an LDAP entry in its property dialog. */
class LdapEntryEditTest
{
	private String dn;

	@AfterEach
	void cleanUp() throws Exception
	{
		closeDialogsAndDeleteTree(dn);
	}

	/** Properties shows the object class page, General and all attributes; OK sends a modify. */
	@Test
	void propertiesEditSendsModify() throws Exception
	{
		String ou = unique("edit");
		dn = addOrganizationalUnit(LocalLdapServer.BASE_DN, ou, "l: before");
		LdapEntryNode entry = reloadedChild(base(), "ou=" + ou);
		expand(base());
		select(entry);
		clickLater(menuItem("properties"));
		// The dialog is looked up by the OU name.
		JDialog dialog = dialog(ou);
		JTabbedPane tabs = TestProgram.onEdt(() -> TestProgram.find(dialog, JTabbedPane.class, t -> true));
		TestProgram.onEdt(() -> {
			assertEquals("Organizational Unit", tabs.getTitleAt(0));
			// A result above 0 means the tab exists but is not the first, which holds the object
			// class page.
			assertTrue(tabs.indexOfTab("General") > 0);
			assertTrue(tabs.indexOfTab("All Attributes") > 0);
		});
		JnbTextField locality = TestProgram.onEdt(() -> TestProgram.find(dialog, JnbTextField.class,
			f -> "ldap.l".equals(f.getNodePropertyName())));
		TestProgram.onEdt(() -> {
			assertEquals("before", locality.getText());
			locality.setText("after");
		});
		press(dialog, "OK");
		waitClosed(dialog);
		// Read after the dialog closed, the server holds "after".
		assertEquals("after", read(dn).getAttributeValue("l"));
	}
}
