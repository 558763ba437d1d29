/*
 * Listener for the dialog OptionalUpdateTask shows when no download link exists; confirming runs
 * the task's afterUpdate, and closing does nothing.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.screens.listener.StateListener;

final class OptionalUpdateCallback implements StateListener
{
  private OptionalUpdateTask outerTask;
  
  OptionalUpdateCallback(OptionalUpdateTask outerTask)
  {
    this.outerTask = outerTask;
  }

  @Override
  public final void onOpen()
  {
    outerTask.afterUpdate.run();
  }

  @Override
  public final void onClose() 
  {
  }
}
