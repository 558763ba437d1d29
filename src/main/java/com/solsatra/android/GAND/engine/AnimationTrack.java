package com.solsatra.android.GAND.engine;

public final class AnimationTrack {
   public int argb;

   public AnimationTrack(int argb) {
      this.argb = argb;
   }

   public final int getAlpha() {
      return this.argb >>> 24;
   }

   public final int getRed() {
      return this.argb >> 16 & 255;
   }

   public final int getGreen() {
      return this.argb >> 8 & 255;
   }

   public final int getBlue() {
      return this.argb & 255;
   }

   public final void setAlpha(int value) {
      this.argb = value << 24 & -16777216 | this.argb & 16777215;
   }

   public final void setRed(int value) {
      this.argb = value << 16 & 16711680 | this.argb & -16711681;
   }

   public final void setGreen(int value) {
      this.argb = value << 8 & '\uff00' | this.argb & -65281;
   }

   public final void setBlue(int value) {
      this.argb = value & 255 | this.argb & -256;
   }
}
