/*
 * An empty GUI layer that only passes its constructor arguments to GUILayer.
 */
package com.solsatra.android.GAND.screens;

public final class PlaceholderScreen extends GUILayer
{

    PlaceholderScreen(int x, short[][] y)
    {
        super(x, y);
    }
}
