/*
 * Queues up to 20 notices raised when an inventory count grows, and shows them one at a time as a
 * row of 11 GUI cells moved by two chained tweens. onEnter registers the layer with Inventory.
 * onResourceAmountChanged turns each increase into addSlot calls for every character that asks for
 * that item, and addSlot merges into or appends to the parallel slot arrays. showNotice ends in
 * onTweenFinished, which drops the head and shows the next entry. Only index 0 is ever displayed:
 * the per-display arrays hold one entry and firstCellOf returns 0.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.GameEventListener;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.tilemap.Image;

import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
public final class ConsumableNotice extends GUILayer implements GameEventListener {
    /**
     * Static, so baseX and rowHeight are read from the layout once per process, in the first
     * onEnter.
     */
    private static boolean initialized;
    private static int baseX;
    private static int rowHeight;
    private Tween pendingAnim;
    private Tween secondAnim;
    /**
     * Character index (0..35) whose request raised each queued slot.
     */
    private int[] slotKeys;
    private int[] slotItems;
    /**
     * Flag bits per slot: 1 marks the first queued slot for a key, 2 means the new count sits
     * above the old one and below the target, 4 is a pedestrian source, 8 a special character, 16
     * the "last" change.
     */
    private int[] slotFlags;
    /**
     * slotMax is the amount the character asks for, slotValue the current count and slotMin the
     * count before the increase, as passed from onResourceAmountChanged.
     */
    private int[] slotMax;
    private int[] slotValue;
    private int[] slotMin;
    private int slotCount;
    /**
     * Sized 1 because only the head slot is ever on screen; removeFirstSlot clears index 0 when
     * the head leaves.
     */
    private Tween[] slotAnims;
    private boolean[] slotActive;
    private int[] slotProgress;
    /**
     * Always back to 0 after removeFirstSlot, so it adds nothing to cell indexes.
     */
    private int slotBase;
    private boolean soundEnabled;

    ConsumableNotice(int id, short[][] script) {
        super(id, script);
        slotCount = 0;
        slotBase = 0;
        slotKeys = new int[20];
        slotItems = new int[20];
        slotFlags = new int[20];
        slotMax = new int[20];
        slotValue = new int[20];
        slotMin = new int[20];
        slotAnims = new Tween[1];
        slotActive = new boolean[1];
        slotProgress = new int[1];
        soundEnabled = true;
    }

    /**
     * Merges a notice into the queue when one with the same item, key and source kind exists;
     * otherwise it appends, evicting the tail if the queue is full. The new entry is displayed at
     * once only when the queue was empty.
     */
    private void addSlot(int item, int key, int max, int min, int value, int flags) {
        // A zero or negative target is ignored, which also keeps the divisions by slotMax in
        // fillSlot and onShow away from zero.
        if (max > 0) {
            QuickHud hud = QuickHud.getInstance();
            if (hud.isVisible()) {
                hud.getButton(19).isVisible();
            }
            int li = 0;
            // Keeps only bits 4 and 8, so a pedestrian entry and a special-character entry for the
            // same item and key never merge.
            int typeMask = flags & 12;

            // look for a queued slot with the same item, key and source type
            int slot;
            for (slot = 0; slot < slotCount; slot++) {
                if (item == slotItems[slot]) {
                    if (key == slotKeys[slot]) {
                        if ((slotFlags[slot] & typeMask) != 0) {
                            break;
                        }
                    }
                }
            }
            if (slot == slotCount) {
                slot = -1;
            }

            if (slot >= 0) {
                li = slot;
                // Slot 0 is already on screen, so its count only ever moves upward and its label
                // is refreshed in place; a queued slot takes the new numbers outright.
                if (slot <= 0) {
                    if (value > slotValue[slot]) {
                        slotValue[li] = value;
                        if (slotActive[li]) {
                            refreshSlotText(li);
                        }
                    }
                } else {
                    slotMax[li] = max;
                    slotMin[li] = min;
                    slotValue[li] = value;
                }

                // The old slot keeps its value-1 bit and gains every new bit; no bit is cleared by
                // a merge.
                slotFlags[li] = slotFlags[li] & 1 | flags;
            } else {
                byte inCount = 0;
                byte startPos = 0;
                do {
                    // Counts leading slots until one with this key is found; reaching slotCount
                    // means no queued slot has the key.
                    if (inCount < slotCount && key != slotKeys[startPos]) {
                        inCount++;
                        startPos++;
                        continue;
                    }
                    break;
                } while (true);

                if (inCount == slotCount) {
                    slot = 0;
                } else {
                    slot = 1;
                }
                // bit 1 marks the first queued slot for this key
                if (slot == 0) {
                    flags |= 1;
                }

                // Example: min 3, max 10, value 5 sets bit 2; value 3 or max 3 leaves it unset.
                if (min < max && value > min) {
                    flags |= 2;
                }

                // Flags are compared as plain numbers, so higher bits rank higher: new flags 24
                // (8|16) beat a tail of 5 (4|1) and evict it, while new flags 4 against a tail of
                // 12 are dropped.
                if (slotCount == 20) {
                    if (flags > slotFlags[19]) {
                        if ((slotFlags[19] & 1) != 0 && key == slotKeys[19]) {
                            flags |= 1;
                        }
                        slotCount--;
                    } else {
                        return;
                    }
                }

                if (slotCount > 0) {
                    // Clears only the value-1 bit of the current tail before the new entry is
                    // appended.
                    slotFlags[slotCount - 1] &= -2;
                }

                li = slotCount;
                slotKeys[slotCount] = key;
                slotItems[slotCount] = item;
                slotFlags[slotCount] = flags;
                slotMax[slotCount] = max;
                slotValue[slotCount] = value;
                slotMin[slotCount] = min;
                slotCount++;
                // Only an entry landing at index 0 starts showing here; later ones wait until
                // onTweenFinished pops the head.
                if (li <= 0) {
                    slotProgress[li] = 0;
                    layoutSlot(li);
                    fillSlot(li);
                    Analytics.trackEvent(94);
                    setSlotVisible(li, true);
                    if (li == 0) {
                        showNotice(li, false);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for every slot, so each slot draws into cells 0..10.
     */
    private int firstCellOf(int slot) {
        int li1 = slotBase + slot;
        return 0;
    }

    private void layoutSlot(int slot) {
        int li = firstCellOf(slot);
        int di = ConsumableNotice.rowHeight * slot;

        // Cells 11..21 are the template row hidden in onEnter; each cell copies its template
        // position and is shifted down by rowHeight per slot index.
        for (int i = 0; i < 11; i++) {
            getElement(li + i).bounds.x = getElement(i + 11).bounds.x;
            getElement(li + i).bounds.y = getElement(i + 11).bounds.y + di;
        }
    }

    private void fillSlot(int slot) {
        int baseCell = firstCellOf(slot);
        int key = slotKeys[slot];
        Image descImage = SpriteBank.getSprite(2, 0);
        ClipRectElement clip = getClipRect(baseCell + 4);
        AnimatedSprite desc = getSprite(baseCell + 5);
        clip.setVisible(false);
        getButton(0).setAlpha(0);
        desc.setFrame(2);
        desc.setParam(7, key);
        desc.setOpacity(100);
        Log2.getFrameRect(Log2.tmpRect, descImage, key, 0, 0, 100.0F, 100.0F, false);
        int[] descClip = descImage.getModuleRect(key);
        // Scales the description sprite so the module height matches the clip height: clip 40 and
        // module height 80 give factor 0.5, shifting it by half the module origin and setting
        // opacity 50.
        if (descClip != null) {
            float scale = Math.abs(descClip[3]);
            float factor = clip.getHeight() / (float) scale;
            desc.setPosition((int) (desc.getX() - descClip[0] * factor), (int) (desc.getY() - descClip[1] * factor));
            desc.setOpacity((int) (100.0F * factor));
        }

        getSprite(baseCell + 8).setParam(7, slotItems[slot]);
        HitBox list = getHitBox(baseCell + 10);
        list.getRect(Log2.tmpRect, 0, 0);
        getSprite(baseCell + 8).fitInto(Log2.tmpRect, true, true, true, 0);
        AnimatedSprite energyBar = getSprite(baseCell + 2);
        energyBar.paletteId = 8;
        energyBar.setParam(6, 0);
        energyBar.setParam(7, -1);
        energyBar.setParam(8, 49);
        ProgressBar2 progress = getProgressBar(baseCell + 3);
        // The bar starts at the pre-increase count; min 30, max 60 gives 50, and a min above max
        // is capped to 100.
        int currentEnergy = Math.min(slotMin[slot], slotMax[slot]);
        int maxEnergy = slotMax[slot];
        progress.setValue(currentEnergy * 100 / maxEnergy);
        refreshSlotText(slot);
    }

    private void refreshSlotText(int slot) {
        TextLabel energyLabel = getLabel(firstCellOf(slot) + 9);
        // The count is capped at the target, so 75 of 60 reads as 60 of 60.
        int eCurrent = Math.min(slotValue[slot], slotMax[slot]);
        int eMax = slotMax[slot];
        boolean useAltFormat = 17 == StringTable.getLanguage();
        String text = CatalogHolder.formatAmount(eCurrent, eMax, useAltFormat);
        Log2.debug(text);
        energyLabel.setTextOnly(text);
    }

    private void setSlotVisible(int slot, boolean visible) {
        boolean hideElement = false;
        // slotActive is only ever set true here; hiding leaves it true until removeFirstSlot
        // clears it.
        if (visible) {
            slotActive[slot] = visible;
        }
        // Cells become visible only while the layer itself is active.
        hideElement = visible & isActive();

        int first = firstCellOf(slot);
        for (int i = 0; i < 11; i++) {
            getElement(first + i).setVisible(hideElement);
        }
    }

    public static ConsumableNotice getInstance() {
        return (ConsumableNotice) ScreenManager.getLayer(96);
    }

    private int getDelay() {
        // A queue of 11 or more entries gets a shorter hold before the row moves back.
        return slotCount >= 11 ? 2000 : 3000;
    }

    private void removeFirstSlot() {
        if (slotCount > 0) {
            System.arraycopy(slotKeys, 1, slotKeys, 0, slotCount - 1);
            System.arraycopy(slotItems, 1, slotItems, 0, slotCount - 1);
            System.arraycopy(slotFlags, 1, slotFlags, 0, slotCount - 1);
            System.arraycopy(slotMax, 1, slotMax, 0, slotCount - 1);
            System.arraycopy(slotValue, 1, slotValue, 0, slotCount - 1);
            System.arraycopy(slotMin, 1, slotMin, 0, slotCount - 1);

            // min is 1 whenever slotCount is positive, so the copies of the one-entry arrays move
            // nothing and index 0 is simply cleared.
            int min = Math.min(1, slotCount);

            System.arraycopy(slotAnims, 1, slotAnims, 0, min - 1);
            System.arraycopy(slotActive, 1, slotActive, 0, min - 1);
            System.arraycopy(slotProgress, 1, slotProgress, 0, min - 1);
            slotAnims[min - 1] = null;
            slotActive[min - 1] = false;
            slotProgress[min - 1] = 0;
            --slotCount;
            ++slotBase;
            slotBase = 0;
        }
    }

    @Override
    public final void onTweenFinished(Tween anim) {
        if (anim == pendingAnim) {
            pendingAnim = null;
            setSlotVisible(0, false);
            removeFirstSlot();
            if (slotCount > 0) {
                Analytics.trackEvent(94);
                layoutSlot(0);
                fillSlot(0);
                setSlotVisible(0, true);
                showNotice(0, false);
            }
        }
    }

    public final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    @Override
    public final void onResourceAmountChanged(int itemType, int prev, boolean last) {
        int limit = Inventory.getCount(itemType);
        // When nothing was gained, queued slots for the item only have their counts raised; no new
        // notice is made.
        if (limit <= prev) {
            for (int i = 0; i < slotCount; i++) {
                if (slotItems[i] == itemType && limit > slotValue[i]) {
                    slotValue[i] = limit;
                }
            }

        } else {
            int drop = 0;
            if (last) {
                drop |= 16;
            }

            // Each of the 36 character indexes is checked, and each character adds at most one
            // slot, for the first of its three entries that matches.
            for (int i = 0; i < 36; i++) {
                if (CharacterDefinitions.isSpecial(i)) {
                    int flags = drop | 8;
                    for (int j = 0; j < 3; j++) {
                        if (CharacterDefinitions.getItemType(i, j) == itemType) {
                            addSlot(itemType, i, CharacterDefinitions.getItemAmount(i, j), prev, limit, flags);
                            break;
                        }
                    }
                } else {
                    Pedestrian ped = CityManager.getCurrentCity().getPedestrian(i);
                    if (ped != null && ped.interactable && !ped.isBusy()) {
                        int flags = drop | 4;
                        // Drops are looked up for the pedestrian's decoded level plus one; column
                        // 0 decodes to an item type and column 1 to the amount asked.
                        int day = TimeUtil.decode(ped.level) + 1;
                        int[][] drops = ped.getDrops(day);

                        for (int j = 0; j < 3; j++) {
                            if (TimeUtil.decode(drops[j][0]) == itemType) {
                                addSlot(itemType, i, TimeUtil.decode(drops[j][1]), prev, limit, flags);
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void onCommand(int cmd) {
        if (cmd != -1) {
            int slot = cmd / 11 - slotBase + 1;
            switch (cmd % 11) {
                case 0:
                    if (soundEnabled) {
                        Analytics.trackEvent(35);
                        CatalogHolder.openItem(slotKeys[0], false);
                    }
            }
        }

    }

    @Override
    public final void onResourceUpdated(int frameTime) {
    }

    /**
     * Resets each of the 11 cells to offset offX, then chains a first tween to (-offX, 0) and a
     * second back to (0, 0) after getDelay; immediate shortens both moves to 10 and drops the
     * hold.
     */
    void showNotice(int slot, boolean immediate) {
        Log2.debug("ShowConsumableNotice - i:" + slot + "   _fast:" + immediate);
        short animTime = 250;
        int flyDist = 0;
        int first = firstCellOf(slot);
        int offX = GLLib.getScreenWidth() - ConsumableNotice.baseX;

        for (int i = 0; i < 11; i++) {
            getElement(first + i).resetOffset();
            getElement(first + i).bounds.setOffset(offX, 0.0F, 0.0F);
            Position anim1 = getElement(first + i).bounds;
            flyDist = -offX;
            if (immediate) {
                animTime = 10;
            }
            Tween flyOut = Tweener.animate(anim1, new Position(flyDist, 0.0F), 0, true, (int) (animTime), 0.0F, null);
            if (immediate) {
                animTime = 10;
            }
            int dly = immediate ? 0 : this.getDelay();
            // Only the last cell's second tween reports to this layer, so onTweenFinished fires
            // once per notice.
            Tween flyIn = Tweener.animate(anim1, new Position(0.0F, 0.0F), 0, true, (int) (animTime), dly, i == 10 ? this : null);
            flyOut.setNext(flyIn);
            if (i == 10) {
                pendingAnim = flyIn;
                slotAnims[slot] = flyIn;
            }
        }

    }

    public final void hideIfShown() {
        if (isActive()) {
            activateLayer(false);
        }

    }

    @Override
    public final void onEnter() {
        if (!ConsumableNotice.initialized) {
            ConsumableNotice.initialized = true;
            ConsumableNotice.baseX = getClipRect(4).getValue(2);
            ConsumableNotice.rowHeight = getSprite(7).getHeight() + 10;
        }

        fillGrid(2, 1, 0, 0);
        int off = 11;
        for (int i = 0; i < 11; i++) {
            getElement(off + i).setVisible(false);
        }

        for (int i = 0; i <= 0; i++) {
            layoutSlot(0);
            setSlotVisible(0, false);
        }

        int start = 0;

        // At most the head entry is restored, and it is shown with immediate set so no hold delay
        // applies.
        int last = Math.min(1, slotCount);
        for (int i = start; i < last; i++) {
            fillSlot(i);
            setSlotVisible(i, true);
            showNotice(start, true);
        }

        Inventory.addListener(this);
    }

    @Override
    public final void onPause() {
        boolean flip = getButton(0).isHovered();
        AnimatedSprite spriteEnergy = getSprite(5);
        spriteEnergy.hasTint = flip;
        spriteEnergy.tintColor = -2130706433;
        spriteEnergy.setAlpha(128);
        AnimatedSprite spriteItem = getSprite(7);
        spriteItem.hasTint = flip;
        spriteItem.tintColor = -2130706433;
        spriteItem.setAlpha(128);
        AnimatedSprite spriteSelected = getSprite(8);
        spriteSelected.hasTint = flip;
        spriteSelected.tintColor = -2130706433;
        spriteSelected.setAlpha(128);
    }

    @Override
    public final void onHide() {
        Inventory.removeListener(this);
        // A head whose tween had run past 2000 counts as seen and is dropped; otherwise it stays
        // at the head and replays on the next onEnter.
        boolean first = pendingAnim != null && pendingAnim.elapsed > 2000.0F;
        pendingAnim = null;
        secondAnim = null;

        int last = 0;

        for (int i = 0; i <= last; i++) {
            int baseOffset = firstCellOf(i);

            for (int j = 0; j < 11; j++) {
                Tweener.stop(getElement(baseOffset + j).bounds);
            }

            slotAnims[i] = null;
        }

        if (first) {
            removeFirstSlot();
        }
    }

    @Override
    public final void onShow() {
        int start = 0;
        int last = Math.min(1, slotCount);
        for (int i = start; i < last; i++) {
            if (slotActive[i]) {
                ProgressBar2 energyBar = getProgressBar(firstCellOf(i) + 3);
                int min = Math.min(slotMin[i], slotMax[i]);
                int value = Math.min(slotValue[i], slotMax[i]);
                float toShow = (float) slotMax[i];
                // Example: min 20, value 50, max 100 moves the bar from 20 to 50 as slotProgress
                // goes from 0 to 2000, capped at 50.
                if (value - min > 0) {
                    toShow = Tween.interpolate(min, value, slotProgress[i], 2000.0F);
                    if (toShow > (float) value) {
                        toShow = value;
                    }
                }

                int eBarValue = (int) (toShow * 100.0F / (float) slotMax[i]);
                energyBar.setValue(eBarValue);
                if (17 == StringTable.getLanguage()) {
                    energyBar.setFlashing(true);
                }

                slotProgress[i] += GLLib.getFrameTime();
            }
        }

    }

    public final void showIfHidden() {
        ScreenManager.getLayer(22);
        if (!isActive()) {
            activateLayer(true);
        }
    }

    /**
     * Only the head slot is checked, since end is at most 1.
     */
    public final boolean hasActiveSlot() {
        boolean result = true;
        int end = Math.min(1, slotCount);
        boolean result_ = false;

        for (int i = 0; i < end; i++) {
            if (slotActive[i]) {
                result_ = true;
                break;
            }
        }

        result = result_;
        return result;
    }
}
