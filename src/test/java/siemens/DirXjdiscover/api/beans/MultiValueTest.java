/*
 * Tests the multi-value line editor JnbLdapCRLFiles on the "More" page of a person's properties
 * dialog, driving its table through action-map keys for paste, insert and cut and through its
 * move-up button, then checks that OK saves carLicense in the edited order. The first test works
 * on an existing entry and removes the attribute afterwards; the second adds its own person with
 * two values and deletes it. Steps on components run inside TestProgram.onEdt, and the saved state
 * is polled with EditorDialogs.waitForSaved.
 */
package siemens.DirXjdiscover.api.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.ldap.beans.EditorDialogs;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapCRLFiles;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.api.util.datatransfer.ExClipboard;
import siemens.DirXjdiscover.core.TestProgram;

/** The lines of a multi-valued attribute (carLicense as CRL file names on a person's "More" page). */
class MultiValueTest
{
	/**
	 * An existing entry of the test directory; the test only adds carLicense values to it and
	 * removes the attribute in finally.
	 */
	private static final String DN = "cn=Peter Miller,ou=People,dc=example,dc=com";

	@Test
	void pasteMoveInsertDeleteReachTheEntryOnSave() throws Exception
	{
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			Component page = EntryDialogs.tab(d, "More");
			JnbLdapCRLFiles bean = TestProgram.onEdt(() -> TestProgram.find((java.awt.Container) page, JnbLdapCRLFiles.class, b -> true));
			JTable table = TestProgram.onEdt(() -> bean.getTable());
			// paste two lines, move the second one up with the list's move button (its order counts)
			TestProgram.onEdt(() -> {
				ExClipboard.getDefault().setContents(new StringSelection("b.crl\na.crl"), null);
				run(table, "JnbMultiValue_PASTE");
				// The paste gives rows b.crl (0) and a.crl (1); moving row 1 up gives a.crl,
				// b.crl, as asserted next.
				table.setRowSelectionInterval(1, 1);
				// The move button is matched by its action class and by isShowing, so a move
				// button that is not on screen is passed over.
				TestProgram.find(bean, javax.swing.AbstractButton.class,
					b -> b.getAction() instanceof BeanActions.MoveUpAction && b.isShowing()).doClick();
			});
			assertArrayEquals(new Object[] { "a.crl", "b.crl" }, TestProgram.onEdt(() -> bean.getValues()));
			// insert a third line and type its file name
			TestProgram.onEdt(() -> run(table, "JnbMultiValue_INSERT"));
			TestProgram.onEdt(() -> {
				JTextField field = TestProgram.find((java.awt.Container) table.getEditorComponent(), JTextField.class, f -> true);
				field.setText("c.crl");
				// stopCellEditing returns false when the editor does not accept its value; true
				// means "c.crl" is committed as a line.
				assertTrue(table.getCellEditor().stopCellEditing());
			});
			// copy and delete (cut) the middle line
			TestProgram.onEdt(() -> {
				// Row 1 holds b.crl here, so cut leaves a.crl and c.crl and puts b.crl on the
				// clipboard.
				table.setRowSelectionInterval(1, 1);
				run(table, "JnbMultiValue_CUT");
			});
			assertArrayEquals(new Object[] { "a.crl", "c.crl" }, TestProgram.onEdt(() -> bean.getValues()));
			assertEquals("b.crl", ExClipboard.getDefault().getContents(null)
				.getTransferData(java.awt.datatransfer.DataFlavor.stringFlavor));
			EntryDialogs.close(d, "OK");
			// Saving happens after the dialog closes, so the entry is polled; a null value array
			// means the lines have not arrived yet.
			EditorDialogs.waitForSaved("the saved lines", DN, e -> {
				String[] v = e.getAttributeValues("carLicense");
				return v != null && Arrays.equals(new String[] { "a.crl", "c.crl" }, v);
			});
		}
		finally
		{
			// Cancels the dialog if still open, then removes carLicense if it was saved, whether
			// or not the test passed.
			EntryDialogs.cancelIfShowing(d);
			EditorDialogs.deleteAttributeIfSaved(DN, "carLicense");
		}
	}

	/** The stored lines moved with the list's move button are saved in their new order. */
	@Test
	void movedLineIsSavedInItsNewOrder() throws Exception
	{
		String dn = EntryDialogs.addPerson("Crl Order", "carLicense: x.crl", "carLicense: y.crl");
		// Starts as null so the finally block can run even if opening the dialog fails.
		NodeCustomizerDialog d = null;
		try
		{
			d = EntryDialogs.openProperties(EntryDialogs.node(dn));
			java.awt.Container page = (java.awt.Container) EntryDialogs.tab(d, "More");
			JnbLdapCRLFiles bean = TestProgram.onEdt(() -> TestProgram.find(page, JnbLdapCRLFiles.class, b -> true));
			TestProgram.onEdt(() -> {
				// Row 1 is y.crl; moving it up gives y.crl, x.crl, the order that must come back
				// from the server.
				bean.getTable().setRowSelectionInterval(1, 1);
				TestProgram.find(bean, javax.swing.AbstractButton.class,
					b -> b.getAction() instanceof BeanActions.MoveUpAction && b.isShowing()).doClick();
			});
			EntryDialogs.close(d, "OK");
			EditorDialogs.waitForSaved("the new order", dn,
				e -> Arrays.equals(new String[] { "y.crl", "x.crl" }, e.getAttributeValues("carLicense")));
		}
		finally
		{
			EntryDialogs.cancelAndDelete(d, dn);
		}
	}

	/**
	 * Calls the table's action registered under key directly, with the table as the event source,
	 * without going through any key binding.
	 */
	private static void run(JTable table, String key)
	{
		table.getActionMap().get(key).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, key));
	}
}
