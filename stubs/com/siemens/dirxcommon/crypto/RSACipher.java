// Stand-in for the maker's com.siemens.dirxcommon library, which can't be had; written from its callers.
package com.siemens.dirxcommon.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts strings to the RSA public key of a certificate (PKCS#1 v1.5 padding); the result is
 * Base64 text.
 */
public class RSACipher {

    private PublicKey publicKey;

    public RSACipher() {
    }

    /** Takes the public key of the certificate. */
    public void init(X509Certificate certificate) {
        this.publicKey = certificate.getPublicKey();
    }

    /** Encrypts the UTF-8 bytes of the text to the public key given to init. */
    public String encrypt(String plainText) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
    }
}
