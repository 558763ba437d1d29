package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

/**
 * 
 * Note: (use SHA-256), 32bytes key <--> 16bytes AES-128bits key
 * 
 */
public class AesCipher {

	private static final String ALGORITHM = "AES";
	private static final int KEY_SIZE = 16;

	private AesCipher() {
		// empty
	}

	public static AesCipher getInstance() {
		return new AesCipher();
	}

	/**
	 * The key is the first 16 hex characters of the SHA-256 digest, as ASCII bytes, giving an
	 * AES-128 key.
	 */
	private byte[] deriveKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		String encTarget = sha256Hex(key);
		encTarget = encTarget.substring(0, KEY_SIZE);
		return encTarget.getBytes();
	}

	private String sha256Hex(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		StringBuffer hexString = new StringBuffer();

		//get digest service 
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.reset();
		md.update(text.getBytes("UTF-8"));
		byte[] mdbytes = md.digest();

		//tricky byte to hex string
		for (int i = 0; i < mdbytes.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair, e.g.
			// 0x0a becomes "10a" then "0a".
			hexString.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
		}

		return hexString.toString();
	}

	/**
	 * To decrypt the given string.
	 * 
	 * @param text
	 *            the text to decrypt.
	 * @param key
	 *            the key is used to decrypted.
	 * @return the decrypted string.
	 */
	public String decrypt(String text, String key) {
		// Returns null on any failure (bad Base64, wrong key, padding error); callers must handle
		// null.
		String result = null;
		try {
			SecretKeySpec keySpec = new SecretKeySpec(deriveKeyBytes(key), ALGORITHM);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			result = new String(cipher.doFinal(Base64Codec.newInstance().decodeBytes(text)));
		} catch (Exception e) {
			Logger.exception(e);
		}
		return result;
	}
}
