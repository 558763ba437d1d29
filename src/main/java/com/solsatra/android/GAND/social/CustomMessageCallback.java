package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.game.StringTable;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.online.Callback;

import org.json.JSONObject;

/**
 * Wrapper around the Callback to adjust the language
 * of the downloaded string.
 */
final class CustomMessageCallback implements Callback
{
    private Callback delegate;
    private String id;
    
    /**
     * id selects which message block is read from the downloaded data.
     */
    CustomMessageCallback(Callback delegate, String id)
      { this.delegate = delegate; this.id = id; }

    @Override
    public final void onStatus(int status)
      { delegate.onData(null); }
    @Override
    public final void onData(Object data)
    { 
      // Every failure path passes null, so the delegate is always called exactly once.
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
          String lang = StringTable.getLanguage(StringTable.getCurrentLanguage());
          if(lang == null)
          {
            Log2.log("BanningAndVersioning",
                "After parsing ban_tool_custom_messages, I have no language");
            delegate.onData(null);
          }
          else
          {
            lang = lang.toLowerCase();
          
            Log2.log("BanningAndVersioning",
                "After parsing ban_tool_custom_messages, the key " + id
                + " has the value " + ble);

            // Language 5 uses the "pt" key.
            if(lang.compareTo(StringTable.getLanguage(05).toLowerCase()) == 0)
              lang = "pt";
            // Language 20 uses the "la" key.
            else if(lang.compareTo(StringTable.getLanguage(20).toLowerCase()) == 0)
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
