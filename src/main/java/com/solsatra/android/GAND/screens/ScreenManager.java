/*
 * Keeps the game's GUI layers in two structures: a table of 169 layer objects that loadLayers
 * builds from packed records, and an ordered stack of the layers currently in play. Each frame,
 * update walks the stack from top to bottom to feed input and tick layers, stops pointer input
 * below a blocking layer, and then removes layers marked dirty. render draws from bottom to top,
 * draws a dialog-type layer only when no active dialog-type layer lies above it, and draws layer
 * 128 last. Every showDialog overload ends by pushing a new layer on top, and a first-in,
 * first-out queue holds deferred dialog callbacks. Static helpers place labels, buttons and
 * sprites using frame bounds from a shared buffer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FontManager;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.util.debug.Profiler;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.social.SavegameConflictSolver;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.tilemap.Image;

import java.util.Vector;

import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
/**
 * All state is static, so the whole process shares one layer table, one stack and one dialog
 * queue, and every method reads or changes these shared fields.
 */
public final class ScreenManager {
    /**
     * Working string for parseSymbols, which reads markers from it and writes back the string with
     * each marker replaced by padding; set it before calling that method.
     */
    public static String text;
    /**
     * Layer table indexed by layer id; loadLayers fills every one of its 169 slots, and it is null
     * before that and after reset2, when getLayer returns null.
     */
    private static GUILayer[] layers;
    /**
     * Layers in play, ordered bottom to top: paint and render walk it from index 0 so higher
     * entries are drawn later, while update and dispatchKey start from the end so higher entries
     * see input first. A layer can be in the table without being on this stack.
     */
    private static Vector layerStack = new Vector<>(42);
    /**
     * Sprite images loaded by loadLayers through SpriteBank.loadSprites(0); getImage indexes this
     * array directly, so loadLayers has to run first.
     */
    private static Image[] images = null;
    /**
     * Milliseconds per frame by integer division; a target of 30 frames per second gives 33, with
     * the fractional third dropped.
     */
    public static final int frameTime = 1000 / FeatureFlags.targetFps;
    /**
     * Gate that only render reads; update still runs while it is false.
     */
    private static boolean updating = true;
    /**
     * Layer types that isDialogLayerId treats as dialogs; render and hasVisibleLayerAbove use that
     * test to find a dialog lying above another layer.
     */
    private static int[] dialogLayerIds = new int[]{113, 114, 153, 135, 115, 116, 117, 138, 139, 137, 152, 77, 166, 35, 24, 168, 40, 53, 45, 23, 151, 34, 19, 21};
    /**
     * Public flag that reset2 sets back to false.
     */
    public static boolean dialogShown = false;
    /**
     * Deferred dialog callbacks in first-in, first-out order: enqueueDialog appends and
     * showNextDialog takes from the front.
     */
    private static Vector dialogQueue = new Vector<>(8);

    /**
     * Mirrors each element's horizontal offset inside the span from x to x + width, so a gap from
     * the left edge becomes the same gap from the right edge. With x 100, width 200 and an element
     * 50 wide at 120, the new position is 300 - 20 - 50 = 230, so the element ends 20 short of
     * 300. Text labels use their maximum width and get shiftAlign first, and progress bars are
     * also set flashing. An empty array changes nothing.
     */
    public static void alignRight(float x, float width, GuiElement... elements) {
        if (elements.length != 0) {
            int i;
            // The right boundary is computed once and shared by every element in the call.
            float newBoundsPosX = x + width;

            for (i = 0; i < elements.length; i++) {
                if (elements[i] instanceof TextLabel) {
                    TextLabel txt = (TextLabel) elements[i];
                    // shiftAlign runs before the position is read, so the offset measured here is
                    // the one after the alignment change.
                    txt.shiftAlign();
                    txt.setPosXExact(newBoundsPosX - (GLUtil.abs(txt.getPosXExact() - x)) - txt.getMaxWidth());
                } else if (elements[i] instanceof ProgressBar2) {
                    ProgressBar2 bar = (ProgressBar2) elements[i];
                    bar.setFlashing(true);
                    bar.setPosXExact(newBoundsPosX - (GLUtil.abs(bar.getPosXExact() - x)) - bar.getWidth());
                } else {
                    // Any other element uses getWidth as its extent.
                    elements[i].setPosXExact(newBoundsPosX - (GLUtil.abs(elements[i].getPosXExact() - x)) - elements[i].getWidth());
                }
            }
        }
    }

    /**
     * Both row helpers apply exactly the alignRight mirroring under another name.
     */
    public static void layoutRow(float x, float width, GuiElement... elements) { alignRight(x, width, elements); }
    public static void layoutHeaderRow(float x, float width, GuiElement... elements) { alignRight(x, width, elements); }

    /**
     * Right-aligns only texts[0] and texts[1] with the same mirroring as alignRight; later entries
     * are ignored, and fewer than two entries throw ArrayIndexOutOfBoundsException. Each new
     * position is logged.
     */
    public static void alignRightTexts(float x, float width, TextLabel... texts) {
        float newBoundsPosX = x + width;

        for (int i = 0; i < 2; i++) {
            texts[i].shiftAlign();
            float newPosX = newBoundsPosX - (GLUtil.abs(texts[i].getPosXExact() - x)) - texts[i].getMaxWidth();
            Log2.log("New text position: " + newPosX);
            texts[i].setPosXExact(newPosX);
        }
    }

    /**
     * Queues a callback for later; nothing appears until showNextDialog takes it off the front.
     */
    public static void enqueueDialog(Refreshable r) {
        dialogQueue.addElement(r);
    }

    /**
     * Centres a text label and a button sprite as one row around centerX. The sprite comes from
     * the button's values 6 and 7, with palette bankIndex, or 0 when bankIndex is negative. Its
     * frame bounds land in the shared Log2.frameBounds buffer, where entry 0 serves as an offset
     * and entry 2 as the width. The row width is sprite width + text width + a fixed 10. When no
     * image is found, nothing moves.
     */
    static void centerPair(TextLabel t, Button2 b, int centerX, boolean swappedOrder, int gap) {
        int posY = b.getValue(6);
        int firstFrame = b.getValue(7);
        Image img = SpriteBank.getSprite(posY, b.bankIndex >= 0 ? b.bankIndex : 0);
        if (img != null) {
            // getFrameBounds writes into a shared static buffer, so its entries have to be read
            // before any other call refills it.
            img.getFrameBounds(Log2.frameBounds, firstFrame, 0, 0);
            int spriteW = Log2.frameBounds[0];
            int fbX = Log2.frameBounds[2];
            // marginLeft is offset plus width, the distance from the sprite's position to its
            // right edge.
            int marginLeft = Log2.frameBounds[0] + fbX;
            fbX = Log2.frameBounds[2];
            int textW = t.measureWidth();
            int totalW = fbX + (textW + 10);
            // Worked case: centerX 200, sprite width 40 and text width 60 give a row of 110 and a
            // start of 145; unswapped, the text goes at 145 and the button goes where its right
            // edge reaches 255.
            int start = centerX - (totalW / 2);
            // Swapped puts the sprite first, with its left edge on start because the offset is
            // subtracted, and puts the text so it ends at the row's right end.
            if (swappedOrder) {
                b.setPosition(start - spriteW, (int) b.bounds.y);
                t.setPosition((start + totalW) - textW, (int) t.bounds.y);
            } else {
                t.setPosition(start, (int) t.bounds.y);
                b.setPosition((start + totalW) - marginLeft, (int) b.bounds.y);
            }
        }
    }

    /**
     * Stacks the sprite above the text as a column centred on centerY, with both placed around
     * centerX. Entry 1 of the frame bounds serves as a vertical offset and entry 3 as the height,
     * and the column height is sprite height + text height + 5. The sprite's top edge lands on
     * start and the text's bottom lands on the column's end. With no image, nothing moves.
     */
    static void layoutIconText(TextLabel t, AnimatedSprite a, int centerX, int centerY, boolean swappedOrder, int gap) {
        int posY = a.getValue(6);
        int firstFrame = a.getValue(7);
        Image img = SpriteBank.getSprite(posY, a.getPaletteIndex());
        if (img != null) {
            img.getFrameBounds(Log2.frameBounds, firstFrame, 0, 0);
            int spriteW = Log2.frameBounds[1];
            int spriteH = Log2.frameBounds[3];
            int textH = t.measureHeight();
            int totalW = spriteH + (textH + 5);
            // Example: centerY 300, sprite height 50 and text height 20 give a column of 75 and a
            // start of 263, since 75 / 2 truncates to 37; the text then sits at y 318.
            int start = centerY - (totalW / 2);
            t.setAlign(4);
            // Halving the maximum width by a one-bit shift places the label's box so that its
            // middle falls on centerX, after alignment 4 is set.
            int maxWidth = centerX - (t.getMaxWidth() >> 1);
            a.setPosition(centerX, start - spriteW);
            t.setPosition(maxWidth, (start + totalW) - textH);
        }
    }

    /**
     * Same horizontal row layout as centerPair, but for an animated sprite: the palette comes from
     * getPaletteIndex, and the caller's gap replaces the fixed 10 between sprite and text.
     * spriteRight is offset plus width, so subtracting it puts the sprite's right edge on the
     * row's end. With no image, nothing moves.
     */
    static void layoutIconTextCentered(TextLabel t, AnimatedSprite a, int centerX, boolean swappedOrder, int gap) {
        int posY = a.getValue(6);
        int firstFrame = a.getValue(7);
        Image img = SpriteBank.getSprite(posY, a.getPaletteIndex());
        if (img != null) {
            img.getFrameBounds(Log2.frameBounds, firstFrame, 0, 0);
            int spriteW = Log2.frameBounds[0];
            int spriteRight = Log2.frameBounds[2] + Log2.frameBounds[0];
            int fbX = Log2.frameBounds[2];
            int textW = t.measureWidth();
            int totalW = fbX + (textW + gap);
            int start = centerX - (totalW / 2);
            if (swappedOrder) {
                a.setPosition(start - spriteW, (int) a.bounds.y);
                t.setPosition((start + totalW) - textW, (int) t.bounds.y);
            } else {
                t.setPosition(start, (int) t.bounds.y);
                a.setPosition((start + totalW) - spriteRight, (int) a.bounds.y);
            }
        }
    }

    /**
     * Centres two labels on one line with gap between them, using their measured text widths.
     * Positions are given through setPosX minus getMaxWidth, so a label's box ends where its
     * measured text should end. Example: centerX 160, widths 40 and 60 and gap 10 give a line of
     * 110 starting at 105; unswapped, t's box ends at 145 and t2 starts at 155.
     */
    public static void layoutTextPair(TextLabel t, TextLabel t2, int centerX, boolean swappedOrder, int gap) {
        int w1 = t.measureWidth();
        int w2 = t2.measureWidth();
        int totalW = (w1 + gap) + w2;
        int start = centerX - (totalW / 2);
        // Swapped puts t2 first at start and ends t's box at start + w2 + gap + w1, the line's
        // right end.
        if (swappedOrder) {
            t2.setPosX(start);
            t.setPosX(((w1 + (start + w2)) + gap) - t.getMaxWidth());
            return;
        }
        t.setPosX((start + w1) - t.getMaxWidth());
        t2.setPosX(w1 + start + gap);
    }

    /**
     * Title-only dialog. Like every showDialog overload, it ends in showDialogWithHelp, which
     * pushes a new dialog layer.
     */
    public static void showDialog(String title, StateListener listener, SavegameConflictSolver solver) {
        showDialog(title, null, null, true, listener, solver, 0, null, true);
    }

    /**
     * Passes a line count of 1 with no body lines.
     */
    public static void showTitledDialog(String title, String body, StateListener listener, SavegameConflictSolver solver) {
        showDialog(title, body, null, listener, solver, 1, null);
    }

    /**
     * Line count 0 and no body lines.
     */
    public static void showDialog(String title, String body, String flashText, StateListener listener, SavegameConflictSolver solver) {
        showDialog(title, body, flashText, listener, solver, 0, null);
    }

    /**
     * Fills in proceedDirectly and twoColumns as true.
     */
    public static void showDialog(String title, String body, String flashText, StateListener listener, SavegameConflictSolver solver, int lines, String bodyLines) {
        showDialog(title, body, flashText, true, listener, solver, lines, bodyLines, true);
    }

    /**
     * The line count is 1 when bodyLines is given and 0 when it is null.
     */
    public static void showDialog(String title, String body, String flashText, StateListener listener, SavegameConflictSolver solver, String bodyLines, boolean twoColumns) {
        showDialog(title, null, flashText, true, listener, solver, bodyLines == null ? 0 : 1, bodyLines, true);
    }

    /**
     * Line count 1 with the given body lines.
     */
    public static void showDialog(String title, String body, String flashText, String bodyLines, StateListener listener, SavegameConflictSolver solver) {
        showDialog(title, body, flashText, listener, solver, 1, bodyLines);
    }

    /**
     * Passes a line count of 1 with proceedDirectly set to true.
     */
    public static void showDialog(String title, String body, String flashText, String bodyLines, boolean twoColumns, StateListener listener, SavegameConflictSolver solver) {
        showDialog(title, body, flashText, true, listener, solver, 1, bodyLines, true);
    }

    /**
     * Same dialog with no help text key.
     */
    public static void showDialog(String title, String body, String flashText, boolean proceedDirectly, StateListener listener, SavegameConflictSolver solver, int lines, String bodyLines, boolean twoColumns) {
        showDialogWithHelp(title, body, flashText, proceedDirectly, listener, solver, lines, bodyLines, twoColumns, null);
    }

    /**
     * Every dialog path ends here: ThunderEffect.createItem builds the layer, and pushLayer
     * appends it to the top of the stack and activates it, so the newest dialog is drawn last and
     * gets input first.
     */
    public static void showDialogWithHelp(String title, String body, String flashText, boolean proceedDirectly, StateListener listener, SavegameConflictSolver solver, int lines, String bodyLines, boolean twoColumns, String helpTextKey) {
        pushLayer(ThunderEffect.createItem(title, body, flashText, listener, solver, lines, bodyLines, proceedDirectly, twoColumns, helpTextKey));
    }

    /**
     * Lays out elements 0 to 3 from left to right, each placed after the one before, so the array
     * needs at least four entries. A sprite's right side is taken as its x plus half its frame
     * width, and a text's as its x plus its measured width; the next element goes 15 past a sprite
     * or 25 past a text. Positions are set in order, so each placement uses the neighbour's
     * already updated position.
     */
    public static void layoutChain(GuiElement[] elements) {
        int totalWidth = 0;
        int cursorX = 0;
        for (int i = 1; i < 4; i++) {
            GuiElement prev = elements[i - 1];
            GuiElement curr = elements[i];
            if (prev instanceof AnimatedSprite) {
                AnimatedSprite prevSprite = (AnimatedSprite) prev;
                SpriteBank.getSprite(prevSprite.getValue(6), prevSprite.getPaletteIndex()).getFrameBounds(Log2.frameBounds, prevSprite.getValue(7), 0, 0);
                int prevWidth = Log2.frameBounds[2];
                // Example: a sprite at x 100 with frame width 40 gives cursor 120, so a following
                // text label is set at 135.
                cursorX = prevSprite.getX() + (prevWidth / 2);
                totalWidth = 15;
            } else if (prev instanceof TextLabel) {
                TextLabel prevText = (TextLabel) prev;
                int textWidth = prevText.measureWidth();
                cursorX = prevText.getX() + textWidth;
                totalWidth = 25;
            } else {
                // For any other element the cursor restarts at 0, while the spacing keeps its
                // value from the previous pair.
                cursorX = 0;
            }
            if (curr instanceof AnimatedSprite) {
                AnimatedSprite currSprite = (AnimatedSprite) curr;
                SpriteBank.getSprite(currSprite.getValue(6), currSprite.getPaletteIndex()).getFrameBounds(Log2.frameBounds, currSprite.getValue(7), 0, 0);
                int currWidth = Log2.frameBounds[2];
                // Sprites are positioned by their centre, so half the width is added again: a
                // sprite 30 wide after a text ending at 185 is set at 185 + 15 + 25 = 225.
                currSprite.setPosX((cursorX + (currWidth / 2)) + totalWidth);
            } else if (curr instanceof TextLabel) {
                ((TextLabel) curr).setPosX(cursorX + totalWidth);
            }
        }
    }

    /**
     * Replaces the stack contents with the array in order, with index 0 at the bottom. Active
     * flags are left as they are.
     */
    public static void setLayers(GUILayer[] array) {
        layerStack.setSize(0);
        for (int i = 0; i < array.length; i++) {
            layerStack.addElement(array[i]);
        }
    }

    /**
     * Single-line message with only a title, no listener and no conflict solver.
     */
    public static void showMessage(String text) {
        showDialog(text, null, null, true, null, null, 0, null, true);
    }

    /**
     * Replaces each caret marker in text with padding and records three ints per marker in
     * outInfo. They are the two-digit number after the caret (or -1 when those two characters are
     * not digits), entry 0 of the font layout of the preceding text plus padding, and the layout
     * entry at index twice entry 0, minus half of lineWidth. outInfo needs three slots per marker,
     * and each caret needs two characters after it, or substring throws.
     */
    public static void parseSymbols(int fontType, int charCount, int[] outInfo) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '^') {
                int index = -1;
                try {
                    index = Integer.parseInt(text.substring(i + 1, i + 3));
                } catch (NumberFormatException e) {
                }
                int basePosition = GLLib.getScreenWidth();
                // The padding count is screen width over line height plus 2, or plus 3 when the
                // division leaves a remainder: width 480 and line height 20 give 26 characters and
                // a lineWidth of 520; width 490 gives 24 + 3 = 27.
                int lineCount = basePosition / FontManager.getCurrentFont().getLineHeight() + (basePosition % FontManager.getCurrentFont().getLineHeight() != 0 ? 3 : 2);
                int lineWidth = lineCount * FontManager.getCurrentFont().getLineHeight();
                String part1 = text.substring(0, i);
                for (int k = 0; k < lineCount; k++) {
                    part1 = part1 + "\u00a0";
                }
                // The layout covers only the text before the marker plus padding, so the recorded
                // values describe where the marker falls.
                short[] result = FontManager.getCurrentFont().layoutText(part1, fontType, charCount);
                outInfo[count] = index;
                outInfo[count + 1] = result[0];
                outInfo[count + 2] = result[result[0] << 1] - (lineWidth >> 1);
                // The caret and its two digits are dropped and the rest is joined after the
                // padding; scanning continues in the rewritten string, and because the padding
                // holds no caret, the next hit is the following marker.
                text = part1 + text.substring(i + 3);
                count += 3;
            }
        }
    }

    /**
     * Goes through showPlainDialog, which forwards title and body with no flash text.
     */
    public static void showDialog(String title, String body, StateListener listener, SavegameConflictSolver solver) { showPlainDialog(title, body, listener, solver); }

    public static void showPlainDialog(String title, String body, StateListener listener, SavegameConflictSolver solver) {
        showDialog(title, body, null, listener, solver);
    }

    /**
     * Offers a key to the active layers from the top down. The first layer whose onKeyEvent
     * returns true consumes it. An active layer that refuses the key but has isFlag2Set stops the
     * search with false, so layers beneath it never see the key. Inactive layers are passed over,
     * and an empty stack returns false.
     */
    public static boolean dispatchKey(int keyId, int... extra) {
        for (int i = layerStack.size() - 1; i >= 0; i--) {
            GUILayer layer = (GUILayer) layerStack.elementAt(i);
            if (layer.active) {
                if (layer.onKeyEvent(keyId, extra)) {
                    return true;
                }
                if (layer.isFlag2Set()) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True when an active dialog-type layer, judged by layerType, sits above base on the stack;
     * false when base is not on the stack at all.
     */
    public static boolean hasVisibleLayerAbove(GUILayer base) {
        int idx = layerStack.indexOf(base);
        if (idx == -1) {
            return false;
        }
        for (int i = idx + 1; i < layerStack.size(); i++) {
            GUILayer layer = (GUILayer) layerStack.elementAt(i);
            if (layer.active && isDialogLayerId(layer.layerType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a fixed title and body from the string table, with line count 0 and no listener.
     */
    public static void showErrorDialog(int errorCode, int context) {
        showDialog(StringTable.getString(8270), StringTable.getString(8269), null, null, null, 0, null);
    }

    /**
     * Only deactivates; the layer stays on the stack, unlike suspendLayer, which also marks it for
     * removal.
     */
    public static void hideLayer(GUILayer layer) {
        layer.activateLayer(false);
    }

    /**
     * Empties the stack, first deactivating every layer on it when hideAll is set; trimToSize then
     * releases the vector's spare capacity. The layer table is untouched, so getLayer still works.
     */
    public static void clearLayers(boolean hideAll) {
        if (hideAll) {
            for (int i = 0; i < layerStack.size(); i++) {
                ((GUILayer) layerStack.elementAt(i)).activateLayer(false);
            }
        }
        layerStack.removeAllElements();
        layerStack.trimToSize();
    }

    /**
     * Short aliases that call straight through to the methods they name.
     */
    public static boolean isScreenOpen(int layerId) { return isLayerActive(layerId); }
    public static GUILayer getScreen(int layerId) { return getLayer(layerId); }
    public static GUILayer get(int layerId) { return getLayer(layerId); }
    public static void enqueue(Refreshable r) { enqueueDialog(r); }
    public static void closeDialogs() { hideAllDialogs(); }
    public static void clearAllLayers() { clearLayers(true); }

    /**
     * Controls only whether render draws.
     */
    public static void setUpdating(boolean enabled) {
        updating = enabled;
    }

    /**
     * Appends without checking for an existing entry, so a layer pushed twice appears twice. Sets
     * the activated field as well as calling activateLayer, and render and update both read that
     * field.
     */
    private static void pushLayer(GUILayer layer) {
        layerStack.addElement(layer);
        layer.activateLayer(true);
        layer.activated = true;
    }

    /**
     * Same as hideLayer: deactivates the layer and leaves it on the stack.
     */
    public static void closeLayer(GUILayer layer) {
        layer.activateLayer(false);
    }

    /**
     * Linear search of dialogLayerIds; any id not in the list returns false.
     */
    private static boolean isDialogLayerId(int id) {
        boolean exists = false;
        for (int i = 0; i < dialogLayerIds.length; i++) {
            if (dialogLayerIds[i] == id) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Null before loadLayers and after reset2; once the table is built, every index from 0 to 168
     * holds a layer, and other indices throw ArrayIndexOutOfBoundsException.
     */
    public static GUILayer getLayer(int layerId) {
        return layers == null ? null : layers[layerId];
    }

    /**
     * No bounds or null check: loadLayers must have run and id must be in range.
     */
    public static Image getImage(int id) {
        return images[id];
    }

    /**
     * Moves a layer that is on the stack to its top, so it is drawn last and handles input first.
     */
    public static void moveToTop(GUILayer layer) {
        // A layer that is not on the stack stays off it; removeElement drops the first match
        // before the layer is appended.
        if (layerStack.contains(layer)) {
            layerStack.removeElement(layer);
            layerStack.addElement(layer);
        }
    }

    /**
     * Works on layer 21 from the table; when the table is not built or that layer is not on the
     * stack, nothing changes.
     */
    public static void moveLayer21ToTop(int layerId) {
        GUILayer layer = getLayer(21);
        if (layer != null && layerStack.contains(layer)) {
            layerStack.removeElement(layer);
            layerStack.addElement(layer);
        }
    }

    /**
     * Puts a table layer on top of the stack in an inactive state, so showLayer still has to
     * activate it. If the layer is already there and suspendLayer marked it dirty, clearing dirty
     * cancels the removal that the next update would make. If it is there and not dirty, only an
     * error is logged. Either way the layer is returned.
     */
    public static GUILayer registerLayer(int layerId) {
        GUILayer layer = getLayer(layerId);
        if (layerStack.contains(layer)) {
            if (!layer.dirty) {
                Log2.log("registerGUILayer() - ERROR - Layer already registered");
            } else {
                layer.dirty = false;
            }
        } else {
            layerStack.addElement(layer);
            // A newly registered layer always starts inactive.
            if (layer.active) {
                layer.activateLayer(false);
            }
            layer.dirty = false;
        }
        return layer;
    }

    /**
     * Deactivates the layer and marks it dirty: update skips dirty layers and removes them from
     * the stack at the end of its pass, unless registerLayer clears the mark first.
     */
    public static void suspendLayer(int layerId) {
        GUILayer layer = getLayer(layerId);
        layer.activateLayer(false);
        layer.dirty = true;
    }

    /**
     * Only sets the layer active; it is drawn and updated only if it is also on the stack.
     */
    public static void showLayer(int layerId) {
        GUILayer layer = getLayer(layerId);
        layer.activateLayer(true);
    }

    /**
     * Deactivates layer 94 from the table.
     */
    public static void hideOverlay(int type) {
        getLayer(94).activateLayer(false);
    }

    public static boolean isLayerActive(int layerId) {
        // Reads the active flag, which can be true for a layer that showLayer activated without it
        // being on the stack.
        return getLayer(layerId).active;
    }

    /**
     * Logs analytics event 33, then shows a title-only dialog from the string table, with an
     * OptionListener as listener and a TextLabelSource for the same string as solver.
     */
    public static void showConnectionError(int errorCode) {
        Analytics.logEvent(33);
        showDialog(StringTable.getString(32942), null, null,
                new OptionListener(), new TextLabelSource(32942));
    }

    /**
     * Title and message with no listener, solver or flash text, and line count 0.
     */
    public static void showTitledMessage(String title, String message) {
        showDialog(title, message, null, null, null, 0, null);
    }

    /**
     * Refreshes the content of every active layer from bottom to top; unlike update, it does not
     * skip dirty layers.
     */
    public static void paint() {
        for (int i = 0; i < layerStack.size(); i++) {
            GUILayer layer = (GUILayer) layerStack.elementAt(i);
            if (layer.active) {
                layer.refreshContent();
            }
        }
    }

    /**
     * Runs one frame of input and logic. Layer 128 gets the first chance at held keys, and if it
     * handles them, the stack pass is skipped for this frame. Otherwise active, non-dirty layers
     * are visited from the top down: each updates its effects, gets pointer input while input is
     * still allowed, receives event 2 and ticks. Dirty layers are then removed from the stack.
     */
    public static void update() {
        int i;
        if (Log2.profiling) {
            Profiler.begin();
        }
        boolean suspendInput = false;
        Button2.releasePressed((Button2) null);
        // Holding keyA marks this frame, so releaseActive runs after all layers have been updated.
        if (InputState.isHeld(InputState.keyA)) {
            suspendInput = true;
        }
        boolean handled = false;
        GUILayer loadingLayer = getLayer(128);
        // Layer 128 is tested before the stack pass and outside it, with the three key masks
        // combined into one isHeld call.
        if (loadingLayer != null && loadingLayer.active && InputState.isHeld(InputState.keyC | InputState.keyB | InputState.keyA)) {
            handled = loadingLayer.handlePointer(0.0f, 0.0f);
            // When it handles the input it also gets its event 2 and its tick here, because the
            // stack loop below does not run.
            if (handled) {
                loadingLayer.dispatchEvent(2, 0);
                loadingLayer.tick();
            }
        }
        boolean allowInput = true;
        for (i = layerStack.size() - 1; i >= 0 && !handled; i--) {
            GUILayer layer = (GUILayer) layerStack.elementAt(i);
            if (layer.active && !layer.dirty) {
                layer.updateEffects();
                // Once a blocking layer has been processed, the layers below it still update and
                // tick but no longer receive pointer input.
                if (allowInput) {
                    layer.handlePointer(0.0f, 0.0f);
                }
                layer.dispatchEvent(2, 0);
                layer.tick();
                // A layer blocks those below it only when its activated field is set and
                // isFlag2Set is true.
                if (allowInput && layer.activated && layer.isFlag2Set()) {
                    allowInput = false;
                }
            }
        }
        // The removal sweep runs after the update loop, so the stack is not changed while it is
        // walked top down; i steps back after each removal because later entries shift down one
        // place. It runs even when layer 128 took the input.
        for (i = 0; i < layerStack.size(); i++) {
            GUILayer layer = (GUILayer) layerStack.elementAt(i);
            if (layer.dirty) {
                layerStack.removeElement(layer);
                i--;
            }
        }
        if (suspendInput) {
            Button2.releaseActive((Button2) null);
        }
        if (Log2.profiling) {
            Profiler.end();
        }
    }

    /**
     * Drops the layer table and the images, so the next loadLayers rebuilds them from the archive;
     * the stack and dialog queue are emptied without deactivating any layer.
     */
    public static void reset2() {
        images = null;
        layers = null;
        layerStack.removeAllElements();
        dialogShown = false;
        dialogQueue.removeAllElements();
    }

    /**
     * The first call reads all 169 layer records from archive "/G" and builds the layer table.
     * Later calls (a restart) only reset the existing layers, clear the stack and discard the
     * pending dialogs, which belong to the game that is left.
     */
    public static void loadLayers() {
        int i;
        if (layers != null) {
            for (i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    layers[i].reset();
                }
            }
            // clearLayers(true) deactivates what is on the stack before emptying it.
            clearLayers(true);
            dialogQueue.removeAllElements();
        } else {
            images = SpriteBank.loadSprites(0);
            // Raw records are parsed into per-layer arrays of rows before any layer object is
            // built.
            short[][][] layerData = new short[169][][];
            PackManager.open("/G");
            for (i = 0; i < 169; i++) {
                // Entry i of the open archive belongs to layer i.
                byte[] data = PackManager.readEntry(i);
                // A missing entry becomes an empty array, which gives that layer zero rows instead
                // of failing.
                if (data == null) {
                    data = new byte[0];
                }
                // Each record holds five header shorts, a count, then that many shorts.
                int numActions = 0;
                // The update skips the five header shorts (10 bytes), then the count short and its
                // values. Shift binds looser than addition, so the second step is (count + 1) << 1
                // bytes, and the comma makes it read the count at the already advanced position. A
                // record with count 3 spans 10 + 8 = 18 bytes.
                for (int j = 0; j < data.length; j += 10, j += GLLib.readShort(data, j) + 1 << 1) {
                    numActions++;
                }
                layerData[i] = new short[numActions][];
                int offset = 0;
                int size;
                for (int l = 0; l < numActions; l++) {
                    // A row holds the count plus 6 shorts, covering the five header shorts and the
                    // count itself; the count-3 record above becomes a 9-short row, copied whole
                    // with its header.
                    size = GLLib.readShort(data, offset + 10) + 6;
                    layerData[i][l] = new short[size];
                    for (int k = 0; k < size; k++) {
                        // offset advances two bytes per short and carries across rows, so rows are
                        // read back to back, as the counting loop measured them.
                        layerData[i][l][k] = GLLib.readShort(data, offset);
                        offset += 2;
                    }
                }
            }

            layers = new GUILayer[169];
            for (i = 0; i < 169; i++) {
                short[][] actionData = layerData[i];
                GUILayer layer;
                // Each listed index gets its own GUILayer subclass, built with its index and rows;
                // indices without a case get an EmptyScreen, so no slot stays null.
                switch (i) {
                    case 1:
                        layer = new GameMenuScreen(i, actionData);
                        break;
                    case 3:
                        layer = new FacebookLoginScreen(i, actionData);
                        break;
                    case 7:
                        layer = new FriendsTabElement(i, actionData);
                        break;
                    case 8:
                        layer = new EditHud(i, actionData);
                        break;
                    case 9:
                        layer = new LoadingLayer(i, actionData);
                        break;
                    case 15:
                        layer = new PopupDialog(i, actionData);
                        break;
                    case 16:
                        layer = new EmitterTestScreen(i, actionData);
                        break;
                    case 18:
                        layer = new WorldMap(i, actionData);
                        break;
                    case 19:
                        layer = new CharQuestDialog(i, actionData);
                        break;
                    case 20:
                        layer = new SelectionScreen(i, actionData);
                        break;
                    case 21:
                        layer = new QuestRewardDialog(i, actionData);
                        break;
                    case 22:
                        layer = new QuickHud(i, actionData);
                        break;
                    case 23:
                        layer = new GameScreen(i, actionData);
                        break;
                    case 24:
                        layer = new DownloadScreen(i, actionData);
                        break;
                    case 25:
                        layer = new StorePanel(i, actionData);
                        break;
                    case 26:
                        layer = new LevelInfoPanel(i, actionData);
                        break;
                    case 27:
                        layer = new BattleResultMenu(i, actionData);
                        break;
                    case 28:
                        layer = new CharUnlockScreen(i, actionData);
                        break;
                    case 29:
                        layer = new ItemInfoScreen(i, actionData);
                        break;
                    case 31:
                        layer = new LevelSelectScreen2(i, actionData);
                        break;
                    case 32:
                        layer = new PurchaseScreen2(i, actionData);
                        break;
                    case 34:
                        layer = new FormationScreen(i, actionData);
                        break;
                    case 35:
                        layer = new ScreenManager2(i, actionData);
                        break;
                    case 36:
                        layer = new TimedEventLayer(i, actionData);
                        break;
                    case 37:
                        layer = new PromptLayer(i, actionData);
                        break;
                    case 38:
                        layer = new MessageScreen(i, actionData);
                        break;
                    case 39:
                        layer = new MessagePopup(i, actionData);
                        break;
                    case 40:
                        layer = new UpgradeScreen2(i, actionData);
                        break;
                    case 41:
                        layer = new UpgradeScreen(i, actionData);
                        break;
                    case 42:
                        layer = new DialogManager(i, actionData);
                        break;
                    case 43:
                        layer = new ModeScreen(i, actionData);
                        break;
                    case 44:
                        layer = new CursorScreen(i, actionData);
                        break;
                    case 45:
                        layer = new SpeedUpScreen(i, actionData);
                        break;
                    case 46:
                        layer = new LairDialog(i, actionData);
                        break;
                    case 50:
                        layer = new FriendListContainer(i, actionData);
                        break;
                    case 51:
                        layer = new FriendListElement(i, actionData);
                        break;
                    case 53:
                        layer = new BonusQuestScreen(i, actionData);
                        break;
                    case 54:
                        layer = new HudScreen(i, actionData);
                        break;
                    case 55:
                        layer = new VisitFriendHudLayer(i, actionData);
                        break;
                    case 56:
                        layer = new MinigameRewardScreen(i, actionData);
                        break;
                    case 57:
                        layer = new TabbedCharacterScreen(i, actionData);
                        break;
                    case 58:
                        layer = new TabActionHandler(i, actionData);
                        break;
                    case 59:
                        layer = new ChallengeScreen(i, actionData);
                        break;
                    case 60:
                        layer = new TopBarSocialLayer(i, actionData);
                        break;
                    case 61:
                        layer = new LoadingLayer2(i, actionData);
                        break;
                    case 62:
                        layer = new MenuScreen2(i, actionData);
                        break;
                    case 63:
                        layer = new FacebookLoginLayer(i, actionData);
                        break;
                    case 64:
                        layer = new FriendMailElement(i, actionData);
                        break;
                    case 65:
                        layer = new GiftPopup(i, actionData);
                        break;
                    case 66:
                        layer = new DebugTabScreen(i, actionData);
                        break;
                    case 67:
                        layer = new CheatResourcesScreen(i, actionData);
                        break;
                    case 68:
                        layer = new FlowDebugScreen(i, actionData);
                        break;
                    case 69:
                        layer = new SceneDebugPage(i, actionData);
                        break;
                    case 70:
                        layer = new SaveGameScreen(i, actionData);
                        break;
                    case 71:
                        layer = new FacebookDebugPage(i, actionData);
                        break;
                    case 72:
                        layer = new TermsScreen(i, actionData);
                        break;
                    case 75:
                        layer = new InputCodeScreen(i, actionData);
                        break;
                    case 76:
                        layer = new MainMenuScreen(i, actionData);
                        break;
                    case 77:
                        layer = new PackPurchaseScreen(i, actionData);
                        break;
                    case 78:
                        layer = new SplashScreen(i, actionData);
                        break;
                    case 79:
                        layer = new ShopState(i, actionData);
                        break;
                    case 80:
                        layer = new PurchaseFlow(i, actionData);
                        break;
                    case 81:
                        layer = new ExchangeMenu(i, actionData);
                        break;
                    case 82:
                        layer = new PurchaseMenu2(i, actionData);
                        break;
                    case 85:
                        layer = new GemPurchaseScreen(i, actionData);
                        break;
                    case 86:
                        layer = new ConfirmWithTermsScreen(i, actionData);
                        break;
                    case 87:
                        layer = new ConfirmScreen2(i, actionData);
                        break;
                    case 88:
                        layer = new CollectionScreen(i, actionData);
                        break;
                    case 89:
                        layer = new LevelInfoScreen(i, actionData);
                        break;
                    case 90:
                        layer = new CountdownMenu(i, actionData);
                        break;
                    case 91:
                        layer = new GiftReceivedScreen(i, actionData);
                        break;
                    case 92:
                        layer = new ConfirmScreen(i, actionData);
                        break;
                    case 93:
                        layer = new PurchaseScreen(i, actionData);
                        break;
                    case 94:
                        layer = new ItemListScreen(i, actionData);
                        break;
                    case 95:
                        layer = new ItemUseAction(i, actionData);
                        break;
                    case 96:
                        layer = new ConsumableNotice(i, actionData);
                        break;
                    case 97:
                        layer = new MinigameScreen2(i, actionData);
                        break;
                    case 98:
                        layer = new MinigameWinScreen(i, actionData);
                        break;
                    case 99:
                        layer = new EmptyScreen3(i, actionData);
                        break;
                    case 100:
                        layer = new AnimationController(i, actionData);
                        break;
                    case 101:
                        layer = new MinigameLoseScreen(i, actionData);
                        break;
                    case 102:
                        layer = new LayerScroll(i, actionData);
                        break;
                    case 103:
                        layer = new ConflictLayer(i, actionData);
                        break;
                    case 104:
                        layer = new ScoreScreen(i, actionData);
                        break;
                    case 105:
                        layer = new SimplePopup(i, actionData);
                        break;
                    case 106:
                        layer = new InfoLayer2(i, actionData);
                        break;
                    case 107:
                        layer = new ProgressScreen(i, actionData);
                        break;
                    case 108:
                        layer = new CreditsScreen(i, actionData);
                        break;
                    case 109:
                        layer = new ClosePopupLayer(i, actionData);
                        break;
                    case 110:
                        layer = new ConfirmLayer(i, actionData);
                        break;
                    case 111:
                        layer = new OverwriteSavePopup(i, actionData);
                        break;
                    case 112:
                        layer = new QuitLayer(i, actionData);
                        break;
                    case 113:
                        layer = new OptionsMenu(i, actionData);
                        break;
                    case 114:
                        layer = new PushSettingsScreen(i, actionData);
                        break;
                    case 115:
                        layer = new Shop(i, actionData);
                        break;
                    case 116:
                        layer = new ItemListScreen2(i, actionData);
                        break;
                    case 117:
                        layer = new QuitPromptLayer(i, actionData);
                        break;
                    case 118:
                        layer = new LanguageScreen(i, actionData);
                        break;
                    case 119:
                        layer = new ItemCarouselLayer(i, actionData);
                        break;
                    case 120:
                        layer = new TutorialScreen(i, actionData);
                        break;
                    case 121:
                        layer = new ParadeScreen(i, actionData);
                        break;
                    case 122:
                        layer = new PurchaseMenu3(i, actionData);
                        break;
                    case 123:
                        layer = new MenuScreen(i, actionData);
                        break;
                    case 124:
                        layer = new ShopMenu(i, actionData);
                        break;
                    case 125:
                        layer = new FriendListElementLayer(i, actionData);
                        break;
                    case 126:
                        layer = new AgeInfoLayer(i, actionData);
                        break;
                    case 127:
                        layer = new InfoLayer(i, actionData);
                        break;
                    case 128:
                        layer = new TimeoutScreen(i, actionData);
                        break;
                    case 129:
                        layer = new CooldownElement(i, actionData);
                        break;
                    case 130:
                        layer = new StarterPack(i, actionData);
                        break;
                    case 131:
                        layer = new PlaceholderScreen(i, actionData);
                        break;
                    case 132:
                        layer = new ProgressSaver(i, actionData);
                        break;
                    case 133:
                        layer = new WatchVideosLayer(i, actionData);
                        break;
                    case 134:
                        layer = new CustomerCareGift(i, actionData);
                        break;
                    case 135:
                        layer = new AchievementListLayer(i, actionData);
                        break;
                    case 136:
                        layer = new Rewards(i, actionData);
                        break;
                    case 137:
                        layer = new ConfirmScreen3(i, actionData);
                        break;
                    case 138:
                        layer = new FriendsMenuElement(i, actionData);
                        break;
                    case 139:
                        layer = new HelpScreen(i, actionData);
                        break;
                    case 140:
                        layer = new CoppaAgeScreen(i, actionData);
                        break;
                    case 141:
                        layer = new CodeEntryMenu(i, actionData);
                        break;
                    case 142:
                        layer = new HelpTextLayer(i, actionData);
                        break;
                    case 143:
                        layer = new HelpScreen2(i, actionData);
                        break;
                    case 144:
                        layer = new ItemDetailScreen(i, actionData);
                        break;
                    case 145:
                        layer = new DetailScreen(i, actionData);
                        break;
                    case 146:
                        layer = new RewardScreen(i, actionData);
                        break;
                    case 148:
                        layer = new PinEntryScreen(i, actionData);
                        break;
                    case 149:
                        layer = new RewardScreen2(i, actionData);
                        break;
                    case 150:
                        layer = new RewardDetailScreen(i, actionData);
                        break;
                    case 151:
                        layer = new GiftScreen(i, actionData);
                        break;
                    case 152:
                        layer = new LobbyScreen(i, actionData);
                        break;
                    case 153:
                        layer = new PauseMenuLayer(i, actionData);
                        break;
                    case 154:
                        layer = new BuildingScreen(i, actionData);
                        break;
                    case 155:
                        layer = new ToggleItem(i, actionData);
                        break;
                    case 156:
                        layer = new ItemSlotMenu(i, actionData);
                        break;
                    case 157:
                        layer = new LevelSelectScreen(i, actionData);
                        break;
                    case 158:
                        layer = new PurchaseMenu(i, actionData);
                        break;
                    case 159:
                        layer = new ItemSelectScreen(i, actionData);
                        break;
                    case 160:
                        layer = new ItemBuyAction(i, actionData);
                        break;
                    case 161:
                        layer = new ActionBarScreen(i, actionData);
                        break;
                    case 162:
                        layer = new MinigameScreen(i, actionData);
                        break;
                    case 163:
                        layer = new WishResultScreen(i, actionData);
                        break;
                    case 164:
                        layer = new LeaderboardLayer(i, actionData);
                        break;
                    case 165:
                        layer = new FriendListElement2(i, actionData);
                        break;
                    case 166:
                        layer = new LayerPurchase(i, actionData);
                        break;
                    case 167:
                        layer = new BundlePopup(i, actionData);
                        break;
                    case 168:
                        layer = new IntroScreen(i, actionData);
                        break;
                    default:
                        layer = new EmptyScreen(i, actionData);
                        break;
                }

                layers[i] = layer;
                // Every layer starts inactive and freshly reset.
                layer.active = false;
                layer.reset();
                // initBannerLayers runs inside the loop, once for each of the 169 layers.
                GUILayer.initBannerLayers();
            }
            // The archive is closed only after all entries have been read.
            PackManager.close();
        }
    }

    /**
     * Deactivates and removes every stack layer, keeping the table.
     */
    public static void reset3() {
        clearLayers(true);
    }

    /**
     * Deactivates every stack layer but leaves them on the stack, unlike clearLayers; null entries
     * are skipped.
     */
    public static void hideAllLayers() {
        int size = layerStack.size();
        for (int i = 0; i < size; i++) {
            GUILayer layer = (GUILayer) layerStack.elementAt(i);
            if (layer != null) {
                layer.activateLayer(false);
            }
        }
    }

    /**
     * Searches from the top down for the first layer whose isVisible is true; returns null if
     * there is none, including on an empty stack.
     */
    public static GUILayer getTopVisibleLayer() {
        GUILayer topLayer = null;
        for (int i = layerStack.size() - 1; i >= 0; i--) {
            if (((GUILayer) layerStack.elementAt(i)).isVisible()) {
                topLayer = (GUILayer) layerStack.elementAt(i);
                break;
            }
        }
        return topLayer;
    }

    /**
     * True only when that top visible layer has layerType 4.
     */
    public static boolean isTopLayerModal() {
        GUILayer topLayer = getTopVisibleLayer();
        return topLayer != null && topLayer.layerType == 4;
    }

    /**
     * Draws the stack from bottom to top while updating is set. The topmost activated layer with
     * flag 4 sets a cut-off: layers above it are not drawn and have their timers reset. Layer 128
     * is left out of the loop and drawn after everything else, so it ends up on top. Drawing a
     * layer means event 3, then contains(0, 0), then event 4.
     */
    public static void render() {
        if (updating) {
            if (Log2.profiling) {
                Profiler.begin();
            }
            // idx defaults to the top index, so without a flag-4 layer nothing is cut off.
            int idx = layerStack.size() - 1;
            for (int i = layerStack.size() - 1; i >= 0; i--) {
                GUILayer layer = (GUILayer) layerStack.elementAt(i);
                if (layer.activated && Log2.checkFlag(layer.flags, 4)) {
                    idx = i;
                    break;
                }
            }
            // The clip is reset to the whole screen before any layer draws.
            GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
            for (int i = 0; i < layerStack.size(); i++) {
                GUILayer layer = (GUILayer) layerStack.elementAt(i);
                // An inactive layer has its timer zeroed, so the timer starts from 0 on the next
                // activation.
                if (!layer.active) {
                    layer.timer = 0;
                } else if (getLayer(128) != layer) {
                    // Above the cut-off, or not activated: pendingFlag is cleared and the timer is
                    // held at 0.
                    if (i > idx || !layer.activated) {
                        if (layer.pendingFlag) {
                            layer.pendingFlag = false;
                        }
                        layer.timer = 0;
                    } else {
                        if (!layer.pendingFlag) {
                            layer.pendingFlag = true;
                        }
                        // isFlag16Clear gates drawing only; the timer below still advances for a
                        // layer with flag 16 set.
                        if (layer.isFlag16Clear()) {
                            // A dialog layer is skipped while another active dialog lies above it.
                            boolean renderable = false;
                            if (!isDialogLayerId(layer.layerType)) {
                                renderable = true;
                            } else if (isDialogLayerId(layer.layerType)) {
                                boolean higherDialogExists = false;
                                for (int j = layerStack.indexOf(layer) + 1; j < layerStack.size(); j++) {
                                    GUILayer upper = (GUILayer) layerStack.elementAt(j);
                                    if (upper.active && isDialogLayerId(upper.layerType)) {
                                        higherDialogExists = true;
                                        break;
                                    }
                                }
                                if (!higherDialogExists) {
                                    renderable = true;
                                }
                            }
                            if (renderable) {
                                layer.dispatchEvent(3, 0);
                                layer.contains(0.0f, 0.0f);
                                layer.dispatchEvent(4, 0);
                            }
                        }
                        Log2.checkFlag(layer.flags, 8);
                        // The timer accumulates frame delta while the layer is shown, including
                        // frames where the dialog rule skipped its drawing.
                        layer.timer = (long) (layer.timer + ((long) GLLib.getFrameDelta()));
                    }
                }
            }
            GUILayer loadingLayer = getLayer(128);
            // Layer 128 is drawn last whenever it is active, whether or not it is on the stack.
            if (loadingLayer != null && loadingLayer.active) {
                loadingLayer.contains(0.0f, 0.0f);
            }
            if (Log2.profiling) {
                Profiler.end();
            }
        }
    }

    /**
     * True when no active, non-dirty layer has isFlag2Set, the same flag that stops input in
     * update and dispatchKey; an empty stack counts as idle.
     */
    public static boolean isStackIdle() {
        boolean noActive = true;
        for (int i = layerStack.size() - 1; i >= 0; i--) {
            GUILayer layer = (GUILayer) layerStack.elementAt(i);
            if (layer.active && !layer.dirty && layer.isFlag2Set()) {
                noActive = false;
                break;
            }
        }
        return noActive;
    }

    public static boolean hasBlockingLayer() {
        // Inverse of isStackIdle: true while some active, non-dirty layer has isFlag2Set.
        return !isStackIdle();
    }

    /**
     * True when any active, non-dirty stack layer has bit 64 set in its flags.
     */
    public static boolean hasLayerFlag64() {
        boolean result = false;
        for (int i = layerStack.size() - 1; i >= 0; i--) {
            GUILayer layer = (GUILayer) layerStack.elementAt(i);
            if (layer.active && !layer.dirty && Log2.checkFlag(layer.flags, 64)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same test as hasLayerFlag64, for bit 128.
     */
    public static boolean hasLayerFlag128() {
        boolean result = false;
        for (int i = layerStack.size() - 1; i >= 0; i--) {
            GUILayer layer = (GUILayer) layerStack.elementAt(i);
            if (layer.active && !layer.dirty && Log2.checkFlag(layer.flags, 128)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Check this before showNextDialog, which throws on an empty queue.
     */
    public static boolean hasPendingDialogs() {
        return !dialogQueue.isEmpty();
    }

    /**
     * Removes the front callback before calling refresh, so a refresh that queues another dialog
     * puts it behind any that are still waiting.
     */
    public static void showNextDialog() {
        Refreshable next = (Refreshable) dialogQueue.elementAt(0);
        dialogQueue.removeElementAt(0);
        next.refresh();
    }

    /**
     * Calls each screen's own close routine only when its singleton is active, in this order.
     */
    public static void hideDependentDialogs() {
        Log2.log("HideDependentQuestDialogs");
        if (CharQuestDialog.getInstance().active) {
            CharQuestDialog.getInstance().restoreHud();
        }
        if (GameScreen.getInstance().active) {
            GameScreen.getInstance().enableButtons2();
        }
        if (FormationScreen.getInstance().active) {
            FormationScreen.getInstance().closeScreen();
        }
    }

    /**
     * Runs the dependent-dialog cleanup first, then clears ScreenManager2 and deactivates
     * LairDialog if each is active.
     */
    public static void hideAllDialogs() {
        hideDependentDialogs();
        if (ScreenManager2.getInstance().active) {
            ScreenManager2.getInstance().clearState();
        }
        if (LairDialog.getInstance().active) {
            LairDialog.getInstance().activateLayer(false);
        }
    }

    /**
     * Walks the active stack layers bottom up. A PopupDialog gets onEnter, and its dialogIndex is
     * stepped down by one while it is above 0, so it stops at 0. Every other active layer has its
     * content refreshed.
     */
    public static void updateTimers() {
        for (int i = 0; i < layerStack.size(); i++) {
            GUILayer layer = (GUILayer) layerStack.elementAt(i);
            if (layer.active) {
                if (layer instanceof PopupDialog) {
                    layer.onEnter();
                    PopupDialog popup = (PopupDialog) layer;
                    if (popup.dialogIndex > 0) {
                        popup.dialogIndex--;
                    }
                } else {
                    layer.refreshContent();
                }
            }
        }
    }

    /**
     * Flips the gate that render checks.
     */
    public static void toggleUpdating() {
        updating = !updating;
    }

    /**
     * Snapshot of the stack, bottom first; later stack changes do not alter the returned array.
     */
    public static GUILayer[] getLayers() {
        GUILayer[] arr = new GUILayer[layerStack.size()];
        for (int i = 0; i < layerStack.size(); i++) {
            arr[i] = (GUILayer) layerStack.elementAt(i);
        }
        return arr;
    }
}
