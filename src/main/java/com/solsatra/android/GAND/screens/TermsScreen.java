/*
 * Shows the legal terms for the shop's currency category in a scrolling label of layer 147, with
 * the cash text in label 3. onEnter rebuilds the text on each entry. Command 4 or the back key
 * closes the layer and refreshes the action bar. reopen activates it and hides the action bar, and
 * ConfirmWithTermsScreen uses it for its terms choice.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.social.ShopItem;

import com.solsatra.android.GAND.balance.StringTable;
public final class TermsScreen extends GUILayer {
    TermsScreen(int i, short[][] sArr) {
        super(i, sArr);
    }

    // Inserts '|' after every '/'
    private static String escapeSlashes(String in) {
        StringBuffer stringBuffer = new StringBuffer(in.length());
        for (int i = 0; i < in.length(); i++) {
            stringBuffer.append(in.charAt(i));
            if (in.charAt(i) == '/') {
                stringBuffer.append('|');
            }
        }
        // Returns the input object itself when it contains no '/'; for example, "a/b" becomes
        // "a/|b".
        return stringBuffer.length() != in.length() ? stringBuffer.toString() : in;
    }

    public static TermsScreen getInstance() {
        return (TermsScreen) ScreenManager.getLayer(72);
    }

    @Override
    public final boolean onKeyEvent(int i, int... iArr) {
        if (i != -1) {
            return false;
        }
        onCommand(4);
        return true;
    }

    @Override
    public final void onCommand(int i) {
        if (i != -1) {
            switch (i) {
                case 4:
                    Analytics.logEvent(30);
                    activateLayer(false);
                    ActionBarScreen.getInstance().refreshActions();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onEnter() {
        String cashCategory;
        setFlag2(true);
        setFlag64(true);
        setFlag128(true);
        Analytics.logEvent(34);
        IapStateMachine instance = IapStateMachine.getInstance();
        // The category comes from the first item with a non-empty category. With no items, or none
        // with a category, the empty string is used for the lookup.
        if (instance.items != null) {
            int i = 0;
            while (true) {
                if (i < instance.items.size()) {
                    String str = ((ShopItem) instance.items.elementAt(i)).category;
                    if (str != null && !"".equals(str)) {
                        cashCategory = StringTable.getCategoryText(str);
                        break;
                    }
                    i++;
                } else {
                    cashCategory = "";
                    break;
                }
            }
        } else {
            cashCategory = "";
        }
        // The terms index depends on both category and language, and a newline is appended before
        // escaping.
        String str2 = StringTable.getTermsText(GLLib.getLegalTermsIndex(cashCategory, StringTable.getLanguage())) + "\n";
        Log2.log("TERMS " + str2);
        String escapeSlashes = escapeSlashes(str2);
        ScrollPane scrollPane = getScrollPane(5);
        ScrollBar scrollBar = getScrollBar(6);
        GUILayer layer = ScreenManager.getLayer(147);
        layer.getLabel(0).setTextOnly(escapeSlashes);
        // The label and the scroll range both get the measured height, so the whole text scrolls
        // as one page.
        int measureHeight = layer.getLabel(0).measureHeight();
        layer.getLabel(0).setHeight(measureHeight);
        scrollPane.setPage(1);
        scrollPane.scrollBar = scrollBar;
        scrollPane.setScrollRange(0, 0, 0, measureHeight);
        scrollBar.setVisible(false);
        TextLabel label = getLabel(3);
        IapStateMachine.getInstance();
        label.setTextOnly(IapStateMachine.getCashText());
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
    }

    public final void reopen() {
        activateLayer(true);
        ActionBarScreen.getInstance().hide();
    }
}
