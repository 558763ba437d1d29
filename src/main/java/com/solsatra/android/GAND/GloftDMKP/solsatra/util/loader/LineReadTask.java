/*
 * Feeds each line of a stream to a LineListener on the caller's thread, stopping when the listener
 * reports cancellation, then closes the scanner.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

import java.io.InputStream;
import java.util.Scanner;

public class LineReadTask implements LoadTask {

  private InputStream stream;
  private LineListener listener;
  
  public LineReadTask(InputStream iStream, LineListener iListener) {
    stream = iStream;
    listener = iListener;
  }
  
  @Override
  public void execute() {
    if (listener == null) {
      Logger.debug("", "OnLineReadingListener must be NOT NULL!");
    } else {
      Scanner scanner = new Scanner(stream);
      // hasNext looks for a token, so trailing lines that hold only whitespace are not delivered;
      // cancellation is checked before each line.
      while (!listener.isCancelled() && scanner.hasNext()) {
        listener.onLine(scanner.nextLine());
      }
      scanner.close();
    }
  }
}
