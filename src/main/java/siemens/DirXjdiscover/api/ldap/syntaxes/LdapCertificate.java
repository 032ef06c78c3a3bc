package siemens.DirXjdiscover.api.ldap.syntaxes;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * This class translates between the LDAP Certificate syntax (RFC 4523),
 * a DER encoded X.509 certificate, and an <code>X509Certificate</code>.
 * Note that NULL is the same as an empty value.
 */
public class LdapCertificate
{
    //the certificate or null
    private X509Certificate certificate;

    /**
     * Constructs an empty certificate value.
     */
    public LdapCertificate() {
    }

    /**
     * Constructs the value from its LDAP representation.
     * @param ldapValue  the DER encoded certificate; null or an empty array gives an empty value.
     * @throws IllegalArgumentException if the bytes are no X.509 certificate.
     */
    public LdapCertificate(byte[] ldapValue) {
        if (ldapValue == null || ldapValue.length == 0)
            return;

        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(ldapValue));
        } catch (CertificateException | ClassCastException ex) {
            String message = ex.getMessage();
            throw new IllegalArgumentException(message != null ? message : ex.toString(), ex);
        }
    }

    /**
     * Returns the certificate.
     * @return  the certificate, or null if the value is empty.
     */
    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Sets the certificate.
     * @param certificate  the certificate; null empties the value.
     */
    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Returns true if this value holds no certificate.
     */
    public boolean isEmpty() {
        return certificate == null;
    }

    /**
     * Returns the value in its LDAP representation.
     * @return  the DER encoded certificate, or null if the value is empty.
     * @throws CertificateEncodingException if the certificate can not be encoded.
     */
    public byte[] toBytes() throws CertificateEncodingException {
        if (certificate == null)
            return null;
        return certificate.getEncoded();
    }
}
