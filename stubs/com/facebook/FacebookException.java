// Stand-in for the Facebook Android SDK (FacebookException): an error reported by the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
}
