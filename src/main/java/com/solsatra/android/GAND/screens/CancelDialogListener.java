/*
 * Body-less SavegameConflictSolver subclass, passed as the deferred purchase dialog's second
 * listener.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

class CancelDialogListener extends SavegameConflictSolver {}
