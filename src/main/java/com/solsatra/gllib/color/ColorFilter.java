package com.solsatra.gllib.color;

/**
 * Recolouring applied to sprite palette entries: each channel is multiplied by the filter's
 * factor (0..255) and the offset is added, clamped to 0..255. Alpha is kept.
 */
public class ColorFilter {
    public int mulR = 255, mulG = 255, mulB = 255;
    public int addR, addG, addB;

    public int apply(int argb) {
        // Integer division truncates before the offset is added: 200 * 128 / 255 = 100, and an
        // offset of 10 gives 110.
        int r = clamp(((argb >> 16) & 0xFF) * mulR / 255 + addR);
        int g = clamp(((argb >> 8) & 0xFF) * mulG / 255 + addG);
        int b = clamp((argb & 0xFF) * mulB / 255 + addB);
        // Alpha bits pass through unchanged; only the three colour channels are filtered.
        return (argb & 0xFF000000) | r << 16 | g << 8 | b;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
