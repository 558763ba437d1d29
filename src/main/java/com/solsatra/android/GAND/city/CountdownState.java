/*
 * Boost-countdown state for a CityBuilding, with one lazily created instance shared by all
 * buildings. Entering makes the building LevelManager's current character. While a boost runs,
 * each update feeds frame time into LevelManager's boost and bonus counters and ends the boost at
 * the reward limit. Activation opens the parade screen, and the overlay draws the boost as a timer
 * bar.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.screens.ParadeScreen;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.state.TycoonGameState;

public final class CountdownState extends BaseState {

    private static CountdownState instance;
    /**
     * Computed once when the class loads as the negated Log2.randomDelay(250), then passed as the
     * same offset to every building's timer bar.
     */
    private static int hiddenOffset = -Log2.randomDelay(250);

    public static CountdownState getInstance() {
        if (instance == null) {
            instance = new CountdownState();
        }
        return instance;
    }
    
    @Override
    public final void onEnter(Actor actor) {
        LevelManager.currentCharacter = (CityBuilding) actor;
        LevelManager.currentCharacter.startTime = TimeUtil.fromTicks(0L);
    }

    @Override
        public final void onExit(Actor actor) {
        
        }

    @Override
    public final void onUpdate(Actor actor) {
        if (LevelManager.isBoosted()) {
            CityBuilding building = (CityBuilding) actor;


            LevelManager.addBoostTime(FrameTimer.getScaled());
            LevelManager.addBonusPoints(FrameTimer.getDelta());

            // Bonus points roll over past 10000: they reset to 0 and a new current character is
            // selected, except while visiting.
            if (LevelManager.getBonusPoints() > 10000 && !TycoonGameState.isVisiting()) {
                LevelManager.resetBonusPoints(0);
                LevelManager.selectCurrentCharacter();
            }

            // The boost ends when getBoostRemaining reaches rewardCount * 1000, e.g. 3 rewards
            // give 3000, but not while the HUD is open on this building.
            if (LevelManager.getBoostRemaining() >= (LevelManager.getRewardCount() * 1000)
                && (!building.map.hud.active || building.map.hud.target != building)) {
                LevelManager.endBoost();
            }
        }
    }

    @Override
    public final void onRender(Actor actor) {
        Camera cam = CityManager.getCityState();
        
        CityBuilding character = (CityBuilding) actor;
        character.prepareRender(cam);
        character.renderCamera(cam);
    }

    @Override
        public final void onActiveChanged(Actor actor, boolean isActive) {
        CityBuilding character = (CityBuilding) actor;
        
            // The isActive flag is not read. The friend list is loaded only when no boost runs,
            // then the parade screen opens for this building.
            if (!ParadeScreen.getInstance().active) {
                if (!LevelManager.isBoosted()) {
                        LevelManager.setItems(DmkOnline.getFriendList());
                }
                ParadeScreen.getInstance().openWithProfile(character, false);
            }
        }

    @Override
        public final void onOverlay(Actor actor) {
                super.onOverlay(actor);

                CityBuilding building = (CityBuilding) actor;
                
                if (LevelManager.isBoosted() && !TycoonGameState.isVisiting()) {
                        // The bar fills with getBoostRemaining out of rewardCount * 1000, and the
                        // label is the difference, e.g. 3000 - 1200 formats 1800.
                        building.drawTimerBar((int)LevelManager.getBoostRemaining(), LevelManager.getRewardCount() * 1000, hiddenOffset, StringTable.formatTime((int)(LevelManager.getRewardCount() * 1000 - LevelManager.getBoostRemaining())));
                }
        }
}
