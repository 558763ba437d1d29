/*
 * Body-less SavegameConflictSolver subclass, the second listener of onCommand's plain confirmation
 * dialog.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

class SimpleDialogListener extends SavegameConflictSolver {}
