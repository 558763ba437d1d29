package javax.microedition.lcdui;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the wrapper's full-screen dialogs.
 */
public class m extends Dialog {
   /**
    * Plain Dialog on the context's default dialog theme.
    */
   public m(Context context) {
      super(context);
   }
}
