/*
 * Shared mutable social settings: a friend scope name and an access token.
 */
package com.solsatra.net;

public final class SocialSettings
{
	public static String friendScope = "friend";
	public static String accessToken = null;

}
