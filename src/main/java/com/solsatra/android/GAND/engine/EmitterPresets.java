/*
 * Lists seven display names for emitter shape presets in one shared constant array.
 */
package com.solsatra.android.GAND.engine;

public interface EmitterPresets {
   String[] presetNames = new String[]{"Square Fill", "Square Border", "Diamond Fill", "Diamond Border", "Circle Fill", "Circle Border", "Circle Border Even"};
}
