/*
 * Checked exception thrown when a stepped-to record id does not exist.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

public class InvalidRecordException extends Exception {
    public InvalidRecordException() {}
    public InvalidRecordException(String msg) {}
}
