package siemens.DirXjdiscover.api.ldap.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.dialogs.X509CertPropertiesDialog;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.core.TestProgram;

/**
 * Binary values (JPEG photo, any binary value in the hex view, X.509 certificate, PKCS#12 and PEM
 * key material) and CRL file names in the all-attributes table of an entry.
 */
class LdapBinaryEditorsTest
{
	private static final String DN = LocalLdapServer.CERT_USER_DN;

	@Test
	void photoExportsAndImportedPhotoReachesTheEntryOnSave() throws Exception
	{
		byte[] photo = EditorDialogs.read(DN).getAttributeValueBytes("jpegPhoto");
		File dir = Files.createTempDirectory(TestProgram.WORK_DIR.toPath(), "jpeg").toFile();
		File exported = new File(dir, "exported.jpg");
		File imported = new File(dir, "imported.jpg");
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		byte[] newPhoto = out.toByteArray();
		Files.write(imported.toPath(), newPhoto);
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			JnbLdapJPEG bean = EditorDialogs.edit(table, EditorDialogs.row(table, "jpegPhoto"), JnbLdapJPEG.class);
			EditorDialogs.clickAction(bean, "ExportAction");
			EditorDialogs.chooseFile(exported);
			TestProgram.waitFor("the exported photo", exported::exists);
			assertArrayEquals(photo, Files.readAllBytes(exported.toPath()));
			// the name typed without its suffix still asks before the exported file is replaced
			Files.write(exported.toPath(), newPhoto);
			EditorDialogs.clickAction(bean, "ExportAction");
			JDialog chooserDialog = TestProgram.waitForWindow(JDialog.class,
				w -> TestProgram.find(w, JFileChooser.class, c -> true) != null);
			JFileChooser chooser = TestProgram.onEdt(() -> TestProgram.find(chooserDialog, JFileChooser.class, c -> true));
			SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(new File(dir, "exported"));
				chooser.approveSelection();
			});
			JDialog confirm = TestProgram.waitForWindow(JDialog.class, w -> w != chooserDialog
				&& TestProgram.find(w, AbstractButton.class, button -> "No".equals(button.getText())) != null);
			TestProgram.onEdt(() -> TestProgram.find(confirm, AbstractButton.class, button -> "No".equals(button.getText())).doClick());
			TestProgram.onEdt(chooser::cancelSelection);
			TestProgram.waitFor("the file chooser to close", () -> !chooserDialog.isShowing());
			assertArrayEquals(newPhoto, Files.readAllBytes(exported.toPath()));
			EditorDialogs.clickAction(bean, "ImportAction");
			EditorDialogs.chooseFile(imported);
			TestProgram.waitFor("the imported photo in the editor",
				() -> java.util.Arrays.equals(newPhoto, (byte[]) bean.getValue()));
			assertTrue(EditorDialogs.stopEditing(table));
			EntryDialogs.close(d, "OK");
			EditorDialogs.waitForSaved("the saved photo", DN,
				e -> java.util.Arrays.equals(newPhoto, e.getAttributeValueBytes("jpegPhoto")));
		}
		finally
		{
			EntryDialogs.cancelIfShowing(d);
			EditorDialogs.modify(DN, new Modification(ModificationType.REPLACE, "jpegPhoto", photo));
		}
	}

	/**
	 * Any other binary value: a file imported into the hex view reaches the entry on Save. A test of its
	 * own, as the editing must begin while the dialog holds the focus: the focus coming back late from a file
	 * chooser ends it.
	 */
	@Test
	void fileImportedIntoTheHexViewReachesTheEntryOnSave() throws Exception
	{
		File dir = Files.createTempDirectory(TestProgram.WORK_DIR.toPath(), "binary").toFile();
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			byte[] sound = { 0x52, 0x49, 0x46, 0x46, 0x00, (byte) 0xff };
			File soundFile = new File(dir, "sound.bin");
			Files.write(soundFile.toPath(), sound);
			JnbLdapBinary binary = EditorDialogs.edit(table, EditorDialogs.row(table, "audio"), JnbLdapBinary.class);
			EditorDialogs.clickAction(binary, "ImportAction");
			EditorDialogs.chooseFile(soundFile);
			TestProgram.waitFor("the imported file in the editor", () -> binary.getValue() != null);
			EditorDialogs.clickAction(binary, "ViewAction");
			JDialog hex = TestProgram.waitForWindow(JDialog.class,
				w -> TestProgram.find(w, javax.swing.JTextArea.class, t -> t.getText().startsWith("0000")) != null);
			assertEquals("0000   52 49 46 46 00 ff", TestProgram.onEdt(() -> TestProgram.find(hex,
				javax.swing.JTextArea.class, t -> true).getText().substring(0, 24)));
			TestProgram.onEdt(() -> hex.dispose());
			assertTrue(EditorDialogs.stopEditing(table));
			EntryDialogs.close(d, "OK");
			EditorDialogs.waitForSaved("the saved file", DN, e -> java.util.Arrays.equals(sound, e.getAttributeValueBytes("audio")));
		}
		finally
		{
			EntryDialogs.cancelIfShowing(d);
			EditorDialogs.deleteAttributeIfSaved(DN, "audio");
		}
	}

	/**
	 * A value still in its editor when OK is pressed is committed by the save and reaches the entry,
	 * also where no focus change ends the edit (a file chooser had taken the focus).
	 */
	@Test
	void valueStillEditedWhenOkIsPressedReachesTheEntry() throws Exception
	{
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			// the focus moving to OK does not end the edit here
			TestProgram.onEdt(() -> table.putClientProperty("terminateEditOnFocusLost", null));
			byte[] sound = { 0x52, 0x49, 0x46, 0x46 };
			JnbLdapBinary binary = EditorDialogs.edit(table, EditorDialogs.row(table, "audio"), JnbLdapBinary.class);
			TestProgram.onEdt(() -> binary.setValue(sound));
			EntryDialogs.close(d, "OK");
			EditorDialogs.waitForSaved("the saved value", DN, e -> java.util.Arrays.equals(sound, e.getAttributeValueBytes("audio")));
		}
		finally
		{
			EntryDialogs.cancelIfShowing(d);
			EditorDialogs.deleteAttributeIfSaved(DN, "audio");
		}
	}

	/** An editing step in the all-attributes table of the key holder's properties dialog. */
	private interface Editing
	{
		void run(JTable table) throws Exception;
	}

	/**
	 * Runs the editing on a person of its own with the key-material class, ends it, saves with OK and waits
	 * until the saved entry satisfies the check.
	 */
	private static void editKeyHolder(Editing editing, java.util.function.Predicate<com.unboundid.ldap.sdk.Entry> saved)
		throws Exception
	{
		String dn = EntryDialogs.addPerson("Key Holder", "objectClass: ldapKeyMaterialHolder");
		NodeCustomizerDialog d = null;
		try
		{
			d = EntryDialogs.openProperties(EntryDialogs.node(dn));
			JTable table = EditorDialogs.attributeTable(d);
			editing.run(table);
			assertTrue(EditorDialogs.stopEditing(table));
			EntryDialogs.close(d, "OK");
			EditorDialogs.waitForSaved("the saved key material", dn, saved);
		}
		finally
		{
			EntryDialogs.cancelAndDelete(d, dn);
		}
	}

	/** PKCS#12 key material imported in its editor, its certificate shown after its password, reaches the entry on Save. */
	@Test
	void keyMaterialImportedInItsEditorsReachesTheEntryOnSave() throws Exception
	{
		TestProgram.start();
		File p12 = TestProgram.server().getClientKeyStore();
		byte[] p12Bytes = Files.readAllBytes(p12.toPath());
		editKeyHolder(table -> {
			JnbLdapPKCS12 pkcs12 = EditorDialogs.edit(table, EditorDialogs.row(table, "ldapOwnKeyMaterial"), JnbLdapPKCS12.class);
			EditorDialogs.clickAction(pkcs12, "ImportAction");
			EditorDialogs.chooseFile(p12);
			TestProgram.waitFor("the imported PKCS#12", () -> pkcs12.getValue() != null);
			// its password, entered through the editor's link, shows the certificate it holds
			siemens.DirXjdiscover.api.swing.JLinkLabel link = TestProgram.onEdt(() -> TestProgram.find(pkcs12,
				siemens.DirXjdiscover.api.swing.JLinkLabel.class, l -> true));
			SwingUtilities.invokeLater(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 1, 1, 1, false, MouseEvent.BUTTON1)));
			JDialog password = TestProgram.waitForWindow(JDialog.class,
				w -> TestProgram.find(w, JPasswordField.class, f -> true) != null);
			TestProgram.onEdt(() -> TestProgram.find(password, JPasswordField.class, f -> true)
				.setText(LocalLdapServer.STORE_PASSWORD));
			EntryDialogs.click(password, "OK");
			TestProgram.waitFor("the certificate in the PKCS#12", () -> TestProgram.find(pkcs12,
				JLabel.class, l -> l.isShowing() && "Carla Cert".equals(l.getText())) != null);
		}, e -> java.util.Arrays.equals(p12Bytes, e.getAttributeValueBytes("ldapOwnKeyMaterial")));
	}

	/**
	 * PEM key material imported in its editor reaches the entry on Save. A test of its own, as the
	 * editing must begin while the dialog holds the focus: the focus coming back late from the PKCS#12
	 * password dialog ended it.
	 */
	@Test
	void pemImportedInItsEditorReachesTheEntryOnSave() throws Exception
	{
		TestProgram.start();
		File p12 = TestProgram.server().getClientKeyStore();
		File pem = new File(Files.createTempDirectory(TestProgram.WORK_DIR.toPath(), "keys").toFile(), "key.pem");
		java.security.KeyStore keys = java.security.KeyStore.getInstance(p12, LocalLdapServer.STORE_PASSWORD.toCharArray());
		byte[] cert = keys.getCertificate(keys.aliases().nextElement()).getEncoded();
		Files.writeString(pem.toPath(), "-----BEGIN CERTIFICATE-----\n"
			+ java.util.Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(cert) + "\n-----END CERTIFICATE-----\n");
		byte[] pemBytes = Files.readAllBytes(pem.toPath());
		editKeyHolder(table -> {
			JnbLdapPEM pemBean = EditorDialogs.edit(table, EditorDialogs.row(table, "ldapOwnKeyMaterialPEM"), JnbLdapPEM.class);
			EditorDialogs.clickAction(pemBean, "ImportAction");
			EditorDialogs.chooseFile(pem);
			// the PEM editor shows the certificate it found in the imported blocks
			TestProgram.waitFor("the certificate of the imported PEM", () -> TestProgram.find(pemBean,
				JLabel.class, l -> l.isShowing() && "Carla Cert".equals(l.getText())) != null);
		}, e -> java.util.Arrays.equals(pemBytes, e.getAttributeValueBytes("ldapOwnKeyMaterialPEM")));
	}

	/**
	 * A CRL file chosen in its editor reaches the entry on Save. A test of its own, as the editing
	 * must begin while the dialog holds the focus: the focus coming back late from a file chooser ends it.
	 */
	@Test
	void crlFileChosenInItsEditorReachesTheEntryOnSave() throws Exception
	{
		TestProgram.start();
		File crl = Files.createTempFile(TestProgram.WORK_DIR.toPath(), "ca", ".crl").toFile();
		editKeyHolder(table -> {
			JnbLdapCRLFile crlBean = EditorDialogs.edit(table, EditorDialogs.row(table, "ldapSslCrlFileNames"), JnbLdapCRLFile.class);
			EntryDialogs.click(crlBean, "...");
			EditorDialogs.chooseFile(crl);
			TestProgram.waitFor("the chosen CRL file", () -> crl.getPath().equals(crlBean.getValue()));
		}, e -> crl.getPath().equals(e.getAttributeValue("ldapSslCrlFileNames")));
	}

	@Test
	void certificateDetailsShowTheSubject() throws Exception
	{
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			int row = EditorDialogs.row(table, "userCertificate");
			JnbLdapCertificate bean = EditorDialogs.edit(table, row, JnbLdapCertificate.class);
			// the row grows while it edits, so the editor's stacked buttons show
			assertTrue(TestProgram.onEdt(() -> table.getRowHeight(row) >= bean.getPreferredSize().height
				&& table.getRowHeight(row) > table.getRowHeight()));
			EditorDialogs.clickAction(bean, "DetailsAction");
			X509CertPropertiesDialog details = TestProgram.waitForWindow(X509CertPropertiesDialog.class, w -> true);
			String texts = TestProgram.onEdt(() -> {
				StringBuilder sb = new StringBuilder();
				JTable fields = TestProgram.find(details, JTable.class, t -> t.getRowCount() > 0);
				for (int r = 0; r < fields.getRowCount(); r++)
					sb.append(fields.getValueAt(r, 0)).append('=').append(fields.getValueAt(r, 1)).append('\n');
				return sb.toString();
			});
			assertTrue(texts.contains("Carla Cert"), texts);
			TestProgram.onEdt(() -> details.dispose());
			TestProgram.onEdt(() -> table.getCellEditor().cancelCellEditing());
		}
		finally
		{
			EntryDialogs.close(d, "Cancel");
		}
	}
}
