/*
 * Layer shown for a reached level. showLevel stores the level, resets several analytics events,
 * pauses music and activates the layer. onEnter fills in the level number, the medal and trophy
 * counts and two item sprites. The back key maps to command 18, which resumes music and opens the
 * browser page for the level. onHide gathers the shop items that unlock at this level from
 * categories 0 and 2 and hands them to the item carousel, either at once or queued while the user
 * is busy.
 */
package com.solsatra.android.GAND.screens;

import java.util.Vector;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.TycoonMusicManager;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;

import com.solsatra.android.GAND.balance.StringTable;
public final class LevelSelectScreen2 extends GUILayer
{
    /**
     * Set by showLevel and read by onEnter, onHide and the close command.
     */
    private int level;
    
    public LevelSelectScreen2(final int layerId, final short[][] layout) {
        super(layerId, layout);
    }
    
    private void layoutItem(final AnimatedSprite source, final int frameOffset, final int spriteIndex) {
        // Copies position and scale from the source sprite to the sprite at spriteIndex. It also
        // sets palette 8, value 5 in slot 6, and frameOffset plus 3 in slot 7, so offset 18 gives
        // 21.
        final AnimatedSprite sprite = this.getSprite(spriteIndex);
        sprite.paletteId = 8;
        sprite.setValueAt(6, 5);
        sprite.setValueAt(7, frameOffset + 3);
        sprite.setPosition((int)source.bounds.x, (int)source.bounds.y);
        sprite.setScale(source.scale);
        sprite.setVisible(true);
    }
    
    public static int getMedalCount(final int level) {
        int value = 0;
        // Levels below 2 give 0. Otherwise it reads GameBalance table 10 with argument 2 at index
        // level minus 2, so level 2 reads index 0.
        if (level >= 2) {
            value = GameBalance.getValue(10, 2, level - 2);
        }
        return value;
    }
    
    public static int getTrophyCount(final int level) {
        int value = 0;
        // Uses the same indexing as getMedalCount, but with argument 1 instead of 2.
        if (level >= 2) {
            value = GameBalance.getValue(10, 1, level - 2);
        }
        return value;
    }
    
    private static Vector<Integer> collectUnlocked(final int level) {
        final Vector<Integer> vector = new Vector<Integer>();
        // Scans item ids 0 to 41 in shop category 2. It keeps ids that exist, are not default, are
        // not locked and require exactly this level, in order of id.
        for (int i = 0; i < 42; ++i) {
            final int indexByItemId = ShopManager.findIndexByItemId(2, i);
            if (indexByItemId >= 0 && !ShopManager.isDefault(2, indexByItemId) && !ShopManager.isLocked(2, indexByItemId)) {
                if (ShopManager.getRequiredLevel(2, indexByItemId) == level) {
                    vector.addElement(new Integer(ShopManager.getItemId(2, indexByItemId)));
                }
            }
        }
        return vector;
    }
    
    public static LevelSelectScreen2 getInstance() {
        return (LevelSelectScreen2)ScreenManager.getLayer(31);
    }
    
    @Override
    public final boolean onKeyEvent(final int keyCode, final int... args) {
        final boolean consumed = true;
        boolean handled;
        if (keyCode == -1) {
            this.onCommand(18);
            handled = consumed;
        }
        else {
            handled = false;
        }
        return handled;
    }
    
    @Override
    public final void onCommand(final int command) {
        switch (command) {
            default: {
                break;
            }
            case 18: {
                Analytics.logEvent(30);
                this.activateLayer(false);
                TycoonMusicManager.getInstance().resume();
                Browser.openPage(this.level);
                for (int rowCount = GameBalance.getRowCount(60), i = 0; i < rowCount; ++i) {
                    GameBalance.getValue(60, 0, i);
                    LayoutGrid.isEnabled();
                }
                // Both Log2 reset flags are cleared before QuickHud refreshes its button.
                Log2.resetFlagA = false;
                Log2.resetFlagB = false;
                QuickHud.getInstance().updateButton24();
            }
        }
    }
    
    public void showLevel(final int level) {
        Log2.log("SHOWING LEVEL " + level);
        this.level = level;
        // Analytics tracking is turned off and music is paused while the layer is shown; the close
        // command resumes the music.
        Analytics.resetEvent(24);
        Analytics.resetEvent(66);
        Analytics.resetEvent(69);
        Analytics.setTracking(false);
        TycoonMusicManager.getInstance().pause();
        Analytics.setState(0, true);
        this.activateLayer(true);
    }
    
    @Override
    public final void onEnter() {
        this.setFlag2(true);
        this.setFlag64(true);
        this.setFlag128(true);
        this.getLabel(7).setIntText(this.level);
        this.getWidget(3).setVisible(true);
        this.getWidget(2).setVisible(true);
        this.getWidget(6).setVisible(true);
        this.getWidget(4).setVisible(true);
        final int medalCount = getMedalCount(this.level);
        // The medal and trophy sprites and labels show only for positive counts, so levels below 2
        // hide both.
        if (medalCount > 0) {
            this.getSprite(17).setVisible(true);
            this.getLabel(14).setVisible(true);
            this.getLabel(14).setTextOnly(StringTable.getStringFor(medalCount));
        }
        else {
            this.getSprite(17).setVisible(false);
            this.getLabel(14).setVisible(false);
        }
        final int trophyCount = getTrophyCount(this.level);
        if (trophyCount > 0) {
            this.getSprite(16).setVisible(true);
            this.getLabel(15).setVisible(true);
            this.getLabel(15).setTextOnly(StringTable.getStringFor(trophyCount));
        }
        else {
            this.getSprite(16).setVisible(false);
            this.getLabel(15).setVisible(false);
        }
        this.layoutItem(this.getSprite(10), 0, 10);
        this.layoutItem(this.getSprite(11), 18, 11);
    }
    
    @Override
    public final void onHide() {
        final int level = this.level;
        final Vector<Integer> vector = new Vector<Integer>();
        // Uses the same filter as collectUnlocked, but over item ids 0 to 30 of shop category 0.
        for (int i = 0; i < 31; ++i) {
            final int indexByItemId = ShopManager.findIndexByItemId(0, i);
            if (indexByItemId >= 0 && !ShopManager.isDefault(0, indexByItemId) && !ShopManager.isLocked(0, indexByItemId)) {
                if (ShopManager.getRequiredLevel(0, indexByItemId) == level) {
                    vector.addElement(new Integer(ShopManager.getItemId(0, indexByItemId)));
                }
            }
        }
        final Vector<Integer> unlocked = collectUnlocked(this.level);
        // The carousel is used only when at least one item unlocks. While the user is busy, both
        // lists go into an ItemCarouselCallback on the dialog queue instead of being set at once.
        if (vector.size() + unlocked.size() > 0) {
            final ItemCarouselLayer itemCarouselLayer = (ItemCarouselLayer)ScreenManager.getLayer(119);
            if (TycoonGameState.getInstance().isUserBusy()) {
                ScreenManager.enqueueDialog(new ItemCarouselCallback(itemCarouselLayer, vector, unlocked));
            }
            else {
                itemCarouselLayer.setItems(vector, unlocked);
            }
        }
    }
    
    @Override
    public final void onShow() {
    }
    
    @Override
    public final void refreshContent() {
        this.reset();
        this.onEnter();
    }
}
