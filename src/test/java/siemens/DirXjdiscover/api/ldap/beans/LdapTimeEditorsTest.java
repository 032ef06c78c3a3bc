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
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.core.TestProgram;

/** J41: a generalized time (pwdChangedTime, which no page of the dialog also shows) picked with the date/time picker, saved in UTC and rendered in local time. */
class LdapTimeEditorsTest
{
	private static final String DN = "cn=Anna Schmidt,ou=People,dc=example,dc=com";

	@Test
	void pickedTimeIsSavedInUtcAndRenderedLocally() throws Exception
	{
		LocalDateTime picked = LocalDateTime.of(2031, 3, 4, 5, 6);
		String utc = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(
			picked.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
		NodeCustomizerDialog d = EditorDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			int row = EditorDialogs.row(table, "pwdChangedTime");
			DateTimePicker picker = EditorDialogs.edit(table, row, DateTimePicker.class);
			TestProgram.onEdt(() -> picker.setDateTimeStrict(picked));
			assertTrue(EditorDialogs.stopEditing(table));
			String shown = TestProgram.onEdt(() -> {
				Component c = table.prepareRenderer(table.getCellRenderer(row, 1), row, 1);
				JLabel label = c instanceof JLabel ? (JLabel) c : TestProgram.find((Container) c, JLabel.class, l -> true);
				return label.getText();
			});
			assertEquals(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
				.withLocale(Locale.getDefault()).format(picked), shown);
			EditorDialogs.close(d, "OK");
			TestProgram.waitFor("the saved time", () -> {
				try
				{
					String v = EditorDialogs.read(DN).getAttributeValue("pwdChangedTime");
					return v != null && v.startsWith(utc) && v.endsWith("Z");
				}
				catch (Exception ex)
				{
					return false;
				}
			});
		}
		finally
		{
			if (d.isShowing())
				EditorDialogs.close(d, "Cancel");
			try (LDAPConnection c = EditorDialogs.connect())
			{
				c.modify(DN, new Modification(ModificationType.DELETE, "pwdChangedTime"));
			}
			catch (Exception ignored)
			{
				// not saved
			}
		}
	}

	@Test
	void lockDateOnThePersonPageKeepsAnUnchangedTime() throws Exception
	{
		String dn = EntryDialogs.addPerson("Lock Date", "pwdAccountLockedTime: 20240305143000Z");
		try
		{
			// left as loaded: saving the dialog for another change keeps the stored time of day
			NodeCustomizerDialog d = EntryDialogs.open(EntryDialogs.node(dn));
			EditorDialogs.tab(d, "More");
			JTable table = EditorDialogs.attributeTable(d);
			JnbLdapDirectoryString title = EditorDialogs.edit(table, EditorDialogs.row(table, "title"),
				JnbLdapDirectoryString.class);
			TestProgram.onEdt(() -> title.setText("Locked"));
			assertTrue(EditorDialogs.stopEditing(table));
			EditorDialogs.close(d, "OK");
			TestProgram.waitFor("the saved title", () -> "Locked".equals(value(dn, "title")));
			assertEquals("20240305143000Z", EditorDialogs.read(dn).getAttributeValue("pwdAccountLockedTime"));
		}
		finally
		{
			LdapTestSupport.closeDialogs();
			EntryDialogs.delete(dn);
		}
	}

	private static String value(String dn, String attribute)
	{
		try
		{
			return EditorDialogs.read(dn).getAttributeValue(attribute);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
