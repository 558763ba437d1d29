/*
 * Popup layer (id 129) that shows a rank-progress row of up to four gem sprites for a target id.
 * setTargetId stores the id and activates the layer. onEnter then reveals the gems up to the
 * reached rank and tweens the newest gem in from its button slot, and onTweenFinished shows sprite
 * 19 once the fourth gem lands. onShow adds up frame time, so onCommand closes the popup only once
 * duration reaches 500, while key action -1 closes it at once.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweener;

import com.solsatra.android.GAND.balance.StringTable;
public final class CooldownElement extends GUILayer {
    private static final int[] boosts = {11, 12, 13, 14};
    private static final int[] buttons = {15, 16, 17, 18};
    /**
     * Frame time summed since onEnter. It stops growing after it reaches 500, which unlocks
     * onCommand and shows label 21.
     */
    private int duration;
    private int groupId;
    private int index;

    CooldownElement(int id, short[][] buf) {
        super(id, buf);
    }

    public static CooldownElement getInstance() {
        return (CooldownElement) ScreenManager.getLayer(129);
    }

    public final void onTweenFinished(Tween tw) {
        if (this.index + 1 == 4) {
            getSprite(19).setVisible(true);
        }
    }

    public final boolean onKeyEvent(int action, int... keyData) {
        if (action != -1) {
            return false;
        }
        Analytics.trackEvent(30);
        activateLayer(false);
        return true;
    }

    public final void onCommand(int val) {
        if (this.duration >= 500) {
            Analytics.trackEvent(30);
            activateLayer(false);
            InputState.clear();
        }
    }

    public final void onCommandExtra(int val) {
    }

    public void setTargetId(int boostId) {
        this.groupId = boostId;
        activateLayer(true);
    }

    public final void onEnter() {
        Analytics.setActive(true);
        Analytics.trackEvent(120);
        Analytics.trackEvent(34);
        Analytics.trackEvent(32);
        setFlag2(true);
        setFlag64(true);
        setFlag128(true);
        this.duration = 0;
        getLabel(21).setVisible(false);
        getSprite(19).setVisible(false);
        int maxRank = Collectable.getBaseId(this.groupId);
        int mask = Collectable.getGroup(this.groupId);
        // Example: baseId 7 and groupId 5 give count 3, so gems 11 to 13 show and index 2 picks
        // gem 13 and button 17; count must lie in 1..4 for the array lookups.
        int count = (maxRank - this.groupId) + 1;
        for (int i = 0; i < 4; i++) {
            AnimatedSprite rankGem = getSprite(boosts[i]);
            rankGem.setValueAt(9, mask);
            rankGem.setVisible(i < count);
        }
        this.index = count - 1;
        AnimatedSprite gem = getSprite(boosts[this.index]);
        AnimatedSprite button = getSprite(buttons[this.index]);
        // The gem is moved onto its button and then tweened back to its own recorded slot.
        Position start = new Position(gem.getX(), gem.getY());
        gem.setPosition(button.getX(), button.getY());
        gem.setVisible(true);
        Tweener.animate(gem.bounds, start, 3, 2000.0f, 0.0f);
        String text = CatalogHolder.formatProgress(count, 4, StringTable.getLanguage() == 17);
        getLabel(10).setLabelText(text);
    }

    public final void onHide() {
    }

    public final void onShow() {
        if (this.duration < 500) {
            this.duration += FrameTimer.getDelta();
            if (this.duration >= 500) {
                getLabel(21).setVisible(true);
            }
        }
    }

    public final void onResume() {
    }
}
