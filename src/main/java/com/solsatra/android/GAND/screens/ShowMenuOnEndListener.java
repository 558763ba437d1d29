/*
 * Makes sprite 8 of popup layer 15 visible when a tween ends, so a name button appears after its
 * intro tween.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweenable;

final class ShowMenuOnEndListener implements Tweenable {

    ShowMenuOnEndListener(PopupDialog screenPopupDialog) {
    }

    @Override
    public final void onTweenFinished(Tween tween) {
        ScreenManager.getLayer(15)
                .getSprite(8).setVisible(true);

    }


}
