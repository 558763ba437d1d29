/*
 * Card for one item on BuildingScreen's map page. bindItem stores the item and shop slot and picks
 * a state: 2 if owned or already built, 1 if premium or low on stock, 0 otherwise. refreshLayout
 * then positions the portrait sprites and tints the card. onCommandExtra records the page position
 * on press so that onCommand can tell a tap on button 3 from a drag before handing the item, slot
 * and screen position to BuildingScreen.selectItem. onPause keeps the portrait's tint in step with
 * whether the pointer is over the enabled button.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.social.PriceCheck;

import com.solsatra.android.GAND.balance.SpriteBank;
public final class ItemSlotMenu extends GUILayer {

    /**
     * Shop slot index for the ownership and stock checks in bindItem.
     */
    private int slotIndex;
    /**
     * Map page x at press; a tap is dropped if the page moved 40 or more since then.
     */
    private int lastTouchX;
    /**
     * Display state: -1 before bindItem, then 0, 1 or 2; non-premium state 1 cards are tinted as
     * unavailable.
     */
    private int state;
    int itemId;

    ItemSlotMenu(int id, short[][] dataFrom) {
        super(id, dataFrom);
        itemId = -1;
        state = -1;
    }

    private ItemSlotMenu(ItemSlotMenu sourceCopy, boolean flagSample) {
        super(sourceCopy, flagSample);
    }

    /**
     * Loads the sprite bank frame for the item's height definition and sets the sprite's y to
     * slotY; refreshLayout passes the bottom edge of hitbox 5.
     */
    private static void setupSlotIcon(AnimatedSprite dstSprite, int slotY, int catIdx) {
        int height = CharacterDefinitions.getHeight(catIdx);
        CharacterDefinitions.getOffsetX(catIdx);
        dstSprite.getRectOnGui(Log2.scratchRect, 0, 0);
        SpriteBank.loadFrame(height, 0);
        dstSprite.setPosY(slotY);
    }

    /**
     * Rebuilds the card from itemId and state, so bindItem must have set both first.
     */
    private void refreshLayout() {
        Log2.reset();
        Button2 slotBtn = getComponent(3);
        AnimatedSprite portraitSprite = getSprite(4);

        int heightDef = CharacterDefinitions.getHeight(itemId);
        int frameDef = CharacterDefinitions.getOffsetX(itemId);
        portraitSprite.paletteId = 0;
        portraitSprite.setValueAt(6, heightDef);
        portraitSprite.setValueAt(8, frameDef);

        int[] rect = Log2.scratchRect;
        int si = 5;

        getHitBox(si).getRectOnGui(rect, 0, 0);

        // Portrait opacity comes from the item's getSound value.
        portraitSprite.setOpacity(CharacterDefinitions.getSound(itemId));
        setupSlotIcon(portraitSprite, rect[3], itemId);
        // Sprite 2 copies the portrait's position and scale, so it is set only after setupSlotIcon
        // has moved the portrait.
        AnimatedSprite unlockPortrait = getSprite(2);
        unlockPortrait.paletteId = 8;
        unlockPortrait.setValueAt(6, 5);
        unlockPortrait.setValueAt(7, itemId + 3);
        unlockPortrait.setPosition((int)portraitSprite.bounds.x, (int)portraitSprite.bounds.y);
        unlockPortrait.setScale(portraitSprite.scale);
        unlockPortrait.setVisible(true);

        Log2.log("Pos portrait - X:" + (int)portraitSprite.bounds.x + "  Y:" + (int)portraitSprite.bounds.y);

        int lastEl = getElementCount() - 1;
        // Hides every element past index 4 before the lock and tint are applied.
        for (int i = lastEl; i > 4; i--) {
            Widget el = getElement(i);
            if (el != null) {
                el.setVisible(false);
            }
        }

        // Locked only when BuildingScreen is in auto mode with another item selected.
        boolean isLocked = false;
        if ((BuildingScreen.getInstance().autoMode && BuildingScreen.getInstance().selectedIndex != itemId)) {
            isLocked = true;
        } else {
            isLocked = false;
        }
        
        slotBtn.setEnabled(!isLocked);

        // Locked cards and non-premium state 1 cards are drawn in the highlight tint so they look
        // unavailable; any other card is drawn opaque and untinted.
        if (isLocked || state == 1 && !PriceCheck.isPremiumItem(itemId)) {
            slotBtn.tint = BuildingScreen.highlightColor;
            slotBtn.setAlpha(BuildingScreen.highlightAlpha);
            slotBtn.highlighted = true;
            portraitSprite.tintColor = BuildingScreen.highlightColor;
            portraitSprite.setAlpha(BuildingScreen.highlightAlpha);
            portraitSprite.hasTint = true;
        } else {
            slotBtn.setAlpha(255);
            slotBtn.highlighted = false;
            portraitSprite.setAlpha(255);
            portraitSprite.hasTint = false;
        }
    }

    public static ItemSlotMenu getInstance() {
        return (ItemSlotMenu) ScreenManager
                .getLayer(156);
    }

    @Override
    public final Widget setFocusable(boolean isFocusable) {
        return new ItemSlotMenu(this, isFocusable);
    }

    /**
     * Ownership is checked before premium status, so an owned premium item gets state 2 and not 1.
     */
    public final void bindItem(int catId, int slot) {
        itemId = catId;
        slotIndex = slot;
        if (ShopManager.isOwned(1, slotIndex) || CityManager.getCurrentCity().findBuildingByType(catId) != null) {
            state = 2;
        } else if (PriceCheck.isPremiumItem(catId) || ShopManager.isCountLow(1, slotIndex)) {
            state = 1;
        } else {
            state = 0;
        }
        refreshLayout();
    }

    @Override
    public final void onCommand(int cmdId) {
        // Taps are ignored unless BuildingScreen reports itself active, and -1 means no command.
        if (!BuildingScreen.getInstance().isActive2()) {
            return;
        }
        if (cmdId == -1) {
            return;
        }
        
        switch (cmdId) {
            case 3:
                // Drops the tap if another item holds auto mode or the page moved 40 or more; a
                // press at 300 released at 250 differs by 50 and is dropped.
                if ((BuildingScreen.getInstance().autoMode && BuildingScreen.getInstance().selectedIndex
                        != itemId) || Math.abs((int) BuildingScreen.getInstance().getMapPage().bounds.x - lastTouchX) >= 40) {
                    return;
                }
                AnimatedSprite animatedSprite = getSprite(2);
                // The position passed is sprite 2's bounds offset by this card's bounds.
                BuildingScreen.getInstance().selectItem(itemId, slotIndex,
                        new Position(animatedSprite.bounds).add(this.bounds));
                break;
        }
    }

    @Override
    public final void onCommandExtra(int cmdId) {
        lastTouchX = (int) BuildingScreen.getInstance().getMapPage().bounds.x;
    }
    
    /**
     * Refreshes the portrait tint from the pointer on each call; a disabled button leaves the tint
     * that refreshLayout set.
     */
    @Override
    public final void onPause() {
        Button2 btn = getComponent(3);
        AnimatedSprite spr = getSprite(4);
        
        if (!btn.isEnabled()) return; 
        
            ScrollPane pane = BuildingScreen.getInstance().getScrollPane(2);
            int paneX = (int) pane.bounds.x;
            int paneY = (int) pane.bounds.y;
            int widgetX = (int) this.bounds.x;
            int widgetY = (int) this.bounds.y;
            // Hit-tests a box centred on the button and offset by the pane and card positions;
            // pane x 100, card x 20, button x 50 and width 40 span x 150 to 190.
            boolean containsPoint = Log2.isInside(InputState.getPointerX(), InputState.getPointerY(), 
                    paneX + widgetX + btn.getXPos() - btn.measureWidth()/2,
                    paneY + widgetY + btn.getYPos() - btn.getHeight()/2,
                    paneX + widgetX + btn.getXPos() + btn.measureWidth()/2,
                    paneY + widgetY + btn.getYPos() + btn.getHeight()/2);
            if (btn.isHovered() && containsPoint) {
                // While hovered, unavailable cards take the shadow colour at highlight alpha and
                // all others the unset value at shadow alpha.
                if (this.state == 1 && !PriceCheck.isPremiumItem(this.itemId)) {
                    spr.tintColor = BuildingScreen.shadowColor;
                    spr.setAlpha(BuildingScreen.highlightAlpha);
                    spr.hasTint = true;
                } else {
                    spr.tintColor = BuildingScreen.unsetValue;
                    spr.setAlpha(BuildingScreen.shadowAlpha);
                    spr.hasTint = true;
                }
                Log2.log("MOUSE ON IT");
            }
            else {
                // Otherwise restores the look that refreshLayout gave the button.
                spr.tintColor = btn.tint;
                spr.setAlpha(btn.getAlpha());
                spr.hasTint = btn.highlighted;
            }
    }
}
