package com.solsatra.android2d.popups;

import android.support.v4.app.de;

import java.util.Map;

/**
 * Per-pop-up settings read from config.json. The owner argument is not stored.
 */
public final class DialogConfig
{

    DialogConfig(ErrorLog owner)
    {
        promoted = false;
        animated = false;
    }

    de layout;
    boolean promoted;
    Map<String, String> promotedGame;
    Map<String, String> promotedGamespace;
    boolean animated;
    GuiElement tracking;
}
