/*
 * Builds and drives the currency exchange rows of the shop. populateExchangeMenus copies layer 81
 * once per offer id and stores the currency type, the offer and the first offer as base on the
 * copy. CurrencyRules then decides which of three element groups (primary, secondary or plain) the
 * row shows, and the row's labels, icons and rank or discount text are filled before it is added
 * to the list. On a row, onCommand for command 6 exchanges directly, spends item 2 through
 * CoinPurchaseStep, or turns to a cash request or a store purchase. lastExchangeDiff keeps the
 * discount worked out for the last direct exchange.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.CurrencyRules;
import com.solsatra.android.GAND.balance.StringTable;
public final class ExchangeMenu extends GUILayer {
    /**
     * Result of computeDiscount for the most recent direct exchange, measured against that row's
     * base offer; set to 0 when the class loads.
     */
    public static int lastExchangeDiff;
    private int currencyType;
    private int selectedOffer;
    /**
     * The first entry of the array given to populateExchangeMenus, used as the reference offer in
     * every discount calculation.
     */
    private int baseOffer;

    public static void populateExchangeMenus(final ListContainer listContainer, final int currencyType, final int[] array) {
        int j;
        int n3;
        int n4;
        // Each array entry yields one row, and array[0] is the base for all of them, so the first
        // row is compared with itself. An empty array adds no rows and never reads array[0].
        for (int length = array.length, i = 0; i != length; ++i) {
            j = array[i];
            final int n = array[0];
            // setFocusable returns a new ExchangeMenu built by the copy constructor, so the fields
            // set below belong to this row rather than to layer 81.
            final ExchangeMenu exchangeMenu = (ExchangeMenu) ((ExchangeMenu)ScreenManager.getLayer(81)).setFocusable(true);
            exchangeMenu.currencyType = currencyType;
            exchangeMenu.selectedOffer = j;
            exchangeMenu.baseOffer = n;
            // Elements 9 to 24 are hidden first so that only one group shows afterwards: 12 to 17
            // for primary offers, 18 to 24 for secondary ones and 9 to 11 otherwise.
            for (int k = 9; k < 25; ++k) {
                exchangeMenu.getElement(k).setVisible(false);
            }
            if (CurrencyRules.isPrimary(j, exchangeMenu.currencyType)) {
                for (int l = 12; l < 18; ++l) {
                    exchangeMenu.getElement(l).setVisible(true);
                }
            }
            else if (CurrencyRules.isSecondary(j, exchangeMenu.currencyType)) {
                for (int n2 = 18; n2 < 25; ++n2) {
                    exchangeMenu.getElement(n2).setVisible(true);
                }
            }
            else {
                for (int n2 = 9; n2 < 12; ++n2) {
                    exchangeMenu.getElement(n2).setVisible(true);
                }
            }
            final int costA = CurrencyRules.getCostA(j, exchangeMenu.currencyType);
            final int costB = CurrencyRules.getCostB(j, exchangeMenu.currencyType);
            final int costC = CurrencyRules.getCostC(j, exchangeMenu.currencyType);
            final int costD = CurrencyRules.getCostD(j, exchangeMenu.currencyType);
            int n2;
            // The offer id is added to a string base and a frame base chosen by currency. For
            // example, offer 2 in currency 1 gives string 16441 and frame 899, with icon 178; any
            // other currency uses bases 16419 and 903 with icon 177.
            if (exchangeMenu.currencyType == 1) {
                n2 = 16439;
                n3 = 897 + j;
                n4 = 178;
            }
            else {
                n2 = 16419;
                n3 = 903 + j;
                n4 = 177;
            }
            final AnimatedSprite sprite = exchangeMenu.getSprite(2);
            exchangeMenu.getLabel(5).setTextOnly(StringTable.getString(n2 + j));
            // A costA of zero or less shows fixed string 33033 in place of a formatted number.
            if (costA <= 0) {
                exchangeMenu.getLabel(8).setStringId(33033);
            }
            else {
                exchangeMenu.getLabel(8).setTextOnly(GLLib.formatAmount(costA, Log2.getFontHandle()));
            }
            // Sprite 7 gets the icon opposite to n4: 177 for currency 1, 178 for the others.
            exchangeMenu.getSprite(7).setValueAt(7, (exchangeMenu.currencyType == 1) ? 177 : 178);
            exchangeMenu.getSprite(4).setValueAt(7, n3);
            // The rectangle of element 24 is written into the shared Log2.tmpRect, and the offer
            // frame in sprite 4 is fitted into it.
            exchangeMenu.getSprite(24).getRectOnGui(Log2.tmpRect, 0, 0);
            exchangeMenu.getSprite(4).fitToRect(Log2.tmpRect, true, true, true, -1);
            if (CurrencyRules.isPrimary(j, exchangeMenu.currencyType)) {
                exchangeMenu.getLabel(12).setTextOnly(GLLib.formatAmount(costD, Log2.getFontHandle()));
                exchangeMenu.getLabel(14).setTextOnly(GLLib.formatAmount(costB, Log2.getFontHandle()));
                exchangeMenu.getSprite(15).setValueAt(7, n4);
                PurchaseFlow.updateProgress(exchangeMenu, 13, 12);
                final TextLabel label = exchangeMenu.getLabel(14);
                final AnimatedSprite sprite2 = exchangeMenu.getSprite(15);
                final int n8 = sprite.getXPos();
                // Centres label 14 and icon 15 on sprite 2's x position plus half of its getSrcX
                // value, passing whether the current language is 17.
                ScreenManager.layoutIconTextCentered(label, sprite2, sprite.getSrcX() / 2 + n8, StringTable.getLanguage() == 17, 10);
                int compare;
                String rankName;
                // computeRatio of costB over costD decides the rank line: a negative result hides
                // elements 16 and 17, and any other result picks a rank name inserted into format
                // 16511.
                if ((compare = com.solsatra.gllib.stream.ShopItem.computeRatio(costB, costD)) >= 0) {
                    // a zero result is shown as the first rank
                    if (compare == 0) {
                        compare = 1;
                    }
                    rankName = StringTable.getRankName(compare);
                    exchangeMenu.getLabel(17).setTextOnly(StringTable.getFormat(16511).withArg(rankName).build());
                }
                else {
                    exchangeMenu.getElement(17).setVisible(false);
                    exchangeMenu.getElement(16).setVisible(false);
                }
            }
            else if (CurrencyRules.isSecondary(j, exchangeMenu.currencyType)) {
                exchangeMenu.getLabel(18).setTextOnly(GLLib.formatAmount(costC, Log2.getFontHandle()));
                exchangeMenu.getLabel(20).setTextOnly(GLLib.formatAmount(costB, Log2.getFontHandle()));
                exchangeMenu.getSprite(21).setValueAt(7, n4);
                PurchaseFlow.updateProgress(exchangeMenu, 19, 18);
                final TextLabel label2 = exchangeMenu.getLabel(20);
                final AnimatedSprite sprite3 = exchangeMenu.getSprite(21);
                final int n9 = sprite.getXPos();
                ScreenManager.layoutIconTextCentered(label2, sprite3, sprite.getSrcX() / 2 + n9, StringTable.getLanguage() == 17, 10);
                int compare;
                String rankName;
                // The secondary group ranks costA against costC and uses format 16448, hiding
                // elements 22 and 23 when the result is negative.
                if ((compare = com.solsatra.gllib.stream.ShopItem.computeRatio(costA, costC)) >= 0) {
                    if (compare == 0) {
                        compare = 1;
                    }
                    rankName = StringTable.getRankName(compare);
                    exchangeMenu.getLabel(23).setTextOnly(StringTable.getFormat(16448).withArg(rankName).build());
                }
                else {
                    exchangeMenu.getElement(23).setVisible(false);
                    exchangeMenu.getElement(22).setVisible(false);
                }
            }
            else {
                exchangeMenu.getLabel(10).setTextOnly(GLLib.formatAmount(costB, Log2.getFontHandle()));
                exchangeMenu.getSprite(9).setValueAt(7, n4);
                final TextLabel label3 = exchangeMenu.getLabel(10);
                final AnimatedSprite sprite4 = exchangeMenu.getSprite(9);
                final int n10 = sprite.getXPos();
                ScreenManager.layoutIconTextCentered(label3, sprite4, sprite.getSrcX() / 2 + n10, StringTable.getLanguage() == 17, 10);
                // Plain offers compare the base offer's costs with this offer's, so the discount
                // shown is relative to array[0].
                final int costA2 = CurrencyRules.getCostA(n, exchangeMenu.currencyType);
                final int costB2 = CurrencyRules.getCostB(n, exchangeMenu.currencyType);
                // The reset for the row's currency runs after all the costs of this row have been
                // read into locals, so it cannot change the values shown here.
                if (exchangeMenu.currencyType == 1) {
                    CurrencyRules.resetCurrencyA();
                }
                if (exchangeMenu.currencyType == 2) {
                    CurrencyRules.resetCurrencyB();
                }
                int n11;
                // Only a positive discount is shown, through format 16459; zero or less hides
                // element 11.
                if ((n11 = com.solsatra.gllib.stream.ShopItem.computeDiscount(costA2, costB2, costA, costB)) > 0) {
                    exchangeMenu.getLabel(11).setTextOnly(StringTable.getFormat(16459).withInt(n11).build());
                }
                else {
                    exchangeMenu.getElement(11).setVisible(false);
                }
            }
            listContainer.addChild(exchangeMenu);
        }
    }
    
    /**
     * Copy constructor used by setFocusable; currencyType starts at 1 until populateExchangeMenus
     * overwrites it.
     */
    private ExchangeMenu(final ExchangeMenu exchangeMenu, final boolean b) {
        super(exchangeMenu, b);
        this.currencyType = 1;
    }
    
    ExchangeMenu(final int n, final short[][] array) {
        super(n, array);
        this.currencyType = 1;
    }
    
    @Override
    public final Widget setFocusable(final boolean b) {
        // Returns a fresh copy instead of changing this one, and populateExchangeMenus depends on
        // that to get one instance per row.
        return new ExchangeMenu(this, b);
    }
    
    @Override
    public final void onCommand(final int n) {
        // Commands are ignored while ShopState is not idle, and -1 is never handled.
        if (!ShopState.getInstance().isIdle() || n == -1) {
            return;
        }
        switch (n) {
            // Three paths: a direct exchange, spending currency 2 through CoinPurchaseStep when
            // IAP is on and currency is 1, or else a shop request for more cash (currency 1) or
            // the store purchase of the cash pack (currency 2).
            case 6: {
                final int currencyType = this.currencyType;
                final int selectedOffer = this.selectedOffer;
                if (CurrencyRules.canExchange(selectedOffer, currencyType)) {
                    final int costA = CurrencyRules.getCostA(selectedOffer, currencyType);
                    final int costB = CurrencyRules.getCostB(selectedOffer, currencyType);
                    // Reads the base offer's costs before applyExchange runs, so the stored
                    // discount reflects the state before the exchange.
                    ExchangeMenu.lastExchangeDiff = com.solsatra.gllib.stream.ShopItem.computeDiscount(CurrencyRules.getCostA(this.baseOffer, this.currencyType), CurrencyRules.getCostB(this.baseOffer, this.currencyType), costA, costB);
                    UserAge.alwaysTrueS();
                    Analytics.logEvent(31);
                    Log2.log("Exchanging...");
                    CurrencyRules.applyExchange(selectedOffer, currencyType);
                    String str = "Coin";
                    if (currencyType == 2) {
                        str = "Cash";
                        Analytics.logEvent(83);
                        GameEvents.isSupported();
                        // For currency 2, costA is added as cash and costB is the amount handed to
                        // startPurchase under the label "Cash".
                        Inventory.addCash(costA);
                    }
                    else {
                        Analytics.logEvent(82);
                    }
                    if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                        AdManager.trackPurchase(selectedOffer, currencyType);
                    }
                    PackPurchaseScreen.getInstance().startPurchase(selectedOffer, str, costB, new ExchangeCallback(this, str));
                    break;
                }
                if (IapStateMachine.getInstance().isEnabled() && currencyType == 1) {
                    Analytics.logEvent(33);
                    final int costA2 = CurrencyRules.getCostA(selectedOffer, currencyType);
                    // CoinPurchaseStep is built with costA as the price taken from item 2 and
                    // costB as the amount credited to item 1.
                    Inventory.trySpend(costA2, new CoinPurchaseStep(this, costA2, selectedOffer, currencyType, CurrencyRules.getCostB(selectedOffer, currencyType)));
                    break;
                }
                GameEvents.isSupported();
                final int purchaseId = CurrencyRules.getPurchaseId(selectedOffer, currencyType);
                if (currencyType == 1) {
                    // Currency 1 without IAP goes through requestCash with a FreeExchangeStep,
                    // whose getIndex always returns 0.
                    ShopState.getInstance().requestCash(purchaseId, new FreeExchangeStep(this), true);
                    break;
                }
                if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                    AdManager.onPurchaseStart();
                }
                // Any currency other than 1 ends here, buying the "Cash" item with this offer's
                // purchase id from IapStateMachine.
                PurchaseFlow.buyItem(IapStateMachine.getInstance().getItem("Cash", purchaseId));
                break;
            }
        }
    }

    static {
        ExchangeMenu.lastExchangeDiff = 0;
    }
}
