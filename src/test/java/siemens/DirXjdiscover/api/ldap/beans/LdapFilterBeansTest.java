/*
 * Exercises the two LDAP filter editors through the real property dialog against the local server.
 * The preview tests store a filter string in a person's physicalDeliveryOfficeName and open the
 * entry's properties. They go through Edit... to the advanced dialog, change the filter on its
 * text tab or by a picked time, and check the preview and then the stored entry. The query-folder
 * tests build an LdapQueryFolder that is not in any tree, open its properties, and check either
 * what OK wrote into the folder or, for a server that is gone, that OK is refused. Each test sets
 * dialog and, for entries, dn, which cleanUp cancels and deletes.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.github.lgooddatepicker.components.DateTimePicker;

import siemens.DirXjdiscover.api.beans.JnbTextArea;
import siemens.DirXjdiscover.api.ldap.LdapQueryFolder;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapFilterAdvancedDialog;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.core.TestProgram;

/** The filter beans (JnbLdapFilterPreview with the advanced dialog, JnbLdapFilter on the query-folder page). */
class LdapFilterBeansTest
{
	private static final String PEOPLE = "ou=People,dc=example,dc=com";

	/**
	 * Set by the entry tests only; the folder tests leave it null, and delete then returns at
	 * once, so their cleanup only cancels the dialog.
	 */
	private String dn;
	private NodeCustomizerDialog dialog;

	@AfterEach
	void cleanUp() throws Exception
	{
		// Runs also when an assertion failed, so an open dialog and an added entry do not carry
		// over to the next test.
		EntryDialogs.cancelAndDelete(dialog, dn);
	}

	@Test
	void advancedFilterDialogSetsThePreviewAndTheEntry() throws Exception
	{
		dn = EntryDialogs.addPerson("Filter Preview", "physicalDeliveryOfficeName: (cn=Old)");
		dialog = EntryDialogs.openProperties(EntryDialogs.node(dn));
		Component page = EntryDialogs.tab(dialog, "More");
		JnbLdapFilterPreview preview = EntryDialogs.find(page, JnbLdapFilterPreview.class);
		// The stored value must arrive unchanged in the preview before any edit, which shows that
		// the bean reads this attribute.
		assertEquals("(cn=Old)", TestProgram.onEdt(preview::getLdapValue));
		EntryDialogs.click(preview, "Edit...");
		// The predicate accepts every window of this class, so the first advanced dialog found is
		// taken.
		LdapFilterAdvancedDialog filterDialog = TestProgram.waitForWindow(LdapFilterAdvancedDialog.class, d -> true);
		TestProgram.onEdt(() -> {
			JTabbedPane tabs = TestProgram.find(filterDialog.getContentPane(), JTabbedPane.class, t -> true);
			// Index 1 is the tab whose text area carries the filter as plain text; it is selected
			// before its component is looked up and read.
			tabs.setSelectedIndex(1);
			JnbTextArea text = TestProgram.find((java.awt.Container) tabs.getComponentAt(1), JnbTextArea.class, t -> true);
			assertEquals("(cn=Old)", text.getText());
			text.setText("(&(objectClass=person)(sn=Doe))");
		});
		EntryDialogs.click(filterDialog.getContentPane(), "OK");
		// OK is clicked asynchronously, so the preview is polled until the new text arrives
		// instead of being read right away.
		TestProgram.waitFor("the new filter in the preview", () -> "(&(objectClass=person)(sn=Doe))".equals(preview.getLdapValue()));
		EntryDialogs.close(dialog, "OK");

		// Read from the server, so the check proves that OK of the property dialog wrote the
		// preview's value back to the attribute.
		assertEquals("(&(objectClass=person)(sn=Doe))",
			EntryDialogs.read(dn).getAttributeValue("physicalDeliveryOfficeName"));
	}

	/** A time picked for a generalized-time item of the advanced dialog reaches the filter. */
	@Test
	void advancedFilterDialogTakesAPickedTime() throws Exception
	{
		dn = EntryDialogs.addPerson("Filter Time", "physicalDeliveryOfficeName: (pwdChangedTime>=20240101000000Z)");
		dialog = EntryDialogs.openProperties(EntryDialogs.node(dn));
		JnbLdapFilterPreview preview = EntryDialogs.find(EntryDialogs.tab(dialog, "More"), JnbLdapFilterPreview.class);
		EntryDialogs.click(preview, "Edit...");
		LdapFilterAdvancedDialog filterDialog = TestProgram.waitForWindow(LdapFilterAdvancedDialog.class, d -> true);
		LocalDateTime picked = LocalDateTime.of(2031, 3, 4, 5, 6);
		// The expected text is the picked local time converted to UTC and cut to minutes: a zone
		// one hour ahead of UTC turns 05:06 into 04:06. Seconds are left out so that the prefix
		// check holds whatever seconds the dialog adds.
		String utc = DateTimeFormatter.ofPattern("yyyyMMddHHmm").format(picked.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
		// Sets the time on the dialog's date/time picker as a user's pick would.
		TestProgram.onEdt(() -> TestProgram.find(filterDialog.getContentPane(), DateTimePicker.class, p -> true).setDateTimeStrict(picked));
		String text = TestProgram.onEdt(() -> {
			JTabbedPane tabs = TestProgram.find(filterDialog.getContentPane(), JTabbedPane.class, t -> true);
			tabs.setSelectedIndex(1);
			return TestProgram.find((java.awt.Container) tabs.getComponentAt(1), JnbTextArea.class, t -> true).getText();
		});
		// The message argument makes a failure show the whole filter text.
		assertTrue(text.startsWith("(pwdChangedTime>=" + utc), text);
		EntryDialogs.click(filterDialog.getContentPane(), "OK");
		TestProgram.waitFor("the picked time in the preview", () -> preview.getLdapValue().startsWith("(pwdChangedTime>=" + utc));
	}

	@Test
	void queryFolderPageWritesBaseAndFilterToTheFolder() throws Exception
	{
		LdapQueryFolder folder = openQueryFolder("global.Local");
		JnbLdapFilter filter = EntryDialogs.find(dialog.getContentPane(), JnbLdapFilter.class);
		TestProgram.onEdt(() -> {
			// openQueryFolder gave the folder this base, so the page must show it before any
			// change.
			assertEquals("dc=example,dc=com", filter.getBaseDN());
			filter.getLdapSearchBaseComponent().setBaseDN(PEOPLE);
			// Component 0 is the first filter value field; the test only requires that the typed
			// value appears somewhere in the generated filter.
			filter.getFilterValueComponent(0).setFilterValue("Doe");
		});
		EntryDialogs.close(dialog, "OK");
		TestProgram.onEdt(() -> {
			assertEquals(PEOPLE, folder.getSearchBase());
			// The check uses contains rather than equals, since the bean builds the filter text
			// around the value.
			assertTrue(folder.getSearchFilter().contains("Doe"), folder.getSearchFilter());
			// Besides base and filter, OK must also store the bean's settings on the folder.
			assertNotNull(folder.getFilterSettings());
		});
	}

	/** A filter that cannot be written, as its folder's server is gone, keeps the dialog open with a message instead of closing it as saved. */
	@Test
	void queryFolderPageReportsAFilterThatCannotBeWritten() throws Exception
	{
		openQueryFolder("global.Gone");
		JnbLdapFilter filter = EntryDialogs.find(dialog.getContentPane(), JnbLdapFilter.class);
		TestProgram.onEdt(() -> filter.getFilterValueComponent(0).setFilterValue("Doe"));
		// Uses click, not close, because close would wait for the dialog to disappear, which must
		// not happen here.
		EntryDialogs.click(dialog, "OK");
		// The message box must appear; disposing it returns control to the property dialog.
		TestProgram.waitForWindow(JMessageBox.MessageDialog.class, d -> true).dispose();
		// The dialog stays open here; cleanUp cancels it afterwards.
		assertTrue(TestProgram.onEdt(dialog::isShowing));
	}

	/** Opens the properties of a new query folder below the base on the given server. */
	private LdapQueryFolder openQueryFolder(String server) throws Exception
	{
		// Called only for its side effect of walking the explorer to the People entry, which logs
		// in to the local server; the returned node is not used.
		EntryDialogs.node(PEOPLE);
		// The folder is built on the event thread and added to no tree; its base is the one the
		// first folder test expects the page to show.
		LdapQueryFolder folder = TestProgram.onEdt(() -> {
			LdapQueryFolder f = new LdapQueryFolder();
			f.setDisplayName("People query");
			f.setServer(server);
			f.setSearchBase("dc=example,dc=com");
			return f;
		});
		dialog = EntryDialogs.openProperties(folder);
		return folder;
	}
}
