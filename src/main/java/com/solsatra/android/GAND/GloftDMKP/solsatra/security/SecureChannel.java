package com.solsatra.android.GAND.GloftDMKP.solsatra.security;

/**
 * The peer certificate of a secure connection, as SecurityInfo.getChannel() reports it.
 */
public interface SecureChannel {
}
