package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * MIDP Image: an immutable picture held as an Android bitmap.
 */
public class ai {
   /**
    * Set by the screen adapter for listed device models and resolutions.
    */
   public static boolean byP = false;

   public Bitmap mBitmap;

   public ai(Bitmap bitmap1) {
      mBitmap = bitmap1;
   }

   /**
    * Decodes an image from a stream and scales it to w x h; null when the stream holds no image.
    */
   public static ai a(InputStream in, int w, int h) {
      // Null means BitmapFactory could not decode the data; this method leaves the stream open.
      Bitmap decoded = BitmapFactory.decodeStream(in);
      if(decoded == null) {
         return null;
      }
      // A w or h of zero or less keeps the decoded size, and an image already w x h is used as
      // decoded.
      if(w > 0 && h > 0 && (decoded.getWidth() != w || decoded.getHeight() != h)) {
         decoded = Bitmap.createScaledBitmap(decoded, w, h, true);
      }
      return new ai(decoded);
   }

   public Bitmap getBitmap() {
      return mBitmap;
   }
}
