/*
 * Handles the server's answer after a real friend's gift is accepted. On success it starts the
 * sender's daily cooldown, refreshes the friend tabs, closes loading and opens the close popup. On
 * failure it closes loading and shows message 8218. It reads popup.giftInfo when the reply
 * arrives.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.balance.StringTable;
final class GiftResultHandler implements ResultCallback
{
	private GiftPopup popup;

	GiftResultHandler(GiftPopup giftPopup)
	{
		this.popup = giftPopup;
	}

	@Override
	public final void onStatus(int status)
	{
		LoadingLayer.close();
		ScreenManager.showMessage(StringTable.getString(8218));
	}

	@Override
	public final void onData(Object data)
	{
		popup.giftInfo.startDailyCooldownAndNotify();
		FriendListContainer.getInstance().updateTabs();

		LoadingLayer.close();

		ClosePopupLayer.getInstance().activateLayer(true);
		CatalogHolder.instance.dispatch(138, 1, 0, 0, 0);
	}
}
