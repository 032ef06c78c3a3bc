// Stand-in for the maker's com.siemens.dirxcommon library, which can't be had; written from its callers.
package com.siemens.dirxcommon.crypto;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible scrambling of a string under a key: AES-GCM with a 128-bit key taken from the
 * SHA-256 hash of the key string; the text form is Base64 of IV followed by the cipher text.
 */
public class Scrambler {

    private static final String DEFAULT_KEY = "com.siemens.dirxcommon.crypto.Scrambler";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static Scrambler instance;

    private final SecretKeySpec key;

    public Scrambler(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scrambler with the default key. */
    public static synchronized Scrambler getInstance() {
        if (instance == null) {
            instance = new Scrambler(DEFAULT_KEY);
        }
        return instance;
    }

    /** Scrambles the text. */
    public String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + cipherText.length)
                .put(iv).put(cipherText).array());
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Unscrambles a text made by encrypt under the same key; bad input gives an IOException. */
    public String decrypt(String scrambled) throws IOException {
        try {
            byte[] data = Base64.getDecoder().decode(scrambled);
            if (data.length <= IV_LENGTH) {
                throw new IOException("scrambled text too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("cannot decrypt scrambled text", e);
        }
    }
}
