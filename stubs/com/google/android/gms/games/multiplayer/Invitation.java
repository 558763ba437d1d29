// Stand-in for Google Play services (Invitation): a multiplayer invitation carried in a connection hint.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public final class Invitation implements Parcelable {
    private final String id;

    public Invitation(String id) {
        this.id = id;
    }

    public String getInvitationId() { return id; }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel out, int flags) { out.writeString(id); }
}
