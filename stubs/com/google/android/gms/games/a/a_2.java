// Stand-in for Google Play services (games.a.a_2, the leaderboards API type): only the type is used.
package com.google.android.gms.games.a;

public interface a_2 {
}
