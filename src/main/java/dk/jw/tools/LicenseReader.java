package dk.jw.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignedObject;
import java.security.spec.X509EncodedKeySpec;

/**
 * Reads signed licenses. A license file holds a serialized SignedObject wrapping a License; it is
 * accepted only when its signature matches the RSA public key given to the constructor.
 */
public class LicenseReader {

	private final PublicKey publicKey;
	private final Provider provider;

	/**
	 * @param publicKeyStream the X.509 encoded RSA public key of the licensing tool
	 * @param providerName the security provider for the key and signature engines, or null for
	 *        the installed default
	 */
	public LicenseReader(InputStream publicKeyStream, String providerName)
			throws IOException, GeneralSecurityException {
		// A null name uses the default lookup; a name that is not installed fails here rather than
		// on first use.
		if (providerName == null) {
			provider = null;
		} else {
			provider = Security.getProvider(providerName);
			if (provider == null) {
				throw new NoSuchProviderException(providerName);
			}
		}
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		// Reads the whole stream into memory; the stream is not closed here, so closing it stays
		// with the caller.
		while ((len = publicKeyStream.read(buf)) > 0) {
			encoded.write(buf, 0, len);
		}
		KeyFactory factory = provider == null ? KeyFactory.getInstance("RSA")
				: KeyFactory.getInstance("RSA", provider);
		// Bytes that are not an X.509 encoded key throw InvalidKeySpecException, as
		// LicenseReaderTest checks.
		publicKey = factory.generatePublic(new X509EncodedKeySpec(encoded.toByteArray()));
	}

	/**
	 * Reads the license in file and checks its signature. Throws LicenseException when the file
	 * holds no signed license or the signature does not match the key.
	 */
	public License readLicense(File file) throws IOException, ClassNotFoundException,
			NoSuchAlgorithmException, InvalidKeyException, SignatureException, LicenseException {
		Object content;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			content = in.readObject();
		}
		if (!(content instanceof SignedObject)) {
			throw new LicenseException("The file does not hold a signed license.");
		}
		SignedObject signed = (SignedObject) content;
		// The algorithm is taken from the signed object, so only the public key must match.
		Signature engine = provider == null ? Signature.getInstance(signed.getAlgorithm())
				: Signature.getInstance(signed.getAlgorithm(), provider);
		if (!signed.verify(publicKey, engine)) {
			throw new LicenseException("The license signature does not match the key.");
		}
		// The License is deserialized from the signed bytes only after verify has passed.
		content = signed.getObject();
		if (!(content instanceof License)) {
			throw new LicenseException("The signed content is not a license.");
		}
		return (License) content;
	}
}
