/*
 * Exception type derived from InvalidRecordException; both constructors run the superclass's
 * no-argument constructor.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

public class FloatSetting extends InvalidRecordException {
    public FloatSetting() {}
    public FloatSetting(final String s) {}
}
