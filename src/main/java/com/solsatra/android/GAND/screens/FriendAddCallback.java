package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.balance.StringTable;
/**
 * Result handler for loading a friend's city. On success it starts the visit with the loaded
 * city, which the loader (social/FriendCityLoadCallback) hands over as a city CityManager.
 */
final class FriendAddCallback implements ResultCallback {
    private Friend f;

    FriendAddCallback(FriendListElement ref, Friend friend) {
    this.f = friend;
}

    public final void onData(Object data) {
        TycoonGameState.get().skipVisit = true;
        LoadingLayer.close();
        // The loader decodes the friend's city before handing it on, so the data is the city itself.
        com.solsatra.android.GAND.city.CityManager cityObj = (com.solsatra.android.GAND.city.CityManager) data;
        FriendListContainer.getInstance().refreshLayer();
        DialogManager.getInstance().switchToVisitGameplay(0, StringTable.getString(8209), this.f, cityObj, this.f.getName(), this.f.level);
    }

    public final void onStatus(int statusCode) {
        LoadingLayer.close();
        ScreenManager.showMessage(StringTable.getString(8208));
    }
}
