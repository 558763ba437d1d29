/*
 * Builds and handles four character offer rows. populatePurchaseMenus copies layer 82 for each of
 * the first four PriceCheck entries and sets the character's name, sprite and price. It then shows
 * elements 19 and 20 when DmkOnline reports the offer, or the price group 15 to 17 otherwise.
 * onCommand 7 either buys pendingOffer through PurchaseFlow or pays the price from item 2, enters
 * the city with the character and marks the offer; command 22 enters the city with the pending
 * offer's type.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.GAND.engine.Log2;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class PurchaseMenu2 extends GUILayer {
    /**
     * Position from 0 to 3 in PriceCheck.itemIndices and PriceCheck.offerIds.
     */
    private int index;
    /**
     * When non-null, command 7 buys this item from the store instead of spending item 2.
     */
    private ShopItem pendingOffer;

    public static void populatePurchaseMenus(final ListContainer listContainer) {
        final int[] itemIndices = PriceCheck.itemIndices;
        // Fixed at four rows, so PriceCheck.itemIndices and offerIds must each hold at least four
        // entries.
        for (int i = 0; i != 4; ++i) {
            final PurchaseMenu2 menu = (PurchaseMenu2)getTemplate().setFocusable(true);
            menu.index = i;
            // Elements 8 to 26 start hidden, and only the group chosen below is shown again.
            for (int j = 10; j < 27; ++j) {
                menu.getElement(j).setVisible(false);
            }
            menu.getElement(8).setVisible(false);
            menu.getElement(9).setVisible(false);
            final int n = PriceCheck.itemIndices[i];
            menu.getLabel(6).setTextOnly(CharacterDefinitions.getName(n));
            final Button2 button2 = menu.getComponent(5);
            // Button 5 shows the character: bank 0, the character's height in slot 6 and its id in
            // slots 7 and 9.
            button2.bankIndex = 0;
            button2.setValueAt(6, CharacterDefinitions.getHeight(n));
            button2.setValueAt(7, n);
            button2.setValueAt(9, n);
            // The button is fitted into the rectangle of the element at the character's frame
            // number plus 24.
            menu.getSprite(CharacterDefinitions.getFrame(n) + 24).getRectOnGui(Log2.tmpRect, 0, 0);
            button2.fitToRect(Log2.tmpRect, true, true, true, 0);
            menu.getSprite(2).getRectOnGui(Log2.tmpRect, 0, 0);
            // Sprite 4 sits on the button with the same position and scale, using palette 8 and
            // the character id plus 3 in slot 7.
            final AnimatedSprite sprite2 = menu.getSprite(4);
            sprite2.paletteId = 8;
            sprite2.setValueAt(6, 5);
            sprite2.setValueAt(7, n + 3);
            sprite2.setPosition((int)button2.bounds.x, (int)button2.bounds.y);
            sprite2.setScale(button2.scale);
            sprite2.setVisible(true);
            // The price shown comes from the same getSpriteIndex value that command 7 checks and
            // deducts, so what the row shows and what it charges match.
            final String s = StringTable.formatValue(CharacterDefinitions.getSpriteIndex(PriceCheck.itemIndices[i]));
            menu.getLabel(17).setTextOnly(s);
            // Once an offer is marked in DmkOnline, later rows for it show elements 19 and 20 and
            // hide element 7.
            if (DmkOnline.getInstance().hasOffer(PriceCheck.offerIds[i])) {
                menu.getElement(19).setVisible(true);
                menu.getElement(20).setVisible(true);
                menu.getElement(7).setVisible(false);
            }
            else {
                for (int k = 15; k < 18; ++k) {
                    menu.getElement(k).setVisible(true);
                }
            }
            listContainer.addChild(menu);
        }
    }
    
    public static PurchaseMenu2 getTemplate() {
        return (PurchaseMenu2)ScreenManager.getLayer(82);
    }
    
    /**
     * Copy constructor used by setFocusable, so each row gets its own index and pendingOffer, both
     * starting at their defaults.
     */
    private PurchaseMenu2(final PurchaseMenu2 purchaseMenu2, final boolean b) {
        super(purchaseMenu2, b);
        this.pendingOffer = null;
        this.index = 0;
    }
    
    PurchaseMenu2(final int n, final short[][] array) {
        super(n, array);
        this.pendingOffer = null;
        this.index = 0;
    }
    
    @Override
    public final Widget setFocusable(final boolean b) {
        return new PurchaseMenu2(this, b);
    }
    
    @Override
    public final void onCommand(final int n) {
        // Commands are ignored while ShopState is not idle, and -1 is never handled.
        if (!ShopState.getInstance().isIdle() || n == -1) {
            return;
        }
        switch (n) {
            case 7: {
                if (this.pendingOffer != null) {
                    PurchaseFlow.buyItem(this.pendingOffer);
                    Analytics.logEvent(35);
                    break;
                }
                // An exact balance is enough; for example, a price of 300 with 300 held succeeds
                // and leaves 0.
                if (Inventory.getCount(2) >= CharacterDefinitions.getSpriteIndex(PriceCheck.itemIndices[this.index])) {
                    Analytics.logEvent(82);
                    final int n2 = PriceCheck.itemIndices[this.index];
                    // The price is deducted before entering the city, and the purchase screen then
                    // runs with quantity 1 and PurchaseCallback3.
                    Inventory.addCount(2, -CharacterDefinitions.getSpriteIndex(PriceCheck.itemIndices[this.index]));
                    CityManager.getCityOrPending().enterCity(false, n2);
                    PackPurchaseScreen.getInstance().startPurchase(this.index, PriceCheck.offerIds[this.index], 1L, new PurchaseCallback3(this));
                    // Marking the offer is what switches this row to the elements 19 and 20 group
                    // the next time the rows are built.
                    DmkOnline.getInstance().markOffer(PriceCheck.offerIds[this.index]);
                    break;
                }
                // With too little of item 2, only analytics event 35 is logged and nothing
                // changes.
                Analytics.logEvent(35);
                break;
            }
            // Reads pendingOffer.type, so this command does nothing unless pendingOffer has been
            // set.
            case 22: {
                if (this.pendingOffer == null) {
                    break;
                }
                // The pending offer's type is mapped to a PriceCheck index, and the city is
                // entered with that index before the store closes.
                final int indexOfType = PriceCheck.indexOfType(this.pendingOffer.type);
                CityManager.getCityOrPending().enterCity(false, indexOfType);
                ShopState.getInstance().closeStore();
                break;
            }
        }
    }
}
