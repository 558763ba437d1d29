/*
 * Signs and verifies UTF-8 text with SHA1withRSA, carrying the signature as Base64 text so that
 * sign's output can be passed straight to verify. Each call builds its own Signature object, so
 * calls share no state.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class RsaSigner {
    private static final String ALGORITHM = "SHA1withRSA";
    private static final String ENCODING = "UTF-8";

    private RsaSigner() {}

    public static RsaSigner getInstance() {
        return new RsaSigner();
    }

    public String sign(PrivateKey privateKey, String message) throws 
                UnsupportedEncodingException, InvalidKeyException, 
                NoSuchAlgorithmException, SignatureException {
        Signature sig = Signature.getInstance(ALGORITHM);
        sig.initSign(privateKey);
        sig.update(message.getBytes(ENCODING));

        // Base64.DEFAULT inserts line breaks and a trailing newline, which the DEFAULT decoding in
        // verify skips over.
        return new String(Base64.encode(sig.sign(), Base64.DEFAULT), ENCODING);
    }

    public boolean verify(PublicKey publicKey, String message, 
                    String signature) throws UnsupportedEncodingException, 
                    InvalidKeyException, NoSuchAlgorithmException, 
                    SignatureException {
        Signature sig = Signature.getInstance(ALGORITHM);
        sig.initVerify(publicKey);
        sig.update(message.getBytes(ENCODING));

        // Returns false for well-formed Base64 that does not match; malformed Base64 throws
        // IllegalArgumentException from decode.
        return sig.verify(Base64.decode(signature.getBytes(ENCODING), 
                        Base64.DEFAULT));
    }
}
