package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA key parsing for the subscription response.
 */
public class RsaCipher {

	private RsaCipher() {
	}

	/**
	 * Parses a Base64 PKCS#8 private key; PEM armour lines and whitespace are ignored.
	 */
	public static RSAPrivateKey parsePrivateKey(String key) throws Exception {
		String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		byte[] der = Base64Codec.newInstance().decodeBytes(body);
		return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}
}
