/*
 * Drives the GUI layer registered as 35, which shows one CityBuilding at a time: setOwner or enter
 * binds the building, and the building fills the layer for the current mode. Commands 3 and 4
 * refill it in MODE_DEFAULT or MODE_ALT, and command 5 or the Back key closes the building.
 * Tutorial helpers point DialogManager at items in scroll pane 8, and a pending flag lets a dialog
 * requested while the layer is hidden be queued when it is next entered. onHide clears the
 * activeIds set and any pending dialog.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.engine.Log2;

import java.util.Vector;

import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class ScreenManager2 extends GUILayer {
    public static int MODE_DEFAULT = 0;
    public static int MODE_ALT= 1;
    private CityBuilding owner;
    public int mode = 0;
    private boolean pending = false;
    /**
     * Holds boxed Integers, so contains and removeElement match by equals rather than by identity.
     */
    private Vector activeIds = new Vector();

    ScreenManager2(int i, short[][] s) {
        super(i, s);
    }

    private ScreenManager2(ScreenManager2 layer2, boolean flag) {
        super(layer2, flag);
    }

    public static ScreenManager2 getInstance() {
        return (ScreenManager2) ScreenManager.getLayer(35);
    }

    /**
     * Points the dialog at icon 3 of the list's first layer only when that layer is a
     * TimedEventLayer; otherwise nothing happens.
     */
    private void queueDialog()
    {
        ListContainer c = (ListContainer)getScrollPane(8).content;
        GUILayer l = c.getLayer(0);
        if(l instanceof TimedEventLayer)
        {
            DialogManager.getInstance().setTarget(l, l.getIcon(3), c, 0, false, false);
            DialogManager.getInstance().setVisible(true);
        }
    }

    @Override
    public final boolean onKeyEvent(int i, int... ai) {
        if (DialogManager.getInstance().isActive() && !DialogManager.getInstance().isTarget(QuickHud.getInstance(), QuickHud.getInstance().getComponent(11))) {
            if (i != 3) {
                ScreenManager.registerLayer(128);
                ScreenManager.showLayer(128);
            }
            return true;
        } else if (i == -1) {
            onCommand(5);
            return true;
        }
        return false;
    }

    public final ImageWidget getFooter(int i) { return getImage(i); }

    public final GUILayer setFocusable(boolean b) {
        return new ScreenManager2(this, b);
    }

    @Override
    public final void onCommand(int i) {
        switch (i) {
            case 3:
                // Already in mode 0, so no refill is needed.
                if(mode == 0) {
                    break;
                }
                Analytics.logEvent(35);
                owner.fillLayer(this, 0);
                break;
            case 4:
                if(mode != MODE_ALT)
                {
                    Analytics.logEvent(35);
                    owner.fillLayer(this, MODE_ALT);
                }
                CatalogHolder.instance.track(113, 35, -1, -1, -1);
                // During the tutorial, pressing component 4 while the dialog points at it
                // dismisses the dialog and moves the tutorial to step 5.
                if(PlayerProfile.getInstance().tutorialActive)
                {
                    if (DialogManager.getInstance().isTarget(this, getComponent(4)))
                    {
                        DialogManager.getInstance().clearTarget();
                        DialogManager.getInstance().hide();
                        TutorialScreen.getInstance().setStep(5);
                    }
                }
                break;
            case 5:
                Analytics.logEvent(30);
                owner.setOpen(false);
                break;
        }
    }

    public final boolean isIdSet(int id) { return hasId(id); }

    public final boolean hasId(int id)
    {
        return activeIds.contains(id);
    }

    public final void setId(int id, boolean b)
    {
        // Boxing once lets both the duplicate check and the removal compare by value; adding an id
        // already present does nothing.
        Integer i = id;
        if(b)
        {
            if(!activeIds.contains(i))
            {
                activeIds.addElement(i);
            }
            return;
        }
        activeIds.removeElement(i);
    }

    public final void clearState()
    {
        activateLayer(false);
        Log2.write("binfo");
    }

    /**
     * Stores the building on the registered layer 35 instance, not necessarily on this object,
     * then activates the layer.
     */
    public final void setOwner(CityBuilding owner)
    {
        getInstance().owner = owner;
        if((AdManager.getInstance() != null) && AdManager.isInitialized())
        {
            AdManager.notifyOpened();
        }
        setActiveWithFlag(true, false);
    }

    public final boolean isOwner(CityBuilding b)
    {
        return isActive() && owner == b;
    }

    /**
     * owner must already be set, as setOwner does, since it is used here without a null check.
     */
    @Override
    public final void onEnter() {
        Analytics.logEvent(34);
        setFlag2(true);
        setFlag64(true);
        owner.isVisitableBuilding();
        owner.fillLayer(this, MODE_DEFAULT);
        CityBuilding.refreshAll();
        // A dialog requested through markPending while the layer was inactive is shown now.
        if(pending)
        {
            queueDialog();
        }
        getComponent(4).setHighlighted(CityManager.getCityOrPending().tutorialActive);
        if(17 == StringTable.getLanguage())
        {
            getLabel(6).relayout();
        }
    }

    @Override
    public final void onHide()
    {
        activeIds.removeAllElements();
        if(pending) {
            DialogManager.getInstance().clearTarget();
            DialogManager.getInstance().hide();
            pending = false;
        }
        CatalogHolder.instance.track(148, -1, -1, -1, -1);
    }

    @Override
    public final void onDispose()
    {
        Button2 close = getComponent(5);
        // Closes the building only if the close button is usable and at least 500 timer units have
        // passed, so an immediate dismissal does not trigger it.
        if(close.isVisible() && close.isEnabled() && getTimer() >= 500L)
        {
            Analytics.logEvent(30);
            owner.setOpen(false);
        }
        InputState.reset();
    }

    @Override
    public final void refreshContent() {
        owner.fillLayer(this, mode);
    }

    public final void enter(CityBuilding b)
    {
        setOwner(b);
        onCommand(4);
    }

    /**
     * Shows the dialog at once when active; otherwise onEnter shows it, and onHide clears the
     * flag.
     */
    public final void markPending()
    {
        pending = true;
        if(isActive())
        {
            queueDialog();
        }
    }

    // Tutorial menu actions: each points the hand at one element of this menu.
    public final void inspect() { resetView(); }
    public final void showMostHp() { showStage(); }
    public final void showAnimalCommands() { showStage(); }
    public final void multiplyCharacter() { selectNextReady(); }
    public final void showInventoryKeys() { showBonus(); }

    /**
     * Disables the buttons of this layer, the timed event layer and the first list item, leaving
     * only component 4 enabled and highlighted under the dialog.
     */
    public final void resetView()
    {
        getInstance().disableButtons();
        TimedEventLayer.getInstance().disableButtons();
        ((ListContainer)getScrollPane(8).content).getLayer(0).disableButtons();
        DialogManager.getInstance().setTarget(this, getComponent(4), null, 0, false, true);
        DialogManager.getInstance().setVisible(true);
        getComponent(4).setEnabled(true);
        getComponent(4).setHighlighted(true);
    }

    public final void showStage()
    {
        ListContainer container = (ListContainer)getScrollPane(8).content;
        GUILayer layer = container.getLayer(0);
        DialogManager.getInstance().setTarget(layer, layer.getComponent(36), container, 0, true, false);
        DialogManager.getInstance().setVisible(true);
    }

    /**
     * Starting from the list's second item, picks the first UpgradeScreen2 whose primaryItem has
     * state 0 and points the dialog at its component 11; if none matches, no dialog appears.
     */
    public final void selectNextReady()
    {
        GUILayer layer;
        ListContainer holder = (ListContainer)getScrollPane(8).content;
        // Make sure a container was found.
        if(holder != null)
        {
            layer = null;
            // Skip the first item.
            for(int i = 1; i < holder.items.size(); i++)
            {
                GUILayer candidate = holder.getLayer(i);
                if((candidate instanceof UpgradeScreen2))
                {
                    UpgradeScreen2 upgradeScr = (UpgradeScreen2)candidate;
                    if(upgradeScr.primaryItem != null)
                    {
                        if(upgradeScr.primaryItem.state == 0)
                        {
                            layer = candidate;
                            break;
                        }
                    }
                }
            }
            // Make sure a ready item was found.
            if(layer != null)
            {
                Button2 button = layer.getComponent(11);
                DialogManager.getInstance().setTarget(layer, button, holder, 0, true, false);
                DialogManager.getInstance().setVisible(true);
            }
        }
    }

    /**
     * Targets panel 17 of layer 41 while scrolling within this layer's list container.
     */
    public final void showBonus()
    {
        ListContainer container = (ListContainer)getScrollPane(8).content;
        UpgradeScreen layer = (UpgradeScreen)ScreenManager.getLayer(41);
        DialogManager.getInstance().setTarget(layer, layer.getPanel(17), container, 0, true, false);
        DialogManager.getInstance().setVisible(true);
    }

    /**
     * Refreshes only when this layer is showing that building and is not in MODE_ALT.
     */
    public final void onOwnerChanged(CityBuilding b)
    {
        if(isActive() && owner == b)
        {
            if(mode != MODE_ALT)
            {
                owner.fillLayer(this, mode);
            }
        }
    }
}
