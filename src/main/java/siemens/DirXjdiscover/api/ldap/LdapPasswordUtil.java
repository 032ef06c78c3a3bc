/*
 * Static helpers for password handling over LDAP: changing an entry's password, building an
 * encrypted dxmPassword value, reading mail addresses and password policy subentries, and sending
 * mail notifications. modifyPassword is the main path. It collects userPassword, pwdReset and
 * dxmPassword replacements into one modification set. For dxmPassword it opens a second connection
 * to the configuration server, where createDxmPasswordValue uses applyRSAEncryption to pick RSA
 * with a certificate or the Scrambler. Server controls are attached only when the root DSE lists
 * them in supportedControl, checked through isServerControlSupported. Every public method is
 * static synchronized, so calls from different threads run one at a time.
 */
package siemens.DirXjdiscover.api.ldap;

import com.siemens.dirxcommon.crypto.CryptoManager;
import com.siemens.dirxcommon.crypto.RSACipher;
import com.siemens.dirxcommon.crypto.Scrambler;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConstraints;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPObjectClassSchema;
import netscape.ldap.LDAPSchema;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPv2;
import netscape.ldap.factory.JSSESocketFactory;

import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.ldap.controls.LDAPPasswordPolicyControl;

public class LdapPasswordUtil {

	/**
	 * All changes go to the server in one modify call. If nothing qualifies, for example
	 * changeAfterReset true, reset false and no dxmPassword update, it returns without any modify.
	 */
	public synchronized static void modifyPassword(LdapConnection ldc, 
			String entryDN, 
			String newPwd, 
			boolean changeAfterReset, 
			boolean reset,
			String metaHubConfigHost,
			int metaHubConfigPort,
			int metaHubConfigSSLPort,
			boolean metaHubConfigSSL,
			String user, String password) throws Exception
	{
		boolean passwordPolicy = false;
		String cypherText = null;
		
		if (null != ldc) {
			// Checked only when a connection is given. The result decides whether
			// LDAPPasswordPolicyControl goes along with the modify.
			passwordPolicy = isServerControlSupported(ldc, "1.3.6.1.4.1.42.2.27.8.5.1");
		}
		
		LDAPModificationSet modSet = new LDAPModificationSet();
		// With changeAfterReset true the userPassword value is left untouched, and only pwdReset
		// and dxmPassword can change.
		if (false == changeAfterReset)
		{
			LDAPAttribute attr = new LDAPAttribute("userPassword", newPwd);
			modSet.add(LDAPModification.REPLACE, attr);
		}
		if (true == reset)
		{
			LDAPAttribute attr = new LDAPAttribute("pwdReset", "TRUE");
			modSet.add(LDAPModification.REPLACE, attr);
		}
		
		boolean hasMetahubConfigServer = true;;
		// A null or empty host turns off the dxmPassword update even when the schema and entry
		// support that attribute.
		if ((null == metaHubConfigHost) ||
			(metaHubConfigHost.length() < 1))
		{
			hasMetahubConfigServer = false;
		}
		
		// hasDxmPassword is evaluated first, so the schema and entry are read even when no
		// configuration host is set.
		if (hasDxmPassword(ldc, entryDN) && (hasMetahubConfigServer == true))
		{
			// dxmDisableEncryption is read from the target entry because applyRSAEncryption uses
			// it to skip the configuration lookup.
			LDAPEntry ldapEntry = ldc.read(entryDN, new String[]{"dxmDisableEncryption"});
			LdapConnection metaHostLdc = new LdapConnection();
			if (metaHubConfigSSL)
			{
				metaHostLdc.setSocketFactory(new JSSESocketFactory(null));
			}
			// The SSL flag picks both the socket factory and which of the two ports is used.
			metaHostLdc.connect(metaHubConfigHost, metaHubConfigSSL ? metaHubConfigSSLPort : metaHubConfigPort, user, password);
			try
			{
				cypherText = createDxmPasswordValue(ldapEntry, metaHostLdc, newPwd);
			}
			finally
			{
				// Disconnecting in finally closes the second connection even when encryption
				// throws.
				metaHostLdc.disconnect();
			}
			LDAPAttribute attr = new LDAPAttribute("dxmPassword", cypherText);
			modSet.add(LDAPModification.REPLACE, attr);
		}
		
		if (modSet.size() == 0) {
			return;
		}
		
		if (passwordPolicy)
		{
			// The password policy control is appended to the constraints passed to this modify
			// only.
			LDAPConstraints cons = ldc.getConstraints();
			LdapUtil.appendServerControl(cons, new LDAPPasswordPolicyControl());
			ldc.modify(entryDN, modSet, cons);
		}
		else
		{
			ldc.modify(entryDN, modSet);
		} 
	}

	/**
	 * Returns RSA ciphertext made with the certificate of the server admin entry when
	 * applyRSAEncryption says so, otherwise the Scrambler's encryption of the password. Read,
	 * certificate and verification errors propagate to the caller.
	 */
	public synchronized static String createDxmPasswordValue(LDAPEntry ldapEntry, LdapConnection metaHostLdc, String passWord) throws Exception 
	{
		String cypherText = null;
		
		if (applyRSAEncryption(ldapEntry, metaHostLdc) == true)
		{
			// encryption mode is ADMIN_PW, use certificate entry
			LDAPEntry serverAdmin = metaHostLdc.read(
						"cn=server_admin,dxmC=DirXmetahub", 
						new String[] { "userCertificate;binary" } );
			LDAPAttribute certAttr = serverAdmin.getAttribute("userCertificate;binary");
			if (certAttr == null) {
				throw new LDAPException("Cannot read certificate of " + serverAdmin.getDN());
			}

			// Convert certificate BER value to Java certificate class
			InputStream is = new ByteArrayInputStream(certAttr.getByteValueArray()[0]);
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate cert = (X509Certificate)cf.generateCertificate(is);
				// Verification runs before the cipher is initialised, so a rejected certificate
				// stops encryption with an exception.
				CryptoManager.getDefault().verify(cert);
			
				RSACipher cipher = new RSACipher();
				cipher.init(cert);
				cypherText = cipher.encrypt(passWord);
			}
			catch(CertificateException e) {
				// CertificateException is logged and rethrown, and the stream is closed in finally
				// on every path.
				ErrorLogger.exception("Cannot read certificate of " + serverAdmin.getDN(), e);
				throw e;
			}
			finally {
				is.close();
			}
		}
		else
		{
			// encryption mode is DEFAULT
			Scrambler scrambler = Scrambler.getInstance();
			cypherText = scrambler.encrypt(passWord);
		}		
		return cypherText;
	}
	
	/**
	 * Builds SMTP properties per call, so each message uses its own host, port and credentials. A
	 * null port leaves the session default in place.
	 */
	public synchronized static void sendNotification(
	    String[] recipients, String subject, 
	    String message, String from, String host,
	    String port, String hostAccount, String hostPassword)
	    throws MessagingException 
	{
		Authenticator auth = null;
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		if (null != port)
		{
		    props.put("mail.smtp.port", port);
		}
		if (null != hostAccount)
		{
			// Authentication is switched on only together with an authenticator, and only when an
			// account is given. hostPassword may be null.
			props.put("mail.smtp.auth", "true");
		    auth = new SMTPAuthenticator(hostAccount, hostPassword);
		}
	
	    // getInstance creates a new session that uses the properties of this call.
	    Session session = Session.getInstance(props, auth);
	    Message msg = new MimeMessage(session);
	    
	    // Callers pass null when the sender has no mail address; the session's default sender is
	    // used then.
	    if (null != from)
	    {
	        msg.setFrom(new InternetAddress(from));
	    }
	    else
	    {
	        msg.setFrom();
	    }
	
	    InternetAddress[] addressTo = new InternetAddress[recipients.length]; 
	    for (int i = 0; i < recipients.length; i++)
	    {
	        // Each recipient is parsed on its own, and a malformed address throws before anything
	        // is sent.
	        addressTo[i] = new InternetAddress(recipients[i]);
	    }
	    msg.setRecipients(Message.RecipientType.TO, addressTo);
	    msg.setSubject(subject);
	    msg.setContent(message, "text/plain");
	    Transport.send(msg);
	}
	
	/**
	 * Reads the whole entry and returns every mail value. It returns null, not an empty array,
	 * when the attribute is absent.
	 */
	public synchronized static String[] getEMailAddress(LdapConnection ldapConnection, String entryDN) throws LDAPException
	{
		LDAPEntry entry = ldapConnection.read(entryDN);
		LDAPAttribute emailAttr = entry.getAttribute("mail");
		String[] result;
		if (null != emailAttr) {
			result = emailAttr.getStringValueArray();
		} else {
			result = null;
		}
		return result;
	}
	
	/**
	 * Searches the whole tree from the empty base for entries that are both subEntry and
	 * pwdPolicy. It returns null rather than an empty array when none match.
	 */
	public synchronized static LDAPEntry[] getPasswordPolicySubEntries(LdapConnection ldapConnection, String[] attrs) throws LDAPException
	{
		LDAPSearchConstraints cons = ldapConnection.getSearchConstraints();
		if (isServerControlSupported(ldapConnection, "1.3.6.1.4.1.7628.5.101.1"))
		{
			// The control is marked critical and carries no value. It is added only when the
			// server advertises it.
			LdapUtil.appendServerControl(cons, new LDAPControl("1.3.6.1.4.1.7628.5.101.1", true, null));
		}
	    LDAPSearchResults searchResults = ldapConnection.search("", 
	    		LDAPv2.SCOPE_SUB, 
	    		"(&(objectClass=subEntry)(objectClass=pwdPolicy))", 
	    		attrs, 
	    		false, 
	    		cons);
	    ArrayList list = new ArrayList();
	    while (searchResults.hasMoreElements())
	    {
	    	// next() throws LDAPException for an error in the result stream, which ends the
	    	// method.
	    	list.add(searchResults.next());
	    }
	    LDAPEntry[] result;
	    if (list.size() > 0) {
	    	result = (LDAPEntry[])list.toArray(new LDAPEntry[0]);
	    } else {
	    	result = null;
	    }
	    return result;
	}
    
    public synchronized static String getNotificationMessage(String newPassword) {
    	// The new password is inserted as argument 0 of the resource text.
    	String notificationText = BundleUtil.getFormatedString(LdapPasswordUtil.class, 
				"LdapPasswordUtil.rawNotificationMessage", new Object[]{newPassword});    	
    	return notificationText;
    }

    public synchronized static String getResetNotificationSubject() {
    	return BundleUtil.getString(LdapPasswordUtil.class, 
    			"LdapPasswordUtil.resetNotificationSubject");
    }
    
	/**
	 * Decides in order. A first dxmDisableEncryption value of TRUE, in any case, gives false.
	 * Otherwise the configuration entry's encryption mode gives true only if it contains ADMIN_PW
	 * in any case: "admin_pw" gives true, "DEFAULT" gives false, and a missing entry or attribute
	 * gives false.
	 */
	private static boolean applyRSAEncryption(LDAPEntry ldapEntry, LdapConnection ldc) throws LDAPException
	{
		boolean result = true;
		
		String [] attrValues = LdapUtil.getAttributeValues(ldapEntry, "dxmDisableEncryption");
		if ((null != attrValues) && (attrValues[0].equalsIgnoreCase("TRUE")))
		{
			result = false;
		} else
		{
			try
			{
				LDAPEntry entry = ldc.read("dxmC=Configuration,dxmC=DirXmetahub", 
							new String[] { "dxmEncryptionMode" } );
				if (null != entry)
				{
					LDAPAttribute attr = entry.getAttribute("dxmEncryptionMode");
					String value = null != attr ? attr.getStringValueArray()[0] : null;
					if (attr != null && value != null)
					{
						// encryption mode ADMIN_PW > it needs a server certificate
						result = (value.toUpperCase().indexOf("ADMIN_PW") >= 0);
					}
					else
					{
						result = false;
					}
				}
				else
				{
					result = false;
				}					
			}
			catch (LDAPException ex)
			{
				// A failed configuration read is logged and rethrown, so modifyPassword aborts
				// before any modify.
				ErrorLogger.error("Error reading the DirX Identity configuraton database", ex);
				throw (ex);
			}
		}
		return result;
	}

	private static String[] getServerSupportedControls(LdapConnection ldapConnection)
	{
		LDAPEntry rootDSE = LdapUtil.readRootDSE(ldapConnection);
		// Returns null when the root DSE has no supportedControl values, which
		// isServerControlSupported treats as not supported.
		return LdapUtil.getAttributeValues(rootDSE, "supportedControl");
	}

	private static boolean isServerControlSupported(LdapConnection ldapConnection, String control)
	{
		String[] supportedControls = getServerSupportedControls(ldapConnection);
		if (supportedControls == null) {
			return false;
		}
		for (int i = 0; i < supportedControls.length; i++)
		{
			// Exact, case-sensitive string comparison against each advertised control.
			if (control.equals(supportedControls[i])) {
				return true;
			}
		}
		return false;
	}


	/**
	 * True only if the schema defines dxmPassword and at least one of the entry's object classes
	 * lists it as required or optional. A missing schema or a failed entry read gives false.
	 */
	@SuppressWarnings("unchecked")
	private static boolean hasDxmPassword(LdapConnection ldc, String entryDN) {

		// get connection's schema (note: schema may be null)
		LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(ldc);
		// A cached schema from the server support object is preferred; the schema is read from the
		// connection only when no support object exists.
		LDAPSchema schema = (lss != null) ? lss.getLDAPSchema() : LdapUtil.readSchema(ldc);
		if (schema == null) return false;
		if (schema.getAttribute("dxmPassword") == null) return false;

		LDAPEntry ldapEntry;
		try {
			ldapEntry = ldc.read(entryDN, new String[] { "objectClass" });
		}
		catch (LDAPException ex) {
			return false;
		}
		if ((null != ldapEntry) && (null != schema))
		{
			String[] objectClasses = LdapUtil.getAttributeValues(ldapEntry, "objectClass");
			for (int i = 0; i < objectClasses.length; i++) 
			{
				LDAPObjectClassSchema objectClass = schema.getObjectClass(objectClasses[i]);
				Enumeration enumeration = objectClass.getRequiredAttributes();
				while (enumeration.hasMoreElements())
				{
					String next = (String)enumeration.nextElement();
					if (next.equalsIgnoreCase("dxmPassword"))
					{
						return true;
					}
				}
				enumeration = objectClass.getOptionalAttributes();
				while (enumeration.hasMoreElements())
				{
					String next = (String)enumeration.nextElement();
					if (next.equalsIgnoreCase("dxmPassword"))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Hands the stored account and password to the mail session whenever it asks for
	 * authentication.
	 */
	private static class SMTPAuthenticator extends Authenticator 
	{
		private String userName;
	    private String password;
	
	    public SMTPAuthenticator( String userName, String password ) 
	    {
	        this.userName = userName;
	        this.password = password;
	    }
	    public PasswordAuthentication getPasswordAuthentication() 
	    {
	        return new PasswordAuthentication( userName, password );
	    }
	}
}
