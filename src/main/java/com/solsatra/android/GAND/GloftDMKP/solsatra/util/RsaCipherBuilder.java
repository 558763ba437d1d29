/*
 * build() decrypts the block with the key set earlier and decodes the bytes as UTF-8; getResult()
 * returns the empty string until a build succeeds.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import java.security.interfaces.RSAPrivateKey;

import javax.crypto.Cipher;

/**
 * Decrypts one RSA block (PKCS#1 padding) with a private key: new RsaCipherBuilder(block)
 * .withPrivateKey(key).build().getResult().
 */
public class RsaCipherBuilder {

	private final byte[] block;
	private RSAPrivateKey privateKey;
	private String result = "";

	public RsaCipherBuilder(byte[] block) {
		this.block = block;
	}

	public RsaCipherBuilder withPrivateKey(RSAPrivateKey key) {
		this.privateKey = key;
		return this;
	}

	public RsaCipherBuilder build() throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// With no key set, init throws and build fails before result changes.
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		result = new String(cipher.doFinal(block), "UTF-8");
		return this;
	}

	public String getResult() {
		return result;
	}
}
