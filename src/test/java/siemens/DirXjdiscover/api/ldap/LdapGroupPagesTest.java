/*
 * Checks the extra property pages of a dirxImportGroup entry and a dirxGroupOfUrls entry. Each
 * test adds its group, and for URLs also a member entry, opens its dialog through the search area,
 * presses a page's button and looks for an expected DN or URL in the text of the list the page
 * fills. show does the tab search, the click and the polling; finally blocks dispose the dialog
 * and delete the added entries.
 */
package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.beans.JnbMultiValue;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDNs;
import siemens.DirXjdiscover.api.nodes.customizer.GroupImportedHierarchyPropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.GroupImportedMembersPropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.GroupOfUrlPropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.GroupResolveMembersPropertyPage;
import siemens.DirXjdiscover.core.TestProgram;

/** The group pages that the properties dialog adds for imported groups and groups of URLs. */
class LdapGroupPagesTest
{
	private static final String GROUPS = "ou=Groups,dc=example,dc=com";
	private static final String JANE = "cn=Jane Doe,ou=People,dc=example,dc=com";
	private static final String DEVELOPERS = "cn=Developers,ou=Groups,dc=example,dc=com";

	/** Opens the properties dialog of the group below Groups from the Edit menu. */
	private static JDialog properties(String cn) throws Exception
	{
		SearchAreaUi.select("Groups", cn);
		SearchAreaUi.click("Properties...");
		// The dialog is recognised as a JDialog that contains a JTabbedPane.
		return TestProgram.waitForWindow(JDialog.class, d -> TestProgram.find(d, JTabbedPane.class, t -> true) != null);
	}

	/** Shows the dialog's tab holding the page, presses the page's button and returns the text of the list's value. */
	private static String show(JDialog dialog, Class<? extends Component> page, String button, Class<? extends Component> list)
		throws Exception
	{
		// The page may sit inside a tab's component or be that component, so both are checked;
		// selecting its tab makes it showing, which ends the poll.
		TestProgram.waitFor(page.getSimpleName(), () -> {
			JTabbedPane tabs = TestProgram.find(dialog, JTabbedPane.class, t -> true);
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (TestProgram.find((java.awt.Container) tabs.getComponentAt(i), page, p -> true) != null
					|| page.isInstance(tabs.getComponentAt(i)))
					tabs.setSelectedIndex(i);
			return TestProgram.find(dialog, page, p -> p.isShowing()) != null;
		});
		Component shown = TestProgram.onEdt(() -> TestProgram.find(dialog, page, p -> p.isShowing()));
		SearchAreaUi.clickButton((java.awt.Container) shown, button);
		// A one-element array lets the polling lambda hand the text out.
		String[] text = new String[1];
		TestProgram.waitFor("the values of " + page.getSimpleName(), () -> {
			Component c = TestProgram.find((java.awt.Container) shown, list, l -> true);
			// The list is a JnbLdapDNs or else treated as a JnbMultiValue; a null value means the
			// button's result has not arrived.
			Object value = c instanceof JnbLdapDNs ? ((JnbLdapDNs) c).getValue() : ((JnbMultiValue) c).getValue();
			// Arrays are printed with deepToString, e.g. "[cn=Jane Doe,...]", so contains can test
			// for a DN.
			text[0] = value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
			return value != null;
		});
		return text[0];
	}

	@Test
	void importedGroupShowsItsImportedMembersAndGroups() throws Exception
	{
		String cn = "Imported " + System.nanoTime();
		String dn = "cn=" + cn + "," + GROUPS;
		// member holds the admin, while dirxmember holds Jane and dirxImportedGroups holds
		// Developers, the values the two pages must show.
		SearchAreaUi.addEntry(dn, "objectClass: top", "objectClass: groupOfNames", "objectClass: dirxImportGroup", "cn: " + cn,
			"member: " + LocalLdapServer.ADMIN_DN, "dirxmember: " + JANE, "dirxImportedGroups: " + DEVELOPERS);
		JDialog dialog = properties(cn);
		try
		{
			assertTrue(show(dialog, GroupImportedMembersPropertyPage.class, "Show Members", JnbMultiValue.class).contains(JANE));
			assertTrue(show(dialog, GroupImportedHierarchyPropertyPage.class, "Show Groups", JnbMultiValue.class).contains(DEVELOPERS));
		}
		finally
		{
			TestProgram.onEdt(dialog::dispose);
			SearchAreaUi.deleteEntry(dn);
		}
	}

	@Test
	void groupOfUrlsShowsItsUrlsAndResolvesItsMembers() throws Exception
	{
		String cn = "Urls " + System.nanoTime();
		String dn = "cn=" + cn + "," + GROUPS;
		// The URL selects entries under ou=People, subtree scope, with departmentNumber=Sales.
		String url = "ldap:///ou=People,dc=example,dc=com??sub?(departmentNumber=Sales)";
		String memberDn = "cn=Url Member " + System.nanoTime() + ",ou=People,dc=example,dc=com";
		SearchAreaUi.addEntry(dn, "objectClass: top", "objectClass: dirxGroupOfUrls", "cn: " + cn, "dirxMemberUrl: " + url);
		// the membership that the directory computes from the URL, stored on the member
		SearchAreaUi.addEntry(memberDn, "objectClass: top", "objectClass: person", "objectClass: organizationalPerson",
			"objectClass: inetOrgPerson", "objectClass: extensibleObject",
			"cn: " + memberDn.substring(3, memberDn.indexOf(',')), "sn: Member", "dirxMemberOf: " + dn);
		JDialog dialog = properties(cn);
		try
		{
			// The URL page is found anywhere in the dialog without selecting its tab.
			GroupOfUrlPropertyPage general = TestProgram.onEdt(() -> TestProgram.find(dialog, GroupOfUrlPropertyPage.class, p -> true));
			assertNotNull(general);
			// The value is wrapped in an array before deepToString so that an array value prints
			// its elements.
			assertTrue(TestProgram.onEdt(() -> String.valueOf(Arrays.deepToString(new Object[] {
				TestProgram.find(general, JnbMultiValue.class, m -> true).getValue() }))).contains(url));
			// Resolve Members lists memberDn because that entry carries dirxMemberOf pointing at
			// the group.
			assertTrue(show(dialog, GroupResolveMembersPropertyPage.class, "Resolve Members", JnbLdapDNs.class).contains(memberDn));
		}
		finally
		{
			TestProgram.onEdt(dialog::dispose);
			// The member is deleted before its group.
			SearchAreaUi.deleteEntry(memberDn);
			SearchAreaUi.deleteEntry(dn);
		}
	}
}
