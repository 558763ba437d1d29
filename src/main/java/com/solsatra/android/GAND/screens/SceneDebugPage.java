/*
 * A debug page for display and simulation settings: city render flags, game speed, camera zoom,
 * skipping time forward, per-character visibility, offers, bundles and popups. refreshLabels fills
 * every caption and button; it runs on entry and after the picker, character-flag and respawn
 * commands. refreshToggles rewrites only the flag, speed and zoom texts after the other state
 * changes. Each command changes shared state in CityManager, FrameTimer, the camera, Log2 or the
 * online offer list, then refreshes the texts it affects. The speed and item picker indices are
 * instance fields, unlike the static picker in FacebookDebugPage.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.LoadingText;
import com.solsatra.android.GAND.state.StateIntro;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.camera.Camera;

import com.solsatra.android.GAND.social.DmkOnline;
public final class SceneDebugPage extends GUILayer {
    /**
     * Values passed to FrameTimer.setSpeed. The label divides by 100 with integer division, so 100
     * shows 1x, 500 shows 5x and 100000 shows 1000x.
     */
    private static int[] speedSteps = {100, 200, 500, 1000, 5000, 10000, 100000};
    /**
     * Character picker index, wrapped to 0..35 by commands 27 and 31. It indexes both
     * CharacterDefinitions names and CityManager.cellFlags.
     */
    private int itemIndex = 0;
    /**
     * Index into speedSteps, clamped to its bounds. The label follows this index, which starts at
     * 0 and is not read back from FrameTimer.
     */
    private int speedIndex = 0;

    SceneDebugPage(int i, short[][] sArr) {
        super(i, sArr);
    }

    /**
     * Updates only the flag buttons 11, 5, 9 and 14 and the speed and zoom labels. Button 6, the
     * character row and the respawn row change only in refreshLabels.
     */
    private void refreshToggles() {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        getComponent(11).setText(city.showPickups ? "On" : "Off");
        getComponent(5).setText(city.showVehicles ? "On" : "Off");
        getComponent(9).setText(city.showShadows ? "On" : "Off");
        getTextLabel(28).setTextOnly((speedSteps[this.speedIndex] / 100) + "x");
        // The zoom label shows the camera's zoomPercent as a plain number.
        getTextLabel(34).setTextOnly("" + com.solsatra.android.GAND.balance.CityManager.getCityState().zoomPercent);
        getComponent(14).setText(city.includeBosses ? "On" : "Off");
    }

    public static SceneDebugPage getInstance() {
        // Registered with ScreenManager as layer 69.
        return (SceneDebugPage) ScreenManager.getLayer(69);
    }

    /**
     * Fills every caption and button text, including the toggle texts, so the page shows current
     * values on entry.
     */
    private void refreshLabels() {
        getTextLabel(2).setTextOnly("DISPLAY");
        getTextLabel(17).setTextOnly("Emitter Test");
        getComponent(18).setText("Go");
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        getTextLabel(4).setTextOnly("Show BGs");
        // The "Show BGs" button 6 and the "Show Buildings" button 5 both display showVehicles.
        getComponent(6).setText(city.showVehicles ? "On" : "Off");
        getTextLabel(10).setTextOnly("Show Sparkles");
        getComponent(11).setText(city.showPickups ? "On" : "Off");
        getTextLabel(3).setTextOnly("Show Buildings");
        getComponent(5).setText(city.showVehicles ? "On" : "Off");
        getTextLabel(8).setTextOnly("Show Characters");
        getComponent(9).setText(city.showShadows ? "On" : "Off");
        getTextLabel(12).setTextOnly("Anim Characters");
        getComponent(14).setText(city.includeBosses ? "On" : "Off");
        getTextLabel(24).setTextOnly("Speed");
        getTextLabel(28).setTextOnly((speedSteps[this.speedIndex] / 100) + "x");
        getTextLabel(32).setTextOnly("Zoom");
        getTextLabel(34).setTextOnly("" + com.solsatra.android.GAND.balance.CityManager.getCityState().zoomPercent);
        getTextLabel(19).setTextOnly("Advance Time");
        getComponent(20).setText("1m");
        getComponent(23).setText("1h");
        getComponent(21).setText("5h");
        getComponent(22).setText("1d");
        getTextLabel(15).setTextOnly("Anim browser");
        getComponent(16).setText("Go");
        TextLabel premiumLabel = getTextLabel(13);
        GameEvents.isSupported();
        premiumLabel.setTextOnly("Premium");
        getComponent(36).setText("Go");
        getTextLabel(37).setTextOnly("Show starterPack");
        getComponent(40).setText("4");
        getComponent(43).setText("3");
        getComponent(41).setText("T&P");
        getComponent(42).setText("M");
        getTextLabel(38).setTextOnly("Show bundle");
        getTextLabel(44).setTextOnly("Hide GUI");
        getComponent(45).setText("Go");
        getTextLabel(25).setTextOnly("Show/hide character");
        // The name and the Hide/Show text follow itemIndex; the button reads Hide when that
        // index's flag is true.
        getTextLabel(29).setTextOnly(CharacterDefinitions.getName(this.itemIndex));
        getComponent(46).setText(CityManager.cellFlags[this.itemIndex] ? "Hide" : "Show");
        getTextLabel(39).setTextOnly("Allow visitor respawn");
        getComponent(47).setText(Log2.allowVisitorRespawn ? "True" : "False");
    }

    @Override
    public final void onCommand(int i) {
        // Ends up as the negation of whichever flag a toggle case reads.
        boolean z = true;
        Log2.debug("GUIFacebookLogin - Input! : " + i);
        switch (i) {
            case 5:
                Analytics.playSound(35);
                CityManager currentCity = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                if (currentCity.showVehicles) {
                    z = false;
                }
                currentCity.showVehicles = z;
                refreshToggles();
                return;
            // Cases 5 and 6 flip the same showVehicles flag. After case 6, button 6's own text
            // updates only on the next refreshLabels, because refreshToggles does not touch it.
            case 6:
                Analytics.playSound(35);
                CityManager currentCity2 = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                if (currentCity2.showVehicles) {
                    z = false;
                }
                currentCity2.showVehicles = z;
                refreshToggles();
                return;
            case 9:
                Analytics.playSound(35);
                CityManager currentCity3 = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                if (currentCity3.showShadows) {
                    z = false;
                }
                currentCity3.showShadows = z;
                refreshToggles();
                return;
            case 11:
                Analytics.playSound(35);
                CityManager currentCity4 = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                if (currentCity4.showPickups) {
                    z = false;
                }
                currentCity4.showPickups = z;
                refreshToggles();
                return;
            case 14:
                Analytics.playSound(35);
                CityManager currentCity5 = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                if (currentCity5.includeBosses) {
                    z = false;
                }
                currentCity5.includeBosses = z;
                refreshToggles();
                return;
            case 16:
                Analytics.playSound(35);
                DialogManager.getInstance().switchStateThroughLoading(LoadingText.getInstance(), 0, "Loading...");
                return;
            case 18:
                Analytics.playSound(35);
                DialogManager.getInstance().switchStateThroughLoading(StateIntro.getInstance(), 0, null);
                return;
            case 20:
                Analytics.playSound(35);
                // Durations match the button captions in milliseconds: 60000 is 1 minute (button
                // 20), 3600000 is 1 hour (23), 18000000 is 5 hours (21) and 86400000 is 1 day
                // (22).
                FrameTimer.advanceTime(60000L);
                refreshToggles();
                return;
            case 21:
                Analytics.playSound(35);
                FrameTimer.advanceTime(18000000L);
                refreshToggles();
                return;
            case 22:
                Analytics.playSound(35);
                FrameTimer.advanceTime(86400000L);
                refreshToggles();
                return;
            case 23:
                Analytics.playSound(35);
                FrameTimer.advanceTime(3600000L);
                refreshToggles();
                return;
            case 26:
                Analytics.playSound(35);
                // Steps down one entry, stopping at 0 (1x). FrameTimer gets the new speed before
                // the label is refreshed.
                this.speedIndex--;
                if (this.speedIndex < 0) {
                    this.speedIndex = 0;
                }
                FrameTimer.setSpeed(speedSteps[this.speedIndex]);
                refreshToggles();
                return;
            case 27:
                this.itemIndex--;
                // Below zero it wraps to 35, the last of 36 entries, matching the modulo in case
                // 31.
                if (this.itemIndex < 0) {
                    this.itemIndex = 35;
                }
                refreshLabels();
                return;
            case 30:
                Analytics.playSound(35);
                this.speedIndex++;
                // Stops at the last entry, 100000 (1000x), instead of wrapping.
                if (this.speedIndex >= speedSteps.length) {
                    this.speedIndex = speedSteps.length - 1;
                }
                FrameTimer.setSpeed(speedSteps[this.speedIndex]);
                refreshToggles();
                return;
            case 31:
                // Wraps forward modulo 36, so 35 + 1 becomes 0.
                this.itemIndex = (this.itemIndex + 1) % 36;
                refreshLabels();
                return;
            case 33:
                Analytics.playSound(35);
                Camera cityState = com.solsatra.android.GAND.balance.CityManager.getCityState();
                // Keep the point at the screen centre fixed while zooming
                int i2 = cityState.posX + cityState.unscaleByZoom(cityState.viewWidth >> 1);
                int i3 = cityState.posY + cityState.unscaleByZoom(cityState.viewHeight >> 1);
                // Zoom moves in steps of 10 within 55..150. For example, from 60 a step down gives
                // 50, which clamps to 55.
                cityState.zoomPercent = Log2.clamp(cityState.zoomPercent - 10, 55, 150);
                cityState.posX = i2 - cityState.unscaleByZoom(cityState.viewWidth >> 1);
                cityState.posY = i3 - cityState.unscaleByZoom(cityState.viewHeight >> 1);
                // clampPosition runs after the recentring, so any limit it applies overrides the
                // kept centre.
                cityState.clampPosition();
                Log2.debug("ZOOM " + cityState.zoomPercent);
                refreshToggles();
                return;
            case 35:
                Analytics.playSound(35);
                Camera cityState2 = com.solsatra.android.GAND.balance.CityManager.getCityState();
                // Same centre-preserving sequence as case 33 but with +10, so 145 becomes 150 and
                // 150 stays 150.
                int i4 = cityState2.posX + cityState2.unscaleByZoom(cityState2.viewWidth >> 1);
                int i5 = cityState2.posY + cityState2.unscaleByZoom(cityState2.viewHeight >> 1);
                cityState2.zoomPercent = Log2.clamp(cityState2.zoomPercent + 10, 55, 150);
                cityState2.posX = i4 - cityState2.unscaleByZoom(cityState2.viewWidth >> 1);
                cityState2.posY = i5 - cityState2.unscaleByZoom(cityState2.viewHeight >> 1);
                cityState2.clampPosition();
                Log2.debug("ZOOM " + cityState2.zoomPercent);
                refreshToggles();
                return;
            case 36:
                Analytics.playSound(35);
                // The timer is reset first. The daily pack opens only if getRemainingTime then
                // reports -1; otherwise nothing is shown.
                StarterPack.resetTimer();
                StarterPack instance = StarterPack.getInstance();
                if (StarterPack.getRemainingTime() == -1) {
                    UserAge.alwaysTrueS();
                    instance.showDailyPack();
                    return;
                }
                return;
            case 40:
                // Removes the four offers 27, 18, 33 and 31 and adds none back; this is the "4"
                // button.
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(27));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(18));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(33));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(31));
                Analytics.playSound(35);
                Analytics.resumeAll();
                return;
            case 41:
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(27));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(18));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(33));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(31));
                // After the same four removals, only offer 18 is added and activated in the
                // current city; this is the "T&P" button.
                DmkOnline.getInstance().addOffer(PriceCheck.getById(18));
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().activateOffers(new int[]{18});
                Analytics.playSound(35);
                Analytics.resumeAll();
                return;
            case 42:
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(27));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(18));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(33));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(31));
                // Same pattern for offer 33, the "M" button.
                DmkOnline.getInstance().addOffer(PriceCheck.getById(33));
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().activateOffers(new int[]{33});
                Analytics.playSound(35);
                Analytics.resumeAll();
                return;
            case 43:
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(27));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(18));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(33));
                DmkOnline.getInstance().removeOffer(PriceCheck.getById(31));
                // Same pattern for offer 27, the "3" button.
                DmkOnline.getInstance().addOffer(PriceCheck.getById(27));
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().activateOffers(new int[]{27});
                Analytics.playSound(35);
                Analytics.resumeAll();
                return;
            case 45:
                Analytics.playSound(35);
                // The "Hide GUI" row stops screen updates, sends command 0 to the debug tab layer
                // 66, then opens the options menu.
                ScreenManager.setUpdating(false);
                ((DebugTabScreen) ScreenManager.getLayer(66)).onCommand(0);
                OptionsMenu.getInstance().openLayer();
                return;
            case 46:
                // Flips the flag for the picked index; refreshLabels then updates the Hide/Show
                // caption.
                CityManager.cellFlags[this.itemIndex] = !CityManager.cellFlags[this.itemIndex];
                refreshLabels();
                return;
            case 47:
                // The True/False text is redrawn by refreshLabels, because refreshToggles does not
                // cover this row.
                Log2.allowVisitorRespawn = !Log2.allowVisitorRespawn;
                refreshLabels();
                return;
            case 50:
                Analytics.playSound(35);
                // Commands 50 to 54 each open one bundle in BundlePopup, looked up by its key in
                // BundlesManager.
                BundlePopup.getInstance().openBundle(BundlesManager.getBundle("build_3_bundle"));
                return;
            case 51:
                Analytics.playSound(35);
                BundlePopup.getInstance().openBundle(BundlesManager.getBundle("build_2_bundle"));
                return;
            case 52:
                Analytics.playSound(35);
                BundlePopup.getInstance().openBundle(BundlesManager.getBundle("build_1_bundle"));
                return;
            case 53:
                Analytics.playSound(35);
                BundlePopup.getInstance().openBundle(BundlesManager.getBundle("currency_1_bundle"));
                return;
            case 54:
                Analytics.playSound(35);
                BundlePopup.getInstance().openBundle(BundlesManager.getBundle("currency_2_bundle"));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onEnter() {
        // Fills every text through refreshLabels, so each entry shows the current flags, speed
        // index and zoom.
        setFlag2(true);
        refreshLabels();
    }
}
