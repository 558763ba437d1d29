/*
 * Plain layer whose labels HelpScreen fills with credits lines or a single help page.
 */
package com.solsatra.android.GAND.screens;

public final class HelpTextLayer extends GUILayer {
    public HelpTextLayer(int i, short[][] sArr) {
        super(i, sArr);
    }
}
