/*
 * Confirming the required-update dialog exits the application through GLLib.exit; closing does
 * nothing, and the task passed in is ignored.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.gllib.GLLib;

final class RequiredUpdateCallback implements StateListener
{

  RequiredUpdateCallback(RequiredUpdateTask outerTask) { }

  @Override
  public final void onOpen()
  {
    GLLib.exit();
  }

  @Override
  public final void onClose()
  {
  }

}
