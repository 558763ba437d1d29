/*
 * Loads the texts once, on the first getInstance() call: the English file first, then the device
 * language's file over it, so a key present in both takes the device text. A missing file only
 * logs a warning, and a parse failure still keeps whatever entries were read before it.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader.ResourceLoader;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.xml.StringMapHandler;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.xml.XmlParser;

/**
 * The wrapper's texts, read from the asset gl_wp_strings/&lt;CODE&gt;.xml of the device language
 * (CODE as in LanguageCodes, e.g. EN.xml), as &lt;text name="KEY"&gt;value&lt;/text&gt; elements.
 * English fills every key the device language lacks. An unknown key reads as the key itself.
 */
public class StringResources {

	private static final String TAG = "StringResources";

	private static StringResources instance;

	private final Map texts = new HashMap();
	private final LanguageCode language;

	private StringResources() {
		// An unrecognised device language falls back to EN, which also makes isRightToLeft false.
		language = LanguageCodes.fromCode(Locale.getDefault().getLanguage(), LanguageCode.EN);
		load(LanguageCode.EN);
		// Skipped for EN so the same file is not read twice.
		if (language != LanguageCode.EN) {
			load(language);
		}
	}

	public static synchronized StringResources getInstance() {
		if (instance == null) {
			instance = new StringResources();
		}
		return instance;
	}

	private void load(LanguageCode code) {
		String path = InterfaceConfigManager.STRINGS_FOLDER + "/" + LanguageCodes.toCode(code) + ".xml";
		byte[] data = ResourceLoader.readAsset(GameConfig.getInstance().getContext(), path);
		if (data == null) {
			Logger.warn(TAG, "No texts in " + path);
			return;
		}
		Map values = new HashMap();
		try {
			new XmlParser(new StringMapHandler(values), new StringBuilder(new String(data, "UTF-8"))).parse();
		} catch (Exception e) {
			Logger.exception(e);
		}
		// Drops an entry stored under the null key, so getString(null) returns null rather than
		// that entry's text.
		values.remove(null);
		texts.putAll(values);
	}

	public String getString(String key) {
		String value = (String) texts.get(key);
		return value == null ? key : value;
	}

	public boolean isRightToLeft() {
		return language == LanguageCode.AR;
	}
}
