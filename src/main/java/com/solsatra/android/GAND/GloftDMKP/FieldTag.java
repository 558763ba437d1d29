/*
 * Type and size pair that NetworkByteOrderStream packs into one tag byte.
 */
package com.solsatra.android.GAND.GloftDMKP;

final class FieldTag {
    public int type = 0;
    public int size = 0;

    public FieldTag() { }
}
