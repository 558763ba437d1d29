/*
 * Purchase offer layer, registered as 122, for a CityBuilding. It has a back command, an
 * online-service button 11 and a Facebook link button 12. showPurchaseOffer activates the layer
 * and records the building in LevelManager, and onEnter does the layout and hides both buttons.
 * onShow refreshes the boost timer and sets button visibility from the DmkOnline connection state.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.FacebookLoginCallback2;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class PurchaseMenu3 extends GUILayer
{
    PurchaseMenu3(int i, short[][] data)
    {
        super(i, data);
    }

    public static PurchaseMenu3 getInstance()
    {
        return (PurchaseMenu3) ScreenManager.getLayer(122);
    }


    @Override
    public final boolean onKeyEvent(int keyID, int... modifiers)
    {
        boolean result = false;

        // Key -1 is treated as BACK, so it logs and closes like the on-screen button.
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
            case 10: // BACK
                Analytics.logEvent(30);
                activateLayer(false);
                break;

            case 11:
                Analytics.logEvent(34);
                if (!DmkOnline.isOnlineEnabled())
                {
                    // When online is disabled, the service is not opened; instead a message is
                    // shown that joins two table strings with a space.
                    ScreenManager.showMessage(StringTable.getString(8285) + " "
                            + StringTable.getString(8284));
                }
                else
                {
                    DmkOnline.openOnlineService();
                }
                break;
                
            case 12: // Link facebook
                {
                    if (!DmkOnline.isOnlineEnabled())
                    {
                        Analytics.logEvent(33);
                        // Without online support the offline notice is shown. Otherwise login
                        // starts with callback type 3, the same type ShopMenu uses.
                        ScreenManager.showDialog(StringTable.getString(8300),
                                StringTable.getString(8301), null,
                                new PurchasePromptListener(this), new PurchasePromptPanel(this));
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


    public final void showPurchaseOffer(CityBuilding cit)
    {
        activateLayer(true);
        LevelManager.currentCharacter = cit;
        // Picks button 11 when LevelManager reports ready, and button 12 otherwise.
        if (LevelManager.isReady())
        {
            getComponent(11).setVisible(true);
            getComponent(12).setVisible(false);
        }
        else
        {
            getComponent(11).setVisible(false);
            UserAge.alwaysTrueS();
            {
                getComponent(12).setVisible(true);
            }
        }
        getComponent(12).setVisible(false);
        getComponentSprite(13).setVisible(false);
    }


    @Override
    public final void onEnter()
    {
        setFlag2(true);
        setFlag64(true);
        TextLabel txtLabel1 = getTextLabel(7);
        TextLabel txtLabel2 = getTextLabel(8);

        // Lays out labels 7 and 8 as a pair against half the screen width, with spacing from
        // Log2.scaleX(15).
        ScreenManager.layoutTextPair(txtLabel1, txtLabel2, GLLib.getScreenWidth() / 2, false, Log2.scaleX(15));

        // Language 17 flips both labels' alignment and lays the pair out again in reverse order,
        // with 8 before 7.
        if (17 == StringTable.getLanguage())
        {
            txtLabel2.shiftAlign();
            txtLabel1.shiftAlign();
            ScreenManager.layoutTextPair(txtLabel2, txtLabel1, GLLib.getScreenWidth() / 2, false, Log2
                    .scaleX(15));
        }
        getComponent(11).setVisible(false);
        getComponent(12).setVisible(false);
        getComponentSprite(13).setVisible(false);
        // Moves button 10 to the midpoint of its own x and button 12's x; for example, 100 and 300
        // give 200.
        getComponent(10).setPosX( (getComponent(12).getXPos() + getComponent(10).getXPos()) / 2 );
        getTextLabel(9).setVisible(false);
        // Labels 6 to 8 move down by Log2.scaleY(100) from wherever they currently are.
        int vOffset = Log2.scaleY(100);
        getTextLabel(6).setPosY(getTextLabel(6).getYPos() + vOffset);
        getTextLabel(7).setPosY(getTextLabel(7).getYPos() + vOffset);
        getTextLabel(8).setPosY(vOffset + getTextLabel(8).getYPos());
        // For language 17, sprite 13 is right-aligned to button 12, and buttons 11 and 12 both get
        // a right margin of Log2.scaleX(50).
        if (17 == StringTable.getLanguage())
        {
            Button2 facebookBtn = getComponent(12);
            ScreenManager.alignRight(facebookBtn.getXPos(), facebookBtn.getWidth(), getComponentSprite(13));
            getComponent(12).moveMarginRight();
            getComponent(12).setMarginRight(Log2.scaleX(50));
            getComponent(11).moveMarginRight();
            getComponent(11).setMarginRight(Log2.scaleX(50));
        }
    }


    @Override
    public final void onHide()
    {
    }


    @Override
    public final void onShow()
    {
        // Label 8 gets the remaining boost time on every onShow, not only on entry.
        getTextLabel(8).setTextOnly(StringTable.formatTime(LevelManager.getBoostTimeLeft()));
        // Connection state 2 shows button 11 and hides button 12. Any other state hides button 11
        // and leaves button 12 as it was.
        if (DmkOnline.getConnectionState() == 2)
        {
            UserAge.alwaysTrueS();
            {
                getComponent(11).setVisible(true);
                getComponent(12).setVisible(false);
            }
        }
        else
        {
            getComponent(11).setVisible(false);
        }

        Button2 btn = getComponent(12);
        {
            UserAge.alwaysTrueS();
            {
                // Button 12 is enabled exactly when online support is enabled, whatever its
                // visibility.
                btn.setEnabled(DmkOnline.isOnlineEnabled());
            }
        }
    }
}
