package siemens.DirXjdiscover.api.ldap.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import localldap.LocalLdapServer;
import siemens.DirXjdiscover.api.dialogs.X509CertPropertiesDialog;
import siemens.DirXjdiscover.api.nodes.customizer.EntryDialogs;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.core.TestProgram;

/** J42: binary values (JPEG photo, X.509 certificate) in the all-attributes table of an entry. */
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

	@Test
	void certificateDetailsShowTheSubject() throws Exception
	{
		NodeCustomizerDialog d = EntryDialogs.openProperties(EditorDialogs.entry(DN));
		try
		{
			JTable table = EditorDialogs.attributeTable(d);
			JnbLdapCertificate bean = EditorDialogs.edit(table, EditorDialogs.row(table, "userCertificate"),
				JnbLdapCertificate.class);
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
