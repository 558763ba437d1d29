/*
 * Adapts a downloaded message table for a caller's callback. It takes the JSON object of custom
 * messages and picks the entry stored under the given id. From that entry it takes the string for
 * the current language and passes it to the delegate. Every failure, and every status report,
 * reaches the delegate as null, so the delegate only ever sees a string or null.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;

import org.json.JSONObject;

/**
 * Wrapper around the Callback to adjust the language
 * of the downloaded string.
 */
final class CustomMessageCallback implements com.solsatra.callback.ResultCallback
{
    /**
     * Gets exactly one onData call for each onStatus or onData call received here.
     */
    private com.solsatra.callback.ResultCallback delegate;
    private String id;
    
    CustomMessageCallback(com.solsatra.callback.ResultCallback delegate, String id)
      { this.delegate = delegate; this.id = id; }

    /**
     * A status code is not passed on; the delegate just sees missing data.
     */
    @Override
    public final void onStatus(int status)
      { delegate.onData(null); }
    @Override
    public final void onData(Object data)
    { 
      // Any payload that is not a JSONObject, including null, goes to the else branch and yields
      // null.
      if(data != null && data instanceof JSONObject)
      {
        // Messages for this id, keyed by language code
        JSONObject ble = ((JSONObject)data).optJSONObject(id);
        if(ble == null)
        {
          Log2.log("BanningAndVersioning",
              "After parsing ban_tool_custom_messages, the key " + id
              + " was not found");
          delegate.onData(null);
        }
        else
        {
          String lang = StringTable.getLanguageCode(StringTable.getCurrentLanguage());
          if(lang == null)
          {
            Log2.log("BanningAndVersioning",
                "After parsing ban_tool_custom_messages, I have no language");
            delegate.onData(null);
          }
          else
          {
            // Lowercasing makes the comparisons below case-insensitive. Example: if the code
            // equals language 5's code ignoring case, the lookup key becomes "pt", and any other
            // code is used as it stands. optString returns an empty string for a missing key, so a
            // language with no entry reaches the delegate as "" rather than null.
            lang = lang.toLowerCase();
          
            Log2.log("BanningAndVersioning",
                "After parsing ban_tool_custom_messages, the key " + id
                + " has the value " + ble);

            // Language 5 uses the "pt" key.
            if(lang.compareTo(StringTable.getLanguageCode(5).toLowerCase()) == 0)
              lang = "pt";
            // Language 20 uses the "la" key.
            else if(lang.compareTo(StringTable.getLanguageCode(20).toLowerCase()) == 0)
              lang = "la";
          
            // By now lang should be equal to some iso code.
            delegate.onData(ble.optString(lang));
          }
        }
      }
      else
      {
        Log2.log("BanningAndVersioning",
            "Downloaded Iris ban_tool_custom_messages, but it has wrong format: " +
            data);
        delegate.onData(null);
      }
    }
}
