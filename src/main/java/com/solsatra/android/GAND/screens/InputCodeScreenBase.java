/*
 * Shared base for the code-entry screens. getCurrent chooses PinEntryScreen or InputCodeScreen
 * according to PlatformInfo.isAlternateCodeInput. resendCode shows a loading text and asks
 * IapStateMachine to retry the request, and ResendResultListener handles the answer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.callback.platform.PlatformInfo;

import com.solsatra.android.GAND.balance.StringTable;
public class InputCodeScreenBase extends GUILayer {
    InputCodeScreenBase(int i, short[][] sArr) {
        super(i, sArr);
    }

    public static InputCodeScreenBase createScreen() { return getCurrent(); }

    public static InputCodeScreenBase getCurrent() {
        return PlatformInfo.isAlternateCodeInput() ? PinEntryScreen.getInstance() : InputCodeScreen.getInstance();
    }

    /**
     * When z is true, it also sets flag 16 and shows the main menu's exit dialog, the same steps
     * ResendResultListener takes after a successful resend.
     */
    public final void activate(boolean z) {
        activateLayer(true);
        if (z) {
            setFlag16(true);
            MainMenuScreen.getInstance().showExitDialog();
        }
    }

    public void clearInput() {
    }

    protected final void resendCode() {
        Log2.log("DoResend");
        LoadingLayer.showWithText(StringTable.getString(16430), false);
        IapStateMachine.getInstance().retryRequest(new ResendResultListener(this));
    }
}
