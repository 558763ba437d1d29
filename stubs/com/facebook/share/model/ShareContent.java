// Stand-in for the Facebook Android SDK (ShareContent): content to share.
package com.facebook.share.model;

public abstract class ShareContent {
}
