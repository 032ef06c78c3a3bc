/*
 * Checks JClientKeyStore, whose values have the form "type;path" and whose combo switches between
 * a file store and the PKCS#11 token, restoring the file after the switch back. It then checks
 * that PKCS11Utils.initPKCS11provider fails with LIBRARY_DOES_NOT_EXIST when its library property
 * names a file that does not exist.
 */
package siemens.DirXjdiscover.api.util;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.swing.JClientKeyStore;

/** Rules: the client key store chooser's values and the PKCS#11 set-up without a token. */
class ComponentsKeyStoreTest
{
	@Test
	void keyStoreFileAndPkcs11WithoutLibrary() throws Exception
	{
		start();
		// Uses the test server's client key store as a real PKCS#12 file.
		String p12 = server().getClientKeyStore().getPath();
		onEdt(() -> {
			JClientKeyStore chooser = new JClientKeyStore();
			String file = "pkcs12;" + p12;
			chooser.setClientKeystore(file);
			assertEquals(JClientKeyStore.TYPE_PKCS12, JClientKeyStore.keystoreType(file));
			assertEquals("PKCS#12: " + p12, JClientKeyStore.toDisplayString(file));
			// switching to the token and back restores the file
			javax.swing.JComboBox<?> type = find(chooser, javax.swing.JComboBox.class, c -> true);
			type.setSelectedItem(JClientKeyStore.TYPE_PKCS11);
			assertEquals(JClientKeyStore.TYPE_PKCS11, chooser.getClientKeystore());
			// Item 0 of the combo is taken to be the file type that was chosen before.
			type.setSelectedItem(type.getItemAt(0));
			assertEquals(file, chooser.getClientKeystore());
			// a file chosen while the token is selected replaces the token
			type.setSelectedItem(JClientKeyStore.TYPE_PKCS11);
			String other = "jks;" + new File(WORK_DIR, "other.jks").getPath();
			// Setting a file value while the token is selected replaces the token completely.
			chooser.setClientKeystore(other);
			assertEquals(other, chooser.getClientKeystore());
		});
		String missing = new File(WORK_DIR, "no-such-pkcs11.so").getPath();
		// The property is process-wide, so the finally block clears it and later tests do not see
		// the missing path.
		System.setProperty(PKCS11Utils.LIBRARY_PATH_PROPERTY, missing);
		try
		{
			PKCS11Utils.PKCS11Exception e = assertThrows(PKCS11Utils.PKCS11Exception.class, PKCS11Utils::initPKCS11provider);
			assertEquals(PKCS11Utils.PKCS11Exception.LIBRARY_DOES_NOT_EXIST, e.getErrorCode());
			assertTrue(e.getMessage().contains(missing), e.getMessage());
		}
		finally
		{
			System.clearProperty(PKCS11Utils.LIBRARY_PATH_PROPERTY);
		}
	}
}
