/*
 * Shows an edit toolbar beside a selected city building or pedestrian and turns its button presses
 * into game actions. A caller binds a building through setSelectedBlock (or bind), or sets
 * selectedItem, and onShow and onPause then anchor the layer next to that selection in world
 * coordinates. onEnter sets up the delete, move and flip buttons from the flags captured at
 * binding. onCommand turns presses into building state actions, purchases or item use. The HUD is
 * screen layer 8, and it sets layer 1's forceHidden flag while it is on screen.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.city.UnitBrain;
import com.solsatra.android.GAND.social.TextIds;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.camera.Camera;

import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.ShopManager;
public final class EditHud extends GUILayer
{
	/**
	 * Building being edited; when it is non-null it wins over selectedItem in both
	 * refreshSelection and onCommand.
	 */
	public CityBuilding selectedBlock = null;
    public Pedestrian selectedItem = null;
    public boolean canDelete = true;
    public boolean canMove = true;
    public boolean canFlip = true;
    /**
     * When set, the dialog opens on button 2 from onEnter or setPendingRefresh; only
     * setPendingRefresh(false) clears it.
     */
    private boolean pendingRefresh = false;
    /**
     * One-shot lock: it forces canMove false on the next setSelectedBlock call, which then resets
     * it.
     */
    public boolean tutorialLock = false;

    /**
     * Re-anchors to whichever selection exists, building first, and does nothing when neither is
     * set.
     */
    private void refreshSelection() {
        if (this.selectedBlock != null) {
            placeBlockHud();
        } else if (this.selectedItem != null) {
            placeItemHud();
        }
    }

    private void placeBlockHud() {
        if (this.selectedBlock != null) {
            Camera cs = CityManager.getCityState();
            float e = this.selectedBlock.position.x;
            float f = this.selectedBlock.position.y;
            // Each width or height tile adds 64 to x, while y moves 32 down per height tile and 32
            // up per width tile; a 2x2 block at (100, 200) gives e = 356, f = 200.
            e += (float) (this.selectedBlock.getWidthTiles() * 64);
            f = (f - ((float) (this.selectedBlock.getWidthTiles() * 32))) + ((float) (this.selectedBlock.getHeightTiles() * 32));
            e += (float) (this.selectedBlock.getHeightTiles() * 64);
            // 1-wide and 3-wide blocks get extra fixed offsets; a 1x1 block at (0, 0) ends at e =
            // 64 + 64 + 256 = 384, f = -32 + 32 + 64 = 64.
            if (this.selectedBlock.getWidthTiles() == 1) {
                e += 256.0f;
                f += 64.0f;
            } else if (this.selectedBlock.getWidthTiles() == 3) {
                e += 128.0f;
                f += 64.0f;
            }
            Log2.anchorLayer(this, cs, e - this.getElement(5).bounds.x, f, 128.0f);
        }
    }

    private void placeItemHud() {
        if (this.selectedItem != null) {
            // The third value is sprite 5's height plus the pedestrian's own labelOffset.
            Log2.anchorLayer(this, CityManager.getCityState(), this.selectedItem.position.x, this.selectedItem.position.y, ((float) this.getSprite(5).getHeight()) + this.selectedItem.labelOffset);
        }
    }

    public EditHud(int idx, short[][] layout) {
        super(idx, layout);
    }

    /**
     * The cast fails if some other layer type is registered at index 8.
     */
    public static EditHud getInstance() {
        return (EditHud) ScreenManager.getLayer(8);
    }

    /**
     * Attaches the dialog to this layer's button 2; hide() dismisses it only while it is still
     * attached there.
     */
    private void showPanel() {
        DialogManager.getInstance().attach(this, getButton(2), null, 0, false, false);
        DialogManager.getInstance().setActive(true);
    }

    public final void bind(CityBuilding sb, boolean deletable, boolean movable, boolean flipable) { setSelectedBlock(sb, deletable, movable, flipable); }
    /**
     * Stores the building and its flags and clears selectedItem; movement is also denied under
     * tutorialLock, or during the tutorial for category 0, id 6.
     */
    public final void setSelectedBlock(CityBuilding sb, boolean deletable, boolean movable, boolean flipable) {
        this.selectedBlock = sb;
        this.canDelete = deletable;
        this.selectedItem = null;
        this.canMove = movable;
        this.canFlip = flipable;
        if (this.tutorialLock || (PlayerProfile.getInstance().inTutorial && sb.category == 0 && sb.buildingId == 6)) {
            this.canMove = false;
            if (this.tutorialLock) {
                this.tutorialLock = false;
            }
        }
    }

    @Override
    public final boolean onKeyEvent(int type, int... params) {
        // Only key type -1 is consumed; every other type returns false.
        boolean handled = false;
        if (type == -1) {
            handled = true;
            // Outside the tutorial, with button 3 enabled (onEnter enables it from canMove), the
            // key acts as button 3; otherwise layer 128 is registered and shown.
            if (!PlayerProfile.getInstance().inTutorial && this.getButton(3).isEnabled()) {
                onCommand(3);
            } else {
                ScreenManager.registerLayer(128);
                ScreenManager.showLayer(128);
            }
        }
        return handled;
    }

    public final void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
        // If the HUD is already active the panel opens now; otherwise onEnter opens it later.
        if (this.pendingRefresh && isActive()) {
            showPanel();
        }
    }

    @Override
    public final void onCommand(int cmd) {
        // All commands are ignored while nothing is selected.
        if (this.selectedBlock != null || this.selectedItem != null) {
            int i;
            com.solsatra.android.GAND.city.CityManager cityState;
            switch (cmd) {
                case -1:
                    return;
                case 2:
                    if (this.selectedBlock != null) {
                        cityState = CityManager.getCityOrPending();
                        cityState.camera.setMode(0);
                        // Without an exit request, or in a bonus city, action 0 is applied free;
                        // only the remaining case charges the shop price.
                        if (!cityState.exitRequested || cityState.isBonus) {
                            Analytics.trackEvent(31);
                            this.selectedBlock.notifyStateAction(0);
                            break;
                        }
                        i = 0;
                        // The category maps to a shop type index, and the building id maps to its
                        // position within that type, giving the price.
                        int index = ShopManager.getCategoryType(this.selectedBlock.category);
                        int amount = ShopManager.getPrice(index, ShopManager.findIndexByItemId(index, this.selectedBlock.buildingId));
                        cityState.canMove = false;
                        Inventory.setPendingCost(0);
                        Inventory.setPendingPremiumCost(0);
                        // Special slots pay through purchasePremium with UseItemCallback; all
                        // other buildings pay through purchase with UseSlotCallback.
                        if (CityBuilding.isSpecialSlot(this.selectedBlock.category, this.selectedBlock.buildingId)) {
                            i = 1;
                        }
                        if (i == 0) {
                            // A false result ends the command here; the callback's onPause repeats
                            // the success steps, without the auto-placement.
                            if (!Inventory.purchase(amount, new UseSlotCallback(this, amount))) {
                                break;
                            }

                            this.selectedBlock.notifyStateAction(0);
                            if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                                AdManager.reportBuilding(this.selectedBlock);
                            }
                            // If the city already holds a category-1 building with this id, a
                            // category-1 selection places another copy at the pointer and flags
                            // autoPlaced.
                            int count = CityManager.getCity().getBuildingCount(1, this.selectedBlock.buildingId);
                            if (this.selectedBlock.category == 1 && count > 0) {
                                CityManager.getCityOrPending().placeBuilding(this.selectedBlock.category, this.selectedBlock.buildingId, InputState.getPointerX(), InputState.getPointerY(), false, false);
                                CityManager.getCity().autoPlaced = true;
                            }
                            break;
                        }
                        if (!Inventory.purchasePremium(amount, new UseItemCallback(this, amount, index))) {
                            break;
                        }
                        this.selectedBlock.notifyStateAction(0);
                        Analytics.trackEvent(82);
                        // Shop type index 0 selects REWARD_TYPE_FIRST; any other index selects
                        // REWARD_TYPE_SECOND.
                        BundlesManager.resetBundleOnReward(index == 0 ? TextIds.REWARD_TYPE_FIRST : TextIds.REWARD_TYPE_SECOND, this.selectedBlock.buildingId);
                        RmsManager.requestSave();
                        if (AdManager.getInstance() == null) {
                            break;
                        } else if (!AdManager.isInitialized()) {
                            break;
                        } else {
                            AdManager.reportBuilding(this.selectedBlock);
                            break;
                        }
                    } else if (this.selectedItem != null) {
                        // A pedestrian that is not owned starts a normal bonus quest instead of
                        // being used.
                        if (!Inventory.hasItem(this.selectedItem.characterType)) {
                            BonusQuestScreen.getInstance().startNormal(this.selectedItem.characterType);
                            break;
                        } else {
                            Analytics.trackEvent(31);
                            Inventory.useItem(this.selectedItem.characterType);
                            cityState = CityManager.getCity();
                            cityState.cityLoaded = true;
                            UnitBrain.buildWeights();
                            if (getInstance().isActive()) {
                                getInstance().hide();
                            }
                            // Rotation is reset before destroy, and the reference is cleared
                            // afterwards so later code doesn't touch the destroyed pedestrian.
                            cityState.pendingPedestrian.setRotation(0);
                            cityState.pendingPedestrian.destroy();
                            cityState.pendingPedestrian = null;
                            BuildingScreen.getInstance().closePanel();
                            cityState.setCityState(0);
                            RmsManager.requestSave();
                            break;
                        }
                    } else {
                        break;
                    }
                case 3:
                    Analytics.trackEvent(29);
                    CityManager.getCityOrPending().camera.setMode(0);
                    if (this.selectedBlock != null) {
                        this.selectedBlock.notifyStateAction(1);
                        break;
                    }
                    if (this.selectedItem != null) {
                        CityManager.getCity().dismissPendingPedestrian();
                    }
                    break;
                // Button 4 changes only buildings (action 2); with a pedestrian it just tracks and
                // resets the camera.
                case 4:
                    Analytics.trackEvent(35);
                    CityManager.getCityOrPending().camera.setMode(0);
                    if (this.selectedBlock != null) {
                        this.selectedBlock.notifyStateAction(2);
                        break;
                    }
                    break;
            }
        }
    }

    public final void hide() {
        setVisible(false);
        // Leaves the dialog alone when it is attached to something other than button 2 here.
        if (DialogManager.getInstance().isAttachedTo(this, getButton(2))) {
            DialogManager.getInstance().dismiss();
        }
    }

    @Override
    public final void onEnter() {
        // Button 2 is only ever disabled here, never re-enabled.
        if (!this.canDelete) {
            this.getButton(2).setEnabled(false);
        }
        // Flip needs canFlip and layer 1's menu open, and it is withheld for a boosted block while
        // the level is boosted.
        boolean showFlip = this.canFlip && ((GameMenuScreen) ScreenManager.getLayer(1)).open;
        if (showFlip && this.selectedBlock.hasBoost() && LevelManager.isBoosted()) {
            showFlip = false;
        }
        this.getButton(4).setVisible(showFlip);
        this.getButton(3).setEnabled(this.canMove);
        // Group 1 takes element 6's y when flip is visible, otherwise element 7's y.
        int offY = (int) this.getElement(6).bounds.y;
        if (!showFlip) {
            offY = (int) this.getElement(7).bounds.y;
        }
        this.getGroup(1).setPosY(offY);
        // Once entry finishes, layer 1 stays force-hidden until onHide clears the flag.
        if (this.pendingRefresh) {
            showPanel();
        }
        ((GameMenuScreen) ScreenManager.getLayer(1)).forceHidden = true;
    }

    @Override
    public final void onPause() {
        // Re-anchors to the selection, as onShow does.
        refreshSelection();
    }

    @Override
    public final void onHide() {
        Log2.debug("Clossing edit hud");
        ((GameMenuScreen) ScreenManager.getLayer(1)).forceHidden = false;
    }

    @Override
    public final void onShow() {
        refreshSelection();
    }
}
