/*
 * Checks that CryptoUtils.decrypt recovers ENCRYPTED's plaintext with a 16-byte key read from a
 * file and fails with a different key.
 */
package it.dcs.newsletter.engine.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import org.junit.Test;

public class CryptoUtilsTest {

	/** echo -n 'secret-pässword' | openssl enc -aes-128-ecb -K 30313233343536373839616263646566 -base64 */
	public static final String ENCRYPTED = "soFq4Lx9H3oVlWGKpRif5zdyIuBhqSTFkc2cJ+oWPtQ=";

	/**
	 * Writes the key as ASCII bytes to a temporary file removed when the JVM exits.
	 */
	static File keyFile(String key) throws Exception {
		File f = File.createTempFile("mail", ".key");
		f.deleteOnExit();
		Files.write(f.toPath(), key.getBytes(StandardCharsets.US_ASCII));
		return f;
	}

	@Test
	public void decryptsOpensslPasswordAndRefusesWrongKey() throws Exception {
		assertEquals("secret-pässword", CryptoUtils.decrypt(ENCRYPTED, keyFile("0123456789abcdef")));
		try {
			// A GeneralSecurityException is expected here; reaching the throw below means the
			// wrong key decrypted without error.
			CryptoUtils.decrypt(ENCRYPTED, keyFile("fedcba9876543210"));
		} catch (GeneralSecurityException expected) {
			return;
		}
		throw new AssertionError("a wrong key decrypted the password");
	}
}
