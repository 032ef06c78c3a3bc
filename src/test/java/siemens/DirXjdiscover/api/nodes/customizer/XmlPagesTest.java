/*
 * Drives the Person property page, which is built from XML, against a real directory entry. A
 * person entry is added, its properties dialog is opened, and the page's beans are located by
 * their types. Their loaded values are checked and changed on the event dispatch thread, and OK is
 * pressed. The entry read back from the directory must then carry the edited attributes. The dn
 * and dialog fields are shared with the AfterEach cleanup, which JUnit runs after the test whether
 * it passed or failed.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.sdk.Entry;

import siemens.DirXjdiscover.api.beans.JnbFormattedTextField;
import siemens.DirXjdiscover.api.beans.JnbSortedList;
import siemens.DirXjdiscover.api.beans.JnbTextArea;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapCheckBox;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapCheckBoxWithDefaultValue;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapComboBox;
import siemens.DirXjdiscover.core.TestProgram;

/** The property pages laid out in XML (config/propertypages.xml, config/pages/*.xml). */
class XmlPagesTest
{
	private String dn;
	private NodeCustomizerDialog dialog;

	@AfterEach
	void cleanUp() throws Exception
	{
		EntryDialogs.cancelAndDelete(dialog, dn);
	}

	@Test
	void personPageWritesItsBeansOnSave() throws Exception
	{
		dn = EntryDialogs.addPerson("Xml Page", "employeeNumber: 100", "mail: b@example.com", "mail: a@example.com",
			"employeeType: Staff");
		dialog = EntryDialogs.openProperties(EntryDialogs.node(dn));
		Component page = EntryDialogs.tab(dialog, "Person");
		JnbFormattedTextField number = EntryDialogs.find(page, JnbFormattedTextField.class);
		JnbSortedList mail = EntryDialogs.find(page, JnbSortedList.class);
		JnbLdapComboBox language = EntryDialogs.find(page, JnbLdapComboBox.class);
		JnbLdapCheckBox contractor = EntryDialogs.find(page, JnbLdapCheckBox.class);
		JnbLdapCheckBoxWithDefaultValue physical = EntryDialogs.find(page, JnbLdapCheckBoxWithDefaultValue.class);
		JnbTextArea description = EntryDialogs.find(page, JnbTextArea.class);
		// The beans are Swing components, so they are read and edited on the event dispatch
		// thread.
		TestProgram.onEdt(() -> {
			assertEquals("100", number.getText());
			assertEquals(2, mail.getModel().getSize());
			assertEquals("a@example.com", mail.getModel().getElementAt(0));
			assertFalse(contractor.isSelected());
			number.setText("4711");
			// Index 1 of the language combo box is expected to be stored as "de", as the read-back
			// assertion below requires.
			language.setSelectedIndex(1);
			contractor.doClick();
			physical.doClick();
			description.setText("Written by the XML page");
		});
		EntryDialogs.close(dialog, "OK");

		// The entry is read only after OK has closed the dialog, so these values come from the
		// directory, not from the beans.
		Entry e = EntryDialogs.read(dn);
		assertEquals("4711", e.getAttributeValue("employeeNumber"));
		assertEquals("de", e.getAttributeValue("preferredLanguage"));
		assertTrue(e.hasAttributeValue("employeeType", "Contractor"));
		assertTrue(e.hasAttributeValue("employeeType", "Staff"));
		assertEquals("physical", e.getAttributeValue("preferredDeliveryMethod"));
		assertEquals("Written by the XML page", e.getAttributeValue("description"));
	}
}
