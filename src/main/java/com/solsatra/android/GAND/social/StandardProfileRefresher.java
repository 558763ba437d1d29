/*
 * Runs after the standard profile has been fetched. It copies the profile into
 * DmkOnline.playerProgress, checks it for bans and sets the language. If a city is loaded, it
 * writes resource, city, level, age, playtime and ad-reward fields, then requests profile
 * visibility, and the chain goes on through ProfileVisibilityCallback and then
 * ProfileUpdateCallback. Without a loaded city it passes the data straight to the caller. Fetch
 * errors forward the status to the caller.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.OnlineManager;
import com.solsatra.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class StandardProfileRefresher
implements ResultCallback {
    /**
     * May be null, and every use here checks for that. ProfileVisibilityCallback reaches it
     * through its parent field.
     */
    final ResultCallback callback;

    StandardProfileRefresher(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public final void onData(Object object) {
        // Set before any other step, so it is true even when the fetched profile is null.
        DmkOnline.standardProfileLoaded = true;
        Log2.reservedLog("Robin Standard P1");
        JSONObject jSONObject = OnlineManager.federationWorker.getStandardProfile();
        Log2.reservedLog("Robin Standard P2");
        // Replaces the progress state with the fetched profile, which may be null. The ban check
        // below runs only on a non-null profile.
        DmkOnline.playerProgress.stateData = jSONObject;
        Log2.reservedLog("Robin Standard P3");
        if (jSONObject != null) {
            Banning.checkStandardProfile(jSONObject);
        }
        Log2.reservedLog("DMKOnline: refreshAndUpdateStandardProfile -> getStandardProfile: Standard Profile correctly refreshed to: " + DmkOnline.playerProgress.toString());
        if (StringTable.getLanguageCode() != null) {
            // The language code is stored lowercased, for example "EN" becomes "en".
            DmkOnline.playerProgress.putValue("language", StringTable.getLanguageCode().toLowerCase());
            Log2.reservedLog("DMKOnline: Standard Profile language is now: " + StringTable.getLanguageCode().toLowerCase());
        }
        Log2.reservedLog("Robin Standard P4");
        // Every field below needs the loaded current city. Without one, the caller gets the
        // original result right away and no profile update is sent.
        if (CityManager.getCurrentCity() != null && CityManager.getCurrentCity().loaded) {
            Log2.reservedLog("Robin Standard P5");
            try {
                // The "inventory" entry is overwritten with an empty string. Any exception here is
                // printed and does not stop the refresh.
                DmkOnline.playerProgress.stateData.put("inventory", "");
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            Log2.reservedLog("Robin Standard P6");
            int gems = Inventory.getResourceAmount(2);
            // Gems are written twice: as a flat "_gems_amount" value and under the nested key path
            // in PlayerProgress.inventoryCashKeys. Magic gets the same treatment just below with
            // inventoryCoinsKeys.
            DmkOnline.playerProgress.putValue("_gems_amount", gems);
            DmkOnline.playerProgress.putNestedSafe(DmkOnline.playerProgress.stateData, PlayerProgress.inventoryCashKeys, gems);
            int magic = Inventory.getResourceAmount(1);
            DmkOnline.playerProgress.putValue("_magic_amount", magic);
            DmkOnline.playerProgress.putNestedSafe(DmkOnline.playerProgress.stateData, PlayerProgress.inventoryCoinsKeys, magic);
            DmkOnline.playerProgress.putValue("_park_points_amount", Inventory.getResourceAmount(3));
            int xp = Inventory.getResourceAmount(0);
            DmkOnline.playerProgress.putValue("_xp_amount", xp);
            // Level and xp also appear under two keys each, one with an underscore prefix and one
            // without.
            DmkOnline.playerProgress.putValue("xp", xp);
            DmkOnline.playerProgress.putValue("_buildings_amount", CityManager.getCurrentCity().getBuildings().size());
            DmkOnline.playerProgress.putValue("_characters_amount", CityManager.getCurrentCity().getCharacterCount());
            int level = LevelManager.getNextLevel();
            DmkOnline.playerProgress.putValue("_player_level", level);
            DmkOnline.playerProgress.putValue("level", level);
            DmkOnline.playerProgress.putValue("gender", UserAge.getGenderName());
            // Elapsed milliseconds become whole seconds through integer division, for example 125
            // 999 ms becomes 125.
            DmkOnline.playerProgress.putValue("total_playtime", (int)(LevelManager.getElapsedTime() / 1000));
            DmkOnline.playerProgress.putValue("_joy_amount", Bonuses.getUnits());
            DmkOnline.playerProgress.refreshInventory();
            DmkOnline.playerProgress.putValue("_social_level", DmkOnline.userData.rank);
            DmkOnline.playerProgress.putValue("_game_progression", DmkOnline.userData.shareCount);
            Log2.reservedLog(":::::" + System.getProperty("microetition.device.carrier"));
            // The last savegame progression is added only when there is a previous savegame.
            if (DmkOnline.lastSavegame != null) {
                DmkOnline.playerProgress.putValue("_last_savegame_progression", DmkOnline.lastSavegame.toJson());
            }
            JSONObject coppaInfo = UserAge.toJson();
            try {
                DmkOnline.playerProgress.stateData.put("_coppa_info", coppaInfo);
            }
            catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
            // Reward amounts for indices 0 and 1, logged as gem and magic ad rewards and passed on
            // to ProfileVisibilityCallback.
            int n = DmkOnline.getAdRewardProgress().getRewardAmount(0);
            int n2 = DmkOnline.getAdRewardProgress().getRewardAmount(1);
            Log2.reservedLog("DMKOnline: Did I get GEM rewards for watching ads? " + n);
            Log2.reservedLog("DMKOnline: Did I get MAGIC rewards for watching ads? " + n2);
            // Triggered by a gem reward above zero or the adsRewarded setting; a magic reward
            // alone does not trigger it. Both ad reward counters in "_inventory" are then reset to
            // 0, but only when that object exists.
            if (n > 0 || DmkOnline.getSettings().adsRewarded) {
                PlayerProgress playerProgress = DmkOnline.getAdRewardProgress();
                if (playerProgress.stateData != null && playerProgress.stateData.has("_inventory")) {
                    try {
                        playerProgress.stateData.getJSONObject("_inventory").put("ads_Reward_Gem", 0);
                        playerProgress.stateData.getJSONObject("_inventory").put("ads_Reward_Magic", 0);
                    }
                    catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                    }
                }
            }
            // The filtered copy becomes the custom fields sent later. Returning here leaves the
            // caller to be notified further down the chain.
            JSONObject jSONObject2 = DmkOnline.playerProgress.getFilteredCopy();
            OnlineManager.federationWorker.getProfileVisibility(null, (ResultCallback)new ProfileVisibilityCallback(this, jSONObject2, jSONObject, n, n2));
            return;
        }
        if (this.callback != null) {
            this.callback.onData(object);
        }
    }

    @Override
    public final void onStatus(int n) {
        Log2.reservedLog("DMKOnline: refreshAndUpdateStandardProfile -> getStandardProfile Error when loading the standard profile !!. Error: " + n);
        if (this.callback != null) {
            this.callback.onStatus(n);
        }
    }
}
