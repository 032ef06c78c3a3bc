package siemens.DirXjdiscover.api.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Base64;

import javax.crypto.EncryptedPrivateKeyInfo;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/**
 * Reads the blocks of a PEM text ("-----BEGIN type-----", base64 data, "-----END type-----") one
 * after the other. Text outside the blocks is skipped. Each block is returned as
 * <ul>
 * <li>CERTIFICATE, X509 CERTIFICATE: a {@link java.security.cert.X509Certificate}</li>
 * <li>X509 CRL: a {@link java.security.cert.X509CRL}</li>
 * <li>PRIVATE KEY (PKCS#8): a {@link java.security.PrivateKey} (RSA, EC or DSA)</li>
 * <li>RSA PRIVATE KEY (PKCS#1, unencrypted): an RSA {@link java.security.PrivateKey}</li>
 * <li>ENCRYPTED PRIVATE KEY: an {@link EncryptedPrivateKeyInfo}</li>
 * <li>any other block, or an encrypted legacy key: the decoded bytes (<code>byte[]</code>)</li>
 * </ul>
 */
public class JnbPEMCertReader implements AutoCloseable {

	private static final String BEGIN = "-----BEGIN ";
	private static final String END = "-----END ";
	private static final String DASHES = "-----";
	private static final String[] KEY_ALGORITHMS = {"RSA", "EC", "DSA"};

	private final BufferedReader reader;

	/**
	 * @param reader the PEM text; it is closed by {@link #close()}
	 */
	public JnbPEMCertReader(Reader reader) {
		this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
	}

	/**
	 * Reads the next PEM block.
	 *
	 * @return the object of the block (see the class description), or <code>null</code> when no
	 *         block follows
	 * @throws IOException if the text cannot be read, a block has no end line, or its content
	 *         cannot be decoded as its type says
	 */
	public Object readObject() throws IOException {
		String line;
		String type = null;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith(BEGIN) && line.endsWith(DASHES) && line.length() > BEGIN.length() + DASHES.length()) {
				type = line.substring(BEGIN.length(), line.length() - DASHES.length());
				break;
			}
		}
		if (type == null)
			return null;

		final String endLine = END + type + DASHES;
		final StringBuilder base64 = new StringBuilder();
		boolean encrypted = false;
		while (true) {
			line = reader.readLine();
			if (line == null)
				throw new IOException(endLine + " not found");
			line = line.trim();
			if (line.equals(endLine))
				break;
			if (line.indexOf(':') >= 0) {
				// RFC 1421 header line, e.g. "Proc-Type: 4,ENCRYPTED"
				if (line.startsWith("Proc-Type:") && line.contains("ENCRYPTED"))
					encrypted = true;
				continue;
			}
			base64.append(line);
		}

		final byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(base64.toString());
		} catch (IllegalArgumentException ex) {
			throw new IOException("invalid base64 data in PEM block " + type, ex);
		}

		try {
			switch (type) {
				case "CERTIFICATE":
				case "X509 CERTIFICATE":
					return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
				case "X509 CRL":
					return CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(data));
				case "PRIVATE KEY":
					return privateKey(new PKCS8EncodedKeySpec(data), KEY_ALGORITHMS);
				case "RSA PRIVATE KEY":
					if (encrypted)
						return data;
					return privateKey(rsaKeySpec(data), new String[] {"RSA"});
				case "ENCRYPTED PRIVATE KEY":
					return new EncryptedPrivateKeyInfo(data);
				default:
					return data;
			}
		} catch (GeneralSecurityException ex) {
			throw new IOException("invalid PEM block " + type, ex);
		}
	}

	private static KeySpec rsaKeySpec(byte[] data) throws IOException {
		final RSAPrivateKey key;
		try {
			key = RSAPrivateKey.getInstance(data);
		} catch (IllegalArgumentException ex) {
			throw new IOException("invalid PEM block RSA PRIVATE KEY", ex);
		}
		return new RSAPrivateCrtKeySpec(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(),
				key.getPrime1(), key.getPrime2(), key.getExponent1(), key.getExponent2(), key.getCoefficient());
	}

	private static Object privateKey(KeySpec keySpec, String[] algorithms) throws IOException {
		GeneralSecurityException last = null;
		for (String algorithm : algorithms) {
			try {
				return KeyFactory.getInstance(algorithm).generatePrivate(keySpec);
			} catch (GeneralSecurityException ex) {
				last = ex;
			}
		}
		throw new IOException("unsupported private key", last);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
