/*
 * Learns how a store writes prices and reuses that layout to render new amounts.
 * analyzePriceFormat reads a sample price and stores, in shared static fields, a currency pattern
 * with a "#1" slot, a thousands separator and a decimal separator, each with a flag marking it
 * learned. buildPriceString2 formats a float with those settings, and reset restores the defaults
 * so a new sample can be learned.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;

public final class PriceFormatter
{
    private static char decimalSeparator;
    private static String currencyPattern;
    private static boolean currencyDetected;
    private static boolean separatorDetected;
    private static boolean decimalDetected;
    private static String thousandsSeparator;
    
    static {
        PriceFormatter.thousandsSeparator = "";
        PriceFormatter.decimalSeparator = '.';
        PriceFormatter.currencyPattern = "#1";
        PriceFormatter.currencyDetected = false;
        PriceFormatter.separatorDetected = false;
        PriceFormatter.decimalDetected = false;
    }
    
    // learns the currency pattern and the separators from a store price string
    public static void analyzePriceFormat(final String s) {
        Log2.debug(" - Analyzing price format, price: " + s);
        // Returns at once on an empty string, or when every setting was already learned from an
        // earlier sample.
        if (s.length() == 0 || (PriceFormatter.currencyDetected && PriceFormatter.separatorDetected && PriceFormatter.decimalDetected)) {
            return;
        }
        int n;
        int length;
        // n ends as the index of the first digit, or the string length when there is none.
        for (n = 0, length = s.length(); n < length; ++n) {
            final char char1 = s.charAt(n);
            if (char1 >= '0' && char1 <= '9') {
                break;
            }
        }
        int n2;
        // n2 ends as the index of the last digit, or -1 when there is none; length restarts at 0
        // to count digits below.
        for (n2 = s.length() - 1, length = 0; n2 >= 0; --n2) {
            final char char2 = s.charAt(n2);
            if (char2 >= '0' && char2 <= '9') {
                break;
            }
        }
        if (!PriceFormatter.currencyDetected) {
            // Text before the first digit and after the last surrounds "#1": for "$1,234.56", n is
            // 1 and n2 is 8, giving "$#1".
            PriceFormatter.currencyPattern = s.substring(0, n) + "#1" + s.substring(n2 + 1);
            PriceFormatter.currencyDetected = true;
            Log2.debug("currency " + PriceFormatter.currencyPattern);
        }
        if (PriceFormatter.separatorDetected && PriceFormatter.decimalDetected) {
            return;
        }
        int n3;
        // Walks the number right to left; length counts digits seen so far and is never reset by a
        // symbol.
        for (int i = n2; i >= n; --i, length = n3) {
            final char char3 = s.charAt(i);
            if (char3 >= '0' && char3 <= '9') {
                n3 = length + 1;
            }
            else if (char3 == ' ') {
                PriceFormatter.thousandsSeparator = String.valueOf(char3);
                PriceFormatter.separatorDetected = true;
                n3 = length;
            }
            else if (length >= 3) {
                PriceFormatter.thousandsSeparator = String.valueOf(char3);
                PriceFormatter.separatorDetected = true;
                n3 = length;
            }
            else {
                PriceFormatter.decimalSeparator = char3;
                PriceFormatter.decimalDetected = true;
                n3 = length;
            }
        }
        Log2.debug("(" + PriceFormatter.thousandsSeparator + "),(" + PriceFormatter.decimalSeparator + ")");
        Log2.debug("(" + PriceFormatter.separatorDetected + "),(" + PriceFormatter.decimalDetected + ")");
    }
    
    /**
     * Matches the static initializer, so the next sample is learned afresh.
     */
    public static void reset() {
        PriceFormatter.thousandsSeparator = "";
        PriceFormatter.decimalSeparator = '.';
        PriceFormatter.currencyPattern = "#1";
        PriceFormatter.separatorDetected = false;
        PriceFormatter.decimalDetected = false;
        PriceFormatter.currencyDetected = false;
    }
    
    public static String buildPriceString2(float n) {
        Log2.debug("buildPriceString(" + n + ")");
        Log2.debug(PriceFormatter.currencyPattern + "|" + PriceFormatter.thousandsSeparator + "|" + PriceFormatter.decimalSeparator);
        Log2.debug(PriceFormatter.currencyDetected + "|" + PriceFormatter.separatorDetected + "|" + PriceFormatter.decimalDetected);
        final String string = Float.toString(n);
        // Fraction digits of the float's text form, cut after two or padded from one: 1234.5 gives
        // "5", then "50".
        String string2 = string.substring(string.indexOf(".") + 1);
        if (string2.length() > 2) {
            string2 = string2.substring(0, 2);
        }
        else if (string2.length() == 1) {
            string2 += "0";
        }
        boolean b = true;
        // b stays true only when every fraction digit is zero; then no decimal part is printed, so
        // 5.0 renders as "5".
        for (int length = string2.length(), i = 0; i < length; ++i) {
            if (string2.charAt(i) != '0') {
                b = false;
                break;
            }
        }
        Log2.debug("d = " + string2);
        final StringBuffer sb = new StringBuffer();
        final String string3 = Long.toString((long)n);
        int n2;
        // Copies integer digits from the last, adding the separator after every third; for 1234
        // and ',' the buffer holds "432,1" until the reverse below makes "1,234".
        for (int j = string3.length() - 1, k = 0; j >= 0; --j, k = n2) {
            sb.append(string3.charAt(j));
            n2 = k + 1;
            if (n2 == 3) {
                // no separator in front of the leading digit group
                if (j > 0) {
                    sb.append(PriceFormatter.thousandsSeparator);
                }
                n2 = 0;
            }
        }
        sb.reverse();
        if (!b) {
            sb.append(PriceFormatter.decimalSeparator);
            sb.append(string2);
        }
        Log2.debug("sb " + sb.toString());
        // The number, e.g. "1,234.50" for 1234.5 with ',' and '.', is handed to StringTable as the
        // argument of the learned currency pattern.
        return StringTable.fromPattern(PriceFormatter.currencyPattern).withArg(sb.toString()).build();
    }
    
}
