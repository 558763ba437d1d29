/*
 * Exception type derived from InvalidRecordException; both constructors run the superclass's
 * no-argument constructor.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

public class FlagSetting extends InvalidRecordException {
    public FlagSetting() {}
    public FlagSetting(final String s) {}
}
