/*
 * Shop layer offering a back command, command 10 that leads on to PurchaseMenu3 or ParadeScreen,
 * and a Facebook link button 11. Every exit goes through closeMenu, which re-enables the QuickHud
 * timer and auto-play. onEnter builds the layout and is rerun by refreshContent after reset, and
 * onShow closes the layer as soon as Facebook is ready.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.social.FacebookLoginCallback2;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class ShopMenu extends GUILayer
{
    /**
     * Computed once through TimeUtil.decode when the class is initialised; onEnter shows it
     * formatted in label 9.
     */
    private static final int labelKey = TimeUtil.decode(1778036954);

    ShopMenu(int i, short[][] data)
    {
        super(i, data);
    }


    private void closeMenu()
    {
        activateLayer(false);
        QuickHud.getInstance().setTimerEnabled(true);
        QuickHud.getInstance().setAutoPlay(true);
    }


    @Override
    public final boolean onKeyEvent(int keyID, int... modifiers)
    {
        boolean result = false;

        // Key -1 is treated as BACK.
        if (keyID == -1)
        {
            onCommand(3);
            result = true;
        }
        return result;
    }


    @Override
    public final void onCommand(int id)
    {
        switch (id)
        {
            case -1:
                return;

            case 3: // BACK
                Analytics.logEvent(30);
                closeMenu();
                break;

            case 10:
                Analytics.logEvent(30);
                // The shop closes first. With a building selected, PurchaseMenu3 is toggled: it is
                // opened with the current character when inactive and closed otherwise. The item
                // list is then refreshed from DmkOnline.
                closeMenu();
                if (LevelManager.isBuildingSelected())
                {
                    if (!PurchaseMenu3.getInstance().isActive())
                    {
                        PurchaseMenu3.getInstance().showPurchaseOffer(
                                LevelManager.getCurrentCharacter());
                    }
                    else if (PurchaseMenu3.getInstance().isActive())
                    {
                        PurchaseMenu3.getInstance().activateLayer(false);
                    }
                    LevelManager.setItems(DmkOnline.getItems());
                }
                else
                {
                    // Without a selected building, the current character is opened in ParadeScreen
                    // instead.
                    ParadeScreen.getInstance().openWithProfile(LevelManager.getCurrentCharacter(),
                            false);
                }
                break;

            case 11: // Link facebook
                {
                    // Same split as PurchaseMenu3's link button: the offline notice uses
                    // BackKeyHandler and EmptyScreen2, and otherwise login starts with callback
                    // type 3.
                    if (!DmkOnline.isOnlineEnabled())
                    {
                        Analytics.logEvent(33);
                        ScreenManager.showDialog(
                                StringTable.getString(8300),
                                StringTable
                                        .getString(8301),
                                null, new BackKeyHandler(this), new EmptyScreen2(this));
                    }
                    else
                    {
                        Analytics.logEvent(101);
                        DmkOnline.login(new FacebookLoginCallback2((byte) 3));
                    }
                }
                break;
        }
    }


    @Override
    public final void onEnter()
    {
        setFlag2(true);
        setFlag64(true);

        Analytics.logEvent(34);

        getTextLabel(9).setTextOnly(StringTable.formatNumber(labelKey));
        {
            getComponentSprite(13).setOpacity(10);
            if (17 == StringTable.getLanguage())
            {
                AnimatedSprite title = getComponentSprite(2);
                // For language 17, labels 8 and 9 and sprites 13 and 14 are right-aligned as a
                // group against title sprite 2.
                ScreenManager.alignRight(title.getPosXExact(), title.getWidth(),
                        new GuiElement[] { getTextLabel(8), getTextLabel(9),
                                getComponentSprite(14), getComponentSprite(13) });
            }
            {
                // The same four elements are visible only in connection state 0.
                boolean show = DmkOnline.getConnectionState() == 0;

                getTextLabel(8).setVisible(show);
                getTextLabel(9).setVisible(show);
                getComponentSprite(14).setVisible(show);
                getComponentSprite(13).setVisible(show);
            }
        }
        {
            UserAge.alwaysTrueS();
            {
                // Button 11 is enabled only while online support is enabled. For language 17,
                // sprite 12 is right-aligned to the button and the button's right margin is set to
                // 50.
                getComponent(11).setEnabled(DmkOnline.isOnlineEnabled());
                if (17 == StringTable.getLanguage())
                {
                    Button2 facebookBtn = getComponent(11);
                    ScreenManager.alignRight(facebookBtn.getXPos(), facebookBtn.getWidth(),
                            getComponentSprite(12));
                    getComponent(11).moveMarginRight();
                    getComponent(11).setMarginRight(50);
                }
            }
        }

    }

    @Override
    public final void refreshContent()
    {
        // reset runs first, so onEnter rebuilds the layout after the layer's own reset.
        reset();
        onEnter();
    }

    @Override
    public final void onShow()
    {
        // Checked on every onShow: once DmkOnline reports Facebook ready, the shop closes itself,
        // and the button update below still runs afterwards.
        if (DmkOnline.isFacebookReady())
        {
            closeMenu();
        }
        UserAge.alwaysTrueS();
        {
            getComponent(11).setEnabled(DmkOnline.isOnlineEnabled());
        }
    }


    @Override
    public final void onHide()
    {
    }
}
