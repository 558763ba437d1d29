/*
 * Reversible bit scrambling for numbers: each int, short and byte is rotated left by rotateBits
 * and XORed with a key for its width, and the unrotate methods XOR the key back off and rotate
 * right to restore the value. Longs are scrambled as two separate 32-bit halves, tables are
 * scrambled in place element by element, and strings go through xorString. The many one-line
 * methods below forward to these same operations under the names of what the value holds;
 * toRemaining is the one that reads the clock.
 */
package com.solsatra.android.GAND.engine;

public final class TimeUtil {
   /**
    * Shared by every encode and decode; changing any of these makes values scrambled earlier
    * decode to different numbers.
    */
   private static int rotateKeyInt = 1778039514;
   private static int rotateKeyShort = 47834;
   private static int rotateKeyByte = 218;
   private static int rotateBits = 7;

   public static String decodeString(String text) {
      return xorString(text);
   }

   public static void unscrambleInts(int[][] table) {
      if(table != null) {
         // Replaces every element of each non-null row with its rotateInt value in place; a null
         // table or row is skipped.
         for(int row = table.length - 1; row >= 0; --row) {
            if(table[row] != null) {
               for(int col = table[row].length - 1; col >= 0; --col) {
                  table[row][col] = rotateInt(table[row][col]);
               }
            }
         }
      }

   }

   public static void unscrambleBytes(byte[][] table) {
      if(table != null) {
         // Byte version of unscrambleInts, using rotateByte.
         for(int row = table.length - 1; row >= 0; --row) {
            if(table[row] != null) {
               for(int col = table[row].length - 1; col >= 0; --col) {
                  table[row][col] = rotateByte(table[row][col]);
               }
            }
         }
      }

   }

   public static void unscrambleShorts(short[][] table) {
      if(table != null) {
         // Short version of unscrambleInts, using rotateShort.
         for(int row = table.length - 1; row >= 0; --row) {
            if(table[row] != null) {
               for(int col = table[row].length - 1; col >= 0; --col) {
                  table[row][col] = rotateShort(table[row][col]);
               }
            }
         }
      }

   }

   // Rotates left by rotateBits, then XORs with the byte key.
   public static byte rotateByte(byte value) {
      // Masking to 0..255 first keeps sign extension out of the shift; with rotateBits 7, 0x01
      // becomes 0x80 before the XOR, and the byte cast drops the bits shifted above bit 7.
      int bits = value & 255;
      int shifted = bits << rotateBits;
      return (byte)((bits >>> 8 - rotateBits | shifted) ^ rotateKeyByte & 255);
   }

   public static long rotateLong(long value) {
      // Each half goes through rotateInt on its own; the 4294967295L mask stops the low half's
      // sign spreading into the high half.
      value = rotateInt((int)value) & 4294967295L | (long)rotateInt((int)(value >> 32)) << 32;
      return value;
   }

   public static int rotateInt(int value) {
      // A true 32-bit rotation: with rotateBits 7, 0x80000000 becomes 0x40 before the XOR, the top
      // bit wrapping round to bit 6.
      return (value << rotateBits | value >>> 32 - rotateBits) ^ rotateKeyInt;
   }

   public static short rotateShort(short value) {
      // Same as rotateByte on 16 bits: 0x0001 becomes 0x0080 before the XOR with the short key.
      int bits = value & 65535;
      int shifted = bits << rotateBits;
      return (short)((bits >>> 16 - rotateBits | shifted) ^ rotateKeyShort & 65535);
   }

   public static String xorString(String text) {
      StringBuffer buffer = new StringBuffer(text.length());
      int keyIndex = 0;

      // Each char is XORed with a key char picked by keyIndex, which cycles through 0 to 14.
      for(int i = 0; i < text.length(); ++i) {
         buffer.append((char)(text.charAt(i) ^ "".charAt(keyIndex)));
         keyIndex = (keyIndex + 1) % 15;
      }

      return buffer.toString();
   }

   // Inverse of rotateShort.
   public static short unrotateShort(short value) {
      // The key is XORed off first and the rotation undone second, the reverse of rotateShort's
      // order; masking after the XOR drops a negative short's sign extension.
      int bits = (rotateKeyShort ^ value) & 65535;
      int shifted = bits >>> rotateBits;
      return (short)((bits << 16 - rotateBits | shifted) & 65535);
   }

   public static int unrotateInt(int value) {
      // Trace: rotateInt(5) is (5 << 7) ^ key = 640 ^ key; XORing the key back gives 640, and
      // rotating right by 7 gives 5 again, whatever the key.
      int bits = rotateKeyInt ^ value;
      return bits << 32 - rotateBits | bits >>> rotateBits;
   }

   public static byte unrotateByte(byte value) {
      // Precedence makes this rotateKeyByte ^ (value & 255); shifting left by 8 - rotateBits and
      // right by rotateBits is then a right rotation within 8 bits.
      int bits = rotateKeyByte ^ value & 255;
      return (byte)((bits << 8 - rotateBits | bits >>> rotateBits) & 255);
   }

   public static long unrotateLong(long value) {
      // Undoes rotateLong one 32-bit half at a time.
      value = unrotateInt((int)value) & 4294967295L | (long)unrotateInt((int)(value >> 32)) << 32;
      return value;
   }

   // The game calls the scramblers under the names of what the value holds: stored values are
   // passed through encode* (rotate) and read back through decode* (unrotate).

   public static int decode(int value) {
      return unrotateInt(value);
   }

   public static int decodeInt(int value) {
      return unrotateInt(value);
   }

   public static int decodeAmount(int value) {
      return unrotateInt(value);
   }

   public static int decodeGift(int value) {
      return unrotateInt(value);
   }

   public static int decodeValue(int value) {
      return unrotateInt(value);
   }

   public static int getLevel(int value) {
      return unrotateInt(value);
   }

   public static int priceOf(int value) {
      return unrotateInt(value);
   }

   public static int getConfigValue(int value) {
      return unrotateInt(value);
   }

   public static int getText(int value) {
      return unrotateInt(value);
   }

   public static int getTier(int value) {
      return unrotateInt(value);
   }

   public static int getRequestStatus(int value) {
      return unrotateInt(value);
   }

   public static int getTimeKey(int value) {
      return unrotateInt(value);
   }

   public static int toDisplayValue(int value) {
      return unrotateInt(value);
   }

   public static int scaleValue(int value) {
      return unrotateInt(value);
   }

   public static int encode(int value) {
      return rotateInt(value);
   }

   public static int encodeInt(int value) {
      return rotateInt(value);
   }

   public static int encodeAmount(int value) {
      return rotateInt(value);
   }

   public static int encodeGift(int value) {
      return rotateInt(value);
   }

   public static int encodeValue(int value) {
      return rotateInt(value);
   }

   public static int encodeLevel(int value) {
      return rotateInt(value);
   }

   public static int stamp(int value) {
      return rotateInt(value);
   }

   public static int stampOffset(int value) {
      return rotateInt(value);
   }

   public static int timeAgo(int value) {
      return rotateInt(value);
   }

   public static int toPriceIndex(int value) {
      return rotateInt(value);
   }

   public static int startRequest(int value) {
      return rotateInt(value);
   }

   public static int fromMillis(int value) {
      return rotateInt(value);
   }

   /**
    * The long overloads split the same way: the ones up to unwrap restore values with
    * unrotateLong, and those from encode(long) on scramble with rotateLong.
    */
   public static long decode(long value) {
      return unrotateLong(value);
   }

   public static long decodeLong(long value) {
      return unrotateLong(value);
   }

   public static long elapsed(long value) {
      return unrotateLong(value);
   }

   public static long elapsedSince(long value) {
      return unrotateLong(value);
   }

   public static long toSeconds(long value) {
      return unrotateLong(value);
   }

   public static long toMillis(long value) {
      return unrotateLong(value);
   }

   public static long unwrap(long value) {
      return unrotateLong(value);
   }

   public static long encode(long value) {
      return rotateLong(value);
   }

   public static long encodeLong(long value) {
      return rotateLong(value);
   }

   public static long stamp(long value) {
      return rotateLong(value);
   }

   public static long fromTicks(long value) {
      return rotateLong(value);
   }

   public static long nowPlus(long value) {
      return rotateLong(value);
   }

   public static long fromNow(long value) {
      return rotateLong(value);
   }

   public static long fromMillis(long value) {
      return rotateLong(value);
   }

   public static long currentTime(long value) {
      return rotateLong(value);
   }

   public static long convertTime(long value) {
      return rotateLong(value);
   }

   public static long getTime(long value) {
      return rotateLong(value);
   }

   public static long now(long value) {
      return rotateLong(value);
   }

   public static long rebaseStart(long value) {
      return rotateLong(value);
   }

   public static long wrap(long value) {
      return rotateLong(value);
   }

   public static short decodeShort(short value) {
      return unrotateShort(value);
   }

   public static short encodeShort(short value) {
      return rotateShort(value);
   }

   public static byte decodeByte(byte value) {
      return unrotateByte(value);
   }

   public static byte encodeByte(byte value) {
      return rotateByte(value);
   }

   public static void encodeIntTable(int[][] table) {
      // Scrambles in place with rotateInt through unscrambleInts; the short and byte table methods
      // below do the same for their widths.
      unscrambleInts(table);
   }

   public static void encodeShortTable(short[][] table) {
      unscrambleShorts(table);
   }

   public static void encodeByteTable(byte[][] table) {
      unscrambleBytes(table);
   }

   public static String scramble(String text) {
      return xorString(text);
   }

   public static String unscramble(String text) {
      return xorString(text);
   }

   /** Milliseconds left until endTime (negative once it has passed). */
   public static long toRemaining(long endTime) {
      // An endTime 1500 ms ahead returns 1500; the result is not clamped at zero.
      return endTime - System.currentTimeMillis();
   }
}
