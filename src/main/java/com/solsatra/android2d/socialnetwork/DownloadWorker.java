/*
 * Runs a download loop over photo lists shared through FacebookManager. Each pass sleeps 200 ms,
 * then under FacebookManager.lock moves one entry from the pending lists to the queued lists. It
 * fetches that entry's URL over HTTP and appends the bytes to the shared photo stream, recording
 * each key's offset and length. The loop ends when a pass finds nothing pending or the dirty flag
 * is set.
 */
package com.solsatra.android2d.socialnetwork;

import android.os.Looper;

import com.solsatra.android.wrapper.AppPaths;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadWorker implements Runnable {
  public final void run() {
    // Looper.prepare throws if the thread already has a looper, so each run needs a fresh thread.
    Looper.prepare();
    // The background level keeps downloads behind UI work.
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    byte[] buffer = new byte[16384];
    boolean prioritized = false;
    // When true, the next pass skips picking and retries the same key and url.
    boolean retry = false;
    // Kept across passes so a retry reuses it.
    String key = null;
    URL url = null;
    while (true) {
      try {
        Thread.sleep(200L);
      } catch (Exception e) {}
      if (!retry) {
        key = null;
        synchronized (FacebookManager.lock) {
          try {
            url = null;
            // Index stays 0 unless the first requested key is found, so the head is taken; pending
            // [a,b,c] with requested [c] gives index 2.
            int index = 0;
            if (FacebookManager.requestedIds.size() > 0) {
              // A requested key that is already queued is downloaded first
              for (int i = 0; i < FacebookManager.pendingPhotoIds.size(); i++) {
                if (FacebookManager.pendingPhotoIds.get(i).compareTo(FacebookManager.requestedIds.get(0)) == 0) {
                  index = i;
                  break;
                }
              }
              // The requested key is dropped even when no pending entry matched it.
              FacebookManager.requestedIds.remove(0);
              prioritized = true;
            } else {
              prioritized = false;
            }
            if (FacebookManager.pendingPhotoIds.size() > 0) {
              // pendingPhotoIds and pendingUrls are parallel lists, so the same index is removed
              // from both.
              String queuedKey = FacebookManager.pendingPhotoIds.get(index);
              FacebookManager.pendingPhotoIds.remove(index);
              url = FacebookManager.pendingUrls.get(index);
              FacebookManager.pendingUrls.remove(index);
              // A URL already in flight is discarded and key stays null, so this pass downloads
              // nothing.
              if (!FacebookManager.queuedUrls.contains(url)) {
                FacebookManager.queuedUrls.add(url);
                FacebookManager.queuedIds.add(queuedKey);
                key = queuedKey;
              }
            }
          } catch (Exception e) {}
        }
      }
      if (key != null) {
        HttpURLConnection connection = null;
        try {
          connection = (HttpURLConnection) url.openConnection();
          connection.setRequestMethod("GET");
          InputStream in = connection.getInputStream();
          // Holding the lock while reading keeps each photo's bytes contiguous: starting at length
          // 1000 and reading 3000 bytes records offset 1000, length 3000.
          synchronized (FacebookManager.lock) {
            int start = FacebookManager.photoFileLength;
            int read;
            while ((read = in.read(buffer)) != -1) {
              FacebookManager.photoFileLength += read;
              FacebookManager.photoStream.write(buffer, 0, read);
            }
            FacebookManager.putPhotoLocation(key, start, FacebookManager.photoFileLength - start);
          }
          in.close();
          FacebookManager.supportHelper.markCompleted(key);
          FacebookManager.retryCount++;
          if (prioritized) {
            try {
              FacebookManager.photoStream.flush();
            } catch (Exception e) {}
          }
          retry = false;
        } catch (Exception e) {
          e.printStackTrace();
          // Either branch zeroes the record below, so readers see no data for this key.
          if (FacebookManager.supportHelper.hasFailed(key)) {
            retry = true;
          } else {
            // Put it back at the end of the queue for a later attempt
            FacebookManager.pendingPhotoIds.add(key);
            FacebookManager.pendingUrls.add(url);
            retry = false;
          }
          FacebookManager.putPhotoLocation(key, 0, 0);
        } finally {
          if (connection != null)
            connection.disconnect();
        }
        // Clearing the in-flight entry lets the URL be queued again later.
        FacebookManager.queuedUrls.remove(url);
        FacebookManager.queuedIds.remove(key);
        AppPaths.onCacheUpdated();
      }
      if (url == null || FacebookManager.dirty)
        break;
    }
    FacebookManager.activeLoaders--;
    try {
      FacebookManager.photoStream.flush();
    } catch (Exception e) {}
  }
}
