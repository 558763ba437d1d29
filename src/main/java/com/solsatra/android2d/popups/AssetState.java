/*
 * Holds the popup currently on screen: its asset id (empty means none), push metadata and parsed
 * config, all replaced on each successful show.
 */
package com.solsatra.android2d.popups;

final class AssetState
{

    AssetState(ErrorLog owner)
    {
        flag = false;
        assetId = "";
        pushStore = new PushStore(owner);
        dialogConfig = new DialogConfig(owner);
    }

    boolean flag;
    String assetId;
    PushStore pushStore;
    DialogConfig dialogConfig;
}
