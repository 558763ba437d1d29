/*
 * Help screen with two modes, 0 and 1, that shows scrolling text formatted with the in-app price
 * range. setMode picks the mode and activates the layer. onEnter binds scroll pane 3 and scroll
 * bar 4, then renders the text at once when GameLauncher is ready. Otherwise it calls requestData,
 * which hides the items, shows a loading overlay and runs an IapStateMachine request whose
 * callback chain later calls setItemsVisible(true) and showText. Closing accepts the disclaimer
 * and marks the profile busy only when the dialog manager is idle.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.common.platform.Device;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.PlayerProfile;
public final class HelpScreen2 extends GUILayer
{
    /**
     * 0 or 1 selects the text and layout; for any other value showText writes a warning string
     * instead.
     */
    private int mode;
    private ScrollPane scrollPanel;
    private ScrollBar okButton;
    
    static {
        int[][] array = { 
            { 
                9, 100, 10
             }, 
            { 
                7, 65, 5
             }, 
            { 
                5, 54, 0
             }
         };
    }
    
    public HelpScreen2(final int layerId, final short[][] layout) {
        super(layerId, layout);
        this.mode = 0;
    }
    
    final void setItemsVisible(final boolean visible) {
        // Elements 1 to 7 follow the flag, then element 6 is forced hidden. Only mode 1 with
        // visible true shows it again, in place of element 0 and component 5.
        for (int i = 1; i < 8; ++i) {
            this.getElement(i).setVisible(visible);
        }
        this.getElement(6).setVisible(false);
        if (visible && this.mode == 1) {
            this.getElement(0).setVisible(false);
            this.getElement(6).setVisible(true);
            this.getComponent(5).setVisible(false);
        }
    }
    
    final void showText() {
        // The text lives in label 0 of layer 142; the label is reset and moved back to y 0 before
        // the new text is set.
        this.scrollPanel.reset();
        final HelpTextLayer helpTextLayer = (HelpTextLayer)ScreenManager.getLayer(142);
        final TextLabel label = helpTextLayer.getLabel(0);
        label.reset();
        label.bounds.y = 0.0f;
        String format;
        // Mode 0 uses format 33007 and mode 1 uses 33008. Both take a first argument that is empty
        // on Android and string 16527 elsewhere, followed by the minimum and maximum price.
        if (this.mode == 0) {
            LayoutGrid.isEnabled();
            if (Device.isAndroid()) {
                IapStateMachine.getInstance();
                IapStateMachine.getInstance();
                format = StringTable.getTextFormat(33007).apply("").apply(IapStateMachine.getInstance().getMinPrice()).apply(IapStateMachine.getInstance().getMaxPrice()).toText();
            }
            else {
                format = StringTable.getTextFormat(33007).apply(StringTable.getString(16527)).apply(IapStateMachine.getInstance().getMinPrice()).apply(IapStateMachine.getInstance().getMaxPrice()).toText();
            }
        }
        else if (this.mode == 1) {
            LayoutGrid.isEnabled();
            if (Device.isAndroid()) {
                IapStateMachine.getInstance();
                format = StringTable.getTextFormat(33008).apply("").apply(IapStateMachine.getInstance().getMinPrice()).apply(IapStateMachine.getInstance().getMaxPrice()).toText();
            }
            else {
                format = StringTable.getTextFormat(33008).apply(StringTable.getString(16527)).apply(IapStateMachine.getInstance().getMinPrice()).apply(IapStateMachine.getInstance().getMaxPrice()).toText();
            }
        }
        else {
            format = "Warning: call with AT_LAUNCH or AT_HELP";
        }
        String substring;
        if ((substring = format) == null) {
            substring = "Warning: Missing text in texts file.";
        }
        // strip trailing line breaks and tabs
        for (substring = substring.trim(); substring.charAt(substring.length() - 1) == '\n' || substring.charAt(substring.length() - 1) == '\t' || substring.charAt(substring.length() - 1) == '\r'; substring = substring.substring(0, substring.length() - 2)) {}
        label.setTextOnly(substring);
        // If the measured text is taller than the label's maximum height, the label grows to fit
        // it. The scroll pane's range is set to the measured height either way, so all of the text
        // can be scrolled.
        final float height = label.measureHeight();
        if (label.getMaxHeight() < height) {
            label.setHeight((int)height);
        }
        this.okButton.setVisible(false);
        this.scrollPanel.setScrollHeight(height);
        this.scrollPanel.scrollBar = this.okButton;
    }
    
    public static HelpScreen2 getInstance() {
        return (HelpScreen2)ScreenManager.getLayer(143);
    }
    
    private void requestData() {
        // Items stay hidden and retry is allowed while the request runs. Every callback that ends
        // the chain shows the items and text again, and HelpErrorCallback also clears
        // retryAllowed.
        this.setItemsVisible(false);
        LoadingLayer.showWithText(StringTable.getString(16384), false);
        IapStateMachine.getInstance().retryAllowed = true;
        IapStateMachine.getInstance().runRequest(new HelpLoadCallback(this));
    }
    
    @Override
    public final boolean onKeyEvent(final int keyCode, final int... args) {
        final boolean consumed = true;
        boolean handled;
        if (keyCode == -1) {
            // The back key closes the help through command 5 only while TycoonGameState is the
            // current dialog state. Otherwise it registers layer 128 and opens a TimeoutScreen
            // showing string 187; the key is consumed in both cases.
            if (DialogManager.getInstance().isCurrentState(TycoonGameState.getInstance())) {
                this.onCommand(5);
                handled = consumed;
            }
            else {
                ScreenManager.registerLayer(128);
                final TimeoutScreen timeoutScreen = TimeoutScreen.create();
                timeoutScreen.activateLayer(true);
                timeoutScreen.getLabel(2).setTextOnly(StringTable.getString(187));
                handled = consumed;
            }
        }
        else {
            handled = false;
        }
        return handled;
    }
    
    /**
     * The mode is stored before activateLayer, so later onEnter and showText calls see the new
     * value.
     */
    public final void setMode(final int mode) {
        this.mode = mode;
        this.activateLayer(true);
    }
    
    @Override
    public final void onCommand(final int command) {
        switch (command) {
            default: {
                break;
            }
            case 5:
            case 6: {
                Analytics.logEvent(30);
                this.activateLayer(false);
                // When the dialog manager is not idle, the friends menu layer is reopened and the
                // disclaimer and busy flag are left unchanged.
                if (!DialogManager.isIdle()) {
                    FriendsMenuElement.getInstance().activateLayer(true);
                    return;
                }
                UserAge.acceptDisclaimer();
                PlayerProfile.getInstance().setBusy(true);
            }
        }
    }
    
    @Override
    public final void onEnter() {
        this.setFlag2(true);
        // showText dereferences these two fields, so it must not run before onEnter has set them.
        this.scrollPanel = this.getScrollPane(3);
        this.okButton = this.getScrollBar(4);
        this.scrollPanel.scrollBar = this.okButton;
        if (this.mode == 1) {
            this.getElement(0).setVisible(false);
            this.getElement(6).setVisible(true);
            this.getComponent(5).setVisible(false);
            // In mode 1, Android waits for GameLauncher before rendering while other platforms
            // render at once. Mode 0 checks GameLauncher on every platform.
            if (Device.isAndroid()) {
                if (GameLauncher.isReady()) {
                    this.setItemsVisible(true);
                    this.showText();
                }
                else {
                    this.requestData();
                }
            }
            else {
                this.setItemsVisible(true);
                this.showText();
            }
        }
        else if (GameLauncher.isReady()) {
            this.showText();
        }
        else {
            this.requestData();
        }
    }
    
    @Override
    public final void onShow() {
    }
    
    @Override
    public final void refreshContent() {
        // Refreshing resets the layer and runs onEnter again, which starts a new price request if
        // GameLauncher is not ready.
        this.reset();
        this.onEnter();
    }
}
