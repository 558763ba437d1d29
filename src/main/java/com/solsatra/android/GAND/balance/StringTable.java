/*
 * Holds the game's texts in one static table keyed by integer id, tracks which language is chosen
 * and which is loaded, and turns numbers, prices, distances, durations and dates into text for the
 * current language. load(lang) empties the table and fills it chunk by chunk from the engine,
 * falling back to English. applyLanguage reloads only when getLanguage() differs from the language
 * last loaded. Lookups never fail: unknown ids give a placeholder. Every formatter reads
 * getLanguage() on each call, so a language change alters formatting at once, even before the
 * texts are reloaded. Builder fills '#'/'%' markers with arguments, either in order or by explicit
 * number.
 */
package com.solsatra.android.GAND.balance;

import android.content.Context;
import com.solsatra.gllib.GLLib;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

/**
 * The game's texts by id, the language setting, and number, price and time formats.
 * Text ids are (chunk << 12) | index, read from the engine's text pack of the language
 * ("/T_" + GLLib.getLanguageName(lang)). A missing text reads as "TXT" + id.
 * Templates mark their parameters with '#' or '%' (optionally followed by a digit or 's'/'d');
 * the builders fill them in order and append parameters that find no marker.
 */
public final class StringTable {
    /** ISO codes of the languages, in the engine's language order (GLLib.getLanguageName gives the pack code). */
    public static final String[] LANGUAGE_CODES = {"en", "fr", "de", "it", "es", "pt", "pt", "ja", "ko", "zh", "ru", "tr", "ar",
            "th", "id", "vi", "zh", "he", "pl", "nl"};
    public static final String[] LANGUAGE_NAMES = {"English", "Fran\u00e7ais", "Deutsch", "Italiano", "Espa\u00f1ol",
            "Portugu\u00eas (Brasil)", "Portugu\u00eas", "\u65e5\u672c\u8a9e", "\ud55c\uad6d\uc5b4", "\u7b80\u4f53\u4e2d\u6587",
            "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "T\u00fcrk\u00e7e", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629",
            "\u0e44\u0e17\u0e22", "Bahasa Indonesia", "Ti\u1ebfng Vi\u1ec7t", "\u7e41\u9ad4\u4e2d\u6587", "\u05e2\u05d1\u05e8\u05d9\u05ea",
            "Polski", "Nederlands"};
    /**
     * These must stay equal to the positions of "fr" and "ru" in LANGUAGE_CODES, because
     * formatFrench and formatRussian compare them against getLanguage().
     */
    private static final int LANGUAGE_FR = 1;
    private static final int LANGUAGE_RU = 10;
    /** Text chunks of a language pack (ids are chunk << 12 | index). */
    private static final int TEXT_CHUNKS = 16;

    /**
     * Maps Integer ids to Strings. Text pack entries sit under non-negative ids; addString puts
     * extra strings under negative ids. load clears both kinds.
     */
    private static final Hashtable texts = new Hashtable();
    /**
     * Stays -1 until a language is chosen or loaded, which makes getLanguage fall back to the
     * device language.
     */
    private static int language = -1;
    /**
     * Records the language whose texts are in the table, so applyLanguage can skip a reload when
     * nothing changed.
     */
    private static int loadedLanguage = -1;
    private static boolean languageSelected;
    private static boolean loaded;

    private StringTable() {}

    // ---------------------------------------------------------------- loading and language

    private static Context context() {
        // This can be null, for example before an activity exists; isLanguageAvailable handles
        // that case.
        return MIDlet.currentActivity;
    }

    /** Loads the texts of the language (step LOAD_TEXT): the engine's text pack "/T_" + code, English when absent. */
    public static void load(int lang) {
        // An out-of-range index is treated as English (index 0).
        if (lang < 0 || lang >= LANGUAGE_CODES.length) lang = 0;
        // The table is cleared first so that texts of the previous language cannot survive where
        // the new pack has no entry.
        texts.clear();
        loaded = false;
        // If English also yields nothing, the table stays empty and every lookup returns the "TXT"
        // placeholder.
        if (!readTexts(lang) && lang != 0) readTexts(0);
        language = lang;
        // The requested language is recorded even when English texts were read in its place.
        // Without this, applyLanguage would retry the missing pack on every call. languageSelected
        // is left untouched here.
        loadedLanguage = lang;
        loaded = true;
    }

    /**
     * Returns true if at least one text was read. A chunk the engine cannot load is skipped.
     * Within a chunk, indexes are read upward until the first null, so a gap ends that chunk. For
     * example, chunk 2 index 5 is stored under id (2 << 12) | 5 = 8197.
     */
    private static boolean readTexts(int lang) {
        boolean any = false;
        GLLib.unloadTexts();
        for (int chunk = 0; chunk < TEXT_CHUNKS; chunk++) {
            try {
                GLLib.loadTextPack(GLLib.getLanguageName(lang), chunk);
            } catch (Throwable t) {
                continue;
            }
            for (int index = 0; ; index++) {
                String text = GLLib.getString((chunk << 12) | index);
                if (text == null) break;
                texts.put(Integer.valueOf((chunk << 12) | index), text);
                any = true;
            }
        }
        return any;
    }

    public static boolean isLoaded() { return loaded; }

    /** The current language; before any choice the device language or English. */
    public static int getLanguage() {
        // The device language is only returned here and is not stored, so a later setLanguage or a
        // device change still takes effect.
        if (language < 0) {
            int d = getDeviceLanguage();
            return d < 0 ? 0 : d;
        }
        return language;
    }

    public static int getCurrentLanguage() { return getLanguage(); }
    public static int getLanguageId() { return getLanguage(); }
    public static int getLayoutMode() { return getLanguage(); }
    public static int getPlatform() { return getLanguage(); }
    public static int getPlatformId() { return getLanguage(); }
    public static int getScreenId() { return getLanguage(); }
    public static int getGameState() { return getLanguage(); }

    /** The language the player chose (saved in the System record), or -1. */
    public static int getSelectedLanguage() { return languageSelected ? language : -1; }

    public static boolean isLanguageSet() { return languageSelected; }

    public static void setLanguageSelected(boolean selected) { languageSelected = selected; }

    public static void setLanguage(int lang) {
        // An invalid index clears the choice completely, so getLanguage falls back to the device
        // language again.
        if (lang < 0 || lang >= LANGUAGE_CODES.length) {
            language = -1;
            languageSelected = false;
            return;
        }
        language = lang;
        languageSelected = true;
    }

    /** Reloads the texts when the chosen language is not the loaded one. */
    public static void applyLanguage(boolean force) {
        // With force set, the texts are reloaded even when the language is unchanged. Comparing
        // against getLanguage() means that, with no choice made, a change of device language also
        // triggers a reload.
        if (force || loadedLanguage != getLanguage()) load(getLanguage());
    }

    public static void update() { applyLanguage(false); }

    /**
     * Only the choice is cleared. The loaded texts and loadedLanguage stay as they are, so the
     * next applyLanguage reloads only if the device language differs from the loaded one.
     */
    public static void reset() {
        language = -1;
        languageSelected = false;
    }

    /** Index of the device's language in the list, or -1. */
    public static int getDeviceLanguage() {
        // Java's Locale still reports the older codes "in" for Indonesian and "iw" for Hebrew, so
        // they are mapped to the codes used in the list.
        String code = Locale.getDefault().getLanguage();
        if ("in".equals(code)) code = "id";
        if ("iw".equals(code)) code = "he";
        // The first match wins. A device set to "pt" therefore maps to index 5 and "zh" to index
        // 9, never to 6 or 16.
        for (int i = 0; i < LANGUAGE_CODES.length; i++) if (LANGUAGE_CODES[i].equals(code)) return i;
        return -1;
    }

    public static int getLanguageCount() { return LANGUAGE_CODES.length; }

    public static String getLanguageCode(int lang) {
        // Out-of-range indexes give "en" instead of throwing.
        return lang >= 0 && lang < LANGUAGE_CODES.length ? LANGUAGE_CODES[lang] : LANGUAGE_CODES[0];
    }

    public static String getLanguageCode() { return getLanguageCode(getLanguage()); }
    public static String getLocaleCode(int lang) { return getLanguageCode(lang); }
    /**
     * This is just the upper-cased language code, e.g. "fr" becomes "FR", so both entries coded
     * "pt" give "PT".
     */
    public static String getRegionCode(int lang) { return getLanguageCode(lang).toUpperCase(); }

    public static String getLanguageName(int lang) {
        return lang >= 0 && lang < LANGUAGE_NAMES.length ? LANGUAGE_NAMES[lang] : LANGUAGE_NAMES[0];
    }

    public static boolean isLanguageSupported(int lang) { return lang >= 0 && lang < LANGUAGE_CODES.length; }

    /** A language can be picked when its text pack ships with the game. */
    public static boolean isLanguageAvailable(int lang) {
        // Checks for an asset named "T_" plus the engine's language name, with no leading slash.
        // Opening and closing the asset only tests that it exists. Any failure means the language
        // is not offered, and without a context only English counts as present.
        if (!isLanguageSupported(lang)) return false;
        Context c = context();
        if (c == null) return lang == 0;
        try {
            c.getAssets().open("T_" + GLLib.getLanguageName(lang)).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- texts

    public static String getString(int id) {
        String s = (String) texts.get(Integer.valueOf(id));
        // A missing id is shown as its number, e.g. "TXT8197", so gaps are visible on screen
        // instead of crashing.
        return s != null ? s : "TXT" + id;
    }

    /** Text of an index in a section; an id that already carries its section is used as is. */
    public static String getString(int id, int section) { return getString(getTextId(id, section)); }

    /**
     * An id of 4096 or more already has a nonzero chunk in its upper bits and is used unchanged.
     * Examples: getTextId(5, 2) = 8197, and getTextId(8197, 3) stays 8197. Chunk-0 ids are always
     * below 4096, so they take the section given.
     */
    public static int getTextId(int id, int section) { return id >= 4096 ? id : (section << 12) | id; }

    /** The id of the n-th text of a section (the section's first id + n). */
    public static int getTextType(int id, int section) { return getTextId(id, section); }

    public static String get(int id) { return getString(id); }
    /**
     * Bits 8 to 11 hold the group. For example, get(1, 2, 3) looks up 4096 | 512 | 3 = 4611.
     */
    public static String get(int chunk, int group, int index) { return getString((chunk << 12) | (group << 8) | index); }
    public static String getText(int id) { return getString(id); }
    public static String getText(int id, int section) { return getString(id, section); }
    public static String getPackString(int id, int section) { return getString(id, section); }
    public static String getLocalizedString(int id) { return getString(id); }
    public static String getLocalized(int id) { return getString(id); }
    public static String getStringById(int id) { return getString(id); }
    public static String getStringFor(int id) { return getString(id); }
    public static String getName(int id) { return getString(id); }
    public static String getRankName(int id) { return getString(id); }
    public static String localize(int id) { return getString(id); }
    public static String getFormatted(int id, int section) { return getString(id, section); }

    public static String getStringByKey(String key) {
        // The key is trimmed and parsed as a decimal id. A non-numeric key is returned unchanged
        // as display text, and a null key comes back as null.
        try {
            return getString(Integer.parseInt(key.trim()));
        } catch (Exception e) {
            return key;
        }
    }

    public static String getCategoryText(String key) { return getStringByKey(key); }
    public static String getTermsText(int id) { return getString(id); }

    /** Message shown by the updater. */
    public static String getUpdateMessage() { return getString(UPDATE_MESSAGE_ID); }
    /**
     * The UPDATE_MESSAGE_ID constant is a compile-time constant, so using it in getUpdateMessage
     * above its declaration is valid.
     */
    private static final int UPDATE_MESSAGE_ID = 191;

    // ---------------------------------------------------------------- text preparation

    /** Player names and free text: drops the characters that start markup (^, |, newlines). */
    public static String sanitize(String s) {
        // Null becomes an empty string. The dropped characters are the '^' that opens tags, the
        // '|' that Entry splits on, and line breaks.
        if (s == null) return "";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '^' || c == '|' || c == '\n' || c == '\r') continue;
            sb.append(c);
        }
        return sb.toString();
    }

    public static String translate(String s) { return sanitize(s); }
    public static String prepareText(String s) { return sanitize(s); }
    public static String formatName(String s) { return sanitize(s); }

    /** Short tags "^b" / "^n" become the long forms "^bold^" / "^normal^". */
    public static String expandShortTags(String s) {
        if (s == null) return null;
        // These are literal replacements, not regular expressions, done in this order: "^b" first,
        // then "^n".
        return s.replace("^b", "^bold^").replace("^n", "^normal^");
    }

    public static String applyTags(String s) { return expandShortTags(s); }

    /** Per-language typography: French puts a space before ':', '!', '?'. */
    public static String formatFrench(String s) {
        // Leaves the text unchanged unless the current language is French.
        if (s == null || getLanguage() != LANGUAGE_FR) return s;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c == ':' || c == '!' || c == '?') && i > 0 && s.charAt(i - 1) != ' ') sb.append('\u00a0');
            sb.append(c);
        }
        return sb.toString();
    }

    /** Titles in Russian are shown in capitals; Romanian is not among the languages and stays as is. */
    public static String formatRussian(String s) { return s != null && getLanguage() == LANGUAGE_RU ? s.toUpperCase() : s; }
    /**
     * Returns its input unchanged in every case.
     */
    public static String formatRomanian(String s) { return s; }

    /** A text split at '|' into entries. */
    public static Entry getEntry(String s) { return new Entry(s); }

    /**
     * Entry keeps the full text plus its parts split at every '|'.
     */
    public static final class Entry {
        private final Vector parts = new Vector();
        private final String text;

        Entry(String s) {
            text = s == null ? "" : s;
            int from = 0;
            // Running i up to text.length() inclusive makes sure the last part is added. Empty
            // parts are kept: "a||b" gives "a", "" and "b", and an empty text gives one empty
            // part.
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == '|') {
                    parts.addElement(text.substring(from, i));
                    from = i + 1;
                }
            }
        }

        public Entry getEntryAt(int i) {
            if (parts.isEmpty()) return new Entry("");
            // The index is clamped into range rather than rejected. For example, new
            // Entry("a|b").getEntryAt(5) gives "b", and -1 gives "a".
            if (i < 0) i = 0;
            if (i >= parts.size()) i = parts.size() - 1;
            return new Entry((String) parts.elementAt(i));
        }

        public String getText() { return text; }
        public String toString() { return text; }
    }

    // ---------------------------------------------------------------- token replacement

    /** Replaces every marker character in s by the value. */
    public static String replaceTokens(String s, char marker, String value) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Every occurrence of the marker is replaced, not just the first.
            if (c == marker) sb.append(value);
            else sb.append(c);
        }
        return sb.toString();
    }

    /** Replaces the first marker by the first value and the next marker by the second. */
    public static String replaceTokens(String s, char marker, String first, String second) {
        // The explicit marker replaces the default '#'/'%' set. Any marker after the second one,
        // or one with a higher explicit number, produces nothing.
        Builder b = new Builder(s, marker);
        b.arg(first);
        b.arg(second);
        return b.build();
    }

    public static String replace(String s, char marker, String first, String second) { return replaceTokens(s, marker, first, second); }
    public static String replaceChar(String s, char marker, String value) { return replaceTokens(s, marker, value); }
    public static String replaceSymbol(String s, char marker, String value) { return replaceTokens(s, marker, value); }
    public static String formatTemplate(int id, char marker, String value) { return replaceTokens(getString(id), marker, value); }

    /** A text with its markers left for a builder; format(String) returns it with no values. */
    public static String format(String s) { return new Builder(s, (char) 0).build(); }

    // ---------------------------------------------------------------- builders

    public static Builder getFormatter(int id) { return new Builder(getString(id), (char) 0); }
    public static Builder getTemplate(int id) { return getFormatter(id); }
    public static Builder getFormat(int id) { return getFormatter(id); }
    public static Builder getTextFormat(int id) { return getFormatter(id); }
    public static Builder getFormatted(int id) { return getFormatter(id); }
    public static Builder getStringFmt(int id) { return getFormatter(id); }
    public static Builder getStringBuilder(int id) { return getFormatter(id); }
    public static Builder format(int id) { return getFormatter(id); }
    public static Builder fromPattern(String pattern) { return new Builder(pattern, (char) 0); }
    public static Builder formatter(String pattern) { return fromPattern(pattern); }

    /** Fills the markers of a template in order with the values given. */
    public static final class Builder {
        private final String template;
        /**
         * A marker of 0 means both '#' and '%' count as markers.
         */
        private final char marker;
        private final Vector args = new Vector();

        Builder(String template, char marker) {
            this.template = template == null ? "" : template;
            this.marker = marker;
        }

        public Builder arg(Object value) {
            // Arguments are stored as strings right away; a null argument becomes the text "null".
            args.addElement(String.valueOf(value));
            return this;
        }

        /**
         * Unlike formatInt, this form adds the language's group separator.
         */
        public Builder withInt(int v) { return arg(formatNumber(v)); }
        public Builder addInt(int v) { return withInt(v); }
        public Builder withValue(int v) { return withInt(v); }
        public Builder withCount(int v) { return withInt(v); }
        public Builder withTime(long ms) { return arg(formatTime(ms)); }
        public Builder addString(String s) { return arg(s); }
        public Builder with(Object v) { return arg(v); }
        public Builder withArg(Object v) { return arg(v); }
        public Builder apply(Object v) { return arg(v); }
        public Builder addParam(Object v) { return arg(v); }
        public Builder addArgument(Object v) { return arg(v); }
        public Builder setParameter(Object v) { return arg(v); }
        public Builder setParam(Object v) { return arg(v); }

        private boolean isMarker(char c) { return marker != 0 ? c == marker : (c == '#' || c == '%'); }

        public String build() {
            StringBuffer sb = new StringBuffer();
            int next = 0;
            int n = template.length();
            for (int i = 0; i < n; i++) {
                char c = template.charAt(i);
                // A digit after a marker selects the argument by 1-based number, so '1' means
                // args[0]. For example, "#2 of #1" with "a" and "b" gives "b of a". A '0' gives -1
                // and falls through to the next argument in order. An 's' or 'd' is consumed so
                // "%s" and "%d" templates work. A doubled marker such as "##" prints one literal
                // marker.
                if (isMarker(c)) {
                    int idx = -1;
                    if (i + 1 < n) {
                        char d = template.charAt(i + 1);
                        if (d >= '0' && d <= '9') {
                            idx = d - '1';
                            i++;
                        } else if (d == 's' || d == 'd') {
                            i++;
                        } else if (d == c) {
                            sb.append(c);
                            i++;
                            continue;
                        }
                    }
                    // Only unnumbered markers advance next. Numbered ones leave the running order
                    // alone.
                    if (idx < 0) idx = next++;
                    // A marker with no matching argument disappears from the output.
                    if (idx < args.size()) sb.append((String) args.elementAt(idx));
                    continue;
                }
                sb.append(c);
            }
            for (int i = next; i < args.size(); i++) {
                // Leftover arguments are appended, space-separated, only when the template
                // contains neither '#' nor '%'. This is checked even when a custom marker was
                // given. For example, "Score" with argument 5 gives "Score 5".
                if (template.indexOf('#') >= 0 || template.indexOf('%') >= 0) break;
                sb.append(' ').append((String) args.elementAt(i));
            }
            return sb.toString();
        }

        public String getText() { return build(); }
        public String toText() { return build(); }
        public String toString() { return build(); }
    }

    // ---------------------------------------------------------------- numbers and prices

    private static char groupSeparator() {
        switch (getLanguage()) {
            // By index: English, Japanese, Korean, Simplified Chinese, Arabic, Thai, Traditional
            // Chinese and Hebrew group with ','. French, Russian and Polish use a space. All
            // others use '.'.
            case 0: case 7: case 8: case 9: case 12: case 13: case 16: case 17:
                return ',';
            case 1: case 10: case 18:
                return ' ';
            default:
                return '.';
        }
    }

    public static String formatNumber(long value) {
        String digits = String.valueOf(Math.abs(value));
        StringBuffer sb = new StringBuffer();
        // lead is the size of the first, shorter group. For 1234567: 7 digits, lead 1, separators
        // before i = 1 and 4, giving "1,234,567". For 123456: lead 0, and the i > 0 test stops a
        // leading separator, giving "123,456".
        int lead = digits.length() % 3;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (i - lead) % 3 == 0) sb.append(groupSeparator());
            sb.append(digits.charAt(i));
        }
        return value < 0 ? "-" + sb : sb.toString();
    }

    public static String formatNumber(int value) { return formatNumber((long) value); }
    public static String formatAmount(int value) { return formatNumber(value); }
    public static String formatValue(int value) { return formatNumber(value); }
    public static String formatCurrency(int value) { return formatNumber(value); }
    public static String getCountString(int value) { return formatNumber(value); }
    public static String getGiftText(int value) { return formatNumber(value); }
    public static String getFormattedString(int value) { return formatNumber(value); }
    public static String getPriceText(int value) { return formatNumber(value); }
    /**
     * This gives plain digits with no grouping, unlike formatNumber.
     */
    public static String formatInt(int value) { return String.valueOf(value); }
    public static String intToString(int value) { return String.valueOf(value); }
    /**
     * Each call takes the next free negative key, counted from the current table size. A later
     * load removes these entries.
     */
    public static void addString(String s) { texts.put(Integer.valueOf(-1 - texts.size()), s == null ? "" : s); }

    /** A count; with the unit flag a distance in metres or kilometres. */
    public static String formatAmount(int value, boolean withUnit) {
        if (!withUnit) return formatNumber(value);
        // The decimal is truncated to one digit, not rounded, and is always '.'. For example, 2350
        // gives "2.3 km", while 999 gives "999 m".
        if (value >= 1000) return formatNumber(value / 1000) + "." + (value % 1000) / 100 + " km";
        return formatNumber(value) + " m";
    }

    public static String formatCount(int value) { return formatNumber(value); }

    public static String formatPrice(float price) {
        // Rounds to whole cents first. In English, 1234.5 becomes 123450 cents and then
        // "$1,234.50". In French the same price gives "1 234,50 €". The decimal mark is '.' only
        // where ',' groups thousands.
        int cents = Math.round(price * 100.0f);
        char dec = groupSeparator() == ',' ? '.' : ',';
        String c = String.valueOf(cents % 100);
        if (c.length() < 2) c = "0" + c;
        return (getLanguage() == 0 ? "$" : "") + formatNumber(cents / 100) + dec + c + (getLanguage() == 0 ? "" : " €");
    }

    // ---------------------------------------------------------------- times and dates

    private static String two(long v) { return v < 10 ? "0" + v : String.valueOf(v); }

    /** A duration in ms: "1d 02h", "2h 05m", "3m 20s" or "45s". */
    public static String formatTime(long ms) {
        if (ms < 0) ms = 0;
        // Negative durations count as 0, and ms is rounded up to whole seconds, so 1 ms shows
        // "1s". Only the two largest units are shown: 90061000 ms is 90061 s, which gives "1d
        // 01h", and the minute and second are dropped.
        long s = (ms + 999) / 1000;
        long d = s / 86400, h = (s / 3600) % 24, m = (s / 60) % 60, sec = s % 60;
        if (d > 0) return d + "d " + two(h) + "h";
        if (h > 0) return h + "h " + two(m) + "m";
        if (m > 0) return m + "m " + two(sec) + "s";
        return sec + "s";
    }

    public static String formatTime(int ms) { return formatTime((long) ms); }
    public static String formatDuration(long ms) { return formatTime(ms); }
    public static String formatDuration(int ms) { return formatTime((long) ms); }
    public static String formatRemaining(int ms) { return formatTime((long) ms); }
    public static String getTimeString(int ms) { return formatTime((long) ms); }

    /** "mm:ss" of minutes and seconds. */
    public static String formatClock(int minutes, int seconds) { return two(minutes) + ":" + two(seconds); }

    /** Day, month (1-12), year in the language's order. */
    public static String formatDate(int day, int month, int year) {
        // Only English puts the month first. Every other language writes day/month/year.
        if (getLanguage() == 0) return two(month) + "/" + two(day) + "/" + year;
        return two(day) + "/" + two(month) + "/" + year;
    }

    /** A number as the text a template argument takes. */
    public static String toKey(int value) { return formatNumber(value); }

    /** Duration text (LairDialog); the game has one time format, so both forms read the same. */
    public static String formatDuration(int ms, boolean longForm) { return formatTime((long) ms); }
}
