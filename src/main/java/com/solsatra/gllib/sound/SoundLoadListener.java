/*
 * Maps each SoundPool load-complete callback back to its sound slot and marks that slot playable
 * once the pool reports success.
 */
package com.solsatra.gllib.sound;

import android.media.SoundPool;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.settings.FeatureFlags;

final class SoundLoadListener implements SoundPool.OnLoadCompleteListener
{
  public final void onLoadComplete(SoundPool soundPool, int sampleId, int status)
  {
    // The slot is found by matching the pool's sample id against SoundManager.soundIds, which
    // loadSound fills; -1 is kept if nothing matches, and the last matching slot wins.
    int state = -1;
    for (int i = 0; i < SoundManager.soundIds.length; i++) {
      if (SoundManager.soundIds[i] == sampleId) {
        state = i;
      }
    }
    new StringBuilder("Sound ").append(state).append(" loading ERROR!!!");
    GLLib.trace();
    if (FeatureFlags.debugSound) {
      GLLib.log("onLoadComplete for sound " + state + " with state " + status, "GLSound", 3);
    }
    // A status of 0 means the pool decoded the sample, and only then does playSound accept the
    // slot.
    if (status == 0)
    {
      if (FeatureFlags.debugSound) {
        GLLib.log("Loading completed for sound " + state, "GLSound", 3);
      }
      SoundManager.isSoundLoaded[state] = true;
    }
  }
}
