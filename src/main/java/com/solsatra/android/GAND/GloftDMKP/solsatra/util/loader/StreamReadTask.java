/*
 * Reads an entire stream with StreamIo and passes the optional callback either the bytes with a
 * null exception, or null bytes with the IOException, on whichever thread execute runs.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

import java.io.IOException;
import java.io.InputStream;

class StreamReadTask implements LoadTask {

  private StreamIo io;
  private InputStream stream;
  private LoadCallback callback;
  
  public StreamReadTask(StreamIo iIo, InputStream iStream, LoadCallback iCallback) {
    io = iIo;
    stream = iStream;
    callback = iCallback;
  }
  
  @Override
  public void execute() {
    byte[] data = null;
    IOException ex = null;
    try {
      data = io.readAll(stream);
    } catch(IOException e) {
      ex = e;
      Logger.error(ex);
    }
    if (callback != null) {
      callback.onLoaded(data, ex);
    }
  }
}
