package com.solsatra.android.GAND.screens;

/**
 * Layer 99 with no behaviour of its own; every overridden hook is empty.
 */
public final class EmptyScreen3 extends GUILayer {

    EmptyScreen3(int id, short[][] components) {
        super(id, components);
    }

    public static EmptyScreen3 create() {
        return (EmptyScreen3) GuiLayerManager.getLayer(99);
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
