/*
 * Positions a pointer hand (sprite 0 of this layer) beside an element of another GUI layer, or at
 * a fixed screen point, and changes its pose depending on which side it sits. pointAt stores the
 * target layer, the anchor element, an optional offset container and the layout flags, and sets
 * the static activeMode to 1. updatePosition runs from onEnter and onShow and turns that state
 * into the sprite's bounds and visibility. close sets activeMode to 0 and drops the references,
 * while dismiss only deactivates the layer. The many one-line methods forward to show, pointAt,
 * close or dismiss.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.Banning;
import com.solsatra.gllib.GLLib;

public final class DialogManager extends GUILayer
{
    /**
     * Layer whose bounds give the base position in follow mode; updatePosition needs both this and
     * anchor to be non-null while activeMode is 1.
     */
    private GUILayer target;

    /**
     * Element whose on-screen rectangle supplies the edges that the hand is placed against.
     */
    private GuiElement anchor;

    /**
     * Optional container whose bounds are added to the target's bounds; null adds no extra shift.
     */
    private ListContainer offset;

    /**
     * A value of 1 puts the hand in pose 4 against the anchor's far edge; any other value lets
     * alignMode pick a side. The constructor starts it at 2.
     */
    int mode;

    private float posX;

    private float posY;

    private float offsetX;

    private float offsetY;

    /**
     * Static, so every instance shares it: 1 follows target and anchor, 2 uses the fixed
     * anchorX/anchorY point, and 0 (set by close) leaves posX and posY at their last values.
     */
    static int activeMode;

    boolean centerY;
    boolean clampToScreen;
    /**
     * A value of 1 forces the left side and 2 forces the right side; 0 picks whichever side fits
     * on screen.
     */
    int alignMode;
    int anchorX;
    int anchorY;

    public static DialogManager getInstance()
    {
        return (DialogManager)ScreenManager.getLayer(42);
    }

    DialogManager(int type, short[][] data)
    {
        super(type, data);
        target = null;
        anchor = null;
        offset = null;
        mode = 2;
    }

    // Places the hand sprite next to the followed element or at the fixed anchor point.
    private void updatePosition()
    {
        // Nothing moves while the layer is inactive, so state stored earlier only takes effect
        // when onEnter or onShow runs again.
        if(!isActive())
            return;
        
        AnimatedSprite hand = getSprite(0);
        boolean shouldShow = true;
        int originX = 0;
        int originY = 0;
        if(activeMode == 1)
        {
            // getRectOnGui fills the shared Log2.boundsScratch. Entries 0 and 2 are copied out now
            // because the same array is overwritten with the hand's rectangle further down;
            // entries 1 and 3 give the vertical extent used for centring.
            anchor.getRectOnGui(Log2.boundsScratch, 0, 0);
             originX = Log2.boundsScratch[0];
             originY = Log2.boundsScratch[2];
            posX = target.bounds.x;
            posY = target.bounds.y;
            if(offset != null)
            {
                posX += offset.bounds.x;
                posY += offset.bounds.y;
            }
            if(!centerY)
            {
                posY += anchor.bounds.y;
            } else
            {
                // Centres on the anchor rectangle. With entry 1 = 40 and entry 3 = 100, posY gains
                // (100 - 40) / 2 + 40 = 70, and the halving is integer division.
                posY += ((Log2.boundsScratch[3] - Log2.boundsScratch[1]) / 2);
                posY += Log2.boundsScratch[1];
            }
            // When set, this turns on visibility checks: the hand hides when the target or the
            // anchor is hidden, or when a QuickHud target is covered by the store or building
            // screen.
            if(clampToScreen)
            {
                shouldShow = target.isVisible() && anchor.isVisible();
                if(shouldShow && (target instanceof QuickHud) && (StorePanel.getInstance().isVisible() || BuildingScreen.getInstance().isVisible()))
                    shouldShow = false;
            }
        } else
        if(activeMode == 2)
        {
            posX = anchorX;
            posY = anchorY;
           
        }
        // Mode 1 always uses the far edge (originY) with pose 4 and skips the fit test.
        if(mode == 1)
        {
            if(hand.getAnimId() != 4)
                hand.setFrameIndex(4);
            posX += originY;
        } else
        {
            hand.getRectOnGui(Log2.boundsScratch, 0, 0);
            int sprWidth = Log2.boundsScratch[2] - Log2.boundsScratch[0];
            // The left side is taken when forced or when it fits. For example, posX 10, originX 20
            // and sprite width 40 give 10 + 20 - 40 = -10, which is below 0, so alignMode 0 falls
            // through to the right-side test. If neither test passes, the pose and posX stay
            // unchanged.
            if(alignMode == 1 || alignMode == 0 && posX + originX - sprWidth >= 0F)
            {
                if(hand.getAnimId() != 1)
                    hand.setFrameIndex(1);
                posX += originX;
            } else
            if(alignMode == 2 || alignMode == 0 && posX + originY + sprWidth <= GLLib.getScreenWidth())
            {
                if(hand.getAnimId() != 2)
                    hand.setFrameIndex(2);
                posX += originY;
            }
        }
        // The final position is the placed point plus the nudge. Visibility stays true unless the
        // visibility checks ran and failed.
        hand.bounds.x = posX + offsetX;
        hand.bounds.y = posY + offsetY;
        hand.setVisible(shouldShow);
    }

    public final void attachTo(GUILayer target, GuiElement anchor, ListContainer offset, int mode)
    {
        show(target, anchor, offset, mode, false, false);
    }

    public final void showHint(GUILayer target, GuiElement anchor, ListContainer offset, int mode) { attachTo(target, anchor, offset, mode); }
    public final void open(GUILayer target, GuiElement anchor, ListContainer offset, int mode) { attachTo(target, anchor, offset, mode); }

    public final void show(GUILayer target, GuiElement anchor, ListContainer offset, int mode, boolean centerY, boolean clampToScreen)
    {
        pointAt(target, anchor, offset, mode, centerY, clampToScreen, 0, 0.0F, 0.0F);
    }

    public final void show(GUILayer target, Widget anchor, ListContainer offset, int mode, boolean centerY, boolean clampToScreen) { show(target, (GuiElement) anchor, offset, mode, centerY, clampToScreen); }
    public final void setTarget(GUILayer target, GuiElement anchor, ListContainer offset, int mode, boolean centerY, boolean clampToScreen) { show(target, anchor, offset, mode, centerY, clampToScreen); }
    public final void attach(GUILayer target, GuiElement anchor, ListContainer offset, int mode, boolean centerY, boolean clampToScreen) { show(target, anchor, offset, mode, centerY, clampToScreen); }
    public final void attachTo(GUILayer target, GuiElement anchor, ListContainer offset, int mode, boolean centerY, boolean clampToScreen) { show(target, anchor, offset, mode, centerY, clampToScreen); }
    public final void anchorTo(GUILayer target, GuiElement anchor, ListContainer offset, int mode, boolean centerY, boolean clampToScreen) { show(target, anchor, offset, mode, centerY, clampToScreen); }
    public final void pointAt(GUILayer target, GuiElement anchor, ListContainer offset, int mode, boolean centerY, boolean clampToScreen) { show(target, anchor, offset, mode, centerY, clampToScreen); }

    public final void pointAt(GUILayer target, GuiElement anchor, ListContainer offset, int mode, boolean centerY, boolean clampToScreen, int alignMode, float posX, float posY)
    {
        // This only records state; the hand moves the next time updatePosition runs through
        // onEnter or onShow. The posX argument becomes the offsetX nudge, and offsetY is set to
        // zero.
        clearTargets();
        activeMode = 1;
        this.target = target;
        this.anchor = anchor;
        this.offset = offset;
        this.mode = mode;
        this.centerY = centerY;
        this.clampToScreen = clampToScreen;
        this.alignMode = alignMode;
        offsetX = posX;
        offsetY = 0.0F;
    }

    @Override
    public final boolean onKeyEvent(int key, int... pos)
    {
        if(!isActive())
            return false;
        // Only key -1 is handled; every other key returns false so that other layers can take it.
        if(key == -1)
        {
            // Each check below leaves the key unconsumed while another dialog, store, building
            // screen, popup or menu owns it, or while the hand is hidden.
            if(Banning.isDialogShown())
                return false;
            if (StorePanel.getInstance().isActive()) return false;
            if(!isTargetVisible())
                return false;
            if(StorePanel.getInstance().isActive() && StorePanel.getInstance().getComponent(5).isEnabled())
                return false;
            if(BuildingScreen.getInstance().isActive() && (StorePanel.getInstance().getComponent(5).isEnabled() || StorePanel.getInstance().getComponent(6).isEnabled()))
                return false;            
            if(((SimplePopup)ScreenManager.getLayer(105)).isActive() && StorePanel.getInstance().getComponent(5).isEnabled())
                return false;
            if(QuestRewardDialog.getInstance().isActive() && StorePanel.getInstance().getPanel(14).isEnabled())
                return false;
            if(ScreenManager2.getInstance().isActive() && ScreenManager2.getInstance().getComponent(5).isEnabled())
                return false;            
            if(MenuScreen2.getInstance().isActive())
                return false;
            if(PopupDialog.getInstance().isActive())
                return false;
            if(((GameMenuScreen)ScreenManager.getLayer(1)).isActive() && ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(0).isVisible() && (((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(0).isEnabled() || ((GameMenuScreen)ScreenManager.getLayer(1)).getComponent(0).sticky))
                return false;
            // Otherwise layer 0x80 is registered and shown, and the key is consumed.
            ScreenManager.registerLayer(0x00000080);
            ScreenManager.showLayer(0x00000080);
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean show(GUILayer target, GuiElement anchor)
    {
        // Compares references with ==, so an equal but distinct element does not match. The result
        // is true only in follow mode.
        return activeMode == 1 && this.target == target && this.anchor == anchor;
    }

    public final boolean isTarget(GUILayer target, GuiElement anchor) { return show(target, anchor); }
    public final boolean isAttachedTo(GUILayer target, GuiElement anchor) { return show(target, anchor); }
    public final boolean isAnchoredTo(GUILayer target, GuiElement anchor) { return show(target, anchor); }
    public final boolean isPointingAt(GUILayer target, GuiElement anchor) { return show(target, anchor); }

    public final void close()
    {
        // This does not deactivate the layer; it stops following and clears the city's highlight
        // by passing -1.
        activeMode = 0;
        clearTargets();
        CityManager.getCurrentCity().setHighlight(-1);
    }

    public final void clear() { close(); }
    public final void clearTarget() { close(); }
    public final void clearAnchor() { close(); }
    public final void closeDialog() { close(); }
    public final void resetState() { close(); }

    public final void dismiss()
    {
        // Deactivates the layer but keeps target, anchor and activeMode, so a later activation
        // resumes the same placement.
        Log2.reservedLog("hand deactivated");
        activateLayer(false);
    }

    public final void hide() { dismiss(); }
    public final boolean isShowing() { return isTargetVisible(); }
    /**
     * Calls activateLayer only when the requested state differs from the current one.
     */
    public final void setOpen(boolean open) { if (open != isActive()) activateLayer(open); }
    /**
     * Passing true does nothing; passing false behaves like close.
     */
    public final void setPinned(boolean pinned) { if (!pinned) close(); }
    public final void hideAll() { dismiss(); }

    void clearTargets()
    {
        target = null;
        anchor = null;
        offset = null;
    }

    @Override
    public final void onEnter()
    {
      updatePosition();
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final void onShow()
    {
        updatePosition();
    }

    public final boolean isTargetVisible()
    {
        // Returns the visibility that updatePosition last gave the sprite, or false whenever the
        // layer is inactive.
        return isActive() ? getSprite(0).isVisible() : false;
    }

}
