/*
 * A plain Android dialog built only from a context; screens extend it.
 */
package javax.microedition.lcdui;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the wrapper's full-screen dialogs.
 */
public class BaseDialog extends Dialog {
   public BaseDialog(Context context) {
      super(context);
   }
}
