// Stand-in for Google Play services (GoogleApiActivity): the activity that shows a resolution
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;

public final class GoogleApiActivity {
    private GoogleApiActivity() {
    }

    /** The resolution to show for a client: here the resolution itself, no activity hosts it. */
    public static PendingIntent getResolutionIntent(Context context, PendingIntent resolution, int clientId) {
        return resolution;
    }
}
