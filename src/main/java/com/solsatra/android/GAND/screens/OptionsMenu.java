/*
 * Options layer reached from the pause menu. It handles back, web links, push settings, a
 * three-step confirmation chain and the Facebook connect or disconnect button. Login callbacks set
 * needsRefresh through OptionsResetListener, and onPause consumes the flag by re-running
 * refreshButtons. onEnter and refreshContent redo the language-dependent label mode and the
 * placement of sprite 13.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.social.FacebookLoginCallback2;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.callback.OnlineManager;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class OptionsMenu extends GUILayer
{   
    /**
     * Set by OptionsResetListener when a login starts or stops. It is read and cleared in onPause,
     * and also cleared in onEnter.
     */
    boolean needsRefresh = false;
    
    public OptionsMenu(int layerID, short[][] layerData)
    {
        super(layerID, layerData);
    }
    
    public static OptionsMenu getInstance()
    {
        return ((OptionsMenu) ScreenManager.getLayer(113));
    }
    
    @Override
    public boolean onKeyEvent(int keyID, int... modifiers)
    {
        // Consumes key -1 always, by running BACK, and key 3 only while
        // OnlineManager.isGlAdsFinished() is false. Every other key is left unhandled.
        boolean result = true;

        if (keyID == -1)
        {
            onCommand(4);
        }
        else if (keyID != 3 || OnlineManager.isGlAdsFinished())
        {
            result = false;
        }
        return result;
    }
    
    public void setOptionsVisible(boolean visible)
    {
        // Elements 2 to 21, twenty in all, are toggled together. refreshButtons then hides the
        // Facebook button and sprites 13 and 14 again, even when the options are being shown.
        for (int i = 2; i < 22; i++)
            getElement(i).setVisible(visible);
        refreshButtons();
    }
    
    public void setFacebookEnabled(boolean connected)
    {
        Button2 btn = getComponent(12);
        {
            UserAge.alwaysTrueS();
            {
                btn.setEnabled(connected);
            }
        }
    }
    
    @Override
    public void onCommand(int cmd)
    {
        switch (cmd)
        {
            case 4: // BACK
                Analytics.logEvent(28);
                activateLayer(false);
                // Marks the layer registered as 113 as activated, then hands control to the pause
                // menu.
                getInstance().activated = true;
                PauseMenuLayer.getInstance().activateLayer(true);
                break;
                
            case 5:
                Analytics.logEvent(35);
                setOptionsVisible(false);
                ConfirmScreen3.getInstance().activateLayer(true);
                ConfirmScreen3.getInstance().activated = true;
                break;

            case 6:
                Analytics.logEvent(35);
                if (DmkOnline.isNetworkAvailable())
                {
                    // Each link command opens a page only when the network is available; otherwise
                    // it only logs. Command 10 keys its URL by region code, while the others key
                    // theirs by language code.
                    GLLib.openUrl(AppPaths.getHelpUrl(StringTable.getLanguageCode(StringTable.getLanguage())));
                }
                break;

            case 7:
                Analytics.logEvent(35);
                PushSettingsScreen mp = PushSettingsScreen.getInstance();
                mp.activateLayer(true);
                mp.activated = true;
                break;

            case 8:
                Analytics.logEvent(34);
                // Starts a chain of three confirmations titled 184, 185 and 186. Each listener's
                // onOpen shows the next dialog, and only FinalPromptListener acts on the savegame.
                ScreenManager.showDialog(
                        StringTable.getString(184), StringTable.getString(32854),
                        StringTable.getString(32863), StringTable.getString(32804), true, new SecondPromptListener(this), new FirstPromptPanel(this));
                break;

            case 9:
                Analytics.logEvent(35);
                if (DmkOnline.isNetworkAvailable())
                {
                    GLLib.openUrl(AppPaths.getEulaUrl(StringTable.getLanguageCode(StringTable.getLanguage())));
                }
                break;

            case 10:
                Analytics.logEvent(35);
                if (DmkOnline.isNetworkAvailable())
                {
                    GLLib.openUrl(AppPaths.getCoppaUrl(StringTable.getRegionCode(StringTable.getLanguage())));
                }
                break;

            case 11:
                Analytics.logEvent(35);
                if (DmkOnline.isNetworkAvailable())
                {
                    GLLib.openUrl(AppPaths.getPrivacyUrl(StringTable.getLanguageCode(StringTable.getLanguage())));
                }
                break;
            case 12:
                {
                    switch (DmkOnline.getConnectionState())
                    {
                        // States 0 and 1 attempt a login. With online disabled, a notice is shown
                        // and the method returns early, skipping the refreshButtons call below.
                        case 0:
                        case 1:
                            Analytics.logEvent(101);

                            if (DmkOnline.isOnlineEnabled())
                            {
                                FacebookLoginCallback2 loginHandler = new FacebookLoginCallback2((byte) 2);
                                // OptionsResetListener flags needsRefresh when the login starts
                                // and when it stops, so onPause redraws the buttons.
                                loginHandler.stateListener = new OptionsResetListener(this);
                                DmkOnline.login(loginHandler);
                            }
                            else
                            {
                                Analytics.logEvent(33);
                                ScreenManager.showDialog(
                                        StringTable.getString(8300),
                                        StringTable
                                                .getString(8301),
                                        null, new OptionsPromptListener(this), new OptionsPromptPanel(
                                                this));
                                return;
                            }
                            break;

                        case 2:
                            Analytics.logEvent(101);
                            // Marks the logout as pending and saves the session before
                            // DmkOnline.onLogoutFacebook runs.
                            DmkOnline.getSession().logoutPending = true;
                            DmkOnline.saveSession();
                            DmkOnline.onLogoutFacebook();
                            refreshButtons();
                            break;
                    }
                    // Reached for states 0 and 1 when online, for state 2, and for any other
                    // state. In state 2 the buttons are refreshed twice.
                    refreshButtons();
                }
                break;
        }
    }

    @Override
    public void onEnter()
    {
        Log2.log("PAUSE", "Pause Options Menu Open");
        setFlag2(true);
        setFlag64(true);
        refreshButtons();
        // layoutCoppaButtons runs after refreshButtons has hidden sprite 13, and it resets and
        // hides the sprite again before aligning it.
        layoutCoppaButtons();
        layoutTopButtons();
        needsRefresh = false;
    }
    
    @Override
    public void onPause()
    {
        if(needsRefresh)
        {
            refreshButtons();
            needsRefresh = false;
        }
    }
    
    private void layoutCoppaButtons()
    {
        AnimatedSprite coppa = getComponentSprite(13);
        coppa.reset();
        UserAge.alwaysTrueS();
        {
            coppa.setVisible(false);
        }

        // For language 17, sprite 13 is right-aligned against the Facebook button using that
        // button's x position and measured width.
        if (17 == StringTable.getLanguage())
        {
            Button2 facebookBtn = getComponent(12);
            ScreenManager.alignRight(facebookBtn.getXPos(), facebookBtn.measureWidth(), coppa);
        }
    }

    @Override
    public void refreshContent()
    {
        // The label mode is set before the base refresh, and sprite 13 is repositioned after it.
        layoutTopButtons();
        super.refreshContent();
        layoutCoppaButtons();
    }
    
    private void layoutTopButtons()
    {
        // Language 15 gets label mode 5; every other language gets mode 9.
        if (StringTable.getLanguage() == 15)
        {
            getTextLabel(20).setMode(5);
        }
        else
        {
            getTextLabel(20).setMode(9);
        }
    }

    private void refreshButtons()
    {
        Log2.debug("CHECKING COPPA FACEBOOK BUTTON");
        Log2.debug("adult " + UserAge.alwaysTrueS());
        Log2.debug("coppa " + UserAge.isWasCoppa());
        Log2.debug("oft " + UserAge.isWasOft());
        Log2.debug("italy " + UserAge.isWasItaly());
        getComponent(12).setVisible(false);
        getComponentSprite(14).setVisible(false);
        getComponentSprite(13).setVisible(false);
        final int logoutBtnPos = getComponent(12).getYPos();
        // Stretches sprite 2 from its own top to 10 past the top of button 12. For example, a
        // button at y 400 and a sprite at y 100 give a height of 310.
        getComponentSprite(2).setSrcHeight(logoutBtnPos - getComponentSprite(2).getYPos() + 10);
        // With online disabled, button 12 is also disabled, in addition to being hidden above.
        if (!DmkOnline.isOnlineEnabled())
        {
            getInstance().setFacebookEnabled(false);
        }
    }
}
