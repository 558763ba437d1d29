package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

/**
 * AES/ECB cipher for the values the wrapper keeps in LocalStorage; the key is derived from the
 * package name, so the stored text is not readable as plain text. Both directions return "" on
 * failure or empty input.
 */
public class AesEcbCipher {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private AesEcbCipher() {
	}

	public static AesEcbCipher getInstance() {
		return new AesEcbCipher();
	}

	private SecretKeySpec key() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(
				GameConfig.getInstance().getPackageName().getBytes("UTF-8"));
		// The first 16 of the 32 SHA-256 bytes form a 128-bit AES key, so the same package name
		// always gives the same key.
		byte[] raw = new byte[16];
		System.arraycopy(digest, 0, raw, 0, raw.length);
		return new SecretKeySpec(raw, "AES");
	}

	/**
	 * The output is the Base64 of the ciphertext, padded to 16-byte blocks: a 5-byte text gives 16
	 * bytes, which is 24 Base64 characters.
	 */
	public String encrypt(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return Base64Codec.newInstance().encodeBytes(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			Logger.exception(e);
			return "";
		}
	}

	public String decrypt(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key());
			// Bad Base64, a wrong key or bad padding all return "", the same as empty input, so
			// callers cannot tell these apart.
			return new String(cipher.doFinal(Base64Codec.newInstance().decodeBytes(text)), "UTF-8");
		} catch (Exception e) {
			Logger.exception(e);
			return "";
		}
	}
}
