/*
 * Holds the game's text fonts as static state: initFonts loads font sprites and their character
 * maps from pack "/2", and the select and reset methods choose which loaded font and secondary
 * font are current. Drawing, measuring and style calls all act on the current font, so a font must
 * be loaded or selected before them. The first initFonts call fills the four primary slots, while
 * index 3 is the only secondary slot assigned anywhere in this class, so selecting any other index
 * leaves the current secondary font null.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.tilemap.GuiNode;

public final class FontManager
{
    /**
     * Indexed 0 to 3 by selectFonts and getFont and filled by initFonts.
     */
    private static GuiNode[] primaryFonts;
    private static GuiNode[] secondaryFonts;
    /**
     * Null until the first initFonts call or setCurrentFonts; initFonts treats null as the sign
     * that nothing is loaded yet.
     */
    private static GuiNode currentFont;
    private static GuiNode currentSecondaryFont;
    private static GuiNode unusedFont;
    
    static {
        FontManager.primaryFonts = new GuiNode[4];
        FontManager.secondaryFonts = new GuiNode[4];
        FontManager.currentFont = null;
        FontManager.currentSecondaryFont = null;
        FontManager.unusedFont = null;
    }
    
    public static void setCurrentFonts(final GuiNode currentFont, final GuiNode currentSecondaryFont) {
        FontManager.currentFont = currentFont;
        FontManager.currentSecondaryFont = currentSecondaryFont;
    }
    
    public static void drawText(final String s, final int x, final int y, final int anchor) {
        FontManager.currentFont.drawString(s, x, y, 68, true);
    }
    
    /**
     * Returns 0 when no font is current; otherwise the width is read back through the static
     * GuiNode.getMeasuredWidth right after measureString, so the two calls must stay adjacent.
     */
    public static int getTextWidth(final String s) {
        int width;
        if (FontManager.currentFont == null) {
            width = 0;
        }
        else {
            FontManager.currentFont.measureString(s);
            width = GuiNode.getMeasuredWidth();
        }
        return width;
    }
    
    /**
     * Opens pack "/2", loads the sprite by id through SpriteBank, reads the int array at
     * fontTablePackIndex and installs it as the sprite's character map, then closes the pack
     * before returning the node.
     */
    private static GuiNode loadFontSprite(final int fontSpriteId, final int fontTablePackIndex, final boolean frenchLangFix) {
        new StringBuilder("Load_TextFontSprite() - fontSpriteID:").append(fontSpriteId).append("  fontTablePackIdx:").append(fontTablePackIndex).append("  isFrenchLangFix:").append(frenchLangFix);
        Log2.logInfo();
        PackManager.open("/2");
        final GuiNode token = SpriteBank.loadSprite(fontSpriteId);
        final int[] array = (int[])PackManager.readObject(fontTablePackIndex);
        new StringBuilder("Setting char map - fontPackIdx:").append(fontSpriteId).append("   fontTablePackIdx:").append(fontTablePackIndex).append("  isFrenchLangFix:").append(frenchLangFix);
        Log2.logInfo();
        token.setCharMap(array);
        Log2.logInfo();
        PackManager.close();
        return token;
    }
    
    /**
     * The first call loads four primary fonts and secondary slot 3, then makes font 0 current.
     * Later calls only touch font 1: they release and load it again and, for languages 17 and 15,
     * add 17 to its spacing when that spacing is positive.
     */
    public static void initFonts(final int language) {
        final boolean b = true;
        // A null current font marks the first call; after that, the else branch reloads slot 1
        // only.
        if (FontManager.currentFont == null) {
            FontManager.primaryFonts[0] = loadFontSprite(0, 1, language == 2);
            FontManager.primaryFonts[1] = loadFontSprite(2, 3, language == 2);
            FontManager.primaryFonts[2] = loadFontSprite(4, 5, language == 2);
            FontManager.primaryFonts[3] = loadFontSprite(6, 7, language == 2);
            FontManager.secondaryFonts[3] = loadFontSprite(8, 9, language == 2 && b);
            FontManager.currentFont = FontManager.primaryFonts[0];
        }
        else {
            for (int i = 0; i < 4; ++i) {
                // Only index 1 is acted on; the other indices pass through the loop with their
                // fonts left as they are.
                if (i == 1) {
                    // This test reads StringTable's language rather than the language argument,
                    // which only decides the flag handed to loadFontSprite.
                    if (17 == StringTable.getLanguage() || 15 == StringTable.getLanguage()) {
                        releaseFont(i);
                        FontManager.primaryFonts[i] = loadFontSprite(2, 3, language == 2);
                        final GuiNode guiNode = FontManager.primaryFonts[i];
                        int spacing;
                        if (guiNode == null) {
                            spacing = 0;
                        }
                        else {
                            spacing = guiNode.getSpacing();
                        }
                        // A spacing of 0 or less is left as loaded; for example a loaded spacing
                        // of 3 becomes 20.
                        if (spacing > 0) {
                            final int newSpacing = spacing + 17;
                            final GuiNode guiNode2 = FontManager.primaryFonts[i];
                            if (guiNode2 != null) {
                                guiNode2.setSpacing(newSpacing);
                            }
                        }
                    }
                    else {
                        releaseFont(i);
                        FontManager.primaryFonts[i] = loadFontSprite(2, 3, language == 2);
                    }
                }
            }
        }
    }
    
    /**
     * index must be 0 to 3; only index 3 gives a non-null secondary font.
     */
    public static void selectFonts(final int index) {
        FontManager.currentFont = FontManager.primaryFonts[index];
        FontManager.currentSecondaryFont = FontManager.secondaryFonts[index];
    }
    
    public static GuiNode getFont(final int index) {
        return FontManager.primaryFonts[index];
    }
    
    /**
     * Releases the node but leaves it in its slot, which the caller overwrites straight after with
     * a fresh load.
     */
    private static void releaseFont(final int index) {
        final GuiNode guiNode = FontManager.primaryFonts[index];
        if (guiNode != null) {
            guiNode.release();
        }
    }
    
    /**
     * Clears the previous style before applying the new one; any style outside 0 to 4 falls back
     * to 0. A current font must exist.
     */
    public static void setFontStyle(final int style) {
        FontManager.currentFont.resetStyle();
        switch (style) {
            default: {
                FontManager.currentFont.setStyle(0);
                break;
            }
            case 0: {
                FontManager.currentFont.setStyle(0);
                break;
            }
            case 1: {
                FontManager.currentFont.setStyle(1);
                break;
            }
            case 2: {
                FontManager.currentFont.setStyle(2);
                break;
            }
            case 3: {
                FontManager.currentFont.setStyle(3);
                break;
            }
            case 4: {
                FontManager.currentFont.setStyle(4);
                break;
            }
        }
    }
    
    public static boolean isLangFixActive() {
        return false;
    }
    
    public static GuiNode getCurrentFont() {
        return FontManager.currentFont;
    }
    
    public static GuiNode getCurrentSecondaryFont() {
        return FontManager.currentSecondaryFont;
    }
    
    /**
     * Secondary slot 0 is never assigned, so this also sets the current secondary font to null.
     */
    public static void resetFonts() {
        FontManager.currentFont = FontManager.primaryFonts[0];
        FontManager.currentSecondaryFont = FontManager.secondaryFonts[0];
    }
    
    /**
     * Besides restoring font 0, sets style 0 and makes '|' the separator character through the
     * static GuiNode setter.
     */
    public static void resetFontsAndSelectDefault() {
        resetFonts();
        FontManager.currentFont.setStyle(0);
        GuiNode.setSeparatorChar('|');
    }
    /**
     * The aliases below forward to the methods above and keep no state of their own.
     */
    public static GuiNode getInstance() { return getCurrentFont(); }

    // names the GUI uses
    public static GuiNode getSecondaryFont() { return getCurrentSecondaryFont(); }
    /**
     * Returns the same node as getSecondaryFont.
     */
    public static GuiNode getOutlineFont() { return getCurrentSecondaryFont(); }
    /**
     * The short index widens to int and must be 0 to 3, as for selectFonts.
     */
    public static void selectFont(final short index) { selectFonts(index); }
    public static void restoreFonts(final GuiNode font, final GuiNode secondaryFont) { setCurrentFonts(font, secondaryFont); }
    public static void restoreDefaultFonts() { resetFontsAndSelectDefault(); }
    /** After drawing text: back to the default fonts. */
    public static void endDraw() { resetFonts(); }
    /**
     * Same effect as endDraw.
     */
    public static void finishText() { resetFonts(); }
}
