/*
 * Turns one consumable grant into a JSON progress record. Inventory.addConsumable builds one for
 * each positive addition and passes it to DmkOnline.addProgressItem. toJsonObject writes the
 * PlayerProgress consumable tag, the current date from Log2, the type and the amount.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.social.InventoryItem;
import com.solsatra.android.GAND.social.PlayerProgress;
import com.solsatra.android.GAND.engine.Log2;
import org.json.JSONException;
import org.json.JSONObject;

final class ConsumableProgressItem implements InventoryItem {
    private int consumableType;
    private int consumableAmount;

    ConsumableProgressItem(int type, int amount) {
        consumableType = type;
        consumableAmount = amount;
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("progression_item_type", PlayerProgress.consumableType);
            jsonObj.put("timestamp", Log2.getCurrentDate());
            jsonObj.put("consumableType", consumableType);
            jsonObj.put("consumableAmount", consumableAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
