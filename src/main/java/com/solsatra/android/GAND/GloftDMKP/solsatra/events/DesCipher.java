/*
 * Applies DES encryption with a fixed 8-byte key to strings, padding them with spaces to a
 * multiple of 8, encrypting each 8-byte block on its own and Base64-encoding the result. Both
 * methods return the input unchanged when it is null or empty, or when the inherited enabled flag
 * is false. On failure the exception is logged and whatever string had been produced so far is
 * returned.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB encoding and decoding of message strings, enabled through the
 * inherited configuration flag.
 */
public class DesCipher extends NetConfig {

	/**
	 * Not instantiable; all use goes through the static methods.
	 */
	private DesCipher() {
	}
	
	public static String encrypt(String param){
		if (param == null || param.equals("")
				|| !DesCipher.enabled) {
			return param;
		}
		if (param == null || param.equals("")) {
			return param;
		}
		byte[] keyb = new byte[]{'K','E','Y','_','H','E','R','E'};
		byte[] tjAnula = null;
		String str_tjAnula="";
		SecretKeySpec key = new SecretKeySpec(keyb,"ECB");
		try {
			// Converting through ISO-8859-1 gives one char per byte, so the substring offsets
			// below line up with byte positions.
			param = DesCipher.padToBlock(new String(param.getBytes(), "ISO-8859-1"),8);
			tjAnula = new byte[param.length()];
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key);
			for(int i=0; i<param.length() ;i+=8) {
				// With PKCS5Padding, an 8-byte input yields 16 bytes of output, and only the first
				// 8 are copied into the result.
				byte[] p = c.doFinal(param.substring(i, i+8).getBytes("ISO-8859-1"));
				str_tjAnula = new String(p);
				for (int j = 0; j < 8; j++) {
					tjAnula[i+j]=p[j];
				}
			}
			param = new String(com.solsatra.android.GAND.GloftDMKP.solsatra.util.Base64Codec.newInstance().encodeWhole(tjAnula));
		} catch (Exception ex) {
			AppUtils.logException(ex);
		}
		return param;
	}
	
	/**
	 * Pads with spaces up to the next multiple of blockSize. Example: length 13 gives rest 5 and
	 * needed 3, so 3 spaces make 16; length 16 gives needed 8, so correction is 0 and the text is
	 * unchanged.
	 */
	private static String padToBlock(String text, int blockSize) {
		int rest = text.length() % blockSize;
		int needed = blockSize-rest;
		int correction = needed<0 || needed>=blockSize?0:needed;
		if(correction>0) {
			StringBuffer sb = new StringBuffer(text.length()+correction);
			sb.insert(0, text);
			int nc = blockSize-rest;
			while (nc>0) {
				sb.append(" ");
				nc--;
			}
			text = sb.toString();
		}
		return text;
	}
	
    /**
     * Reverses encrypt step by step: Base64-decode, pad to 8, run each 8-character block through a
     * decrypting cipher, and keep 8 bytes per block.
     */
    private static String decrypt(String param) {
    	if (param == null || param.equals("")
				|| !DesCipher.enabled) {
			return param;
		}
		if (param == null || param.equals("")) {
			return param;
		}
		byte[] keyb = new byte[]{'K','E','Y','_','H','E','R','E'};
		byte[] tjAnula = null;
		String str_tjAnula="";
		SecretKeySpec key = new SecretKeySpec(keyb,"ECB");
		try {
			param = com.solsatra.android.GAND.GloftDMKP.solsatra.util.Base64Codec.newInstance().decodeToString(param);
			param = DesCipher.padToBlock(param,8);
			tjAnula = new byte[param.length()];
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			for(int i=0; i<param.length() ;i+=8) {
				byte[] p = c.doFinal(param.substring(i, i+8).getBytes());
				str_tjAnula = new String(p);
				for (int j = 0; j < 8; j++) {
					tjAnula[i+j]=(byte)p[j];
				}
			}
			param = new String(tjAnula);
		} catch (Exception ex) {
			AppUtils.logException(ex);
		}
		return param;
	}
    
}
