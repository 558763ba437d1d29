/*
 * Holds one packed 32-bit ARGB int and reads or replaces its alpha, red, green and blue bytes in
 * place with shifts and masks, leaving the other channels untouched.
 */
package com.solsatra.android.GAND.engine;

public final class AnimationTrack {
   public int color;

   public AnimationTrack(int argb) {
      this.color = argb;
   }

   public final int getAlpha() {
      // The unsigned shift keeps alpha in 0..255, e.g. 0xFF102030 gives 255 where a signed shift
      // would give -1.
      return this.color >>> 24;
   }

   public final int getRed() {
      return this.color >> 16 & 255;
   }

   public final int getGreen() {
      return this.color >> 8 & 255;
   }

   public final int getBlue() {
      return this.color & 255;
   }

   public final void setAlpha(int value) {
      // Bits of value above the low 8 fall outside the mask, so setAlpha(0x1FF) stores 0xFF.
      this.color = value << 24 & -16777216 | this.color & 16777215;
   }

   public final void setRed(int value) {
      this.color = value << 16 & 16711680 | this.color & -16711681;
   }

   public final void setGreen(int value) {
      this.color = value << 8 & '\uff00' | this.color & -65281;
   }

   public final void setBlue(int value) {
      this.color = value & 255 | this.color & -256;
   }
}
