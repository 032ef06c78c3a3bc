/*
 * Stands in for the directory server the program is used against: a small launcher over
 * UnboundID's in-memory directory server on 127.0.0.1 with the sample data of example.ldif.
 * It serves plain LDAP and LDAPS (self-signed server certificate, client certificate requested),
 * SASL EXTERNAL for the client certificate, the pwd* schema of draft-behera-ldap-password-policy
 * (and the object classes and attributes that the group pages read),
 * and the password-policy response controls after a reset and on a locked account.
 */
package localldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10ErrorType;
import com.unboundid.ldap.sdk.experimental.DraftBeheraLDAPPasswordPolicy10ResponseControl;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.ldif.LDIFReader;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

public class LocalLdapServer
{
    public static final String BASE_DN = "dc=example,dc=com";
    public static final String ADMIN_DN = "cn=admin,dc=example,dc=com";
    public static final String ADMIN_PASSWORD = "secret";
    /** The password of every user in example.ldif. */
    public static final String USER_PASSWORD = "password";
    /** The user that the client certificate maps to (its subject DN); has jpegPhoto and userCertificate. */
    public static final String CERT_USER_DN = "cn=Carla Cert,ou=People,dc=example,dc=com";
    /** A user with pwdReset=TRUE: a simple bind gets the response control changeAfterReset. */
    public static final String RESET_USER_DN = "cn=Rita Reset,ou=People,dc=example,dc=com";
    /** A user with pwdAccountLockedTime: a simple bind fails with 49 and accountLocked. */
    public static final String LOCKED_USER_DN = "cn=Larry Locked,ou=People,dc=example,dc=com";
    /** Password of the trust store and of the client key store (and its key). */
    public static final String STORE_PASSWORD = "changeit";

    public static final String PASSWORD_POLICY_OID = "1.3.6.1.4.1.42.2.27.8.5.1";
    public static final String VLV_RESPONSE_OID = "2.16.840.1.113730.3.4.10";

    /** The in-memory server's controls, without LDUP subentries 1.3.6.1.4.1.7628.5.101.1, plus VLV response and ppolicy. */
    private static final String[] SUPPORTED_CONTROLS = {
        "1.2.840.113556.1.4.1413", "1.2.840.113556.1.4.319", "1.2.840.113556.1.4.473",
        "1.2.840.113556.1.4.805", "1.3.6.1.1.12", "1.3.6.1.1.13.1", "1.3.6.1.1.13.2", "1.3.6.1.1.21.2",
        "1.3.6.1.1.22", "1.3.6.1.4.1.30221.2.5.5", "1.3.6.1.4.1.4203.1.10.1", "1.3.6.1.4.1.4203.1.10.2",
        "2.16.840.1.113730.3.4.12", "2.16.840.1.113730.3.4.16", "2.16.840.1.113730.3.4.18",
        "2.16.840.1.113730.3.4.2", "2.16.840.1.113730.3.4.9", VLV_RESPONSE_OID, PASSWORD_POLICY_OID };

    private static final String INT = "EQUALITY integerMatch ORDERING integerOrderingMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.27";
    private static final String BOOL = "EQUALITY booleanMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.7";
    private static final String TIME = "EQUALITY generalizedTimeMatch ORDERING generalizedTimeOrderingMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.24";
    private static final String DN = "EQUALITY distinguishedNameMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.12";
    private static final String PP = "1.3.6.1.4.1.42.2.27.8.1.";
    /** Attributes the program reads that the draft does not define: under the documentation arc 1.3.6.1.4.1.32473 (RFC 5612). */
    private static final String EX = "1.3.6.1.4.1.32473.1.1.";

    /** Subentries (RFC 3672) and draft-behera-ldap-password-policy-10, added to the standard schema. */
    private static final String[] ATTRIBUTE_TYPES = {
        "( 2.5.18.6 NAME 'subtreeSpecification' SYNTAX 1.3.6.1.4.1.1466.115.121.1.45 SINGLE-VALUE USAGE directoryOperation )",
        "( " + PP + "1 NAME 'pwdAttribute' EQUALITY objectIdentifierMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.38 )",
        "( " + PP + "2 NAME 'pwdMinAge' " + INT + " SINGLE-VALUE )",
        "( " + PP + "3 NAME 'pwdMaxAge' " + INT + " SINGLE-VALUE )",
        "( " + PP + "4 NAME 'pwdInHistory' " + INT + " SINGLE-VALUE )",
        "( " + PP + "5 NAME 'pwdCheckQuality' " + INT + " SINGLE-VALUE )",
        "( " + PP + "6 NAME 'pwdMinLength' " + INT + " SINGLE-VALUE )",
        "( " + PP + "7 NAME 'pwdExpireWarning' " + INT + " SINGLE-VALUE )",
        "( " + PP + "8 NAME 'pwdGraceAuthNLimit' " + INT + " SINGLE-VALUE )",
        "( " + PP + "9 NAME 'pwdLockout' " + BOOL + " SINGLE-VALUE )",
        "( " + PP + "10 NAME 'pwdLockoutDuration' " + INT + " SINGLE-VALUE )",
        "( " + PP + "11 NAME 'pwdMaxFailure' " + INT + " SINGLE-VALUE )",
        "( " + PP + "12 NAME 'pwdFailureCountInterval' " + INT + " SINGLE-VALUE )",
        "( " + PP + "13 NAME 'pwdMustChange' " + BOOL + " SINGLE-VALUE )",
        "( " + PP + "14 NAME 'pwdAllowUserChange' " + BOOL + " SINGLE-VALUE )",
        "( " + PP + "15 NAME 'pwdSafeModify' " + BOOL + " SINGLE-VALUE )",
        "( " + PP + "16 NAME 'pwdChangedTime' " + TIME + " SINGLE-VALUE USAGE directoryOperation )",
        "( " + PP + "17 NAME 'pwdAccountLockedTime' " + TIME + " SINGLE-VALUE USAGE directoryOperation )",
        "( " + PP + "19 NAME 'pwdFailureTime' " + TIME + " USAGE directoryOperation )",
        "( " + PP + "20 NAME 'pwdHistory' EQUALITY octetStringMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 USAGE directoryOperation )",
        "( " + PP + "21 NAME 'pwdGraceUseTime' " + TIME + " USAGE directoryOperation )",
        "( " + PP + "22 NAME 'pwdReset' " + BOOL + " SINGLE-VALUE USAGE directoryOperation )",
        "( " + PP + "23 NAME 'pwdPolicySubentry' EQUALITY distinguishedNameMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.12 SINGLE-VALUE USAGE directoryOperation )",
        "( " + PP + "31 NAME 'pwdMaxLength' " + INT + " SINGLE-VALUE )",
        "( " + EX + "1 NAME 'pwdCheckSyntax' " + INT + " SINGLE-VALUE )",
        "( " + EX + "2 NAME 'pwdMinSpecialChar' " + INT + " SINGLE-VALUE )",
        "( " + EX + "3 NAME 'pwdExpirationWarned' " + TIME + " SINGLE-VALUE USAGE directoryOperation )",
        "( " + EX + "4 NAME 'pwdGraceLoginsLeft' " + INT + " SINGLE-VALUE USAGE directoryOperation )",
        "( " + EX + "5 NAME 'pwdNumberOfFailedLogins' " + INT + " SINGLE-VALUE USAGE directoryOperation )",
        "( " + EX + "6 NAME 'pwdLastLoginTime' " + TIME + " SINGLE-VALUE USAGE directoryOperation )",
        // the attributes of the group pages (imported and URL groups), stored statically here
        "( " + EX + "7 NAME 'dirxMemberUrl' EQUALITY caseExactMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 )",
        "( " + EX + "8 NAME 'dirxmember' " + DN + " )",
        "( " + EX + "9 NAME 'dirxImportedGroups' " + DN + " )",
        "( " + EX + "10 NAME 'dirxMemberOf' " + DN + " )",
        // the key material and CRL file names that the PKCS#12, PEM and CRL file editors edit
        "( " + EX + "11 NAME 'ldapOwnKeyMaterial' EQUALITY octetStringMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 SINGLE-VALUE )",
        "( " + EX + "12 NAME 'ldapOwnKeyMaterialPEM' EQUALITY octetStringMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 SINGLE-VALUE )",
        "( " + EX + "13 NAME 'ldapSslCrlFileNames' EQUALITY caseExactMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 )",
        // the user and group policies and the quota that the policy editors edit
        "( " + EX + "14 NAME 'ldapUserPolicies' EQUALITY caseIgnoreMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 )",
        "( " + EX + "15 NAME 'ldapQuota' EQUALITY caseIgnoreMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 SINGLE-VALUE )",
        // the X.501 attributes whose values the display-name list editors show by name
        "( 2.5.18.5 NAME 'administrativeRole' EQUALITY objectIdentifierMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.38 USAGE directoryOperation )",
        "( 2.5.24.1 NAME 'accessControlScheme' EQUALITY objectIdentifierMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.38 SINGLE-VALUE USAGE directoryOperation )" };

    private static final String[] OBJECT_CLASSES = {
        "( 2.5.17.0 NAME 'subentry' SUP top STRUCTURAL MUST ( cn $ subtreeSpecification ) )",
        "( 1.3.6.1.4.1.42.2.27.8.2.1 NAME 'pwdPolicy' SUP top AUXILIARY MUST pwdAttribute MAY ( pwdMinAge $ "
            + "pwdMaxAge $ pwdInHistory $ pwdCheckQuality $ pwdMinLength $ pwdMaxLength $ pwdExpireWarning $ "
            + "pwdGraceAuthNLimit $ pwdLockout $ pwdLockoutDuration $ pwdMaxFailure $ pwdFailureCountInterval $ "
            + "pwdMustChange $ pwdAllowUserChange $ pwdSafeModify ) )",
        "( 1.3.6.1.4.1.32473.1.2.1 NAME 'pwdPolicyHints' SUP top AUXILIARY MAY ( pwdCheckSyntax $ pwdMinSpecialChar ) )",
        "( 1.3.6.1.4.1.32473.1.2.2 NAME 'dirxImportGroup' SUP top AUXILIARY MAY ( dirxmember $ dirxImportedGroups ) )",
        "( 1.3.6.1.4.1.32473.1.2.3 NAME 'dirxGroupOfUrls' SUP top STRUCTURAL MUST cn MAY ( description $ dirxMemberUrl $ dirxmember ) )",
        "( 1.3.6.1.4.1.32473.1.2.4 NAME 'ldapKeyMaterialHolder' SUP top AUXILIARY MAY ( ldapOwnKeyMaterial $ "
            + "ldapOwnKeyMaterialPEM $ ldapSslCrlFileNames ) )",
        "( 1.3.6.1.4.1.32473.1.2.5 NAME 'ldapPolicyHolder' SUP top AUXILIARY MAY ( ldapUserPolicies $ ldapQuota ) )" };

    private final InMemoryDirectoryServer server;
    private final File trustStore;
    private final File clientKeyStore;

    private LocalLdapServer(InMemoryDirectoryServer server, File trustStore, File clientKeyStore)
    {
        this.server = server;
        this.trustStore = trustStore;
        this.clientKeyStore = clientKeyStore;
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port      plain LDAP port, 0 = a free port
     * @param ldapsPort LDAPS port, 0 = a free port
     * @param workDir   folder for truststore.p12 and client.p12 (created if missing)
     */
    public static LocalLdapServer start(int port, int ldapsPort, File workDir) throws Exception
    {
        workDir.mkdirs();
        InetAddress localhost = InetAddress.getByName("127.0.0.1");

        // Certificates: a self-signed server certificate, a client CA and a client certificate whose
        // subject is the DN of the certificate user.
        KeyPair serverKeys = newKeyPair();
        X509Certificate serverCert = certificate("CN=localhost,O=Example Corp.", serverKeys.getPublic(),
            "CN=localhost,O=Example Corp.", serverKeys.getPrivate(), false, true);
        KeyPair caKeys = newKeyPair();
        X509Certificate caCert = certificate("CN=Example Client CA,O=Example Corp.", caKeys.getPublic(),
            "CN=Example Client CA,O=Example Corp.", caKeys.getPrivate(), true, false);
        KeyPair clientKeys = newKeyPair();
        X509Certificate clientCert = certificate(CERT_USER_DN, clientKeys.getPublic(),
            "CN=Example Client CA,O=Example Corp.", caKeys.getPrivate(), false, false);

        char[] password = STORE_PASSWORD.toCharArray();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", serverCert);
        trust.setCertificateEntry("clientca", caCert);
        File trustFile = new File(workDir, "truststore.p12");
        store(trust, trustFile, password);

        KeyStore client = KeyStore.getInstance("PKCS12");
        client.load(null, null);
        client.setKeyEntry("client", clientKeys.getPrivate(), password, new Certificate[] { clientCert, caCert });
        File clientFile = new File(workDir, "client.p12");
        store(client, clientFile, password);

        KeyStore serverStore = KeyStore.getInstance("PKCS12");
        serverStore.load(null, null);
        serverStore.setKeyEntry("server", serverKeys.getPrivate(), password, new Certificate[] { serverCert });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverStore, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), new Schema(new Entry("cn=schema",
            new Attribute("objectClass", "top", "subschema"),
            new Attribute(Schema.ATTR_ATTRIBUTE_TYPE, ATTRIBUTE_TYPES),
            new Attribute(Schema.ATTR_OBJECT_CLASS, OBJECT_CLASSES)))));
        config.setListenerConfigs(
            InMemoryListenerConfig.createLDAPConfig("LDAP", localhost, port, null),
            InMemoryListenerConfig.createLDAPSConfig("LDAPS", localhost, ldapsPort,
                sslContext.getServerSocketFactory(), sslContext.getSocketFactory(), true, false));
        List<Attribute> rootDSE = new ArrayList<>();
        rootDSE.add(new Attribute("supportedControl", SUPPORTED_CONTROLS));
        config.setCustomRootDSEAttributes(rootDSE);
        config.addSASLBindHandler(new ExternalBindHandler());
        PasswordPolicyInterceptor interceptor = new PasswordPolicyInterceptor();
        config.addInMemoryOperationInterceptor(interceptor);

        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        interceptor.server = server;
        try (InputStream in = LocalLdapServer.class.getResourceAsStream("example.ldif"))
        {
            if (in == null)
            {
                throw new IOException("localldap/example.ldif is not on the class path");
            }
            server.importFromLDIF(true, new LDIFReader(in));
        }
        server.modify(CERT_USER_DN,
            new Modification(ModificationType.ADD, "jpegPhoto", photo()),
            new Modification(ModificationType.ADD, "userCertificate;binary", clientCert.getEncoded()));
        server.startListening();
        return new LocalLdapServer(server, trustFile, clientFile);
    }

    public int getPort()
    {
        return server.getListenPort("LDAP");
    }

    public int getLdapsPort()
    {
        return server.getListenPort("LDAPS");
    }

    /** PKCS#12 with the server certificate and the client CA; password {@link #STORE_PASSWORD}. */
    public File getTrustStore()
    {
        return trustStore;
    }

    /** PKCS#12 with the client key and certificate (subject {@link #CERT_USER_DN}). */
    public File getClientKeyStore()
    {
        return clientKeyStore;
    }

    public String getClientKeyStorePassword()
    {
        return STORE_PASSWORD;
    }

    public String getTrustStorePassword()
    {
        return STORE_PASSWORD;
    }

    public void shutDown()
    {
        server.shutDown(true);
    }

    /**
     * Runs the server until the process ends. System properties: localldap.port (10389),
     * localldap.ldapsPort (10636), localldap.dir (target/localldap).
     */
    public static void main(String[] args) throws Exception
    {
        int port = Integer.getInteger("localldap.port", 10389);
        int ldapsPort = Integer.getInteger("localldap.ldapsPort", 10636);
        File dir = new File(System.getProperty("localldap.dir", "target/localldap"));
        LocalLdapServer ldap = start(port, ldapsPort, dir);
        System.out.println("Local LDAP server on 127.0.0.1, base " + BASE_DN + ", admin " + ADMIN_DN + " / " + ADMIN_PASSWORD);
        System.out.println("LDAP port:        " + ldap.getPort());
        System.out.println("LDAPS port:       " + ldap.getLdapsPort());
        System.out.println("Trust store:      " + ldap.getTrustStore().getAbsolutePath() + " (PKCS12, password " + STORE_PASSWORD + ")");
        System.out.println("Client key store: " + ldap.getClientKeyStore().getAbsolutePath() + " (PKCS12, password " + STORE_PASSWORD + ")");
        new CountDownLatch(1).await();
    }

    private static KeyPair newKeyPair() throws GeneralSecurityException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** An X.509 v3 certificate valid for ten years; the server one names localhost and 127.0.0.1. */
    private static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
        boolean ca, boolean server) throws GeneralSecurityException, IOException
    {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        generator.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now).shiftLeft(8).add(BigInteger.valueOf(subject.length()))));
        generator.setSignature(algorithm);
        generator.setIssuer(X500Name.getInstance(new X500Principal(issuer).getEncoded()));
        generator.setSubject(X500Name.getInstance(new X500Principal(subject).getEncoded()));
        generator.setStartDate(new Time(new Date(now - 86400000L)));
        generator.setEndDate(new Time(new Date(now + 3650L * 86400000L)));
        generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (server)
        {
            extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1") }));
        }
        generator.setExtensions(extensions.generate());
        TBSCertificate tbs = generator.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(issuerKey);
        signature.update(tbs.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector sequence = new ASN1EncodableVector();
        sequence.add(tbs);
        sequence.add(algorithm);
        sequence.add(new DERBitString(signature.sign()));
        byte[] der = new DERSequence(sequence).getEncoded(ASN1Encoding.DER);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static void store(KeyStore keyStore, File file, char[] password) throws GeneralSecurityException, IOException
    {
        try (OutputStream out = new FileOutputStream(file))
        {
            keyStore.store(out, password);
        }
    }

    /** A small real JPEG image. */
    private static byte[] photo() throws IOException
    {
        BufferedImage image = new BufferedImage(64, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xC0E0FF));
        g.fillRect(0, 0, 64, 80);
        g.setColor(new Color(0x406080));
        g.fillOval(16, 8, 32, 36);
        g.fillRoundRect(6, 48, 52, 40, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** SASL EXTERNAL: binds as the entry whose DN is the subject of the TLS client certificate. */
    private static final class ExternalBindHandler extends InMemorySASLBindHandler
    {
        @Override
        public String getSASLMechanismName()
        {
            return "EXTERNAL";
        }

        @Override
        public BindResult processSASLBind(InMemoryRequestHandler handler, int messageID, DN bindDN,
            ASN1OctetString credentials, List<Control> controls)
        {
            // The credentials argument is never read, so an authorization identity sent with SASL
            // EXTERNAL (RFC 4422 allows one) is ignored. The bind always acts as the certificate
            // subject.
            Socket socket = handler.getClientConnection().getSocket();
            if (!(socket instanceof SSLSocket))
            {
                return new BindResult(messageID, ResultCode.INAPPROPRIATE_AUTHENTICATION,
                    "SASL EXTERNAL needs an LDAPS connection", null, null, null);
            }
            try
            {
                Certificate[] chain = ((SSLSocket) socket).getSession().getPeerCertificates();
                // The certificate subject in RFC 2253 form is used directly as the entry DN, with
                // no mapping rule. The bind succeeds only if an entry has exactly that DN, as
                // CERT_USER_DN has for the generated client certificate.
                DN dn = new DN(((X509Certificate) chain[0]).getSubjectX500Principal().getName(X500Principal.RFC2253));
                Entry entry = handler.getEntry(dn);
                if (entry == null)
                {
                    return new BindResult(messageID, ResultCode.INVALID_CREDENTIALS,
                        "no entry for the client certificate subject " + dn, null, null, null);
                }
                handler.setAuthenticatedDN(entry.getParsedDN());
            }
            catch (Exception ex)
            {
                return new BindResult(messageID, ResultCode.INVALID_CREDENTIALS,
                    "no usable client certificate: " + ex.getMessage(), null, null, null);
            }
            return new BindResult(messageID, ResultCode.SUCCESS, null, null, null, null);
        }
    }

    /**
     * Password-policy behaviour the in-memory server lacks: drops the ppolicy request control (which
     * the server does not know), answers simple binds of locked or reset entries with the response
     * control, and clears pwdReset when the user changes the own password.
     */
    private static final class PasswordPolicyInterceptor extends InMemoryOperationInterceptor
    {
        private InMemoryDirectoryServer server;
        /** Bind DN per client connection, after a successful simple bind. */
        private final Map<Long, DN> boundDNs = new ConcurrentHashMap<>();

        private static Control[] withoutPasswordPolicy(Control[] controls)
        {
            List<Control> result = new ArrayList<>();
            for (Control control : controls)
            {
                if (!PASSWORD_POLICY_OID.equals(control.getOID()))
                {
                    result.add(control);
                }
            }
            return result.toArray(new Control[0]);
        }

        private static Control passwordPolicyError(DraftBeheraLDAPPasswordPolicy10ErrorType error)
        {
            // The response control carries no warning. This server never checks pwdMaxAge or grace
            // logins, so it never sends timeBeforeExpiration or graceAuthNsRemaining, which a
            // draft-behera server sends as expiry nears.
            return new DraftBeheraLDAPPasswordPolicy10ResponseControl(null, -1, error, false);
        }

        private Entry entry(DN dn)
        {
            try
            {
                return dn.isNullDN() ? null : server.getEntry(dn.toString(), "*", "+");
            }
            catch (LDAPException ex)
            {
                return null;
            }
        }

        @Override
        public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException
        {
            SimpleBindRequest bind = request.getRequest();
            boundDNs.remove(request.getConnectionID());
            request.setRequest(new SimpleBindRequest(bind.getBindDN(), bind.getPassword().getValue(),
                withoutPasswordPolicy(bind.getControls())));
            Entry entry = entry(new DN(bind.getBindDN()));
            // Any pwdAccountLockedTime value locks the entry here, whatever its time and
            // pwdLockoutDuration. Under draft-behera-ldap-password-policy, a lock expires once
            // pwdLockoutDuration seconds have passed, when that duration is nonzero.
            if (entry != null && entry.hasAttribute("pwdAccountLockedTime"))
            {
                throw new LDAPException(ResultCode.INVALID_CREDENTIALS, "account locked", null, null,
                    new Control[] { passwordPolicyError(DraftBeheraLDAPPasswordPolicy10ErrorType.ACCOUNT_LOCKED) });
            }
        }

        @Override
        public void processSimpleBindResult(InMemoryInterceptedSimpleBindResult result)
        {
            BindResult bindResult = result.getResult();
            // A failed simple bind only returns here. No pwdFailureTime is recorded, so
            // pwdMaxFailure and pwdLockout never lock an account in this server. The
            // password-policy draft counts failures and sets pwdAccountLockedTime after
            // pwdMaxFailure of them.
            if (bindResult.getResultCode() != ResultCode.SUCCESS)
            {
                return;
            }
            DN dn;
            try
            {
                dn = new DN(result.getRequest().getBindDN());
            }
            catch (LDAPException ex)
            {
                return;
            }
            boundDNs.put(result.getConnectionID(), dn);
            Entry entry = entry(dn);
            // Here pwdReset alone adds changeAfterReset, and the bind still grants full access. In
            // the password-policy draft, pwdReset counts only when the policy's pwdMustChange is
            // TRUE, and the server then allows only a password change until one is made.
            if (entry != null && "TRUE".equalsIgnoreCase(entry.getAttributeValue("pwdReset")))
            {
                List<Control> controls = new ArrayList<>(List.of(bindResult.getResponseControls()));
                controls.add(passwordPolicyError(DraftBeheraLDAPPasswordPolicy10ErrorType.CHANGE_AFTER_RESET));
                result.setResult(new BindResult(bindResult.getMessageID(), bindResult.getResultCode(),
                    bindResult.getDiagnosticMessage(), bindResult.getMatchedDN(), bindResult.getReferralURLs(),
                    controls.toArray(new Control[0]), bindResult.getServerSASLCredentials()));
            }
        }

        @Override
        public void processAddRequest(InMemoryInterceptedAddRequest request)
        {
            AddRequest add = request.getRequest().duplicate();
            add.setControls(withoutPasswordPolicy(add.getControls()));
            request.setRequest(add);
        }

        @Override
        public void processModifyRequest(InMemoryInterceptedModifyRequest request) throws LDAPException
        {
            ModifyRequest modify = request.getRequest().duplicate();
            modify.setControls(withoutPasswordPolicy(modify.getControls()));
            DN target = new DN(modify.getDN());
            boolean ownPassword = false;
            boolean touchesReset = false;
            for (Modification mod : modify.getModifications())
            {
                ownPassword |= mod.getAttributeName().equalsIgnoreCase("userPassword");
                touchesReset |= mod.getAttributeName().equalsIgnoreCase("pwdReset");
            }
            ownPassword &= target.equals(boundDNs.get(request.getConnectionID()));
            if (ownPassword && !touchesReset)
            {
                List<Modification> mods = new ArrayList<>(modify.getModifications());
                // Only pwdReset is cleared on the user's own password change. Unlike a
                // password-policy server, this one does not set pwdChangedTime, keep pwdHistory or
                // check pwdMinLength and pwdCheckQuality. It also does not set pwdReset when an
                // administrator changes another user's password.
                mods.add(new Modification(ModificationType.REPLACE, "pwdReset"));
                modify = new ModifyRequest(modify.getDN(), mods, modify.getControls());
            }
            request.setRequest(modify);
        }
    }
}
