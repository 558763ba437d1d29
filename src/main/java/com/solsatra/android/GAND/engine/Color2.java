/*
 * Holds a float RGBA colour with copying, tolerance-based equality and bracketed text output; the
 * no-argument constructor leaves the channels at zero and alpha at 1.
 */
package com.solsatra.android.GAND.engine;

public final class Color2 {
   public float a = 1.0F;
   public float b;
   public float g;
   public float r;

   static {
      new Color2();
   }

   public Color2() {
   }

   public Color2(float red, float green, float blue, float alpha) {
      this.r = red;
      this.g = green;
      this.b = blue;
      this.a = alpha;
   }

   @Override
   public final Object clone() {
      return new Color2(this.r, this.g, this.b, this.a);
   }

   // Alpha is not compared.
   @Override
   public final boolean equals(Object other) {
      boolean equal = false;
      // Each channel must differ by less than 1e-6 (MathUtil.nearlyEqual); null or any other type
      // gives false.
      if(other instanceof Color2) {
         Color2 color = (Color2)other;
         if(MathUtil.nearlyEqual(color.r, this.r) && MathUtil.nearlyEqual(color.g, this.g) && MathUtil.nearlyEqual(color.b, this.b)) {
            equal = true;
         }
      }

      return equal;
   }

   @Override
   public final String toString() {
      return "[" + this.r + ", " + this.g + ", " + this.b + ", " + this.a + "]";
   }
}
