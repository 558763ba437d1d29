/*
 * Exposes an invitation id held in a Bundle through the FirebaseAppInvite type. The id is looked
 * up in the bundle on each call to getInvitationId rather than at construction.
 */
package com.google.android.gms.internal;

import android.os.Bundle;

import com.google.firebase.appinvite.FirebaseAppInvite;

public final class BundleAppInvite extends FirebaseAppInvite {
  private final Bundle bundle;

  public BundleAppInvite(Bundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public final String getInvitationId() {
    // Returns null when the bundle carries no invitation id extra; the bundle is held as given,
    // not copied.
    return bundle.getString("com.google.firebase.appinvite.fdl.extension.InvitationId", null);
  }
}
