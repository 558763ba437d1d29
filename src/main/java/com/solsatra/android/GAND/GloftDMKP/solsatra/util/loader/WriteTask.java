/*
 * Writes a byte array to a stream with StreamIo, which closes it on success, then tells the
 * optional callback, passing null on success or the IOException on failure. It runs on whichever
 * thread calls execute.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

import java.io.IOException;
import java.io.OutputStream;

class WriteTask implements LoadTask {
  private StreamIo io;
  private OutputStream stream;
  private WriteCallback callback;
  private byte[] data;
  
  public WriteTask(StreamIo iIo, OutputStream iStream, byte[] iData, WriteCallback iCallback) {
    io = iIo;
    stream = iStream;
    data = iData;
    callback = iCallback;
  }
  
  @Override
  public void execute() {
    IOException ex = null;
    try {
      io.writeAll(stream, data);
    } catch(IOException e) {
      ex = e;
      Logger.error(ex);
    }
    if (callback != null) {
      callback.onWritten(ex);
    }
  }
}
