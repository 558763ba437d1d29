/*
 * Used by onGameLanguageChanged; it logs whether the device info update succeeded, without the
 * error id or the returned data.
 */
package com.solsatra.callback;

import com.solsatra.gllib.GLLib;

final class DeviceInfoCallback implements ResultCallback
{
    @Override
    public final void onStatus(int errorId)
    {
        GLLib.log("OnlineLib. OnLanguageChanged: Error on update device info");
    }

    @Override
    public final void onData(Object object)
    {
        GLLib.log("OnlineLib. OnLanguageChanged: The device info was updated correctly");
    }
}
