/*
 * Computes the SHA-1 digest of a byte array and returns it as lowercase hexadecimal text, or an
 * empty string if the digest algorithm is unavailable.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hasher {
    private Sha1Hasher() {}

    public static Sha1Hasher getInstance() {
        return new Sha1Hasher();
    }

    public String hash(byte[] iBytesToHash) {
        String hash = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] bytes = md.digest(iBytesToHash);

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
                // keeps the zero pad: byte 0x0a gives 266, then "10a", then "0a". A 20-byte digest
                // yields 40 characters.
                String hex = Integer.toString((bytes[i] & 0xff) + 0x100, 16)
                                    .substring(1);
                sb.append(hex);
            }

            hash = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
        }

        return hash;
    }
}
