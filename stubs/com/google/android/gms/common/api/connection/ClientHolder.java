// Stand-in for Google Play services (ClientHolder): a registered listener of a client
package com.google.android.gms.common.api.connection;

public final class ClientHolder {
}
