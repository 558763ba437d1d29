// Stand-in for the maker's in-game promotion (IGP) SDK, which is not part of this project: no
// promotion overlay exists in this build, so it is never running and keys always go to the game.
package com.solsatra.android2d.igp;

public final class IGPFreemium {
    private IGPFreemium() {
    }

    public static boolean isRunning() {
        return false;
    }
}
