/*
 * Abstract callback that receives a result as an Android Bundle.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.os.Bundle;

abstract class ResultCallback {
   public abstract void onResult(Bundle result);
}
