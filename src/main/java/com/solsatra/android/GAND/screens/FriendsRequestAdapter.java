/*
 * SavegameConflictSolver subclass for FriendListContainer that adds no behaviour.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class FriendsRequestAdapter extends SavegameConflictSolver {
    FriendsRequestAdapter(FriendListContainer ref) {
    }
}
