package com.google.android.gms.internal.d;

import android.os.Bundle;

import com.google.firebase.appinvite.FirebaseAppInvite;

public final class a_2 extends FirebaseAppInvite {
  private final Bundle brr;

  public a_2(Bundle bundle) {
    this.brr = bundle;
  }

  @Override
  public final String getInvitationId() {
    // Returns null when the bundle carries no invitation id extra; the bundle is held as given,
    // not copied.
    return brr.getString("com.google.firebase.appinvite.fdl.extension.InvitationId", null);
  }
}
