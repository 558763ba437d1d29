package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-stream read and write helpers; both close the stream passed in.
 */
class StreamIo {
  private static final int BUFFER_SIZE = 100 * 1024;
 
  public void writeAll(OutputStream iOS, byte[] iData) throws IOException {
    iOS.write(iData);
    iOS.close();
  }
  
  public byte[] readAll(InputStream iIS) throws IOException {
    // The result is sized by available(), so streams longer than that overflow the array copy.
    byte[] data = new byte[iIS.available()];
    byte[] buff = new byte[BUFFER_SIZE];

    int count = 0;
    int total = 0;
    BufferedInputStream bis = new BufferedInputStream(iIS);
    while ((count = bis.read(buff)) != -1) {
      System.arraycopy(buff, 0, data, total, count);
      total += count;
    }
    bis.close();
    return data;
  }  
 
}
