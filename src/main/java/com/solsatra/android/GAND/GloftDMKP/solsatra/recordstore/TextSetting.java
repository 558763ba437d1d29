/*
 * Exception type derived from InvalidRecordException; both constructors run the superclass's
 * no-argument constructor.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

public class TextSetting extends InvalidRecordException {
    public TextSetting() {}
    public TextSetting(final String s) {}
}
