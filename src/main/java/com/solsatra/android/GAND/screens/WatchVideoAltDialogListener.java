/*
 * Adds nothing to SavegameConflictSolver; it serves as the offline video dialog's listener.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class WatchVideoAltDialogListener extends SavegameConflictSolver {
	WatchVideoAltDialogListener(WatchVideosLayer listener) {
	}
}
