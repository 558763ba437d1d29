package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.city.CityData;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.callback.ResultCallback;

/**
 * Result handler for loading a friend's city. On success it starts the visit with the loaded
 * CityData.
 */
final class FriendAddCallback implements ResultCallback {
    private Friend f;

    FriendAddCallback(FriendListElement ref, Friend friend) {
    this.f = friend;
}

    public final void onData(Object data) {
        TycoonGameState.get().visitStarted = true;
        LoadingLayer.close();
        // Assumes the loader delivers CityData; any other type throws ClassCastException.
        CityData cityObj = (CityData) data;
        FriendListContainer.getInstance().refreshLayer();
        DialogManager.get().startVisit(0, StringTable.getString(8209), this.f, cityObj, this.f.getName(), this.f.level);
    }

    public final void onStatus(int statusCode) {
        LoadingLayer.close();
        ScreenManager.showMessage(StringTable.getString(8208));
    }
}
