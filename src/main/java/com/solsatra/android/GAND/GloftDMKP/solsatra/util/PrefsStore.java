/*
 * Wraps a named private SharedPreferences file. Reads go straight to the file through the getters,
 * while writes are queued with put and applied together by commit. Each getDefault or forName call
 * builds a new instance with its own queue, so values queued on one instance stay invisible to
 * every getter until that instance commits.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class PrefsStore {

	private String prefName;
	/**
	 * Keys and values waiting for commit; as a ConcurrentHashMap it rejects a null key or value
	 * with NullPointerException.
	 */
	private Map pending = new ConcurrentHashMap();
  
  private PrefsStore(String iPrefName) {
    this.prefName = iPrefName;
  }
  
  public static PrefsStore getDefault() {
    return new PrefsStore("GL_AYCE");
  }

  public static PrefsStore forName(String iPrefName) {
    return new PrefsStore(iPrefName);
  }

  /**
   * Looks the preferences up again on every call, using the context held by GameConfig.
   */
  private SharedPreferences getPrefs() {
    return GameConfig.getInstance().getContext()
      .getSharedPreferences(prefName, Context.MODE_PRIVATE);
  }

	// Values are only queued here; commit() writes them out.
	@SuppressWarnings("unchecked")
	public PrefsStore put(String k, Object v) {
		pending.put(k, v);
    return this;
	}
	
	public boolean getBoolean2(String iKey, boolean def) {
    return getPrefs().getBoolean(iKey, def);
	}

	public int getInt2(String iKey, int def) {
		return getPrefs().getInt(iKey, def);
	}
	
	public float getFloat2(String iKey, float def) {
		return getPrefs().getFloat(iKey, def);
	}
	
	public long getLong2(String iKey, long def) {
		return getPrefs().getLong(iKey, def);
	}
	
	public String getString2(String iKey, String def) {
		return getPrefs().getString(iKey, def);
	}
	
	/**
	 * All removals go into one editor and one commit, so the keys disappear together.
	 */
	public void remove(String[] keys) {
		Editor editor = getPrefs().edit();
		for (String k : keys) {
			editor.remove(k);
                }
		editor.commit();
	}

   
  /**
   * Copies every queued entry into one editor according to its runtime type; a Double is narrowed
   * to float, so 0.1d is stored as 0.1f. An unsupported type throws ClassCastException before
   * edit.commit runs, so nothing from that batch is written. The queue keeps its entries
   * afterwards, so a later commit writes them again.
   */
  public void commit() {
    Editor edit = getPrefs().edit();
    for (Object entry : pending.entrySet()) {
      Entry<String, Object> e = (Entry<String, Object>) entry;
      String key = e.getKey();
      Object value = e.getValue();

      if (value instanceof String) {
        edit.putString(key, (String)value);
      } else if (value instanceof Boolean) {
        edit.putBoolean(key, (Boolean)value);
      } else if (value instanceof Integer) {
        edit.putInt(key, (Integer)value);
      } else if (value instanceof Long) {
        edit.putLong(key, (Long)value);
      } else if ((value instanceof Float) || (value instanceof Double)) {
        edit.putFloat(key, ((Number)value).floatValue());
      } else {
        throw new ClassCastException("Cannot cast this value type: " + 
          value.getClass().toString());
      }
    }
    edit.commit();
  }
	
}
