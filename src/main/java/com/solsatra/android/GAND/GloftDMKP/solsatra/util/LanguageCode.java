package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

/**
 * Languages the wrapper has texts for; LanguageCodes maps each to its text code.
 */
public enum LanguageCode {
    EN, FR, DE, IT, ES, ES_LATAM, BR, TR, RU, PL, TH, VI, CN, TW, IN, KO, AR, PT, NL, BG, EL, HR, DA, ET, EE, FI, HU, LV, LT, CS, RO, SK, SL, SV, MS, JA
}
