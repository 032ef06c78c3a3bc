/*
 * Tests the text-like editors of the all-attributes table in an entry's property dialog against
 * the local server. Each edit opens a cell's editor of an expected bean class and changes its text
 * on the event thread. It then ends with stopEditing, whose result tells whether the editor
 * accepted the value. The first two tests work on the shared entry DN: the first puts the old
 * values back and the second leaves with Cancel. The third adds its own entry and deletes it.
 * Saved values are polled from the server because OK is clicked asynchronously.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.ldap.editors.LdapDisplayNameEditor;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.core.TestProgram;

/** Text-like values (strings, numbers, country, display-name lists) edited in the all-attributes table of an entry's property dialog. */
class LdapTextEditorsTest
{
	private static final String DN = "cn=Jane Doe,ou=People,dc=example,dc=com";

	@Test
	void telephoneAndDirectoryStringReachTheEntryOnSave() throws Exception
	{
		// The old values are kept to restore both attributes in finally, as DN is shared with
		// other tests.
		Entry before = EditorDialogs.read(DN);
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			JnbLdapTelephoneNumber phone = EditorDialogs.edit(table, EditorDialogs.row(table, "telephoneNumber"),
				JnbLdapTelephoneNumber.class);
			// The editor must open with the value the server holds.
			assertEquals(before.getAttributeValue("telephoneNumber"), TestProgram.onEdt(() -> phone.getText()));
			TestProgram.onEdt(() -> phone.setText("+49 89 1234 999"));
			// true means the editor accepted the text and the table left editing mode.
			assertTrue(EditorDialogs.stopEditing(table));
			JnbLdapDirectoryString title = EditorDialogs.edit(table, EditorDialogs.row(table, "title"),
				JnbLdapDirectoryString.class);
			TestProgram.onEdt(() -> title.setText("Team lead"));
			assertTrue(EditorDialogs.stopEditing(table));
			EntryDialogs.close(d, "OK");
			EditorDialogs.waitForSaved("the saved values", DN,
				e -> "+49 89 1234 999".equals(e.getAttributeValue("telephoneNumber"))
					&& "Team lead".equals(e.getAttributeValue("title")));
		}
		finally
		{
			// Runs first, so a dialog left open by a failure is cancelled before the values are
			// restored.
			EntryDialogs.cancelIfShowing(d);
			// REPLACE with the old values undoes the edit however far the test got.
			EditorDialogs.modify(DN, new Modification(ModificationType.REPLACE, "telephoneNumber",
				before.getAttributeValue("telephoneNumber")),
				new Modification(ModificationType.REPLACE, "title", before.getAttributeValue("title")));
		}
	}

	@Test
	void formatChecksMarkWrongValuesAndHoldTheDialog() throws Exception
	{
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			// printable string: a character outside PrintableString
			JnbLdapPrintableString printable = EditorDialogs.edit(table,
				EditorDialogs.row(table, "destinationIndicator"), JnbLdapPrintableString.class);
			// The umlaut is outside PrintableString, so the editor must report errors and refuse
			// to stop editing.
			TestProgram.onEdt(() -> printable.setText("M\u00fcnchen"));
			assertTrue(TestProgram.onEdt(() -> printable.hasErrors()));
			// false means the editor with errors keeps the cell in editing mode and so holds the
			// dialog.
			assertFalse(EditorDialogs.stopEditing(table));
			TestProgram.onEdt(() -> printable.setText("MUNICH"));
			assertFalse(TestProgram.onEdt(() -> printable.hasErrors()));
			assertTrue(EditorDialogs.stopEditing(table));
			// integer: beyond the LDAP integer range, then a number in it
			JnbLdapInteger integer = EditorDialogs.edit(table, EditorDialogs.row(table, "pwdGraceLoginsLeft"),
				JnbLdapInteger.class);
			// The integer check must mark this value as out of range while a small number passes.
			TestProgram.onEdt(() -> integer.setText("4294967296"));
			assertTrue(TestProgram.onEdt(() -> integer.hasErrors()));
			TestProgram.onEdt(() -> integer.setText("12"));
			assertFalse(TestProgram.onEdt(() -> integer.hasErrors()));
			// Cancelled rather than stopped, so nothing is written to the shared entry.
			TestProgram.onEdt(() -> table.getCellEditor().cancelCellEditing());
			// telephone number: without country code it is coloured as wrong, with it as normal
			JnbLdapTelephoneNumber phone = EditorDialogs.edit(table, EditorDialogs.row(table, "homePhone"),
				JnbLdapTelephoneNumber.class);
			// The background is taken for a number with a country code and for one without; only
			// their difference is asserted, not the colours.
			Color normal = TestProgram.onEdt(() -> {
				phone.setText("+49 89 555");
				return phone.getBackground();
			});
			Color wrong = TestProgram.onEdt(() -> {
				phone.setText("555 1234");
				return phone.getBackground();
			});
			assertNotEquals(normal, wrong);
			TestProgram.onEdt(() -> table.getCellEditor().cancelCellEditing());
		}
		finally
		{
			// Cancel in finally, so none of the edits reaches the shared entry.
			EntryDialogs.close(d, "Cancel");
		}
	}

	/** The display-name list and country editors show names, and Save stores the OID and the country code. */
	@Test
	void countryAndDisplayNameListsShowNamesAndKeepCodes() throws Exception
	{
		// extensibleObject permits any attribute, such as administrativeRole, on the person; c is
		// set so the country editor opens on a known country.
		String dn = EntryDialogs.addPerson("Country", "objectClass: extensibleObject", "c: DE");
		NodeCustomizerDialog d = null;
		try
		{
			// display-name list: a typed name becomes its OID, and the table shows the name again
			d = EntryDialogs.openProperties(EntryDialogs.node(dn));
			JTable names = EditorDialogs.attributeTable(d);
			int row = EditorDialogs.row(names, "administrativeRole");
			LdapDisplayNameEditor role = EditorDialogs.edit(names, row, LdapDisplayNameEditor.class);
			TestProgram.onEdt(() -> {
				JTextField typed = (JTextField) role.getEditor().getEditorComponent();
				typed.setText("autonomous area");
				// postActionEvent fires the field's action as Enter would, which commits the combo
				// value and ends editing.
				typed.postActionEvent();
			});
			assertFalse(TestProgram.onEdt(() -> names.isEditing()));
			// The model holds the OID, while the renderer below shows the name.
			assertEquals("2.5.23.1", TestProgram.onEdt(() -> names.getValueAt(row, 1)));
			assertEquals("Autonomous Area", TestProgram.onEdt(() -> {
				Component c = names.prepareRenderer(names.getCellRenderer(row, 1), row, 1);
				// The renderer may be a label itself or a container holding one.
				return (c instanceof JLabel ? (JLabel) c : TestProgram.find((Container) c, JLabel.class, l -> true)).getText();
			}));
			// country: "none" is only the empty choice, and the picked country is saved as its code
			JnbLdapCountryString country = EditorDialogs.edit(names, EditorDialogs.row(names, "c"),
				JnbLdapCountryString.class);
			assertEquals("Germany (DE)", TestProgram.onEdt(() -> country.getSelectedItem()));
			// Counts the items whose text contains none in any letter case; the test requires
			// exactly one.
			assertEquals(1, (int) TestProgram.onEdt(() -> {
				int none = 0;
				for (int i = 0; i < country.getItemCount(); i++)
					if (String.valueOf(country.getItemAt(i)).toLowerCase().contains("none"))
						none++;
				return none;
			}));
			TestProgram.onEdt(() -> country.setSelectedItem("Austria (AT)"));
			assertTrue(EditorDialogs.stopEditing(names));
			EntryDialogs.close(d, "OK");
			// Waits only for the country; administrativeRole is then read from the same saved
			// entry through a direct connection.
			EditorDialogs.waitForSaved("the saved country and role", dn, e -> "AT".equals(e.getAttributeValue("c")));
			try (LDAPConnection c = LdapTestSupport.ldap())
			{
				assertEquals("2.5.23.1", c.getEntry(dn, "administrativeRole").getAttributeValue("administrativeRole"));
			}
		}
		finally
		{
			// Deletes the added entry; cancelIfShowing accepts a null d if opening failed.
			EntryDialogs.cancelAndDelete(d, dn);
		}
	}
}
