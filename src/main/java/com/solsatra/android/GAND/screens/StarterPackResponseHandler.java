/*
 * Handles the IAP request that StarterPack.init sends. A status callback just hides the popup.
 * Data arrives as an IndexedValue whose index selects the outcome: 2 means the request was sent
 * and opens the code input screen, 7 means an item was bought and passes it to PurchaseFlow, and
 * 10 means the feed is ready. Any other index shows an error dialog built from the Integer error
 * code in the value. On a feed with a valid offer it fills the buy price, crossed-out full price,
 * discount and pack amounts into the popup, and stores the encoded pack amount that a later
 * purchase copies.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.IndexedValue;
import com.solsatra.android.GAND.social.PriceFormatter;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.gllib.GLLib;
import com.solsatra.callback.ResultCallback;

import java.util.Vector;

import com.solsatra.android.GAND.balance.StringTable;
final class StarterPackResponseHandler implements ResultCallback {

    private StarterPack pack;


    StarterPackResponseHandler(StarterPack pack) {
        this.pack = pack;
    }

    @Override
    public final void onStatus(int status) {
        Log2.log("GUILayer_PopUp_StarterPack: show(), callback error");
        this.pack.hide();
    }

    @Override
    public final void onData(Object data) {
        // The loading text shown by init is closed, and the machine's stored result cleared,
        // before any branch runs.
        LoadingLayer.close();
        IndexedValue result = (IndexedValue)data;
        IapStateMachine.getInstance().clearResult();
        switch(result.index) {
            case 2:
                Analytics.track(34);
                Log2.log("StarterPack: REQUEST SENT");
                this.pack.hide();
                InputCodeScreenBase.createScreen().activate(false);
                break;
            case 7:
                Analytics.track(34);
                Log2.log("StarterPack: ITEM PURCHASED");
                this.pack.hide();
                PurchaseFlow.purchaseItem((ShopItem)result.value);
                break;
            case 10:
                Log2.log("StarterPack: FEED READY");
                Vector items = (Vector)result.value;
                Log2.log("starter pack retrieving info");
                // Purchase flags are reset and both feed consumers run before starterPackItem is
                // read below.
                ShopState.resetPurchaseFlags(items, 2);
                StarterPack.onIapFeedReceived(items);
                ProgressSaver.onIapFeedReceived(items);
                if(StarterPack.starterPackItem == null) {
                    // Without a valid offer, a timer at exactly 0 disables the pack; any other
                    // state only hides the popup.
                    if(TimeUtil.decode(StarterPack.starterPackTime) == 0L) {
                        StarterPack.disablePack();
                    } else {
                        this.pack.hide();
                    }

                    // The missing-offer message appears only when the popup was shown with forced
                    // set.
                    if(this.pack.forcedShow) {
                        ScreenManager.showTitledMessage(IapStateMachine.getInstance().getErrorMessage(-7), StringTable.getString(16486));
                    }
                } else {
                    this.pack.refreshTimer();
                    this.pack.buyButtonText.setText(ShopItem.extractBaseName(StarterPack.starterPackItem.priceText));
                    this.pack.getText(30).setTextOnly(StarterPack.starterPackItem.extraPrice);
                    // starterPackItem being non-null means onIapFeedReceived kept all three items,
                    // so charRexItem and pack3Item are set here too.
                    float fullPrice = StarterPack.charRexItem.price + StarterPack.pack3Item.price * 2.0F;
                    String priceText = PriceFormatter.buildPriceString2(fullPrice);
                    // The language 17 check is passed to the formatter and also chooses the layout
                    // below.
                    priceText = Log2.format(priceText, StringTable.getLanguage() == 17);
                    this.pack.titleLabel.setTextOnly(priceText);
                    if(StringTable.getLanguage() == 17) {
                        TextLabel suffixLabel = this.pack.getText(27);
                        suffixLabel.setAlign(1);
                        int suffixWidth = suffixLabel.measureWidth();
                        int titleWidth = this.pack.titleLabel.measureWidth();
                        // Centers the title and suffix as one group with a 9-pixel gap. With a
                        // screen 1280 wide, a suffix of 100 and a title of 200, the title starts
                        // at 485 and the suffix at 694.
                        int startX = (GLLib.getScreenWidth() - (suffixWidth + titleWidth + 9)) / 2;
                        this.pack.titleLabel.setPosX(startX);
                        suffixLabel.setPosX(startX + titleWidth + 9);
                    }

                    PurchaseFlow.updateProgress(this.pack, 26, 18);
                    this.pack.getSprite(26).setPosX(this.pack.titleLabel.getX() + this.pack.titleLabel.measureWidth() / 2);
                    // Example: 6.99 against a full price of 10.97 is 100 - 63.72; the int cast
                    // truncates that to 36.
                    int discount = (int)(100.0F - StarterPack.starterPackItem.price * 100.0F / fullPrice);
                    this.pack.discountLabel.setTextOnly(StringTable.getStringFmt(16448).withArg(discount).build());
                    // The pack amount is read from the cash item's expiryTime field and stored
                    // encoded, for command 20 to copy.
                    int packAmount = (int)TimeUtil.decode(StarterPack.pack3Item.expiryTime);
                    StarterPack.packPriceIndex = TimeUtil.encodeInt(packAmount);
                    int convertedAmount = Inventory.convertAmount(packAmount);
                    this.pack.priceLabel.setTextOnly(StringTable.getPriceText(packAmount));
                    this.pack.priceSuffixLabel.setTextOnly(StringTable.getPriceText(convertedAmount));
                    AnimatedSprite panel = this.pack.getSprite(2);
                    // With a panel 300 wide at x 0, third is 100: the first label centers at 75
                    // (50 plus 25), the second at 150.
                    int third = (int)(panel.getWidth() / 3.0F);
                    ScreenManager.layoutIconTextCentered(this.pack.getText(8), this.pack.getSprite(24), panel.getXPos() + (third >> 1) + 25, 17 == StringTable.getLanguage(), 15);
                    ScreenManager.layoutIconTextCentered(this.pack.getText(9), this.pack.getSprite(25), panel.getXPos() + (third << 1) - (third >> 1), 17 == StringTable.getLanguage(), 15);
                }

                // Cleared after every feed result, with or without an offer, undoing the flag that
                // init set.
                this.pack.setFlag16(false);
                break;
            default:
                Log2.log("StarterPack: OTHER (" + result.index + ")");
                this.pack.hide();
                Analytics.track(33);
                // Other results are expected to carry an Integer error code, which picks the
                // dialog text.
                int errorCode = ((Integer)result.value).intValue();
                ScreenManager.showDialog(IapStateMachine.getInstance().getErrorMessage(errorCode), StringTable.getString(16486), (String)null, new StarterPackDismissCallback(this), new StarterPackErrorDialog(this));
                break;
        }

    }
}
