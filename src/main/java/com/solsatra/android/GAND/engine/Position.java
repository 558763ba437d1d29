/*
 * Mutable three-component float vector: most operations change the instance in place and return
 * it, so calls chain. Serialisation writes x and y after Log2.floatToFixed but z as a raw float,
 * and readFrom applies Log2.fixedToFloat to x and y only, so it must read exactly what writeTo
 * wrote, in the same x, y, z order.
 */
package com.solsatra.android.GAND.engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Position implements Persistable {
   private static Position ZERO = new Position(0.0F, 0.0F, 0.0F);
   public float x;
   public float y;
   public float z;

   static {
      new Position(1.0F, 0.0F, 0.0F);
      new Position(-1.0F, 0.0F, 0.0F);
      new Position(0.0F, 1.0F, 0.0F);
      new Position(0.0F, -1.0F, 0.0F);
      new Position();
   }

   public Position() {
      // Copies the shared ZERO instance, giving all-zero components.
      this.set(ZERO);
   }

   public Position(float x, float y) {
      this.x = x;
      this.y = y;
      this.z = 0.0F;
   }

   public Position(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public Position(Position other) {
      this.x = other.x;
      this.y = other.y;
      this.z = other.z;
   }

   private float length() {
      float length = (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
      // A zero length is only logged; callers still get 0 back.
      if(length == 0.0F) {
         Log2.reservedLog("Explode!");
      }

      return length;
   }

   /**
    * Neither argument is modified.
    */
   public static float distance(Position first, Position second) {
      float dx = first.x - second.x;
      float dy = first.y - second.y;
      float dz = first.z - second.z;
      return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
   }

   public final Position normalize() {
      float length = this.length();
      // (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0); a zero vector gives NaN components,
      // since 0/0 in float is NaN.
      this.x /= length;
      this.y /= length;
      this.z /= length;
      return this;
   }

   public final Position set(Position other) {
      this.x = other.x;
      this.y = other.y;
      this.z = other.z;
      return this;
   }

   @Override
   public final void readFrom(DataInputStream stream) throws IOException {
      this.x = Log2.fixedToFloat(stream.readFloat());
      this.y = Log2.fixedToFloat(stream.readFloat());
      this.z = stream.readFloat();
   }

   @Override
   public final void writeTo(DataOutputStream stream) throws IOException {
      stream.writeFloat(Log2.floatToFixed(this.x));
      stream.writeFloat(Log2.floatToFixed(this.y));
      stream.writeFloat(this.z);
   }

   public final Position add(Position other) {
      this.x += other.x;
      this.y += other.y;
      this.z += other.z;
      return this;
   }

   public final Position translate(float dx, float dy, float dz) {
      this.x += dx;
      this.y += dy;
      this.z += dz;
      return this;
   }

   public final Position setXYZ(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
      return this;
   }

   @Override
   public final String toString() {
      return "(" + this.x + ", " + this.y + ", " + this.z + ")";
   }

   public final Position setOffset(float dx, float dy, float dz) {
      return translate(dx, dy, dz);
   }

   public final Position subtract(Position other) {
      // Adds the negated components, so a.subtract(b) leaves a minus b in a.
      return translate(-other.x, -other.y, -other.z);
   }

   public final Position unit() {
      return normalize();
   }

   public final Position set(float x, float y, float z) {
      return setXYZ(x, y, z);
   }

   public final Position setTranslation(float x, float y, float z) {
      return setXYZ(x, y, z);
   }
}
