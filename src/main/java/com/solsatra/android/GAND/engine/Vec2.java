/*
 * Mutable two-component float vector with in-place normalize and scale that return the instance
 * for chaining, a static distance, and serialisation that writes each component as a float after
 * Log2.floatToFixed and reads it back through Log2.fixedToFloat, x before y.
 */
package com.solsatra.android.GAND.engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Vec2 implements Persistable {
   private static Vec2 ZERO = new Vec2(0.0F, 0.0F);
   public float x;
   public float y;

   static {
      new Vec2(1.0F, 0.0F);
      new Vec2(-1.0F, 0.0F);
      new Vec2(0.0F, 1.0F);
      new Vec2(0.0F, -1.0F);
   }

   public Vec2() {
      // Copies the shared ZERO instance, giving (0, 0).
      this.set(ZERO);
   }

   public Vec2(float x, float y) {
      this.x = x;
      this.y = y;
   }

   public static float distance(Vec2 first, Vec2 second) {
      float dx = first.x - second.x;
      float dy = first.y - second.y;
      // Neither argument is modified.
      return (float)Math.sqrt(dx * dx + dy * dy);
   }

   public final float length() {
      return (float)Math.sqrt(this.x * this.x + this.y * this.y);
   }

   public final Vec2 normalize() {
      float length = this.length();
      // (3, 4) has length 5 and becomes (0.6, 0.8); a zero vector gives NaN components, since 0/0
      // in float is NaN.
      this.x /= length;
      this.y /= length;
      return this;
   }

   @Override
   public final void readFrom(DataInputStream stream) throws IOException {
      this.x = Log2.fixedToFloat(stream.readFloat());
      this.y = Log2.fixedToFloat(stream.readFloat());
   }

   public final Vec2 set(Vec2 other) {
      this.x = other.x;
      this.y = other.y;
      return this;
   }

   public final Vec2 scale(float factor) {
      this.x *= factor;
      this.y *= factor;
      return this;
   }

   @Override
   public final String toString() {
      return "(" + this.x + ", " + this.y + ")";
   }

   @Override
   public final void writeTo(DataOutputStream stream) throws IOException {
      stream.writeFloat(Log2.floatToFixed(this.x));
      stream.writeFloat(Log2.floatToFixed(this.y));
   }

   public final Vec2 multiply(float factor) {
      // Same in-place scaling as scale, e.g. (1, -2) times 3 becomes (3, -6).
      return scale(factor);
   }
}
