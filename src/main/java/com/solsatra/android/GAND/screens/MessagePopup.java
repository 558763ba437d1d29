/*
 * Drives layer 39, a popup made of progress bar 0 and text label 1. setMessage resets the bar's
 * scale, sets it to the goal value and turns flashing on or off. Label 1 then shows the hint text,
 * or is hidden when the text is null. The three-argument overload takes the flashing flag from
 * whether the language code is 17, and getBar hands out any bar by index.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.CityManager;

import com.solsatra.android.GAND.balance.StringTable;
public final class MessagePopup extends GUILayer {

    MessagePopup(int id, short[][] components) {
        super(id, components);
    }

    public static MessagePopup getInstance() {
        return (MessagePopup) ScreenManager.getLayer(39);
    }

    public final ProgressBar2 getBar(int i) { return getProgressBar(i); }

    public final void setMessage(int goal, float duration, String hintText) {
        setMessage(goal, duration, 17 == StringTable.getLanguage(), hintText);
    }

    public final void setMessage(int goal, float duration, boolean hint, String hintText) {
        ProgressBar2 bar = getProgressBar(0);
        int value = CityManager.getCurrentCity().getProgressPercent();

        bar.resetScale();
        bar.setValue(goal);
        bar.setFlashing(hint);

        TextLabel text = getLabel(1);
        // A null hint only hides the label, so its previous text is left in place.
        if (hintText != null) {
            text.setTextOnly(hintText);
            text.setVisible(true);
        } else {
            text.setVisible(false);
        }
    }

    @Override
    public final void onCommand(int action) {
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onShow() {
    }
}
