/*
 * Deferred gift display: receiveGift queues it while the user is busy, and refresh hands the
 * stored gift to showGift.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.InboxMessage;

final class GiftReceiveAction implements Refreshable
{
    private CustomerCareGift screen;
    private InboxMessage gift;

    GiftReceiveAction(CustomerCareGift screen, InboxMessage gift)
    {
        this.screen = screen;
        this.gift = gift;
    }

    @Override
    public final void refresh()
    {
        screen.showGift(gift);
    }
}
