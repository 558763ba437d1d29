package com.solsatra.android.GAND.engine;

public final class Color2 {
   public float alpha = 1.0F;
   public float blue;
   public float green;
   public float red;

   static {
      new Color2();
   }

   public Color2() {
   }

   public Color2(float red, float green, float blue, float alpha) {
      this.red = red;
      this.green = green;
      this.blue = blue;
      this.alpha = alpha;
   }

   @Override
   public final Object clone() {
      return new Color2(this.red, this.green, this.blue, this.alpha);
   }

   // Alpha is not compared.
   @Override
   public final boolean equals(Object other) {
      boolean equal = false;
      if(other instanceof Color2) {
         Color2 color = (Color2)other;
         if(MathUtil.nearlyEqual(color.red, this.red) && MathUtil.nearlyEqual(color.green, this.green) && MathUtil.nearlyEqual(color.blue, this.blue)) {
            equal = true;
         }
      }

      return equal;
   }

   @Override
   public final String toString() {
      return "[" + this.red + ", " + this.green + ", " + this.blue + ", " + this.alpha + "]";
   }
}
