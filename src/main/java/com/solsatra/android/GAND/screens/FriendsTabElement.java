/*
 * GUI layer built from layer data that adds nothing to GUILayer.
 */
package com.solsatra.android.GAND.screens;

public final class FriendsTabElement extends GUILayer {
    FriendsTabElement(int id, short[][] buf) {
        super(id, buf);
    }
}
