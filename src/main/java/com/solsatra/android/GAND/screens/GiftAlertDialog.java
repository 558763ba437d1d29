/*
 * SavegameConflictSolver subclass passed as the age-question dialog's last argument.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class GiftAlertDialog extends SavegameConflictSolver
{
    GiftAlertDialog(CustomerCareGift screen)
    {
    }
}
