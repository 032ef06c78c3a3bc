// Stand-in for the maker's com.siemens.dirxcommon library, which can't be had; written from its callers.
package com.siemens.dirxcommon.crypto;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Checks certificates before they are used.
 */
public class CryptoManager {

    private static final CryptoManager DEFAULT = new CryptoManager();

    private CryptoManager() {
    }

    /** The default manager. */
    public static CryptoManager getDefault() {
        return DEFAULT;
    }

    /** Throws when the certificate is not valid now (expired or not yet valid). */
    public void verify(X509Certificate certificate) throws CertificateException {
        certificate.checkValidity();
    }
}
