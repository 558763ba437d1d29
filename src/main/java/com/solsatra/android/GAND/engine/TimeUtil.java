package com.solsatra.android.GAND.engine;

public final class TimeUtil {
   private static int rotateKeyInt = 1778039514;
   private static int rotateKeyShort = 47834;
   private static int rotateKeyByte = 218;
   private static int rotateBits = 7;

   public static String decodeString(String text) {
      return xorString(text);
   }

   public static void unscrambleInts(int[][] table) {
      if(table != null) {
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
      int bits = value & 255;
      int shifted = bits << rotateBits;
      return (byte)((bits >>> 8 - rotateBits | shifted) ^ rotateKeyByte & 255);
   }

   public static long rotateLong(long value) {
      value = rotateInt((int)value) & 4294967295L | (long)rotateInt((int)(value >> 32)) << 32;
      return value;
   }

   public static int rotateInt(int value) {
      return (value << rotateBits | value >>> 32 - rotateBits) ^ rotateKeyInt;
   }

   public static short rotateShort(short value) {
      int bits = value & 65535;
      int shifted = bits << rotateBits;
      return (short)((bits >>> 16 - rotateBits | shifted) ^ rotateKeyShort & 65535);
   }

   public static String xorString(String text) {
      StringBuffer buffer = new StringBuffer(text.length());
      int keyIndex = 0;

      for(int i = 0; i < text.length(); ++i) {
         buffer.append((char)(text.charAt(i) ^ "".charAt(keyIndex)));
         keyIndex = (keyIndex + 1) % 15;
      }

      return buffer.toString();
   }

   // Inverse of rotateShort.
   public static short unrotateShort(short value) {
      int bits = (rotateKeyShort ^ value) & 65535;
      int shifted = bits >>> rotateBits;
      return (short)((bits << 16 - rotateBits | shifted) & 65535);
   }

   public static int unrotateInt(int value) {
      int bits = rotateKeyInt ^ value;
      return bits << 32 - rotateBits | bits >>> rotateBits;
   }

   public static byte unrotateByte(byte value) {
      int bits = rotateKeyByte ^ value & 255;
      return (byte)((bits << 8 - rotateBits | bits >>> rotateBits) & 255);
   }

   public static long unrotateLong(long value) {
      value = unrotateInt((int)value) & 4294967295L | (long)unrotateInt((int)(value >> 32)) << 32;
      return value;
   }
}
