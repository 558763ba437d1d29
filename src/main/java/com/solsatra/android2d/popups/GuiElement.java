/*
 * Holds a tracking id from config, zero when none is given.
 */
package com.solsatra.android2d.popups;

final class GuiElement
{

    GuiElement(ErrorLog owner)
    {
        trackingId = 0;
    }

    int trackingId;
}
