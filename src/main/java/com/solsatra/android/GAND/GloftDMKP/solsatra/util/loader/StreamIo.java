/*
 * Reads a whole stream into an exactly sized byte array, and writes a byte array in one call. Both
 * methods close the stream they are given when they finish without error.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

class StreamIo {
  private static final int BUFFER_SIZE = 100 * 1024;
 
  public void writeAll(OutputStream iOS, byte[] iData) throws IOException {
    iOS.write(iData);
    iOS.close();
  }
  
  public byte[] readAll(InputStream iIS) throws IOException {
    // The result starts at the size given by available() and grows if the stream is longer.
    byte[] data = new byte[iIS.available()];
    byte[] buff = new byte[BUFFER_SIZE];

    int count = 0;
    int total = 0;
    BufferedInputStream bis = new BufferedInputStream(iIS);
    while ((count = bis.read(buff)) != -1) {
      // Capacity at least doubles. With available() at 100 and chunks of 100 then 50, the second
      // chunk grows data to 200, and the final trim returns 150 bytes.
      if (total + count > data.length) {
        data = Arrays.copyOf(data, Math.max(data.length * 2, total + count));
      }
      System.arraycopy(buff, 0, data, total, count);
      total += count;
    }
    bis.close();
    return total == data.length ? data : Arrays.copyOf(data, total);
  }  
 
}
