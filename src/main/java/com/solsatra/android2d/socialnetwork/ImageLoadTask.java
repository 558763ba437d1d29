/*
 * Prepares one image key for display. It preloads photos, asks for the key to be prioritized, and
 * checks any cached copy by decoding it at the picture size. An unreadable copy has its record
 * zeroed. Finally the key's picture URL, when one exists, is queued for download.
 */
package com.solsatra.android2d.socialnetwork;

import com.solsatra.android.wrapper.AppPaths;

import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.BitmapImage;

final class ImageLoadTask implements Runnable {
  private String imageKey;
  
  ImageLoadTask(String key) {
    this.imageKey = key;
  }
  
  public final void run() {
    FacebookManager.preloadPhotos();
    // At most two keys wait for priority; a third request is not prioritized.
    if (FacebookManager.requestedIds.size() < 2)
      FacebookManager.requestedIds.add(this.imageKey); 
    synchronized (FacebookManager.lock) {
      // Only keys with a nonzero stored length are checked, since zero marks failed or absent
      // data.
      if (FacebookManager.photoOffsets.containsKey(this.imageKey) && FacebookManager.photoLengths.get(this.imageKey).intValue() > 0) {
        InputStream in = null;
        boolean error = false;
        in = FacebookManager.getPhotoStream(this.imageKey);
        if (in == null) {
          error = true;
        } else {
          try {
            // Decode the cached data only to check it, then release the bitmap
            BitmapImage bitmap = BitmapImage.createImage(in, FacebookManager.pictureWidth, FacebookManager.pictureHeight);
            in.close();
            if (bitmap.mBitmap != null && !bitmap.mBitmap.isRecycled())
              try {
                bitmap.mBitmap.recycle();
                bitmap.mBitmap = null;
              } catch (Exception e) {
                if (AppPaths.debugEnabled)
                  e.printStackTrace(); 
                bitmap.mBitmap = null;
              }  
          } catch (Exception e) {
            error = true;
          } 
        } 
        // A null stream or failed decode zeroes the record so the key counts as missing.
        if (error)
          FacebookManager.putPhotoLocation(this.imageKey, 0, 0); 
      } 
    } 
    // Runs outside the lock, and any exception from lookup or queueing is swallowed.
    try {
      URL url = FacebookManager.getPictureUrl(this.imageKey);
      if (url != null)
        FacebookManager.queuePhotoDownload(this.imageKey, url); 
    } catch (Exception e) {}
  }
}
