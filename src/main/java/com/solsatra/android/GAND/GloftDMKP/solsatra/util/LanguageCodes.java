/*
 * Maps each LanguageCode constant to an upper-case text code and converts in both directions:
 * toCode reads the map directly, while fromCode searches its values for a match. The map is filled
 * once in the static block and nothing here changes it afterwards, so each code string appears
 * once and a search finds at most one match.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class LanguageCodes {
    private static final Map CODES = new HashMap();
    
    static {
        CODES.put(LanguageCode.EN, "EN");
		CODES.put(LanguageCode.FR, "FR");
		CODES.put(LanguageCode.DE, "DE");
		CODES.put(LanguageCode.IT, "IT");
		CODES.put(LanguageCode.ES, "ES");
		CODES.put(LanguageCode.ES_LATAM, "ES_LATAM");
		CODES.put(LanguageCode.BR, "BR");
		CODES.put(LanguageCode.TR, "TR");
		CODES.put(LanguageCode.RU, "RU");
		CODES.put(LanguageCode.PL, "PL");
		CODES.put(LanguageCode.TH, "TH");
		CODES.put(LanguageCode.VI, "VI");
		CODES.put(LanguageCode.CN, "CN");
		CODES.put(LanguageCode.TW, "TW");
		CODES.put(LanguageCode.IN, "IN");
		CODES.put(LanguageCode.KO, "KO");
		CODES.put(LanguageCode.AR, "AR");
		CODES.put(LanguageCode.PT, "PT");
		CODES.put(LanguageCode.NL, "NL");
		CODES.put(LanguageCode.BG, "BG");
		CODES.put(LanguageCode.EL, "EL");
		CODES.put(LanguageCode.HR, "HR");
		CODES.put(LanguageCode.DA, "DA");
		CODES.put(LanguageCode.ET, "ET");
		CODES.put(LanguageCode.EE, "EE");
		CODES.put(LanguageCode.FI, "FI");
		CODES.put(LanguageCode.HU, "HU");
		CODES.put(LanguageCode.LV, "LV");
		CODES.put(LanguageCode.LT, "LT");
		CODES.put(LanguageCode.CS, "CS");
		CODES.put(LanguageCode.RO, "RO");
		CODES.put(LanguageCode.SK, "SK");
		CODES.put(LanguageCode.SL, "SL");
		CODES.put(LanguageCode.SV, "SV");
		CODES.put(LanguageCode.MS, "MS");
		CODES.put(LanguageCode.JA, "JA");
    }

    /**
     * Upper-cases the input and scans every entry for an equal value, returning its key. For
     * example, "es_latam" becomes "ES_LATAM" and yields LanguageCode.ES_LATAM, while an unknown
     * string such as "xx" returns iDefault. A null iCode throws NullPointerException at
     * toUpperCase.
     */
    public static LanguageCode fromCode(String iCode, LanguageCode iDefault) {
        LanguageCode res = iDefault;

        String value = iCode.toUpperCase();
        Set entries = CODES.entrySet();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Entry e = (Entry) it.next();
            if (((String) e.getValue()).equals(value)) {
                res = (LanguageCode) e.getKey();
                break;
            }
        }
        return res;
    }
    
    /**
     * Returns null for a constant that has no entry.
     */
    public static String toCode(LanguageCode iLangCode) {
        String res = (String) CODES.get(iLangCode);
        return res;
    }
}
