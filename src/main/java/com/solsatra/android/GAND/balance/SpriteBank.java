package com.solsatra.android.GAND.balance;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.tilemap.GuiNode;
import com.solsatra.gllib.tilemap.Image;

/**
 * The game's sprite banks: bank 0 GUI, 1 splash, 2 tileset, 3 buildings, 4 decorations,
 * 5 pedestrians, 6 iso tiles, 7 background decorations, 8 FX, 9 expansions (15 spare).
 * Sprite i of a bank is entry i of the bank's pack (BANK_PACKS), in the engine's sprite format.
 * Loading steps stream whole banks in chunks (loadPack); a sprite asked for before its bank was
 * loaded is read from the pack on demand. A sprite that cannot be read is an empty Image.
 */
public final class SpriteBank {
    public static final int BANK_COUNT = 16;
    public static final String[] BANK_PACKS = {"/S0", "/S1", "/24", "/S3", "/S4", "/S5", "/S6", "/S7", "/S8", "/S9",
            "/S10", "/S11", "/S12", "/S13", "/S14", "/S15"};

    /**
     * A row is created on first use by bank() and grown by ensureSlot. Null means the bank was
     * never touched or was dropped by flushUnused.
     */
    private static final Image[][] banks = new Image[BANK_COUNT][];
    private static final int[] packSizes = new int[BANK_COUNT];
    /**
     * This is the next sprite index loadPack reads. It equals the pack size once the bank has
     * finished loading.
     */
    private static final int[] loadCursor = new int[BANK_COUNT];
    private static final boolean[] sizeKnown = new boolean[BANK_COUNT];
    private static Image empty;

    private SpriteBank() {}

    // ---------------------------------------------------------------- pack access

    /** Number of sprites in a bank's pack (0 when the pack is absent). */
    public static int getPackSize(int bank) {
        if (bank < 0 || bank >= BANK_COUNT) return 0;
        if (!sizeKnown[bank]) {
            // The flag is set before the pack is opened, so a pack that throws is tried only once
            // and reports size 0 from then on.
            sizeKnown[bank] = true;
            try {
                PackManager.openPack(BANK_PACKS[bank]);
                packSizes[bank] = PackManager.getPackInfo(PackManager.indexOfPack(BANK_PACKS[bank])).size();
            } catch (Throwable t) {
                packSizes[bank] = 0;
            }
        }
        return packSizes[bank];
    }

    public static int getSpriteCount(int bank) { return getPackSize(bank); }

    private static Image[] bank(int bank) {
        // The row always has at least one slot, even when the pack is absent. ensureSlot grows it
        // when a higher index is asked for.
        if (banks[bank] == null) banks[bank] = new Image[Math.max(getPackSize(bank), 1)];
        return banks[bank];
    }

    private static void ensureSlot(int bank, int i) {
        Image[] b = bank(bank);
        // The row grows to exactly i + 1 slots. For example, length 1 and i = 4 gives 5 slots,
        // with the old entries copied over.
        if (i >= b.length) {
            Image[] n = new Image[i + 1];
            System.arraycopy(b, 0, n, 0, b.length);
            banks[bank] = n;
        }
    }

    private static Image emptyImage() {
        if (empty == null) empty = new Image();
        return empty;
    }

    /** Reads entry i of the open pack as a sprite, or null. */
    private static Image readSprite(int i, Image into) {
        try {
            byte[] data = PackManager.readResource(i);
            if (data == null) return null;
            into.loadFromBytes(data, 0, 0, 0);
            return into;
        } catch (Throwable t) {
            return null;
        }
    }

    // ---------------------------------------------------------------- loading

    /** Loads sprite i of a bank from the bank's pack. */
    public static void load(int i, int bank, boolean images, boolean palettes) {
        if (bank < 0 || bank >= BANK_COUNT || i < 0) return;
        ensureSlot(bank, i);
        // A filled slot is never read again, even one holding the shared empty image. Only
        // loadPack with forceReload clears slots first.
        if (banks[bank][i] != null) return;
        try {
            PackManager.openPack(BANK_PACKS[bank]);
        } catch (Throwable t) {
            // missing pack: the sprite stays empty
        }
        Image img = readSprite(i, new Image());
        // The shared empty image marks a failed read, so later lookups of the same sprite do not
        // go back to the pack.
        banks[bank][i] = img != null ? img : emptyImage();
    }

    /** Same as load, with the bank first (save files and effects store sprites that way). */
    public static void loadSprite(int bank, int i, boolean images, boolean palettes) { load(i, bank, images, palettes); }

    /** Reads entry i of the pack the caller opened as a font sprite. */
    public static GuiNode loadSprite(int i) {
        GuiNode font = new GuiNode();
        // The result is not checked, so an unreadable entry still returns a new GuiNode that was
        // never filled.
        readSprite(i, font);
        return font;
    }

    /** Reads entry i of the pack the caller opened into sprite i of the bank. */
    public static void loadSprites(int i, int bank, boolean images, boolean palettes) {
        if (bank < 0 || bank >= BANK_COUNT || i < 0) return;
        ensureSlot(bank, i);
        Image img = readSprite(i, new Image());
        banks[bank][i] = img != null ? img : emptyImage();
    }

    /** Loads every sprite of a bank and returns the bank. */
    public static Image[] loadSprites(int bank) {
        int n = getPackSize(bank);
        for (int i = 0; i < n; i++) load(i, bank, true, false);
        return bank(bank);
    }

    /**
     * Loads the next chunk of a bank's sprites; true once the whole bank is loaded.
     */
    public static boolean loadPack(int bank, boolean images, boolean palettes, boolean forceReload, int chunk) {
        int n = getPackSize(bank);
        // resetPack only rewinds a bank that has finished. A forced reload in the middle of
        // loading continues from the cursor.
        if (forceReload) resetPack(bank);
        // Every call reads at least one sprite, even when chunk is 0 or negative. For example,
        // cursor 10, chunk 8 and 14 sprites give end 14 and return true.
        int end = Math.min(n, loadCursor[bank] + Math.max(chunk, 1));
        for (int i = loadCursor[bank]; i < end; i++) {
            // Clearing the slot makes load read the sprite again instead of keeping the cached
            // one.
            if (forceReload && banks[bank] != null && i < banks[bank].length) banks[bank][i] = null;
            load(i, bank, images, palettes);
        }
        loadCursor[bank] = end;
        return end >= n;
    }

    /** A pack that finished loading starts over; one still loading in chunks keeps its place (step 1 calls this each tick). */
    public static void resetPack(int bank) {
        // The cursor rewinds only once it has reached the size, so calling this every tick does
        // not restart an unfinished bank.
        if (bank >= 0 && bank < BANK_COUNT && loadCursor[bank] >= getPackSize(bank)) loadCursor[bank] = 0;
    }

    /** Loads sprite i of bank 0 (GUI) if needed. */
    public static void loadFrame(int i, int bank) { load(i, bank, true, false); }

    /** Drops every bank above the one given (step FLUSH: the banks of the city are reloaded). */
    public static void flushUnused(int keepUpTo) {
        // keepUpTo -1 drops every bank. Cached pack sizes are kept.
        for (int b = keepUpTo + 1; b < BANK_COUNT; b++) {
            banks[b] = null;
            loadCursor[b] = 0;
        }
    }

    public static boolean isLoaded(int i, int bank) {
        return bank >= 0 && bank < BANK_COUNT && banks[bank] != null && i >= 0 && i < banks[bank].length
                && banks[bank][i] != null;
    }

    // ---------------------------------------------------------------- lookups

    /** Sprite i of the bank, loaded on first use. */
    public static Image getSprite(int i, int bank) {
        if (bank < 0 || bank >= BANK_COUNT || i < 0) return emptyImage();
        if (!isLoaded(i, bank)) load(i, bank, true, false);
        // For a valid bank and index, load has filled the slot with the sprite or the empty image,
        // so this does not return null.
        return banks[bank][i];
    }

    public static Image getImage(int i, int bank) { return getSprite(i, bank); }
    public static Image getBankImage(int i, int bank) { return getSprite(i, bank); }
    public static Image getSheet(int i, int bank) { return getSprite(i, bank); }
    public static Image getEntry(int i, int bank) { return getSprite(i, bank); }
    public static Image createImage(int i, int bank) { return getSprite(i, bank); }

    /** The loaded sprite of a bank, or null (bank first). */
    public static Image findSprite(int bank, int i) { return isLoaded(i, bank) ? banks[bank][i] : null; }

    /** One number per sprite of a bank, to compare sprites. */
    public static int getFrameIndex(int i, int bank) { return (bank << 12) | i; }

    public static int getSpriteId(Image sprite) {
        for (int b = 0; b < BANK_COUNT; b++) {
            if (banks[b] == null) continue;
            // Slots are compared by identity. The shared empty image matches the first slot that
            // holds it.
            for (int i = 0; i < banks[b].length; i++) if (banks[b][i] == sprite) return i;
        }
        return -1;
    }

    public static int getPackId(Image sprite) {
        for (int b = 0; b < BANK_COUNT; b++) {
            if (banks[b] == null) continue;
            for (int i = 0; i < banks[b].length; i++) if (banks[b][i] == sprite) return b;
        }
        return -1;
    }

    /** Height of frame 0 of GUI sprite i, used to place items below it. */
    public static int getModuleOffset(int i, int bank) {
        try {
            return getSprite(i, bank).getFrameHeight(0);
        } catch (Throwable t) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- drawing

    /** Draws a frame of a sprite; centered on the screen when the flag is set, else at 0,0. */
    public static void draw(int i, int bank, int frame, boolean centered) {
        Image img = getSprite(i, bank);
        // Nothing is drawn for the empty image, which stands for a sprite that could not be read.
        if (img == emptyImage()) return;
        try {
            // The centre uses integer halves, so a width of 481 gives x = 240.
            if (centered) img.drawFrame(frame, GLLib.getScreenWidth() / 2, GLLib.getScreenHeight() / 2);
            else img.drawFrame(frame, 0.0F, 0.0F);
        } catch (Throwable t) {
            // sprite without that frame
        }
    }

    public static void configure(int i, int bank, int frame, boolean centered) { draw(i, bank, frame, centered); }
    public static void clear(int i, int bank, int frame, boolean centered) { draw(i, bank, frame, centered); }
}
