/*
 * Shows an X.509 certificate in a small panel: an icon, the subject and issuer reduced to a
 * readable name with the full DN as tooltip, the validity dates and a status line. setCertificate
 * stores the certificate, and updateView recomputes every label from it, choosing the icon and
 * status text from the validity check and the DN contents. A message set with setErrorMessage
 * replaces that status text. initComponents creates the labels and the GridBag layout, so the
 * constructor calls it before anything touches them; enabled state drives the background and
 * showBorder the bevel.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Utilities;

public class JCertificate extends JPanel
{
	/**
	 * Read once when the class loads. UIManager.getColor returns null when the look and feel has
	 * no "accentColor" entry.
	 */
	private final static Color INFO_COLOR = UIManager.getColor("accentColor");
	private X509Certificate certificate;
	private String errorMessage;
	private boolean showBorder = true;

	public JCertificate()
	{
		initComponents();
		updateColors();
		updateBorder();
		// Captions are bold and values plain, both at 11 points, derived from the label font the
		// look and feel supplies.
		Font baseFont = certIssuedToLabel.getFont();
		Font boldFont = baseFont.deriveFont(Font.BOLD, 11);
		Font plainFont = baseFont.deriveFont(Font.PLAIN, 11);
		certIssuedToLabel.setFont(boldFont);
		certIssuedToValue.setFont(plainFont);
		certIssuedByLabel.setFont(boldFont);
		certIssuedByValue.setFont(plainFont);
		certValidFromLabel.setFont(boldFont);
		certValidFromValue.setFont(plainFont);
		certValidToLabel.setFont(boldFont);
		certValidToValue.setFont(plainFont);
		certInfoLabel.setFont(plainFont);
		certInfoLabel.setForeground(INFO_COLOR);
		// With no certificate set yet, the first update shows the error icon and the
		// empty-certificate message.
		updateView();
	}

	//-------------------------------------------------------------------------

	public X509Certificate getCertificate()
	{
		return certificate;
	}

	//-------------------------------------------------------------------------

	public void setCertificate(X509Certificate certificate)
	{
		this.certificate = certificate;
		updateView();
	}

	//-------------------------------------------------------------------------

	private void updateView()
	{
		// The error icon is the default, and it is kept only when no certificate is set.
		String icon = "siemens/DirXjdiscover/api/resources/ldap/certificateError.gif";
		String issuedTo = null;
		String issuedBy = null;
		String issuedToShort = null;
		String issuedByShort = null;
		String validFrom = null;
		String validTo = null;
		String invalidErrorMsg = null;
		boolean valid = true;

		if (certificate != null)
		{
			try
			{
				// checkValidity compares against the current time. Each failure marks the
				// certificate invalid with its own message, but subject, issuer and dates are
				// still shown.
				certificate.checkValidity();
			}
			catch (CertificateExpiredException ex)
			{
				valid = false;
				invalidErrorMsg = BundleUtil.getString(JCertificate.class, "JCertificate.certInfoLabel.text.certificateExpired");
			}
			catch (CertificateNotYetValidException ex)
			{
				valid = false;
				invalidErrorMsg = BundleUtil.getString(JCertificate.class, "JCertificate.certInfoLabel.text.certificateNotYetValid");
			}
			// getName returns the RFC 2253 string form of each principal; the full form becomes
			// the tooltip and a shortened form the label text.
			issuedTo = certificate.getSubjectX500Principal().getName();
			issuedBy = certificate.getIssuerX500Principal().getName();
			issuedToShort = getDisplayDNPart(issuedTo);
			issuedByShort = getDisplayDNPart(issuedBy);
			
			// The medium date style of the default locale is passed through
			// Utilities.changeYearTo4 before use, and a missing date leaves its label empty.
			DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
			Utilities.changeYearTo4(formatter);
			Date notBefore = certificate.getNotBefore();
			Date notAfter = certificate.getNotAfter();
			validFrom = notBefore != null ? formatter.format(notBefore) : null;
			validTo = notAfter != null ? formatter.format(notAfter) : null;

			// A certificate that fails the time check or has an empty subject or issuer name gets
			// the warning icon. The generic invalid message is used only when no time-check
			// message was set.
			if (!valid || issuedTo.length() == 0 || issuedBy.length() == 0)
			{
				icon = "siemens/DirXjdiscover/api/resources/ldap/certificateWarning.gif";
				if (invalidErrorMsg == null)
					invalidErrorMsg = BundleUtil.getString(JCertificate.class, "JCertificate.certInfoLabel.text.invalid");
			}
			else
				icon = "siemens/DirXjdiscover/api/resources/ldap/certificateValid.gif";
		}
		else
			invalidErrorMsg = BundleUtil.getString(JCertificate.class, "JCertificate.certInfoLabel.text.empty");

		certIcon			.setIcon(IconCache.getIcon(icon));
		certIssuedToValue.setText(issuedToShort);
		certIssuedByValue.setText(issuedByShort);
		certIssuedToValue.setToolTipText(issuedTo);
		certIssuedByValue.setToolTipText(issuedBy);
		certValidFromValue	.setText	(validFrom);
		certValidToValue	.setText	(validTo);
		// errorMessage wins when it is set. Otherwise the computed message shows, which is null
		// for a valid certificate and so clears the label.
		certInfoLabel		.setText	(errorMessage != null ? errorMessage : invalidErrorMsg);
	}

	//-------------------------------------------------------------------------

	private String getDisplayDNPart(String DN)
	{
		// Candidates are tried in order: CN or CommonName, then given name and surname, then O or
		// organization, and last LdapDN.getLastRDN. For "CN=A,O=B" the result is "A", and for
		// "O=B" alone it is "B". A null or empty DN is returned as it is.
		if ((DN == null) || (DN.length() == 0))
			return DN;
		String displayValue = null;
		displayValue = findDNPart(DN,"CN");
		if(null == displayValue)
			displayValue = findDNPart(DN,"CommonName");
		if(null == displayValue)
		{
			String surname = null;
			String givenname = null;
			surname = findDNPart(DN,"SN");
			if(null == surname)
				surname = findDNPart(DN,"surname");
			givenname = findDNPart(DN,"GN");
			if(null == givenname)
				givenname = findDNPart(DN,"givenname");
			if( (null == surname)&&(null == givenname))
				displayValue = null;
			else
			{
				// Given name comes first, with a space only when both parts exist: "GN=X,SN=Y"
				// gives "X Y", and "SN=Y" alone gives "Y".
				StringBuffer buffer = new StringBuffer();
				if(null != givenname)
					buffer.append(givenname);
				if((null != givenname)&&(null != surname))
					buffer.append(" ");
				if(null != surname)
					buffer.append(surname);
				displayValue = buffer.toString();
			}
		}
		if(null == displayValue)
			displayValue = findDNPart(DN,"O");
		if(null == displayValue)
			displayValue = findDNPart(DN,"organization");
		if(null == displayValue)
			displayValue = LdapDN.getLastRDN(DN);
		return displayValue;
	}

	//-------------------------------------------------------------------------

	private String findDNPart(String DN, String rdnType)
	{
		// RDNs may be multivalued, so every component of every RDN is checked
		String[] rdns = LdapDN.getRDNs(DN);
		// Returns the value of the first component whose type matches case-insensitively, scanning
		// in the order LdapDN.getRDNs returns; returns null when none matches.
		for(int i = 0; i < rdns.length; i++)
		{
			String[] rdnComps = LdapDN.getRDNComponents( rdns[i]);
			for(int j = 0; j < rdnComps.length; j++)
			{
				if(0 == LdapDN.getRDNComponentType(rdnComps[j]).compareToIgnoreCase( rdnType))
					return LdapDN.getRDNComponentValue(rdnComps[j]);
			}
		}
		return null;
	}

	//-------------------------------------------------------------------------

	public String getErrorMessage()
	{
		return errorMessage;
	}

	//-------------------------------------------------------------------------

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
		// The label changes at once. Passing null blanks it rather than restoring the certificate
		// status, which comes back on the next setCertificate.
		certInfoLabel.setText(errorMessage);
	}

	//-------------------------------------------------------------------------

	@Override
	public void setForeground(Color fg)
	{
		super.setForeground(fg);
		// The labels do not exist before initComponents has run, for example during superclass
		// construction, so the call then only sets the panel's own colour.
		if (certIssuedToLabel == null)
			return;
		certIssuedToLabel	.setForeground(fg);
		certIssuedToValue	.setForeground(fg);
		certIssuedByLabel	.setForeground(fg);
		certIssuedByValue	.setForeground(fg);
		certValidFromLabel	.setForeground(fg);
		certValidFromValue	.setForeground(fg);
		certValidToLabel	.setForeground(fg);
		certValidToValue	.setForeground(fg);
	}

	//-------------------------------------------------------------------------

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		updateColors();
	}

	//-------------------------------------------------------------------------

	private void updateColors()
	{
		// The panel background follows the text-field colours of the look and feel, switching to
		// the inactive one when the panel is disabled.
		setBackground(UIManager.getColor(isEnabled() ? "TextField.background" : "TextField.inactiveBackground"));
	}

	//-------------------------------------------------------------------------

	public boolean isShowBorder()
	{
		return showBorder;
	}

	//-------------------------------------------------------------------------

	public void setShowBorder(boolean showBorder)
	{
		this.showBorder = showBorder;
		updateBorder();
	}

	//-------------------------------------------------------------------------

	private void updateBorder()
	{
		// Three pixels of padding are always kept; the lowered bevel is added outside it only when
		// showBorder is true.
		Border innerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
		if (showBorder)
		{
			Border outerBorder = new SmallBevelBorder(BevelBorder.LOWERED);
			setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
		}
		else
		{
			setBorder(innerBorder);
		}
	}

	//-------------------------------------------------------------------------
	
	//EDT@formatter:off
	
	private void initComponents()
	{
		// Resourcen initialisieren
		ResourceBundle bundle = ResourceBundle.getBundle("siemens.DirXjdiscover.api.swing.Bundle");
		// All labels are created before any of them is added, since the layout code below refers
		// to them.
		certIcon = new JLabel();
		certIssuedToLabel = new JLabel();
		certIssuedToValue = new JLabel();
		certIssuedByLabel = new JLabel();
		certIssuedByValue = new JLabel();
		certValidFromLabel = new JLabel();
		certValidFromValue = new JLabel();
		certValidToLabel = new JLabel();
		certValidToValue = new JLabel();
		certInfoLabel = new JLabel();

		// Komponenten einrichten ...
		setLayout(new GridBagLayout());
		((GridBagLayout) getLayout()).rowHeights = new int[]{0, 0, 0, 0, 0};
		((GridBagLayout) getLayout()).columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0};
		((GridBagLayout) getLayout()).rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0E-4};
		// Column 0 holds the icon across rows 0 to 2, and column 1 holds the captions. Subject and
		// issuer values span columns 2 to 4, and row 2 puts valid-from in column 2 with the
		// valid-to caption and value in columns 3 and 4. The status line spans columns 1 to 4 in
		// row 3, column 4 takes the extra width, and the empty row 4 takes the extra height so the
		// content stays at the top.
		add(certIcon, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0,
			GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
			new Insets(5, 3, 0, 6), 0, 0));

		// ---- certIssuedToLabel ----
		
		certIssuedToLabel.setText(bundle.getString("JCertificate.certIssuedToLabel.text"));
		add(certIssuedToLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 6), 0, 0));
		add(certIssuedToValue, new GridBagConstraints(2, 0, 3, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));

		// ---- certIssuedByLabel ----
		
		certIssuedByLabel.setText(bundle.getString("JCertificate.certIssuedByLabel.text"));
		add(certIssuedByLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 6), 0, 0));
		add(certIssuedByValue, new GridBagConstraints(2, 1, 3, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));

		// ---- certValidFromLabel ----

		certValidFromLabel.setText(bundle.getString("JCertificate.certValidFromLabel.text"));
		add(certValidFromLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 6), 0, 0));
		add(certValidFromValue, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 6), 0, 0));

		// ---- certValidToLabel ----
		
		certValidToLabel.setText(bundle.getString("JCertificate.certValidToLabel.text"));
		add(certValidToLabel, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 6), 0, 0));
		add(certValidToValue, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));

		// ---- certInfoLabel ----
		
		add(certInfoLabel, new GridBagConstraints(1, 3, 4, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));
		
	}

	// Komponenten deklarieren ...
	private JLabel certIcon;
	/**
	 * Each label is created in initComponents. updateView refills the value labels and the info
	 * label, and setErrorMessage also writes the info label.
	 */
	private JLabel certIssuedToLabel;
	private JLabel certIssuedToValue;
	private JLabel certIssuedByLabel;
	private JLabel certIssuedByValue;
	private JLabel certValidFromLabel;
	private JLabel certValidFromValue;
	private JLabel certValidToLabel;
	private JLabel certValidToValue;
	private JLabel certInfoLabel;
	
	//EDT@formatter:on
}
