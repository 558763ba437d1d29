/*
 * Runs the in-game menu HUD layer: it slides the panel between an opened and a closed position,
 * shows inventory counters that step toward their current counts, and routes button commands to
 * the options, shop, leaderboard and reward screens. onEnter records the opened position from the
 * layout bounds and derives the closed one 100 units to the left, so it must run before any slide.
 * refreshSlideState uses canShow to decide whether to open or close the panel. While open is
 * false, show and hide requests are only stored in pendingState, and setOpen replays them later.
 * onShow refreshes the labels, steps the counters and recomputes button enable, sticky and hint
 * visibility from active2, forceHidden and the per-button flags.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.ServerConfig;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.camera.CameraListener;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;

import com.solsatra.android.GAND.balance.CurrencyRules;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class GameMenuScreen extends GUILayer implements CameraListener
{
    private int slideState; // 0 game menu is hidden, 1 game menu is shown, 2 and 3 show and hide animation in progress
    /**
     * Set by onCameraMoved and cleared by onCameraShaken; while true, onShow disables the menu
     * buttons and marks them sticky.
     */
    private boolean active2;
    /**
     * Per-slot busy flag for the button scale tween. While it is true, playSlotAnim starts no new
     * pulse; onTweenFinished clears it.
     */
    private boolean[] slotBusy;
    /**
     * Resting positions for the slide, both filled in onEnter; the closed one is the opened one
     * moved 100 units left on x.
     */
    private Position openedPos;
    private Position closedPos;
    /**
     * Counter value currently shown for each of the four slots; animateSlot moves it toward
     * targetValues, and initSlot sets it directly.
     */
    int[] currentValues;
    /**
     * Last inventory count seen per slot; a change starts a new counter animation and pulses the
     * slot button.
     */
    private int[] targetValues;
    /**
     * Counter change per unit of frame time for each slot, set to the remaining gap divided by
     * 2000.
     */
    private float[] stepRates;
    /**
     * True while the slot-1 counter is still catching up with its target; animateSlot clears it
     * once the two match.
     */
    private boolean sliderMoving;
    private int pendingState; // menu state to restore once the menu is open again
    /**
     * Bit set of widget groups last applied by setVisibleBits. It starts at Integer.MAX_VALUE, so
     * every bit counts as visible until onShow changes it.
     */
    private int visibleMask;

    /**
     * When false, setMenuVisible does not slide the panel and only records the request in
     * pendingState for setOpen.
     */
    boolean open;
    /**
     * Enable flags for buttons 34, 10, 1, 0 and 13. setOptionsEnabled sets all of them together,
     * and onShow combines them with forceHidden and active2.
     */
    private boolean slot34Enabled;
    boolean slot10Enabled;
    private boolean slot1Enabled;
    private boolean slot0Enabled;
    public boolean slot13Enabled;
    /**
     * Controls whether button 13 and label 21 are visible in onShow; onEnter initialises it from
     * Bonuses.isOverlayEnabled.
     */
    public boolean showOverlay;
    /**
     * Controls whether button 12, label 20 and sprite 11 are visible in onShow.
     */
    public boolean showBadge;
 
    /**
     * When true, onShow disables the menu buttons and marks buttons 10, 34, 0, 13, 2 and 12
     * sticky, whatever active2 holds.
     */
    boolean forceHidden;

    /**
     * Sets the bar range from the current and next action thresholds using integer division by 10;
     * for example, thresholds 500 and 1200 give a range of 50 to 120. The value is written only
     * for actions 0 to 3, so any other action keeps the bar's previous value.
     */
    public static void applyHud(final ProgressBar2 progressBar2) {
        final int action = Bonuses.getAction();
        final int threshold = Bonuses.getThreshold(action);
        final int threshold2 = Bonuses.getThreshold(action + 1);
        progressBar2.setRange(threshold / 10, threshold2 / 10);
        if (action >= 0 && action <= 3) {
            progressBar2.setValue(Bonuses.getValue() / 10);
        }
    }
    
    /**
     * If the menu is not open, the request only becomes pendingState 1 or 0. Otherwise the panel
     * slides instantly, because startSlide receives b2 true. In both cases the counters are
     * snapped to the current counts and the stored enable flags are applied again.
     */
    private void setMenuVisible(final boolean b) {
        if (!this.open) {
            if (b) {
                this.pendingState = 1;
            }
            else {
                this.pendingState = 0;
            }
        }
        else {
            this.startSlide(b, true);
        }
        this.refreshAll();
        this.getComponent(1).setEnabled(this.slot1Enabled);
        this.getComponent(10).setEnabled(this.slot10Enabled);
        this.getComponent(34).setEnabled(this.slot34Enabled);
        this.getComponent(0).setEnabled(this.slot0Enabled);
        this.getComponent(13).setEnabled(this.slot13Enabled);
        // Button 12, label 20 and sprite 11 copy button 13's visibility.
        final boolean visible = this.getComponent(13).isVisible();
        this.getComponent(12).setVisible(visible);
        this.getLabel(20).setVisible(visible);
        this.getSprite(11).setVisible(visible);
    }

    /**
     * Shows slot n's count in label n2 right away and sets both current and target to that count,
     * so animateSlot has no gap to cover. Slot 3 uses the adjusted count instead of the raw one.
     */
    private void initSlot(final int n, final int n2) {
        int count = Inventory.getCount(n);
        if (n == 3) {
            count = Inventory.getAdjustedCount(count);
        }
        this.getLabel(n2).setTextOnly(StringTable.getString(count));
        this.targetValues[n] = (this.currentValues[n] = count);
    }
    
    /**
     * Moves slot n's displayed counter one frame closer to its inventory count and writes the new
     * value to label n2.
     */
    private void animateSlot(final int n, final int n2) {
        float n3 = 1.0f;
        int targetCount = Inventory.getCount(n);
        if (n == 3) {
            targetCount = Inventory.getAdjustedCount(targetCount);
        }
        // A new target pulses the button and recomputes the rate. For example, going from 100 to a
        // target of 600 gives (600 - 100) / 2000 = 0.25 per time unit.
        if (this.targetValues[n] != targetCount) {
            this.restartSlot(n);
            this.stepRates[n] = (this.targetValues[n] = targetCount) - this.currentValues[n];
            this.stepRates[n] /= 2000.0f;
            // The rate is zero only when the new target equals the value already shown; it is then
            // forced to plus or minus one.
            if (this.stepRates[n] == 0.0f) {
                this.stepRates[n] = ((targetCount > this.currentValues[n]) ? 1.0f : -1.0f);
            }
            if (n == 1) {
                this.sliderMoving = true;
            }
        }
        int v = this.targetValues[n];
        if (this.currentValues[n] == v) {
            if (n == 1 && this.sliderMoving) {
                // slider stopped moving
                this.sliderMoving = false;
            }
        } 
        else {
            // A step between 0 and 1 is raised to 1, so slow increases still move by whole units.
            // For example, a rate of 0.25 with a frame time of 2 gives 0.5, which becomes a step
            // of 1. Negative fractions are kept, and the compound addition below truncates the
            // float sum back to an int.
            final float n4 = this.stepRates[n] * FrameTimer.getFrameTime();
            if (n4 > 0.0f && n4 < 1.0f) {
                n3 = 1.0f;
            }
            else {
                n3 = n4;
            }
            // A zero step, such as one caused by a frame time of zero, becomes one unit in the
            // rate's direction, except for slot 3, which stays put for that frame.
            if (n3 == 0.0f && n != 3) {
                n3 = ((this.stepRates[n] > 0.0f) ? 1.0f : -1.0f);
            }
            // The counter snaps to the target once it is within one step, so it never overshoots.
            if (Math.abs(this.currentValues[n] - v) <= Math.abs(n3)) {
                this.currentValues[n] = v;
            } 
            else {
                final int[] currentValues = this.currentValues;
                currentValues[n] += n3;
            }
            v = this.currentValues[n];
            this.getLabel(n2).setTextOnly(StringTable.getString(v));
        }
    }

    /**
     * Returns true only when neither layer flag 128 nor 64 is set, the current city is not
     * loading, the intro city is not active and the profile is not blocked.
     */
    public static boolean canShow() {
        return !ScreenManager.hasLayerFlag128() && !CityManager.getCurrentCity().isLoading() && 
            !CityManager.isIntroCityActive() && !ScreenManager.hasLayerFlag64() && 
            !PlayerProfile.getInstance().blocked;
    }
    
    /**
     * b chooses opening or closing, and b2 chooses an instant jump instead of a 2000-unit tween.
     * The task UI refresh and the city-state listener change always happen first; the slide itself
     * is skipped when the panel already rests in the requested state. States 2 and 3 still go
     * through.
     */
    private void startSlide(final boolean b, final boolean b2) {
        TaskTracker.get().refreshUI();
        final int slideState = this.getSlideState();
        if (b) {
            CityManager.getCityState().addListener(this);
        }
        else {
            CityManager.getCityState().removeListener(this);
        }
        if ((!b || slideState != 1) && (b || slideState != 0)) {
            if (b2) {
                if (b) {
                    // A new Position is created so that later changes to bounds cannot alter the
                    // stored openedPos or closedPos.
                    this.bounds = new Position(this.openedPos);
                    this.slideState = 1;
                }
                else if (!b) {
                    this.bounds = new Position(this.closedPos);
                    this.slideState = 0;
                }
            }
            else if (b) {
                // getSlideState turns states 2 and 3 into resting states once bounds.x reaches the
                // target x.
                Tweener.tween(this.bounds, this.openedPos, 0, 2000.0f, 0.0f);
                this.slideState = 2;
            }
            else if (!b) {
                Tweener.tween(this.bounds, this.closedPos, 0, 2000.0f, 0.0f);
                this.slideState = 3;
            }
        }
    }

    /**
     * Applies every single-bit value from 1 up to 1 << 30. Shifting once more reaches the sign bit
     * and makes i negative, which ends the loop, so bit 31 is never applied.
     */
    private void applyVisibilityMask(final int n) {
        for (int i = 1; i > 0; i <<= 1) {
            this.setVisibleBits(i, (n & i) != 0x0);
        }
    }

    /**
     * Maps a slot index to its sprite id; slots 1 and 3 share sprite 5. An index outside 0 to 3
     * throws ArrayIndexOutOfBoundsException.
     */
    private AnimatedSprite slotButton(final int n) {
        return this.getSprite(new int[] { 15, 5, 9, 5 }[n]);
    }
    
    /**
     * Passes only slots 0 to 3 on to playSlotAnim; any other value does nothing.
     */
    private void restartSlot(final int n) {
        int n2 = -1;
        switch (n) {
        case 0: {
            n2 = 0;
            break;
        }
        case 1: {
            n2 = 1;
            break;
        }
        case 2: {
            n2 = 2;
            break;
        }
        case 3: {
            n2 = 3;
            break;
        }
        }
        if (n2 >= 0) {
            this.playSlotAnim(n2);
        }
    }
    
    /**
     * Dims the slot sprite to opacity 75 and tweens its scale to 100, 100 over 1000 units. This
     * screen is the tween listener, so onTweenFinished runs when the tween ends.
     */
    private void playSlotAnim(final int n) {
        if (!this.slotBusy[n]) {
            final AnimatedSprite slotButton = this.slotButton(n);
            slotButton.setOpacity(75);
            Tweener.tween(slotButton.scale, new Vec2(100.0f, 100.0f), 0, 1000.0f, 0.0f, this);
        }
    }

    /**
     * Sets or clears bit n in visibleMask, then shows or hides the widgets that each bit in n
     * controls. Bits with no widgets listed here, such as 0x8, change only the mask. With bit
     * 0x20, sprite 3 is shown only if at least one task is completed.
     */
    private void setVisibleBits(final int n, final boolean b) {
        this.visibleMask = (b ? (this.visibleMask | n) : (this.visibleMask & ~n));
        if ((n & 0x1) != 0x0) {
            this.getComponent(34).setVisible(b);
        }
        if ((n & 0x2) != 0x0) {
            this.getComponent(10).setVisible(b);
        }
        if ((n & 0x4) != 0x0) {
            this.getComponent(0).setVisible(b);
        }
        if ((n & 0x20) != 0x0) {
            this.getComponent(1).setVisible(b);
            this.getSprite(3).setVisible(b && TaskTracker.get().countCompleted() > 0);
        }
        if ((n & 0x10) != 0x0) {
            this.getSprite(11).setVisible(b);
            this.getComponent(12).setVisible(b);
            this.getLabel(20).setVisible(b);
        }
    }

    /**
     * Returns the layer at index 1 cast to this type; the cast fails if a different layer is
     * stored there.
     */
    public static GameMenuScreen getInstance() {
        return (GameMenuScreen)ScreenManager.getLayer(1);
    }
    
    /**
     * The menu starts open, with every option enabled and every mask bit set. The two slide
     * positions stay empty until onEnter fills them.
     */
    GameMenuScreen(final int n, final short[][] array) {
        super(n, array);
        this.slotBusy = new boolean[4];
        this.openedPos = new Position();
        this.closedPos = new Position();
        this.currentValues = new int[4];
        this.targetValues = new int[4];
        this.stepRates = new float[4];
        this.sliderMoving = false;
        this.slot34Enabled = true;
        this.slot10Enabled = true;
        this.slot1Enabled = true;
        this.slot0Enabled = true;
        this.slot13Enabled = true;
        this.showOverlay = false;
        this.showBadge = false;
        this.visibleMask = Integer.MAX_VALUE;
        this.open = true;
    }
    
    /**
     * Button 2 ends up hidden whatever the mask bit 0x8 holds.
     */
    private void hideSlot2() {
        final Button2 component = this.getComponent(2);
        if ((this.visibleMask & 0x8) != 0x0) {
            ServerConfig.isDebugMode();
        }
        component.setVisible(false);
    }
    
    /**
     * Turns an animating state into its resting state once bounds.x exactly equals the target x.
     * Only x is compared, so the slide counts as finished only when x lands exactly on the stored
     * value.
     */
    private int getSlideState() {
        if (this.slideState == 2 && this.bounds.x == this.openedPos.x) {
            this.slideState = 1;
        }
        if (this.slideState == 3 && this.bounds.x == this.closedPos.x) {
            this.slideState = 0;
        }
        return this.slideState;
    }

    /**
     * Writes the next level, the slot-0 count and the XP progress directly, with no animation.
     */
    private void updateTexts() {
        int nextLevel = LevelManager.getNextLevel();
        this.getLabel(18).setTextOnly(String.valueOf(nextLevel));
        this.getLabel(19).setTextOnly(StringTable.getString(Inventory.getCount(0)));
        this.getProgressBar(14).setValue(LevelManager.getXpProgress());
    }
    
    /**
     * Row 0 or 1 picks the first or second set of sprite, flag sprite, label and hit box; any
     * other row picks the third. The label reads n4(n3) truncated to ints, so n3 = 3.7 and n4 =
     * 12.2 give "12(3)". Frame n2 goes into value slot 7, the sprite is fitted to the hit box's
     * rectangle, and the flag sprite is shown only when b is true.
     */
    public final void setStatLine(final int n, final int n2, final float n3, final float n4, final boolean b) {
        AnimatedSprite animatedSprite = null;
        AnimatedSprite sprite = null;
        HitBox hitBox = null;
        TextLabel textLabel = null;

        switch (n) {
        case 0: {
            animatedSprite = this.getSprite(22);
            sprite = this.getSprite(28);
            textLabel = this.getLabel(25);
            hitBox = this.getHitBox(31);
            break;
        }
        case 1: {
            animatedSprite = this.getSprite(23);
            sprite = this.getSprite(29);
            textLabel = this.getLabel(26);
            hitBox = this.getHitBox(32);
            break;
        }
        default: {
            animatedSprite = this.getSprite(24);
            sprite = this.getSprite(30);
            textLabel = this.getLabel(27);
            hitBox = this.getHitBox(33);
            break;
        }
        }

        textLabel.setTextOnly((int)n4 + "(" + (int)n3 + ")");

        // The hit box rectangle is written into the static Log2.rectBuffer and read back straight
        // away by fitToRect.
        hitBox.getRectOnGui(Log2.rectBuffer, 0, 0);
        animatedSprite.setValueAt(7, n2);
        animatedSprite.fitToRect(Log2.rectBuffer, true, true, true, 0);

        animatedSprite.setVisible(true);
        sprite.setVisible(b);
        textLabel.setVisible(true);
    }
    
    /**
     * Clears the busy flag of every slot whose sprite scale was the tween target. Slots 1 and 3
     * share a sprite, so they are cleared together.
     */
    @Override
    public final void onTweenFinished(final Tween tween) {
        for (int i = 0; i < 4; ++i) {
            if (tween.target == this.slotButton(i).scale) {
                this.slotBusy[i] = false;
            }
        }
    }
    
    /**
     * Returns true when the event is consumed. Key -1 opens layer 128 unless one of the listed
     * conditions holds; in that case nothing is consumed. Key 3 runs the options command only when
     * all of these hold: the final city is active, the profile is not blocked, button 0 is visible
     * and enabled, the pause menu is inactive, and the panel is opened or opening.
     */
    @Override
    public final boolean onKeyEvent(int n, final int... array) {
        boolean b = false;
        if (n == -1) { 
            if((CityManager.isFinalCityActive() && !PlayerProfile.getInstance().blocked && !PlayerProfile.getInstance().hasPendingGift && !PlayerProfile.getInstance().isMember) || 
                    (((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(0).isVisible() && (((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(0).isEnabled() || ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(0).sticky)) ||
                         StorePanel.getInstance().getComponent(5).isVisible() && StorePanel.getInstance().getComponent(5).isEnabled() ||
                         (BuildingScreen.getInstance().getComponent(6).isVisible() || BuildingScreen.getInstance().getComponent(5).isVisible()) &&
                         (StorePanel.getInstance().getComponent(6).isEnabled() || StorePanel.getInstance().getComponent(5).isEnabled())){
                b = EditHud.getInstance().isActive() ? false : false;
           }
            else{
                ScreenManager.registerLayer(128);
                ScreenManager.showLayer(128);
                b = true;
            }
        }
        else if (n == 3 && CityManager.isFinalCityActive() && !PlayerProfile.getInstance().blocked && this.getComponent(0).isVisible() && this.getComponent(0).isEnabled() && !PauseMenuLayer.getInstance().isActive() && (this.slideState == 2 || this.slideState == 1)){
            onCommand(0);
            b = true;            
        }
        return b;
    }
    
    /**
     * Opening replays a pending show instantly; opening with pendingState 0 only stores the flag.
     * Closing snaps an opened or opening panel shut and sets pendingState to 1 so the panel can
     * reopen later; otherwise pendingState is cleared.
     */
    public final void setOpen(final boolean open) {
        this.open = open;
        if (this.open && this.pendingState == 1) {
            this.startSlide(true, true);
        }
        else if (!this.open) {
            if (this.slideState == 2 || this.slideState == 1) {
                this.startSlide(false, true);
                this.pendingState = 1;
            }
            else {
                this.pendingState = 0;
            }
        }
    }
    
    /**
     * Same as setOptionsEnabled, under another name.
     */
    public final void setButtonsEnabled(final boolean enabled) { this.setOptionsEnabled(enabled); }

    /**
     * Sets all five enable flags to one value and applies them at once. Button 12 takes slot 13's
     * flag, and button 12, label 20 and sprite 11 copy button 13's visibility.
     */
    public final void setOptionsEnabled(final boolean slot1Enabled) {
        this.slot34Enabled = slot1Enabled;
        this.slot10Enabled = slot1Enabled;
        this.slot1Enabled = slot1Enabled;
        this.slot0Enabled = slot1Enabled;
        this.slot13Enabled = slot1Enabled;
        this.getComponent(1).setEnabled(this.slot1Enabled);
        this.getComponent(10).setEnabled(this.slot10Enabled);
        this.getComponent(34).setEnabled(this.slot34Enabled);
        this.getComponent(0).setEnabled(this.slot0Enabled);
        this.getComponent(13).setEnabled(this.slot13Enabled);
        this.getComponent(12).setEnabled(this.slot13Enabled);
        final boolean visible = this.getComponent(13).isVisible();
        this.getComponent(12).setVisible(visible);
        this.getLabel(20).setVisible(visible);
        this.getSprite(11).setVisible(visible);
    }
    
    /**
     * Sprite 3 is shown only while button 1 is visible as well.
     */
    public final void setSlot3Visible(final boolean b) {
        this.getSprite(3).setVisible(b && this.getComponent(1).isVisible());
    }
    
    /**
     * Button ids without a case, and -1, are ignored. Cases 0, 10, 34 and 13 first cancel pending
     * actions in the current city.
     */
    @Override
    public final void onCommand(final int n) {
        if (n == -1) {
            return;
        }
        switch (n) {
            case 0: {
                CityManager.getCurrentCity().cancelPending();
                ScreenManager.setUpdating(true);
                PauseMenuLayer.getInstance().openOptions();
                Analytics.logEvent(34);
                break;
            }
            case 10: {
                CityManager.getCurrentCity().cancelPending();
                Analytics.logEvent(34);
                ShopState.getInstance().requestCash(0, null, false);
                break;
            }
            case 34: {
                CityManager.getCurrentCity().cancelPending();
                Analytics.logEvent(34);
                ShopState.getInstance().requestCoins(0, null, false);
                break;
            }
            case 1: {
                Analytics.logEvent(34);
                AchievementListLayer.getInstance().refreshList();
                break;
            }
            case 2: {
                Analytics.logEvent(35);
                ServerConfig.flushAds();
                break;
            }
            // Without online support, a confirmation dialog opens with this package's listener and
            // solver. Otherwise an ad is shown if the ad manager exists and is initialised, and
            // then layer 164 is registered and the leaderboard is activated.
            case 12: {
                if (!DmkOnline.isOnlineEnabled()) {
                    Analytics.logEvent(33);
                    ScreenManager.showDialog(StringTable.getLocalized(8332), StringTable.getLocalized(32972), null, new ConfirmListener2(this), new ConfirmDialog(this));
                    break;
                }
                Analytics.logEvent(34);
                final LeaderboardLayer leaderboard = LeaderboardLayer.getInstance();
                if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                    AdManager.showAd();
                }
                ScreenManager.registerLayer(164);
                leaderboard.activateLayer(true);
                break;
            }
            // Works as a toggle: an active reward screen is closed. Otherwise members first have
            // the dialog manager reset and closed, and then the reward screen reopens.
            case 13: {
                CityManager.getCurrentCity().cancelPending();
                if (RewardScreen2.getInstance().isActive()) {
                    RewardScreen2.getInstance().activateLayer(false);
                    break;
                }
                if (PlayerProfile.getInstance().isMember) {
                    DialogManager.getInstance().reset();
                    DialogManager.getInstance().close();
                }
                RewardScreen2.getInstance().reopen();
                Analytics.logEvent(34);
                break;
            }
        }
    }
    
    @Override
    public final void onCameraMoved() {
        this.active2 = true;
    }
    
    @Override
    public final void onCameraShaken() {
        this.active2 = false;
    }
    
    /**
     * Stores the layout bounds as the opened position, moves bounds 100 units left and stores that
     * as the closed position. The panel therefore starts closed, in state 0.
     */
    @Override
    public final void onEnter() {
        this.slideState = 0;
        this.openedPos.set(this.bounds);
        this.bounds.x -= 100.0f;
        this.closedPos.set(this.bounds);
        this.hideSlot2();
        this.refreshLevelInfo();
        // Both flags come from the same overlay setting here; only onShow treats them separately.
        this.showOverlay = Bonuses.isOverlayEnabled();
        this.showBadge = Bonuses.isOverlayEnabled();
    }
    
    @Override
    public final void onHide() {
        CityManager.getCityState().removeListener(this);
    }
    
    /**
     * Refreshes the level and coin labels, pulses slot 0 only when the XP progress has changed,
     * and moves the three counters one step.
     */
    @Override
    public final void onShow() {
        final int nextLevel = LevelManager.getNextLevel();
        this.getLabel(18).setTextOnly(String.valueOf(nextLevel));
        this.getLabel(19).setTextOnly(StringTable.getString(Inventory.getCount(0)));
        final ProgressBar2 progressBar2 = this.getProgressBar(14);
        final int xpProgress = LevelManager.getXpProgress();
        if (xpProgress != progressBar2.getValue()) {
            progressBar2.setValue(xpProgress);
            this.restartSlot(0);
        }
        this.animateSlot(1, 16);
        this.animateSlot(2, 17);
        this.animateSlot(3, 20);
        this.hideSlot2();
        if(Bonuses.hasMultiplier()){
            this.getLabel(42).setTextOnly(Bonuses.getBonusText());
        }
        // While the shop, store or building screen is active, the low six mask bits are cleared,
        // hiding their widgets; otherwise all six are set again. Each branch runs only when the
        // mask differs, so a starting mask of 0x7FFFFFFF with a shop open becomes 0x7FFFFFC0.
        if (ShopState.getInstance().isActive() || StorePanel.getInstance().isActive() || BuildingScreen.getInstance().isActive()) {
            if ((this.visibleMask & 0x3F) != 0x0) {
                this.applyVisibilityMask(this.visibleMask & 0xFFFFFFC0);
            }
        }
        else if ((this.visibleMask & 0x3F) != 0x3F) {
            this.applyVisibilityMask(63);
        }
        ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(1).sticky = (this.active2);
        ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(10).sticky = ((this.active2 && this.slot10Enabled) || this.forceHidden);
        ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(34).sticky = ((this.active2 && this.slot34Enabled) || this.forceHidden);
        ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(0).sticky = ((this.active2 && this.slot0Enabled ) || this.forceHidden);
        ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(13).sticky = ((this.active2 && this.slot13Enabled) || this.forceHidden) ;
        ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(2).sticky = (this.active2 || this.forceHidden);
        ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(13).sticky = ((this.active2 && this.showOverlay ) || this.forceHidden) ;
        ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(12).sticky = ((this.active2 && this.slot13Enabled) || this.forceHidden) ;
        
        // Buttons are disabled while forceHidden or active2 is set, and button 2 is always
        // enabled. For button 13, both the sticky flag and the enabled state are assigned twice,
        // and the later showOverlay-based value is the one that stays.
        this.getComponent(1).setEnabled( !this.forceHidden && !this.active2 && this.slot1Enabled);
        this.getComponent(10).setEnabled( !this.forceHidden && !this.active2 && this.slot10Enabled);
        this.getComponent(34).setEnabled( !this.forceHidden && !this.active2 && this.slot34Enabled);
        this.getComponent(0).setEnabled( !this.forceHidden && !this.active2 && this.slot0Enabled);
        this.getComponent(13).setEnabled( !this.forceHidden && !this.active2 && this.slot13Enabled);
        this.getComponent(12).setEnabled( !this.forceHidden && !this.active2 && this.slot13Enabled);
        this.getComponent(2).setEnabled(true);
        this.getComponent(13).setEnabled( !this.forceHidden && !this.active2 && this.showOverlay);
        this.getComponent(13).setVisible(this.showOverlay);
        this.getLabel(21).setVisible(this.showOverlay);
        this.getComponent(12).setVisible(this.showBadge);
        this.getLabel(20).setVisible(this.showBadge);
        this.getSprite(11).setVisible(this.showBadge);
        // Hints 6 and 7 follow buttons 34 and 10. A shown hint is hidden when its currency cannot
        // be bought or its button is hidden. A hidden hint appears only when the currency can be
        // bought and the button is both enabled and visible.
        final Widget element = this.getElement(6);
        final Button2 component = this.getComponent(34);
        if (element.isVisible()) {
            if (!CurrencyRules.canBuyGems() || !component.isVisible()) {
                element.setVisible(false);
            }
        }
        else if (CurrencyRules.canBuyGems() && component.isEnabled() && component.isVisible()) {
            element.setVisible(true);
        }
        final Widget element2 = this.getElement(7);
        final Button2 component2 = this.getComponent(10);
        if (element2.isVisible()) {
            if (!CurrencyRules.canBuyCoins() || !component2.isVisible()) {
                element2.setVisible(false);
            }
        }
        else if (CurrencyRules.canBuyCoins() && component2.isEnabled() && component2.isVisible()) {
            element2.setVisible(true);
        }
    }
    
    /**
     * Closes the menu when it is opened or opening and canShow fails. Opens it when it is closed
     * or closing and canShow passes. In every other case nothing changes.
     */
    public final void refreshSlideState() {
        final int slideState = this.getSlideState();
        final boolean b = slideState == 1 || slideState == 2;
        final boolean canShow = canShow();
        if (b && !canShow) {
            this.setMenuVisible(false);
        }
        else {
            if (b || !canShow) {
                return;
            }
            this.setMenuVisible(true);
        }
    }
    
    /**
     * Same as showTutorialHint, under another name.
     */
    public final void feed() { showTutorialHint(); }
    /**
     * Points the dialog manager at button 12 of this screen and then activates the dialog layer.
     */
    public final void showTutorialHint() {
        DialogManager.getInstance().show(this, this.getComponent(12), null, 0, true, true);
        DialogManager.getInstance().activateLayer(true);
    }
    
    /**
     * Shows the player-info button, bar and icons; labels 42 and 43 appear only while a bonus
     * multiplier is active.
     */
    public final void showPlayerInfo() {
        final Button2 component = this.getComponent(38);
        final ProgressBar2 progressBar4 = this.getProgressBar(39);
        final AnimatedSprite sprite = this.getSprite(40);
        final AnimatedSprite sprite2 = this.getSprite(41);
        final TextLabel textLabel = this.getLabel(42);
        final TextLabel textLabel2 = this.getLabel(43);
        component.setVisible(true);
        progressBar4.setVisible(true);
        sprite.setVisible(true);
        sprite2.setVisible(true);
        final boolean hasBonus = Bonuses.hasMultiplier();
        textLabel.setVisible(hasBonus);
        textLabel2.setVisible(hasBonus);
    }

    /**
     * Does nothing unless the action is 0 to 3. In that case it copies the action's icon frame
     * into four value slots of button 13, sets sprites 40 and 41 to the current and next action's
     * frames, and updates bar 39 and the timer label.
     */
    public final void refreshLevelInfo() {
        final int action = Bonuses.getAction();
        if (action < 0 || action > 3) {
            return;
        }
        final int iconFrame = Bonuses.getIconFrame(action);
        final Button2 component = this.getComponent(13);
        component.setValueAt(7, iconFrame);
        component.setValueAt(13, iconFrame);
        component.setValueAt(9, iconFrame);
        component.setValueAt(15, iconFrame);
        RewardScreen2.getInstance();
        final AnimatedSprite sprite = this.getSprite(40);
        final AnimatedSprite sprite2 = this.getSprite(41);
        sprite.setValueAt(7, Bonuses.getIconFrame(action));
        sprite2.setValueAt(7, Bonuses.getIconFrame(action + 1));
        applyHud(this.getProgressBar(39));
        this.refreshTimerText();
    }
    
    public final void refreshTimerText() {
        this.getLabel(21).setTextOnly(Bonuses.getTimerText());
    }
    
    /**
     * Snaps every label and counter to its current value with no animation, unlike the stepping
     * done in onShow.
     */
    public final void refreshAll() {
        this.updateTexts();
        this.initSlot(1, 16);
        this.initSlot(2, 17);
        this.initSlot(3, 20);
        this.refreshTimerText();
    }
}
