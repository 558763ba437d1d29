/*
 * Screen for typing a five-character unlock code with on-screen buttons. onCommand maps button ids
 * to letters, digits, backspace, clear, mode toggle, resend, exit, close and submit. Edits only
 * change codeBuffer and codeLength and set displayDirty; onShow later redraws the slot labels and
 * button states from them. Submitting a full code checks the IapStateMachine state, validates the
 * code through GameLauncher, and hands an UnlockRequest to the state machine. Failures are
 * reported through that same request.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.StringTable;
public final class PinEntryScreen extends InputCodeScreenBase
{

    PinEntryScreen(int i, short layout[][])
    {
        super(i, layout);
        letterMode = true;
        codeLength = 0;
        codeBuffer = new char[5];
        displayDirty = true;
    }

    /**
     * Letter buttons 16..41 and backspace 42 are visible only in letter mode, while digit buttons
     * 43..52 and backspace 53 are visible only in digit mode. Button 54 is labelled with the mode
     * it switches to.
     */
    private void setLetterMode(boolean flag)
    {
        letterMode = flag;
        int i;
        for(i = 16; i <= 41; i++)
            getComponent(i).setVisible(letterMode);

        for(i = 43; i <= 52; i++)
            getComponent(i).setVisible(!letterMode);

        getComponent(42).setVisible(letterMode);
        getComponent(53).setVisible(!letterMode);
        if(letterMode)
            getComponent(54).setText("123");
        else
            getComponent(54).setText("ABC");
    }

    public static PinEntryScreen getInstance()
    {
        return (PinEntryScreen)ScreenManager.getLayer(148);
    }

    /**
     * The back key acts like command 59 and closes the screen; all other keys are left unhandled.
     */
    @Override
    public final boolean onKeyEvent(int i, int... params)
    {
        if(i == -1)
        {
            onCommand(59);
            return true;
        }
        return false;
    }

    @Override
    public final void onCommand(int i)
    {
        if(i == -1)
            return;
        String s = "";
        switch(i)
        {
        case 16:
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
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
            // The command id minus 16 indexes the alphabet, so id 16 gives 'A' and id 41 gives
            // 'Z'. Once five characters are held, further input is dropped.
            char c2 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i - 16);
            if(codeLength < codeBuffer.length)
            {
                displayDirty = true;
                codeBuffer[codeLength] = c2;
                codeLength++;
            }
            return;

        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
            // Digit ids start at 43, so id 45 enters '2'.
            char c3 = "0123456789".charAt(i - 43);
            if(codeLength < codeBuffer.length)
            {
                displayDirty = true;
                codeBuffer[codeLength] = c3;
                codeLength++;
            }
            return;

        // Backspace only shortens codeLength. The old character stays in the buffer, but onShow no
        // longer displays it.
        case 42:
        case 53:
            if(codeLength > 0)
            {
                displayDirty = true;
                codeLength--;
                return;
            } else
            {
                return;
            }

        case 54:
            setLetterMode(!letterMode);
            return;

        case 55:
            if(codeLength > 0)
                clearInput();
            return;

        case 56:
            Analytics.track(35);
            // When GLLib reports state 7, a confirmation dialog appears first and RetryListener
            // resends when it opens. Otherwise the code is resent immediately.
            if(GLLib.getState() == 7)
                ScreenManager.showDialog(StringTable.getString(16454), StringTable.getString(16507), new RetryListener(this), new RetryCancelAction(this));
            else
                resendCode();
            return;

        // Closing also cancels an active shop. If the purchase menu is active, it returns the
        // building screen to its main view.
        case 59:
            activateLayer(false);
            if(ShopState.getInstance().isActive())
                ShopState.getInstance().cancelAndClose();
            if(PurchaseMenu.getInstance().isActive())
                BuildingScreen.getInstance().resetToMain();
            return;

        case 57:
            ScreenManager.showDialog(StringTable.getString(16464), StringTable.getString(16405), new ExitConfirmListener(this), new ExitCancelAction(this));
            return;

        case 58:
            // A code shorter than the buffer is never submitted; a dialog is shown instead.
            if(codeLength < codeBuffer.length)
            {
                Analytics.track(34);
                ScreenManager.showDialog(StringTable.getString(16437), StringTable.getString(16508), null, new UnlockConfirmListener(this), new UnlockCancelAction(this));
                return;
            }
            for(int j = 0; j < codeLength; j++)
                s = s + codeBuffer[j];

            Log2.debug("IAP unlock code entered");
            IapStateMachine iapstatemachine = IapStateMachine.getInstance();
            ResultCallback unlockrequest = new UnlockRequest(this);
            // Submission goes ahead only while the state machine is in state 8 or 2, with no
            // result and no pending callback. Otherwise the request receives status -1000 and
            // shows its error dialog.
            if((iapstatemachine.state != 8 && iapstatemachine.state != 2) || iapstatemachine.result != null || iapstatemachine.pendingCallback != null)
            {
                unlockrequest.onStatus(-1000);
                return;
            }
            // An invalid code reports GameLauncher's last error through the same callback, so both
            // failure paths end in UnlockRequest.onStatus.
            if(GameLauncher.validateCode(s))
                iapstatemachine.start(unlockrequest);
            else
                unlockrequest.onStatus(GameLauncher.getLastError());
            return;
        }
    }

    /**
     * Entering the screen empties the code, relabels the buttons from the alphabet and digit
     * strings, and starts in letter mode with a forced redraw.
     */
    @Override
    public final void onEnter()
    {
        setFlag2(true);
        setFlag64(true);
        setFlag128(true);
        Analytics.track(34);
        codeLength = 0;
        int i = 16;
        do
        {
            if(i > 41)
                break;
            Button2 guicomponent = getComponent(i);
            guicomponent.setText((new StringBuilder()).append("").append("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i - 16)).toString());
            i++;
        } while(true);
        int j = 43;
        do
        {
            if(j > 52)
                break;
            Button2 guicomponent1 = getComponent(j);
            guicomponent1.setText((new StringBuilder()).append("").append("0123456789".charAt(j - 43)).toString());
            j++;
        } while(true);
        setLetterMode(true);
        displayDirty = true;
    }

    @Override
    public final void onHide()
    {
    }

    /**
     * Labels are redrawn only after a change. Labels 10..14 show the typed characters followed by
     * '-', so a codeLength of 2 holding 'AB' reads A, B, -, -, -. Clear and both backspaces are
     * disabled while the code is empty.
     */
    @Override
    public final void onShow()
    {
        if(displayDirty)
        {
            displayDirty = false;
            for(int i = 0; i < codeBuffer.length; i++)
            {
                String s;
                TextLabel guitextbox = getLabel(i + 10);
                if(i < codeLength)
                    s = (new StringBuilder()).append("").append(codeBuffer[i]).toString();
                else
                    s = "-";
                guitextbox.setContent(s);
            }

            if(codeLength == 0)
            {
                getComponent(55).setEnabled(false);
                getComponent(42).setEnabled(false);
                getComponent(53).setEnabled(false);
                return;
            } else
            {
                getComponent(55).setEnabled(true);
                getComponent(42).setEnabled(true);
                getComponent(53).setEnabled(true);
                return;
            }
        } else
        {
            return;
        }
    }

    /**
     * Resets only the length; stale characters beyond it are never displayed or submitted.
     */
    @Override
    public final void clearInput()
    {
        displayDirty = true;
        codeLength = 0;
    }

    private boolean letterMode;
    /**
     * Number of valid characters in codeBuffer, kept between 0 and codeBuffer.length (5) by the
     * add and backspace checks.
     */
    private int codeLength;
    private char codeBuffer[];
    /**
     * Set by every edit and cleared by onShow, so the labels are rebuilt once per change.
     */
    private boolean displayDirty;
}
