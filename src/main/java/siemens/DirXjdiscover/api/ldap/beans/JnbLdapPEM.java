/*
 * Shows a PEM-encoded binary value. The public updateView reads the bytes from getBinaryData and
 * scans them twice: once as UTF-8 text for the distinct names in "-----BEGIN name-----" headers,
 * and once with JnbPEMCertReader to find the first certificate object. The private updateView then
 * sets the message from whether any block name contains "PRIVATE KEY", and shows an X.509
 * certificate in certificateField when one was found. updateView, setEnabled and showDetails all
 * use the components that createView builds through initComponents.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import siemens.DirXjdiscover.api.dialogs.X509CertPropertiesDialog;
import siemens.DirXjdiscover.api.swing.DefaultFileFilter;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JCertificate;
import siemens.DirXjdiscover.api.swing.JLinkLabel;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.JnbPEMCertReader;

public class JnbLdapPEM extends JnbLdapBinary 
{
	/**
	 * Loaded once in the constructor and used for the message texts; initComponents loads the
	 * package Bundle separately for the size label pattern.
	 */
	private final transient ResourceBundle bundle;
	
	/**
	 * Static and shared by all instances; it is set before the provider lookup, so later calls
	 * skip the lookup.
	 */
	private static boolean bouncyCastleProviderInstalled;

	/**
	 * Returns the distinct block names in first-seen order. For the line "-----BEGIN
	 * CERTIFICATE-----", the prefix is found at 0 and is 11 characters long, the closing dashes
	 * are at 22, and substring(11, 22) gives "CERTIFICATE". Two certificate blocks still yield one
	 * "CERTIFICATE" entry. Empty data gives an empty array.
	 */
	private static String [] pemBlockNames(final byte [] binaryData) 
	{
		final ArrayList<String> blockNames = new ArrayList<>();
		
		try (final BufferedReader reader = new BufferedReader(
				new InputStreamReader(new ByteArrayInputStream(binaryData), 
						StandardCharsets.UTF_8)))
		{
			String line;
			final String begin = "-----BEGIN ";

			while ((line = reader.readLine()) != null) {
				final int beginIndex = line.indexOf(begin);
				if (beginIndex < 0)
					continue;

				// The search starts after the prefix so that the dashes in front of BEGIN are not
				// taken as the closing dashes; a header with no closing dashes is skipped.
				final int beginEndIndex = line.indexOf("-----", beginIndex+begin.length());
				if (beginEndIndex < 0)
					continue;

				final String blockName = line.substring(beginIndex+begin.length(), beginEndIndex);
				if (!blockNames.contains(blockName))
					blockNames.add(blockName);
			}
		} catch (IOException ignoreToo) {
		}
		return blockNames.toArray(new String [0]);
	}
	
	/**
	 * Expects the public updateView to have reset the certificate field already, so the early
	 * return for no blocks leaves the field hidden. Private key detection is by substring, so "RSA
	 * PRIVATE KEY" and "ENCRYPTED PRIVATE KEY" both count.
	 */
	private void updateView(final String [] pemBlockNames, final Certificate certificate)
	{
		if (pemBlockNames.length == 0) {
			// no block found
			msgLabel.setText(BundleUtil.getString(bundle, "JnbLdapPEM.msgNoBlocks"));
			return;
		}

		// privateKey?
		boolean privateKey = false;
		for (String name:pemBlockNames) {
			if (name.contains("PRIVATE KEY")) {
				privateKey = true;
				break;
			}
		}

		// set key icon/message
		msgLabel.setIcon(privateKey ? IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/pkcs12_key.gif") : null);
		msgLabel.setText(BundleUtil.getString(bundle, privateKey ? "JnbLdapPEM.msgPrivateKey" : "JnbLdapPEM.msgNoPrivateKey"));

		// set certificate
		if (certificate instanceof X509Certificate) {
			// certificate found
			certificateField.setCertificate((X509Certificate)certificate);
			certificateField.setVisible(true);
		}
	}
	
	/**
	 * Also passes the state to the certificate field, which must already have been created by
	 * createView.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		certificateField.setEnabled(enabled);
	}
	
	/**
	 * Holds the size label's initial MessageFormat pattern, captured on the first call because the
	 * label text is replaced afterwards; without it, a second call would format an already
	 * formatted string. A pattern with {0} and 1234 bytes of data shows 1,234 in an English
	 * locale.
	 */
	private String origSizeText;
	
	@Override
	protected String getResourceKeyPrefix()
	{
		return "JnbLdapPEM";
	}
	
	@Override
	protected FileFilter getFileFilter()
	{
		return new DefaultFileFilter(
				BundleUtil.getString(JnbLdapPEM.class, "JnbLdapPEM.chooser.FileFilter"),
				".pem");
	}
	
	/**
	 * Resets every field first, so a value that turns out to be bad never keeps the certificate of
	 * the one shown before.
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

			// Null data empties the size label and all fields.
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

			// data present => show info, reset message and certificate
			infoLabel.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/pkcs12.gif"));
			infoLabel.setText(BundleUtil.getString(bundle, "JnbLdapPEM.infoKeyAvailable"));
			msgLabel.setIcon(null);
			msgLabel.setText(null);
			certificateField.setVisible(false);
			certificateField.setCertificate(null);
			
			final String pemBlockNames [] = pemBlockNames(binaryData); // find the PEM block names
			
			// install bouncy castle provider
			if (!bouncyCastleProviderInstalled) {
				bouncyCastleProviderInstalled = true;
				if (Security.getProvider("BC") == null) {
					// try to establish bouncy castle
					Security.addProvider(new BouncyCastleProvider());
				}
			}
			
			Certificate certificate = null;
			IOException readError = null;
			// Stops at the first Certificate object and skips keys and other objects before it. An
			// IOException ends the reading and is kept for the message.
			try (final JnbPEMCertReader pemReader = new JnbPEMCertReader(new InputStreamReader(new ByteArrayInputStream(binaryData), StandardCharsets.UTF_8))) {
				Object object;
				while ((object = pemReader.readObject()) != null)
					if (object instanceof Certificate) {
						certificate = (Certificate)object;
						break;
					}
			} catch (IOException ex) {
				ex.printStackTrace();
				readError = ex;
			}

			// A read error replaces the message only when no certificate was found; an error after
			// a certificate has been read is not shown.
			updateView(pemBlockNames, certificate);
			if (certificate == null && readError != null)
				msgLabel.setText(readError.toString());
	}
	
	public JnbLdapPEM()
	{
		this.bundle = BundleUtil.getBundle(JnbLdapPEM.class);
	}
	
	@Override
	protected JComponent createView()
	{
		setButtonAutoOrientation(true);

		initComponents();
		certificateField.setVisible(false);
		return panel;
	}
	
	/**
	 * Does nothing when no certificate is shown; unlike the PKCS#12 view, there is no password
	 * prompt.
	 */
	@Override
	protected void showDetails()
	{
		if (certificateField.getCertificate() == null)
			return;
		
		final X509Certificate certificate = certificateField.getCertificate();
		if (certificate == null) return;
		final X509CertPropertiesDialog dlg = X509CertPropertiesDialog.newDialog(JnbLdapPEM.this);
		dlg.setX509Certificate(certificate);
		dlg.show();
	}

	private JPanel panel;
	private JLabel infoLabel;
	private JLinkLabel msgLabel;
	private JCertificate certificateField;
	private JLabel sizeLabel;

	/**
	 * Lays out four rows: info, message, certificate (rowWeight 1.0, so it takes the extra height)
	 * and the size label aligned right.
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
		this.panel.add(this.infoLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		    new Insets(3, 3, 3, 3), 0, 0));
		
		// ---- msgLabel ----
		this.msgLabel.setFont(this.msgLabel.getFont().deriveFont(Font.PLAIN, 11f));
		this.panel.add(this.msgLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		    new Insets(3, 3, 3, 3), 0, 0));
		
		// ---- certificateField ----
		this.certificateField.setBorder(null);
		this.certificateField.setOpaque(false);
		this.panel.add(this.certificateField, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
		    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		    new Insets(3, 3, 3, 3), 0, 0));
		
		// ---- sizeLabel ----
		this.sizeLabel.setText(bundle.getString("JnbLdapPEM.sizeLabel.text"));
		this.sizeLabel.setFont(this.sizeLabel.getFont().deriveFont(Font.PLAIN, 11f));
		this.panel.add(this.sizeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
		    GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
		    new Insets(3, 3, 3, 3), 0, 0));
	}
	// JFormDesigner - End of component initialization//GEN-END:initComponents
}
