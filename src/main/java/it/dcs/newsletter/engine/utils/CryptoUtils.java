package it.dcs.newsletter.engine.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility di cifratura delle password delle mail.
 */
public class CryptoUtils {

	/**
	 * Decifra una password AES/ECB/PKCS5Padding in Base64, come la produce
	 * openssl enc -aes-128-ecb -base64; la chiave sono i byte del file (16, 24 o 32).
	 * 
	 * @param encrypted - la password cifrata
	 * @param keyFile - il file della chiave
	 * @return la password in chiaro
	 */
	public static String decrypt(String encrypted, File keyFile)
			throws GeneralSecurityException, IOException {
		// The whole file is the key, so a trailing newline makes a 16-byte key 17 bytes, and init
		// fails with InvalidKeyException.
		SecretKeySpec key = new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The MIME decoder skips line breaks, so openssl's wrapped output decodes unchanged. A
		// wrong key normally fails the padding check.
		byte[] clear = cipher.doFinal(Base64.getMimeDecoder().decode(encrypted));
		return new String(clear, StandardCharsets.UTF_8);
	}
}
