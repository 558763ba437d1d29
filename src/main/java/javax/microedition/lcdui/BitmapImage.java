/*
 * Wraps a decoded Android bitmap as a MIDP image, with optional scaling to a requested size when
 * it is loaded from a stream.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * MIDP Image: an immutable picture held as an Android bitmap.
 */
public class BitmapImage {
   /**
    * Set by the screen adapter for listed device models and resolutions.
    */
   public static boolean specialDevice = false;

   public Bitmap mBitmap;

   public BitmapImage(Bitmap bitmap) {
      mBitmap = bitmap;
   }

   /**
    * Decodes an image from a stream and scales it to w x h; null when the stream holds no image.
    */
   public static BitmapImage createImage(InputStream in, int w, int h) {
      // BitmapFactory.decodeStream returns null when the bytes cannot be decoded, which becomes
      // the null result below.
      Bitmap decoded = BitmapFactory.decodeStream(in);
      if(decoded == null) {
         return null;
      }
      // A width or height of 0 or less keeps the decoded size. A 100x50 image with w=200 and h=100
      // is rescaled with filtering; with w=100 and h=50 it is kept as it is.
      if(w > 0 && h > 0 && (decoded.getWidth() != w || decoded.getHeight() != h)) {
         decoded = Bitmap.createScaledBitmap(decoded, w, h, true);
      }
      return new BitmapImage(decoded);
   }

   public Bitmap getBitmap() {
      return mBitmap;
   }
}
