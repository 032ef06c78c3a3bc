/*
 * Exercises LDAP browsing against the local server: the children of ou=Devices read with simple
 * paged results and refreshed after a direct add, a base node on a DN that does not exist, a VLV
 * node read by index, and referral handling on a second connection with referrals turned on.
 * Entries added for a test are removed in finally blocks. Node work runs on the event thread
 * through onEdt or invokeLater, and child counts that arrive asynchronously are polled with
 * TestProgram.waitFor.
 */
package siemens.DirXjdiscover.api.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import localldap.LocalLdapServer;
import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.core.TestProgram;

/** Browse with simple paged results, error nodes and refresh; VLV; referrals. */
class LdapBrowseTest
{
	/**
	 * The container of the 30 device entries that the browse and VLV tests count and index.
	 */
	private static final String DEVICES = "ou=Devices," + LocalLdapServer.BASE_DN;

	/** ou=Devices has 30 children; the profile's page size 10 makes three pages, refresh picks up a new one. */
	@Test
	void browsePagesChildrenAndRefreshes() throws Exception
	{
		LdapEntryNode server = LdapUi.serverNode();
		Node devices = LdapUi.child(server, "Devices");
		// Polled until all pages have arrived, 30 children in all.
		TestProgram.waitFor("30 devices", () -> devices.getChildren().length == 30);
		LdapServerSupport lss = server.getLdapServerSupport();
		assertTrue(lss.isSimplePagedResultsSupported());
		// The nanoTime suffix gives a fresh cn each run; substring(3, indexOf(',')) drops "cn="
		// and everything from the first comma, so "cn=browse-42,ou=Devices,..." yields
		// "browse-42".
		String dn = "cn=browse-" + System.nanoTime() + "," + DEVICES;
		LDAPAttributeSet attrs = new LDAPAttributeSet();
		attrs.add(new LDAPAttribute("objectClass", new String[] { "top", "device" }));
		attrs.add(new LDAPAttribute("cn", dn.substring(3, dn.indexOf(','))));
		// Added straight through the node's connection, outside the tree, so only a refresh can
		// show it.
		lss.getLdapConnection().add(new LDAPEntry(dn, attrs));
		try
		{
			// refreshChildren is queued on the event thread; the poll then waits for the new count
			// of 31.
			SwingUtilities.invokeLater(devices::refreshChildren);
			TestProgram.waitFor("31 devices", () -> devices.getChildren().length == 31);
		}
		finally
		{
			// Deleting and refreshing again in finally brings the count back to 30 for the other
			// tests.
			lss.getLdapConnection().delete(dn);
			SwingUtilities.invokeLater(devices::refreshChildren);
			TestProgram.waitFor("30 devices again", () -> devices.getChildren().length == 30);
		}
	}

	/** Children of an entry that does not exist give one error node, not an empty list. */
	@Test
	void missingEntryGivesErrorNode() throws Exception
	{
		LdapEntryNode server = LdapUi.serverNode();
		LdapUi.child(server, "Devices");
		// A base node built on the event thread and pointed at a DN that does not exist.
		LdapBaseNode missing = TestProgram.onEdt(() -> {
			LdapBaseNode n = new LdapBaseNode(server.getLdapServerSupport());
			n.setBaseDN("ou=Missing," + LocalLdapServer.BASE_DN);
			return n;
		});
		// The first getChildren call runs on the event thread; the poll then calls it until it
		// returns a single LdapErrorNode.
		SwingUtilities.invokeLater(missing::getChildren);
		TestProgram.waitFor("the error node", () -> missing.getChildren().length == 1 && missing.getChildren()[0] instanceof LdapErrorNode);
	}

	/** A VLV node over ou=Devices sorted by cn reads its size and any window by index. */
	@Test
	void vlvNodeReadsSortedWindows() throws Exception
	{
		LdapEntryNode server = LdapUi.serverNode();
		LdapUi.child(server, "Devices");
		LdapVLVSearchNode vlv = TestProgram.onEdt(() -> {
			// One-level search over ou=Devices for device entries.
			LdapVLVSearchNode n = new LdapVLVSearchNode(server.getLdapServerSupport());
			n.setSearchBase(DEVICES);
			n.setSearchScope(LDAPConnection.SCOPE_ONE);
			n.setSearchFilter("(objectClass=device)");
			return n;
		});
		List<String> names = TestProgram.onEdt(() -> {
			List<String> l = new ArrayList<>();
			// The child count comes first in the list and must be "30".
			l.add(String.valueOf(vlv.getChildCount()));
			// Indexes 0, 1, 29, 28, 0 read both ends and then go back to the start, which by cn
			// order are device01, device02, device30, device29 and device01 again.
			for (int i : new int[] { 0, 1, 29, 28, 0 })
				l.add(((LdapEntryNode) vlv.getChildAt(i)).getDN());
			return l;
		});
		assertEquals(List.of("30", "cn=device01," + DEVICES, "cn=device02," + DEVICES, "cn=device30," + DEVICES,
			"cn=device29," + DEVICES, "cn=device01," + DEVICES), names);
	}

	/** With referrals on in the profile, reading a referral entry follows it (rebinding with the last bind); with them off it fails. */
	@Test
	void referralsFollowedPerProfile() throws Exception
	{
		LdapEntryNode server = LdapUi.serverNode();
		LdapUi.child(server, "Devices");
		String ref = "ou=Partners," + LocalLdapServer.BASE_DN;
		String target = "ou=Groups," + LocalLdapServer.BASE_DN;
		// A separate UnboundID admin connection adds the referral entry, independent of the
		// connections under test.
		try (com.unboundid.ldap.sdk.LDAPConnection admin = new com.unboundid.ldap.sdk.LDAPConnection("127.0.0.1",
			TestProgram.server().getPort(), LocalLdapServer.ADMIN_DN, LocalLdapServer.ADMIN_PASSWORD))
		{
			com.unboundid.ldap.sdk.AddRequest add = new com.unboundid.ldap.sdk.AddRequest("dn: " + ref,
				"objectClass: referral", "objectClass: extensibleObject", "ou: Partners",
				"ref: ldap://127.0.0.1:" + TestProgram.server().getPort() + "/" + target);
			// ManageDsaIT makes the server handle the referral object as a plain entry instead of
			// answering with a referral.
			add.addControl(new com.unboundid.ldap.sdk.controls.ManageDsaITRequestControl());
			admin.add(add);
			try
			{
				// On the browse connection reading the entry fails with result code REFERRAL.
				netscape.ldap.LDAPException off = assertThrows(netscape.ldap.LDAPException.class,
					() -> server.getLdapServerSupport().getLdapConnection().read(ref));
				assertEquals(netscape.ldap.LDAPException.REFERRAL, off.getLDAPResultCode());

				siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile profile =
					new siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile(LdapUi.profile("global.Local"), true);
				profile.getConnOptions().setReferrals(true);
				profile.getConnOptions().setBindmethodreferral(1);
				LdapServerSupport lss = TestProgram.onEdt(() -> new LdapServerSupport());
				// The test expects connect to return 1 for this profile and admin bind.
				assertEquals(1, (int) TestProgram.onEdt(() -> lss.connect(null, profile, 2, LocalLdapServer.ADMIN_DN, LocalLdapServer.ADMIN_PASSWORD, null)));
				try
				{
					LDAPEntry entry = lss.getLdapConnection().read(ref, new String[] { "ou" });
					// The ou read is "Groups", the target's value, not "Partners".
					assertEquals("Groups", entry.getAttribute("ou").getStringValueArray()[0]);
				}
				finally
				{
					TestProgram.onEdt(lss::disconnect);
				}
			}
			finally
			{
				// The delete needs ManageDsaIT as well, or the server would answer with the
				// referral instead of removing the entry.
				com.unboundid.ldap.sdk.DeleteRequest delete = new com.unboundid.ldap.sdk.DeleteRequest(ref);
				delete.addControl(new com.unboundid.ldap.sdk.controls.ManageDsaITRequestControl());
				admin.delete(delete);
			}
		}
	}
}
