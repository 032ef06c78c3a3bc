/*
 * Shows a PKCS#12 (.p12/.pfx) value, which needs a password before its contents can be read.
 * updateView tries each password in the static pCache, and loadKeyStore tries the BouncyCastle
 * PKCS12 keystore first and the default one second. When a password works, the private updateView
 * shows whether the first alias holds a key and shows its certificate; otherwise the message stays
 * at the enter-password prompt. Clicking that message, or asking for details while no certificate
 * is shown, runs enterPassword. Its PasswordDialog loads the keystore on OK, and the password is
 * then added to the cache that all instances share.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import siemens.DirXjdiscover.api.beans.JnbPasswordField;
import siemens.DirXjdiscover.api.dialogs.X509CertPropertiesDialog;
import siemens.DirXjdiscover.api.swing.DefaultFileFilter;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JCertificate;
import siemens.DirXjdiscover.api.swing.JLinkLabel;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.util.BundleUtil;

public class JnbLdapPKCS12 extends JnbLdapBinary 
{
	/**
	 * Static, so a password that opened one value is tried on every later value in any instance.
	 * Entries are added in enterPassword and never removed here, and the same password entered
	 * twice is stored twice.
	 */
	private static final ArrayList<char []> pCache = new ArrayList<char []>();
	private ResourceBundle bundle;
	
	@Override
	protected String getResourceKeyPrefix()
	{
		return "JnbLdapPKCS12";
	}
	
	@Override
	protected FileFilter getFileFilter()
	{
		return new DefaultFileFilter(
				BundleUtil.getString(JnbLdapPKCS12.class, "JnbLdapPKCS12.chooser.FileFilter"),
				".p12", ".pfx");
	}
	
	/**
	 * Shared by all instances and set before the lookup. Both provider checks test for a
	 * registered "BC" provider, so BouncyCastle is added only when neither class has added it yet.
	 */
	private static boolean bouncyCastleProviderInstalled;
	/**
	 * Keeps the size label's original MessageFormat pattern so that each call formats from the
	 * pattern rather than from the previous result.
	 */
	private String origSizeText;
	
	@Override
	protected JComponent createView()
	{
		setButtonAutoOrientation(true);

		initComponents();
		certificateField.setVisible(false);
		return panel;
	}
	
	/**
	 * Each call resets the fields and then tries only the cached passwords, never prompting; a
	 * prompt happens only through enterPassword.
	 */
	@Override
	public void updateView()
	{
		final byte [] binaryData = getBinaryData();

			if (origSizeText == null)
				origSizeText = sizeLabel.getText();
			sizeLabel.setText
				(binaryData != null 
						? MessageFormat.format(origSizeText, binaryData.length)
								: null);

				
				if (binaryData == null) {
					// no data => clear all fields and return
					infoLabel.setIcon(null);
					infoLabel.setText(null);
					msgLabel.setIcon(null);
					msgLabel.setText(null);
					certificateField.setVisible(false);
					certificateField.setCertificate(null);
					return;
				}

				// decoder is configured for PKCS12
				infoLabel.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/pkcs12.gif"));
				infoLabel.setText(BundleUtil.getString(bundle, "JnbLdapPKCS12.infoKeyAvailable"));
				msgLabel.setIcon(null);
				// The prompt stays as the message when no cached password opens the data.
				msgLabel.setText(BundleUtil.getString(bundle, "JnbLdapPKCS12.msgEnterPassword"));
				certificateField.setVisible(false);
				certificateField.setCertificate(null);
				
				KeyStore keyStore = null;
				
				// Passwords are tried in insertion order, and the first one that loads wins. With
				// cache [a, b], if a fails with both providers and b loads, the keystore from b is
				// used. An empty cache leaves keyStore null.
				for (final char [] p:pCache)
				{
					// iterate over password cache
					try {
						keyStore = loadKeyStore(binaryData, p);
					}
					catch(Exception ignoreToo) {
						continue;
					}
					
					break;
				}

				if (keyStore == null)
					return;
				
				updateView(keyStore);
	}

	/**
	 * Inspects only the first alias the keystore enumerates. If that entry has no certificate, or
	 * one that is not X.509, the field stays hidden. A KeyStoreException puts its message into the
	 * formatted error text.
	 */
	private void updateView(final KeyStore keyStore) 
	{
		try
		{
			final Enumeration<String> aliases = keyStore.aliases();
			if (!aliases.hasMoreElements()) {
				msgLabel.setText(BundleUtil.getString(bundle, "JnbLdapPKCS12.msgNoAlias"));
				return;
			}
			
			final String alias = aliases.nextElement();
			final boolean hasKey = keyStore.isKeyEntry(alias);

			msgLabel.setIcon(hasKey ? IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/pkcs12_key.gif") : null);
			msgLabel.setText(BundleUtil.getString(bundle, hasKey ? "JnbLdapPKCS12.msgPrivateKey" : "JnbLdapPKCS12.msgNoPrivateKey"));
			final Certificate certificate = keyStore.getCertificate(alias);
			
			if (certificate instanceof X509Certificate) {
				certificateField.setCertificate((X509Certificate)certificate);
				certificateField.setVisible(true);
			}
		}
		catch(KeyStoreException ex)
		{
			msgLabel.setText(BundleUtil.getFormatedString(bundle, "JnbLdapPKCS12.msgKeyStoreException", new Object[] {ex.getMessage()}));
		}
	}

	/**
	 * Any failure with BouncyCastle is swallowed and the default provider is tried next, so with a
	 * wrong password the caller sees the default provider's exception.
	 */
	private static KeyStore loadKeyStore(final byte [] binaryData, final char [] password)
		throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		try {
			return loadKeyStoreImpl(binaryData, password, true);
		} catch(Exception ignoreToo) {
		}
		
		return loadKeyStoreImpl(binaryData, password, false);
	}
	
	/**
	 * Makes sure the provider is registered before getInstance asks for "BC"; without it, the
	 * first attempt would always fail with NoSuchProviderException and fall back to the default
	 * provider.
	 */
	private static KeyStore loadKeyStoreImpl(final byte [] binaryData, final char [] password, final boolean useBouncyCastleProvider)
		throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		// install bouncy castle provider
		if (!bouncyCastleProviderInstalled) {
			bouncyCastleProviderInstalled = true;
			if (Security.getProvider("BC") == null) {
				// try to establish bouncy castle
				Security.addProvider(new BouncyCastleProvider());
			}
		}
		
		final KeyStore keyStore = useBouncyCastleProvider 
				// PKCS12 BouncyCastle
				? KeyStore.getInstance("PKCS12", "BC")
				// PKCS12 default
				: KeyStore.getInstance("PKCS12");
				
		// load key
		final ByteArrayInputStream in = new ByteArrayInputStream(binaryData);
		// use given password
		keyStore.load(in, password);
		return keyStore;
	}
	
	public JnbLdapPKCS12()
	{
		bundle = BundleUtil.getBundle(JnbLdapPKCS12.class);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		certificateField.setEnabled(enabled);
	}
	
	/**
	 * Returns false when the dialog is not confirmed. On OK, the dialog has already loaded the
	 * keystore, so it is shown without loading it again.
	 */
	private boolean enterPassword()
	{
		final Window owner = PasswordDialog.ownerWindowForComponent(this);
		final PasswordDialog dlg = owner instanceof Dialog
			? new PasswordDialog((Dialog)owner)
				: new PasswordDialog((Frame)owner);
		dlg.show();
		// 1 = dialog confirmed with OK
		if (dlg.getReturnStatus() != 1)
			return false;
		
		updateView(dlg.getKeyStore());
		// Cached only after a successful load, so updateView can later open the same value, or
		// another value with the same password, without asking.
		pCache.add(dlg.getPassword());
		return true;
	}
	
	/**
	 * Inner and modal, so its OK handler reads the outer view's current data and bundle.
	 */
	private class PasswordDialog extends JBaseDialog
	{
		private KeyStore keyStore;
		
		private PasswordDialog(final Frame owner)
		{
			super(owner, true);
		}
		
		private PasswordDialog(final Dialog owner)
		{
			super(owner, true);
		}
		
		/**
		 * Reads the field on each call; it is called once in the OK handler and once in
		 * enterPassword, so both calls see the same text after the dialog closes.
		 */
		char [] getPassword()
		{
			return passwordField.getPassword(); 
		}
		
		KeyStore getKeyStore()
		{
			return keyStore;
		}

		/**
		 * Closes the dialog only when the data loads with the entered password. On failure it
		 * shows the exception text and stays open for another try, and keyStore keeps its previous
		 * value.
		 */
		@Override
		protected void okButtonActionPerformed(final ActionEvent e)
		{
			try {
				keyStore = loadKeyStore(getBinaryData(), getPassword());
			} catch(Exception ex) {
				final String msg = bundle.getString("JnbLdapPKCS12.passwordFailed") + "\n\n" + ex;
				JMessageBox.showInformationDialog(this, msg);
				return;
			}
			super.okButtonActionPerformed(e);
		}
		
		/**
		 * Builds a single-row form: label, standard gap, and a password field in a column that
		 * grows with the dialog.
		 */
		@Override
		protected void initComponents()
		{
			// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
			final ResourceBundle bundle = ResourceBundle.getBundle("siemens.DirXjdiscover.api.ldap.beans.Bundle");
			this.passwordLabel = new JxLabel();
			this.passwordField = new JnbPasswordField();

			final CellConstraints cc = new CellConstraints();

			//======== this ========
			setTitle(bundle.getString("JnbLdapPKCS12.passwordDialog.title"));
			final Container contentPanel = getContentPanel();
			contentPanel.setLayout(new FormLayout(
				new ColumnSpec[] {
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
					new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1)
				},
				RowSpec.decodeSpecs("default")));
			
			//---- passwordLabel ----
			this.passwordLabel.setTextWithMnemonic(bundle.getString("JnbLdapPKCS12.passwordLabel.textWithMnemonic"));
			this.passwordLabel.setLabelFor(this.passwordField);
			contentPanel.add(this.passwordLabel, cc.xy(1, 1));
			this.passwordField.setColumns(20);
			contentPanel.add(this.passwordField, cc.xy(3, 1));
			//GEN-END:initComponents
		}

		private JxLabel passwordLabel;
		private JnbPasswordField passwordField;
	}
	
	/**
	 * When no certificate is shown, it first asks for a password and gives up on cancel. The
	 * second check covers a keystore that opened but has no X.509 certificate under its first
	 * alias.
	 */
	@Override
	protected void showDetails()
	{
		if (certificateField.getCertificate() == null)
			if (!enterPassword())
				return;
		
		final X509Certificate certificate = certificateField.getCertificate();
		if (certificate == null) return;
		final X509CertPropertiesDialog dlg = X509CertPropertiesDialog.newDialog(JnbLdapPKCS12.this);
		dlg.setX509Certificate(certificate);
		dlg.show();
	}
	
	private JPanel panel;
	private JLabel infoLabel;
	private JLinkLabel msgLabel;
	private JCertificate certificateField;
	private JLabel sizeLabel;

	/**
	 * Uses the same four-row layout as the PEM view, and also wires the message label to the
	 * password prompt.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY//GEN-BEGIN:initComponents
		final ResourceBundle bundle = ResourceBundle.getBundle("siemens.DirXjdiscover.api.ldap.beans.Bundle");
		this.panel = new JPanel();
		this.infoLabel = new JLabel();
		this.msgLabel = new JLinkLabel();
		this.certificateField = new JCertificate();
		this.sizeLabel = new JLabel();
		
		// ======== panel ========
		this.panel.setLayout(new GridBagLayout());
		((GridBagLayout)this.panel.getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0};
		((GridBagLayout)this.panel.getLayout()).columnWeights = new double[] {1.0};
		((GridBagLayout)this.panel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0, 0.0, 1.0E-4};
		this.panel.add(this.infoLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
		    0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		    new Insets(3, 3, 3, 3), 0, 0));
		
		// ---- msgLabel ----
		this.msgLabel.setFont(this.msgLabel.getFont().deriveFont(
		    Font.PLAIN, 11f));
		// The label fires this whatever its current text is, so clicking it always opens the
		// password dialog.
		this.msgLabel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				enterPassword();
			}
		});
		this.panel.add(this.msgLabel, new GridBagConstraints(0, 1, 1, 1, 0.0,
		    0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		    new Insets(3, 3, 3, 3), 0, 0));
		
		// ---- certificateField ----
		this.certificateField.setBorder(null);
		this.certificateField.setOpaque(false);
		this.panel.add(this.certificateField, new GridBagConstraints(0, 2, 1, 1,
		    0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		    new Insets(3, 3, 3, 3), 0, 0));
		
		// ---- sizeLabel ----
		this.sizeLabel.setText(bundle.getString("JnbLdapPKCS12.sizeLabel.text"));
		this.sizeLabel.setFont(this.sizeLabel.getFont().deriveFont(
		    Font.PLAIN, 11f));
		this.panel.add(this.sizeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0,
		    0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
		    new Insets(3, 3, 3, 3), 0, 0));
	}
	// JFormDesigner - End of component initialization//GEN-END:initComponents
}
