/*
 * Listener for CustomerCareGift's age-question dialog. onOpen closes the inbox, records an event
 * and switches to StateLoadingSystems with 1, "Loading" and true. onClose only records an
 * analytics event.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.StateLoadingSystems;

import com.solsatra.android.GAND.social.DmkOnline;
final class LoadingCallback implements StateListener
{
    LoadingCallback(CustomerCareGift screen)
    {
    }

    @Override
    public final void onOpen()
    {
        DmkOnline.closeInbox();
        Analytics.trackEvent(31);
        DialogManager.getInstance().switchStateWithVisitFlag(StateLoadingSystems.getInstance(), 1, "Loading", true);
    }

    @Override
    public final void onClose()
    {
        Analytics.trackEvent(29);
    }
}
