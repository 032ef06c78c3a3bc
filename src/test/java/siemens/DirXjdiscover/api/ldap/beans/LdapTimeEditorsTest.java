/*
 * Tests the generalized-time editor of the all-attributes table. A time set on the cell's
 * date/time picker must be shown in local time by the renderer and stored on the server in UTC.
 * The second test checks that a stored lock time left untouched is written back unchanged when the
 * dialog saves another change. The first test edits the shared entry DN and removes the attribute
 * afterwards; the second adds and deletes an entry of its own.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.github.lgooddatepicker.components.DateTimePicker;

import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.core.TestProgram;

/** A generalized time (pwdChangedTime, which no page of the dialog also shows) picked with the date/time picker, saved in UTC and rendered in local time. */
class LdapTimeEditorsTest
{
	private static final String DN = "cn=Anna Schmidt,ou=People,dc=example,dc=com";

	@Test
	void pickedTimeIsSavedInUtcAndRenderedLocally() throws Exception
	{
		LocalDateTime picked = LocalDateTime.of(2031, 3, 4, 5, 6);
		// The expected stored prefix is the picked local time converted to UTC, with seconds; the
		// saved value must also end in Z.
		String utc = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(
			picked.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			int row = EditorDialogs.row(table, "pwdChangedTime");
			DateTimePicker picker = EditorDialogs.edit(table, row, DateTimePicker.class);
			TestProgram.onEdt(() -> picker.setDateTimeStrict(picked));
			assertTrue(EditorDialogs.stopEditing(table));
			String shown = TestProgram.onEdt(() -> {
				// The renderer may be a label or contain one; its text is what the table shows.
				Component c = table.prepareRenderer(table.getCellRenderer(row, 1), row, 1);
				JLabel label = c instanceof JLabel ? (JLabel) c : TestProgram.find((Container) c, JLabel.class, l -> true);
				return label.getText();
			});
			// Medium date and short time in the default locale, formatted from the local time as
			// picked, not from UTC.
			assertEquals(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
				.withLocale(Locale.getDefault()).format(picked), shown);
			EntryDialogs.close(d, "OK");
			EditorDialogs.waitForSaved("the saved time", DN, e -> {
				String v = e.getAttributeValue("pwdChangedTime");
				return v != null && v.startsWith(utc) && v.endsWith("Z");
			});
		}
		finally
		{
			EntryDialogs.cancelIfShowing(d);
			// Removes pwdChangedTime again, so the shared entry goes back to its state before the
			// test.
			EditorDialogs.deleteAttributeIfSaved(DN, "pwdChangedTime");
		}
	}

	@Test
	void lockDateOnThePersonPageKeepsAnUnchangedTime() throws Exception
	{
		String dn = EntryDialogs.addPerson("Lock Date", "pwdAccountLockedTime: 20240305143000Z");
		try
		{
			// left as loaded: saving the dialog for another change keeps the stored time of day
			NodeCustomizerDialog d = EntryDialogs.openProperties(EntryDialogs.node(dn));
			// The More page is selected before saving, so the person page with the lock date is
			// built and takes part in the save.
			EntryDialogs.tab(d, "More");
			JTable table = EditorDialogs.attributeTable(d);
			JnbLdapDirectoryString title = EditorDialogs.edit(table, EditorDialogs.row(table, "title"),
				JnbLdapDirectoryString.class);
			TestProgram.onEdt(() -> title.setText("Locked"));
			assertTrue(EditorDialogs.stopEditing(table));
			EntryDialogs.close(d, "OK");
			// After the title is saved, the lock time must still equal the loaded text down to the
			// seconds.
			EditorDialogs.waitForSaved("the saved title", dn, e -> "Locked".equals(e.getAttributeValue("title")));
			assertEquals("20240305143000Z", EditorDialogs.read(dn).getAttributeValue("pwdAccountLockedTime"));
		}
		finally
		{
			// d is local to the try block, so all open dialogs are closed instead of this one.
			LdapTestSupport.closeDialogs();
			EntryDialogs.delete(dn);
		}
	}
}
