// Stand-in for Google Play services (games.a.c, a leaderboard handle type): only the type is used.
package com.google.android.gms.games.a;

public interface c {
}
