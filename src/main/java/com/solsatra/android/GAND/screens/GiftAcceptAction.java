/*
 * When refreshed, this action reopens the stored gift popup and shows the stored inbox message as
 * a JSON gift.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.InboxMessage;

final class GiftAcceptAction implements Refreshable
{
	private GiftPopup popup;
	private InboxMessage message;

	GiftAcceptAction(final GiftPopup requestPopup, final InboxMessage dmkRequest)
	{
		this.popup = requestPopup;
		this.message = dmkRequest;
	}

	@Override
	public final void refresh()
	{
		popup.showJsonGift(message);
	}
}
