/*
 * Contract for anything that can turn itself into a JSONObject.
 */
package com.solsatra.android.GAND.social;

import org.json.JSONObject;

public interface InventoryItem
{
    public JSONObject toJsonObject();
}
