package siemens.DirXjdiscover.api.ldap.editors;

import java.security.cert.X509Certificate;

import siemens.DirXjdiscover.api.ldap.syntaxes.LdapCertificate;

/**
 * Table cell renderer for an X.509 certificate value. The subject of the
 * certificate is shown; a value that is no certificate is shown like a binary value.
 */
public class LdapCertificateRenderer extends LdapBinaryRenderer {

    private static final long serialVersionUID = -4419350452096381147L;

    @Override
    protected String value2text(Object value) {
        if (value instanceof byte[]) {
            try {
                X509Certificate cert = new LdapCertificate((byte[]) value).getCertificate();
                if (cert != null)
                    return cert.getSubjectX500Principal().getName();
            }
            catch (IllegalArgumentException ex) {
                // fall back to the size
            }
        }
        return super.value2text(value);
    }
}
