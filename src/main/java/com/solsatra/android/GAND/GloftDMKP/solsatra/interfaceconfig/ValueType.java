package com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig;

/**
 * Enumeration of config file's value type
 *
 */
enum ValueType {
    /**
     * SIZE and NONE get no validation in readString; FONT is checked as a font path.
     */
    COLOR, IMAGE, FONT, ALIGN, SIZE, NONE
}
