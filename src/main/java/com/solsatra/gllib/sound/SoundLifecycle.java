/*
 * Game lifecycle listener, registered by SoundManager.initialize, that releases sound on quit and
 * rechecks audio focus on resume.
 */
package com.solsatra.gllib.sound;

import com.solsatra.gllib.config.GameListener;

final class SoundLifecycle
  implements GameListener
{
  @Override
  public final void onQuit()
  {
    SoundManager.release();
  }
  
  @Override
  public final void onResume()
  {
    SoundManager.resumeAfterFocus();
  }
}
