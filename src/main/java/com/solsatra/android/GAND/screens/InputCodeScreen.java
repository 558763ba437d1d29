/*
 * Collects a five-digit code from on-screen digit buttons and submits it to the in-app purchase
 * state machine. onCommand edits digits and digitCount and sets digitsDirty. onShow redraws labels
 * 10 to 14 only when that flag is set, showing "-" for empty places. Other commands open the
 * resend, buy-code and error dialogs, whose listeners call back into this screen, mostly through
 * command 27 to clear the input. onEnter empties the input on each entry.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.GAND.social.IapStateMachine;

import com.solsatra.android.GAND.balance.StringTable;
public final class InputCodeScreen extends InputCodeScreenBase {
    /**
     * Digits entered so far, from 0 to digits.length. Array slots at or past this count are
     * ignored when drawing and submitting.
     */
    private int digitCount;
    private int[] digits;
    private boolean digitsDirty;

    InputCodeScreen(int i, short[][] sArr) {
        super(i, sArr);
        this.digitCount = 0;
        this.digits = new int[5];
        this.digitsDirty = true;
    }

    public static InputCodeScreen getInstance() {
        return (InputCodeScreen) ScreenManager.getLayer(75);
    }

    @Override
    public final boolean onKeyEvent(int i, int... iArr) {
        if (i != -1) {
            return false;
        }
        onCommand(32);
        return true;
    }

    @Override
    public final void onCommand(int i) {
        if (i != -1) {
            switch (i) {
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    Analytics.logEvent(35);
                    // Commands 17 to 26 map to digits 0 to 9. Once five digits are entered,
                    // further presses are ignored.
                    int digit = i - 17;
                    if (this.digitCount < this.digits.length) {
                        this.digitsDirty = true;
                        this.digits[this.digitCount] = digit;
                        this.digitCount++;
                        return;
                    }
                    return;
                case 27:
                    if (this.digitCount > 0) {
                        clearInput();
                        return;
                    }
                    return;
                case 28:
                    // Backspace only lowers digitCount; the old digit stays in the array until the
                    // next digit overwrites it.
                    if (this.digitCount > 0) {
                        this.digitsDirty = true;
                        this.digitCount--;
                        return;
                    }
                    return;
                case 29:
                    Analytics.logEvent(35);
                    // In GLLib state 7 the resend is first confirmed through
                    // ResendConfirmListener; otherwise it starts at once.
                    if (GLLib.getState() == 7) {
                        ScreenManager.showDialog(StringTable.getString(16454), StringTable.getString(16507), new ResendConfirmListener(this), new ResendCancelCallback(this));
                        return;
                    } else {
                        resendCode();
                        return;
                    }
                case 30:
                    Analytics.logEvent(34);
                    ScreenManager.showDialog(StringTable.getString(16464), StringTable.getString(16405), new BuyCodeListener(this), new BuyCodeDialogCallback(this));
                    return;
                case 31:
                    // An incomplete code shows an error dialog instead of submitting, and both of
                    // that dialog's buttons clear the input.
                    if (this.digitCount < this.digits.length) {
                        Analytics.logEvent(33);
                        ScreenManager.showDialog(StringTable.getString(16437), StringTable.getString(16508), null, new InputCodeClearListener(this), new InputCodeDialogCallback(this));
                        return;
                    }
                    int i2 = 0;
                    // Digits 0, 4, 2, 1, 7 give 4217, because a leading zero adds nothing to the
                    // number.
                    for (int i3 = 0; i3 < this.digitCount; i3++) {
                        i2 = (i2 * 10) + this.digits[i3];
                    }
                    IapStateMachine instance = IapStateMachine.getInstance();
                    InputCodeSubmitListener inputCodeSubmitListener = new InputCodeSubmitListener(this);
                    // A request starts only when the state machine is in state 8 or 2 with no
                    // pending callback or result, and the number passes GameLauncher.isValid. A
                    // failed check reports GameLauncher's error code, and a busy machine reports
                    // -1000. Both go through the same listener's error dialog.
                    if ((instance.state == 8 || instance.state == 2) && instance.callback == null && instance.result == null) {
                        if (GameLauncher.isValid(i2)) {
                            instance.runRequest(inputCodeSubmitListener);
                            return;
                        } else {
                            inputCodeSubmitListener.onStatus(GameLauncher.getErrorCode());
                            return;
                        }
                    } else {
                        inputCodeSubmitListener.onStatus(-1000);
                        return;
                    }
                case 32:
                    Analytics.logEvent(30);
                    activateLayer(false);
                    // Closing also cancels the shop flow if it is active.
                    if (ShopState.getInstance().isActive()) {
                        ShopState.getInstance().cancelAndClose();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onEnter() {
        setFlag2(true);
        setFlag64(true);
        setFlag128(true);
        Analytics.logEvent(34);
        this.digitCount = 0;
        this.digitsDirty = true;
        ActionBarScreen.getInstance().hide();
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Label texts are rewritten only after a change, not on every call.
        if (this.digitsDirty) {
            this.digitsDirty = false;
            for (int i = 0; i < this.digits.length; i++) {
                String str = "-";
                if (i < this.digitCount) {
                    str = "" + this.digits[i];
                }
                getLabel(i + 10).setTextOnly(str);
            }
        }
    }

    @Override
    public final void clearInput() {
        this.digitsDirty = true;
        this.digitCount = 0;
    }
}
