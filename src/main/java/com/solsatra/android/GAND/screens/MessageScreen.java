/*
 * Fills layer 38 the same way the popup on layer 39 is filled: bar 0 takes the goal and a flashing
 * flag, and label 1 shows the hint or is hidden when it is null. onEnter sets bar 0's flashing
 * from the language code alone, so when it runs after setMessage it replaces the flag passed
 * there.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.CityManager;

import com.solsatra.android.GAND.balance.StringTable;
public final class MessageScreen extends GUILayer {

    MessageScreen(int id, short[][] components) {
        super(id, components);
    }

    public static MessageScreen create() {
        return (MessageScreen) ScreenManager.getLayer(38);
    }

    public final void setMessage(int goal, float duration, boolean hint, String hintText) {
        int value = CityManager.getCurrentCity().progress;

        ProgressBar2 bar = getProgressBar(0);
        bar.resetScale();
        bar.setValue(goal);
        bar.setFlashing(hint);

        TextLabel text = getLabel(1);
        if (hintText != null) {
            text.setTextOnly(hintText);
            text.setVisible(true);
        } else {
            text.setVisible(false);
        }
    }

    @Override
    public final void onEnter() {
        ProgressBar2 bar = getProgressBar(0);
        if (17 == StringTable.getLanguage()) {
            bar.setFlashing(true);
        } else {
            bar.setFlashing(false);
        }
    }
}
