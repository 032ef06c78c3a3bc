/*
 * Tests the LDAP policy editors: the policies table on a person's More page and a group's Members
 * page, its Properties and show buttons with their dialogs, the quota and time-period beans, and
 * the LdapPolicy text parser on its own. Entry tests add an entry with ldapUserPolicies and open
 * its properties. They change values through the table's dialog or the quota's integer field,
 * press OK, and parse the stored attribute back with LdapPolicy. changePriority is shared by the
 * user and group tests and returns only once the table shows the new priority.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.sdk.Entry;

import siemens.DirXjdiscover.api.beans.BeanActions;
import siemens.DirXjdiscover.api.beans.JnbIntegerField;
import siemens.DirXjdiscover.api.beans.JnbQuota;
import siemens.DirXjdiscover.api.beans.JnbTimePeriod;
import siemens.DirXjdiscover.api.dialogs.LdapPolicyPropertiesDialog;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPolicy;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.core.TestProgram;

/** The LDAP policy editors (JnbLdapPolicies with the user and group policy dialogs, JnbQuota, JnbTimePeriod). */
class LdapPolicyEditorsTest
{
	private static final String USER = "cn=John Smith,ou=People,dc=example,dc=com";

	private String dn;
	private NodeCustomizerDialog dialog;

	@AfterEach
	void cleanUp() throws Exception
	{
		EntryDialogs.cancelAndDelete(dialog, dn);
	}

	/** The user policies and the quota of a person's "More" page; the quota's multi-valued neighbour (roomNumber) does not disturb it. */
	@Test
	void policyDialogAndQuotaChangeTheEntry() throws Exception
	{
		// The entry carries one user policy with priority 2 and size limit 50, a quota of 10m5,
		// and two roomNumber values as the multi-valued neighbour.
		dn = EntryDialogs.addPerson("Policy Editor", "objectClass: ldapPolicyHolder",
			"ldapUserPolicies: USER=" + USER + ":PRIO=2:SIZELIMIT=50", "ldapQuota: 10m5", "roomNumber: 101", "roomNumber: 102");
		dialog = EntryDialogs.openProperties(EntryDialogs.node(dn));
		Component page = EntryDialogs.tab(dialog, "More");
		JnbLdapPolicies policies = EntryDialogs.find(page, JnbLdapPolicies.class);
		JTable table = EntryDialogs.find(policies, JTable.class);
		JnbQuota quota = EntryDialogs.find(page, JnbQuota.class);
		TestProgram.onEdt(() -> {
			// Table columns as used here: 0 is the policy class, 1 the DN, 2 the priority.
			assertEquals(1, table.getRowCount());
			assertEquals("USER", table.getValueAt(0, 0));
			assertEquals(USER, table.getValueAt(0, 1));
			assertEquals("10m5", quota.getValue());
			// The quota's integer fields are told apart by their text; the one showing 5 is the
			// number after the unit, so 8 should turn 10m5 into 10m8.
			TestProgram.find(quota, JnbIntegerField.class, f -> "5".equals(f.getText())).setText("8");
		});
		changePriority(policies, LdapPolicyPropertiesDialog.class, 2, 7);
		EntryDialogs.close(dialog, "OK");

		Entry e = EntryDialogs.read(dn);
		// The size limit must survive even though only the priority was edited.
		LdapPolicy saved = new LdapPolicy(e.getAttributeValue("ldapUserPolicies"));
		assertEquals(USER, saved.getDn());
		assertEquals(7, saved.getPrio());
		assertEquals(50, saved.getSizeLimit());
		assertEquals("10m8", e.getAttributeValue("ldapQuota"));
	}

	/** The group page's policies (isUserpolicy false) open the group policy dialog; its change reaches the group. */
	@Test
	void groupPolicyDialogChangesTheGroup() throws Exception
	{
		String group = "cn=Developers,ou=Groups,dc=example,dc=com";
		// nanoTime makes the cn unique, so the entry does not collide with one left by an earlier
		// run.
		String cn = "Policy Group " + System.nanoTime();
		dn = "cn=" + cn + ",ou=Groups,dc=example,dc=com";
		// The group is added directly over LDAP, since addPerson only builds inetOrgPersons.
		try (com.unboundid.ldap.sdk.LDAPConnection c = EntryDialogs.connect())
		{
			c.add(new Entry("dn: " + dn, "objectClass: top", "objectClass: groupOfNames", "objectClass: ldapPolicyHolder",
				"cn: " + cn, "member: " + USER, "ldapUserPolicies: GROUP=" + group + ":PRIO=3"));
		}
		dialog = EntryDialogs.openProperties(EntryDialogs.node(dn));
		JnbLdapPolicies policies = EntryDialogs.find(EntryDialogs.tab(dialog, "Members"), JnbLdapPolicies.class);
		// The exact group dialog class is passed because changePriority compares classes with
		// equals.
		changePriority(policies, siemens.DirXjdiscover.api.dialogs.LdapGroupPolicyPropertiesDialog.class, 3, 5);
		EntryDialogs.close(dialog, "OK");

		LdapPolicy saved = new LdapPolicy(EntryDialogs.read(dn).getAttributeValue("ldapUserPolicies"));
		assertTrue(saved.isGroup());
		assertEquals(group, saved.getDn());
		assertEquals(5, saved.getPrio());
	}

	/** Opens the first policy of the list in its dialog of the given type with Properties and changes its priority. */
	private static void changePriority(JnbLdapPolicies policies, Class<? extends LdapPolicyPropertiesDialog> type, int from, int to)
		throws Exception
	{
		// Only row 0 is used, so the policy to change must be the first in the table.
		JTable table = EntryDialogs.find(policies, JTable.class);
		// The Properties button is picked by its action's type, not by its label.
		JBeanButton properties = EntryDialogs.find(policies, JBeanButton.class,
			b -> b.getAction() instanceof BeanActions.PropertiesAction);
		TestProgram.onEdt(() -> {
			// The priority column must hold the caller's from value, which is also the text by
			// which the dialog's priority field is found later.
			assertEquals(from, table.getValueAt(0, 2));
			// Selecting the row must enable the Properties button, so the click below acts on that
			// policy.
			table.setRowSelectionInterval(0, 0);
			assertTrue(properties.isEnabled());
		});
		// Posted to the event queue and not awaited, so this thread is free to wait for the dialog
		// window the click opens.
		SwingUtilities.invokeLater(properties::doClick);
		LdapPolicyPropertiesDialog policyDialog = TestProgram.waitForWindow(LdapPolicyPropertiesDialog.class, d -> true);
		assertEquals(type, policyDialog.getClass());
		TestProgram.onEdt(() -> TestProgram.find(policyDialog.getContentPane(), JnbLdapInteger.class,
			f -> String.valueOf(from).equals(f.getText())).setText(String.valueOf(to)));
		EntryDialogs.click(policyDialog.getContentPane(), "OK");
		// Polls until row 0 shows the new priority as an Integer, that is, until the dialog's OK
		// has written back into the table model.
		TestProgram.waitFor("the policy in the table", () -> Integer.valueOf(to).equals(table.getValueAt(0, 2)));
	}

	@Test
	void policyTextKeepsListsClassesAndUnknownKeysAndRejectsBadNumbers() throws Exception
	{
		// Repeated FORB_SB keys collect into one array in order, FORB_SB_SUB goes to its own
		// array, and X_KEY, which the parser does not know, is kept as text.
		LdapPolicy group = new LdapPolicy("GROUP=cn=g:FORB_SB=o=a:X_KEY=1:FORB_SB=o=b:FORB_SB_SUB=o=c:PRIO=3");
		assertTrue(group.isGroup());
		assertArrayEquals(new String[] { "o=a", "o=b" }, group.getForbiddensearchBases());
		assertArrayEquals(new String[] { "o=c" }, group.getForbiddensearchBasesSub());
		assertEquals("X_KEY=1", group.getUnknownProperties());
		// Parsing the text form again must give the same text, unknown key included.
		LdapPolicy again = new LdapPolicy(group.toString());
		assertEquals(group.toString(), again.toString());
		assertEquals("GROUP", again.getUserClass());

		LdapPolicy all = new LdapPolicy("USER=ALL:INHERIT=1");
		assertTrue(all.isAll() && all.isInherit());
		// The rendered form writes ALL in lower case and adds PRIO=1, though the input gave no
		// priority.
		assertEquals("USER=all:INHERIT=1:PRIO=1", all.toRender());

		// Non-numeric values for numeric keys throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new LdapPolicy("USER=" + USER + ":SIZELIMIT=many"));
		assertThrows(IllegalArgumentException.class, () -> new LdapPolicy("USER=" + USER + ":PRIO=high"));
		// An empty policy string gives a null text form.
		assertNull(new LdapPolicy("").toString());
	}

	@Test
	void showOpensThePolicyReadOnlyAndLeavesItUnchanged() throws Exception
	{
		// Priority 4 lets the dialog's priority field be found by its text.
		String value = "SUBUSER=" + USER + ":PRIO=4";
		dn = EntryDialogs.addPerson("Policy Show", "objectClass: ldapPolicyHolder", "ldapUserPolicies: " + value);
		dialog = EntryDialogs.openProperties(EntryDialogs.node(dn));
		JnbLdapPolicies policies = EntryDialogs.find(EntryDialogs.tab(dialog, "More"), JnbLdapPolicies.class);
		JTable table = EntryDialogs.find(policies, JTable.class);
		TestProgram.onEdt(() -> table.setRowSelectionInterval(0, 0));
		// The button whose action is CopyValueAction opens the selected policy for viewing.
		JBeanButton show = EntryDialogs.find(policies, JBeanButton.class, b -> b.getAction() instanceof BeanActions.CopyValueAction);
		SwingUtilities.invokeLater(show::doClick);
		LdapPolicyPropertiesDialog policyDialog = TestProgram.waitForWindow(LdapPolicyPropertiesDialog.class, d -> true);
		TestProgram.onEdt(() -> {
			// In viewing mode Cancel is hidden and the priority field disabled, so OK is the only
			// way out.
			assertFalse(TestProgram.find(policyDialog.getContentPane(), JButton.class, b -> "Cancel".equals(b.getText())).isVisible());
			JnbLdapInteger prio = TestProgram.find(policyDialog.getContentPane(), JnbLdapInteger.class, f -> "4".equals(f.getText()));
			assertFalse(prio.isEnabled());
			assertEquals("SUBUSER", policyDialog.getLdapPolicy().getUserClass());
		});
		EntryDialogs.click(policyDialog.getContentPane(), "OK");
		TestProgram.waitFor("the policy dialog to close", () -> !policyDialog.isShowing());
		// getValue may return an array or a single value; either way the first value must equal
		// the stored text, so viewing changed nothing.
		assertEquals(value, TestProgram.onEdt(() -> policies.getValue() instanceof Object[] a ? a[0] : policies.getValue()));
	}

	@Test
	void timePeriodAndQuotaKeepTheirValueAcrossUnits() throws Exception
	{
		// Only the program is started; the beans are built directly without an entry or a dialog.
		TestProgram.start();
		TestProgram.onEdt(() -> {
			JnbTimePeriod period = new JnbTimePeriod();
			// Values are seconds; each sample must come back unchanged whatever unit the bean
			// shows it in.
			for (String seconds : new String[] { "90", "120", "7200", "172800" })
			{
				period.setValue(seconds);
				assertEquals(seconds, period.getValue());
			}
			// Unparsable text gives 0, and a negative number is raised to 0.
			period.setValue("soon");
			assertEquals("0", period.getValue());
			period.setIntValue(-5);
			assertEquals(0, period.getIntValue());

			JnbQuota quota = new JnbQuota();
			// Each sample pairs a period with a number, one per unit letter, and must come back
			// unchanged.
			for (String value : new String[] { "30s4", "10m5", "3h20", "1d100" })
			{
				quota.setValue(value);
				assertEquals(value, quota.getValue());
			}
			// Unparsable text gives 10s1 and null gives 0s0, as the assertions require.
			quota.setValue("many");
			assertEquals("10s1", quota.getValue());
			quota.setValue(null);
			assertEquals("0s0", quota.getValue());
		});
	}
}
