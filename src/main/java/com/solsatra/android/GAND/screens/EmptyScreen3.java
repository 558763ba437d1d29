package com.solsatra.android.GAND.screens;

/**
 * Layer 99: a wait bar (progress bar 0, time label 1) that characters draw over themselves.
 */
public final class EmptyScreen3 extends GUILayer {

    EmptyScreen3(int id, short[][] components) {
        super(id, components);
    }

    public static EmptyScreen3 create() {
        return (EmptyScreen3) ScreenManager.getLayer(99);
    }

    /**
     * Fills the wait bar drawn over a character: bar 0 gets the percent, label 1 the remaining
     * time. The offset is only used by the caller to place the layer.
     */
    public final void setMessage(int percent, float yOffset, String timeText) {
        ProgressBar2 bar = getProgressBar(0);
        bar.resetScale();
        bar.setValue(percent);
        getLabel(1).setTextOnly(timeText);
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
