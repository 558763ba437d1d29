/*
 * Settings read from an asset's config.json; promoted and animated start false, and the other
 * fields stay null until parsing fills them.
 */
package com.solsatra.android2d.popups;


import java.util.Map;

public final class DialogConfig
{

    DialogConfig(ErrorLog owner)
    {
        promoted = false;
        animated = false;
    }

    PopUpLayout layout;
    boolean promoted;
    Map<String, String> promotedGame;
    Map<String, String> promotedGamespace;
    boolean animated;
    GuiElement tracking;
}
