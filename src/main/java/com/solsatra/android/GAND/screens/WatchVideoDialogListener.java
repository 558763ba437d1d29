/*
 * Adds nothing to SavegameConflictSolver; it serves as the can't-play-now dialog's listener.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class WatchVideoDialogListener extends SavegameConflictSolver {
	WatchVideoDialogListener(WatchVideosLayer listener) {
	}
}
