/*
 * Checks that LicenseReader's constructor refuses bytes that are not an X.509 encoded key, and
 * refuses a provider name that Security does not know.
 */
package dk.jw.tools;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import org.junit.jupiter.api.Test;

class LicenseReaderTest {

	@Test
	void refusesAKeyThatIsNotAnEncodedPublicKeyAndAnUnknownProvider() {
		byte[] notAKey = "not a public key".getBytes(StandardCharsets.UTF_8);
		assertThrows(InvalidKeySpecException.class, () -> new LicenseReader(new ByteArrayInputStream(notAKey), null));
		// The provider is looked up before the key is read, so the unknown name wins over the bad
		// key.
		assertThrows(NoSuchProviderException.class, () -> new LicenseReader(new ByteArrayInputStream(notAKey), "NoSuchProvider"));
	}
}
