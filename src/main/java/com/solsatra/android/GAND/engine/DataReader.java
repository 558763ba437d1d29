/*
 * Reads values one after another from a byte array through GLLib's decoders, moving the public
 * position cursor on by each value's size: one byte, two for a short, four for an int. readShortAt
 * and peekShort read at an absolute offset and leave the cursor alone, and skip moves it without
 * reading.
 */
package com.solsatra.android.GAND.engine;

import com.solsatra.gllib.GLLib;

public final class DataReader {
   private byte[] data;
   public int position;

   public DataReader(byte[] data) {
      this.data = data;
      this.position = 0;
   }

   private byte readByteAt(int offset) {
      return GLLib.readByte(this.data, offset);
   }

   private int readIntAt(int offset) {
      return GLLib.readInt(this.data, offset);
   }

   public final short readShortAt(int offset) {
      return GLLib.readShort(this.data, offset);
   }

   public final boolean readBoolean() {
      return this.readByte() != 0;
   }

   public final byte readByte() {
      byte value = this.readByteAt(this.position);
      ++this.position;
      return value;
   }

   public final int readInt() {
      int value = this.readIntAt(this.position);
      this.position += 4;
      return value;
   }

   public final int readUnsignedByte() {
      // Masking turns the signed byte into 0..255, e.g. -1 becomes 255.
      return this.readByte() & 255;
   }

   public final short readShort() {
      short value = this.readShortAt(this.position);
      this.position += 2;
      return value;
   }

   public final void skip(int count) {
      this.position += count;
   }

   public final int length() {
      // A null array reports length 0 instead of throwing.
      return this.data == null ? 0 : this.data.length;
   }

   public final int getLength() {
      return length();
   }

   public final short peekShort(int offset) {
      return readShortAt(offset);
   }
}
