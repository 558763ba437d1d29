/*
 * Two-digit number pad that collects an age and passes it to CoppaAgeScreen. Digit commands append
 * into a fixed two-slot buffer, ERASE clears it, OKAY folds the digits into an integer, and CANCEL
 * or the back key closes the layer. Every change sets dirty2, so the next onShow redraws label 7
 * and the ERASE button state.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;

public final class CodeEntryMenu extends GUILayer
{
    private int   digitCount = 0;
    /**
     * A capacity of two limits input to 0 through 99. Slots past digitCount keep old values but
     * are never read.
     */
    private int[] digits     = new int[2];
    private boolean dirty2   = true;


    CodeEntryMenu(int i, short[][] data)
    {
        super(i, data);
    }


    @Override
    public final boolean onKeyEvent(int keyID, int... modifiers)
    {
        boolean result = false;

        // Key -1 is routed to the CANCEL command, so it logs and closes exactly like the on-screen
        // button.
        if (keyID == -1)
        {
            onCommand(20);
            result = true;
        }
        return result;
    }


    @Override
    public final void onCommand(int id)
    {
        int i;

        switch (id)
        {
            case -1:
                return;

            // Digits
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                // Command ids 8 to 17 map to digits 0 to 9; for example, id 15 gives 7. Digits
                // pressed after the second are dropped without feedback.
                i = id - 8;
                if (digitCount < digits.length)
                {
                    dirty2 = true;
                    digits[digitCount] = i;
                    digitCount++;
                    Analytics.logEvent(35);
                }
                break;

            case 18: // ERASE
                Analytics.logEvent(35);
                dirty2 = true;
                digitCount = 0;
                break;

            case 19: // OKAY
                int age = 0;
                // Digits fold left to right: entering 1 then 4 gives 0*10+1=1, then 1*10+4=14.
                for (int k = 0; k < digitCount; k++)
                    age = 10 * age + digits[k];
                // Zero covers an empty entry as well as "0" and "00". It shows an error and clears
                // the entry instead of storing an age.
                if (age > 0)
                {
                    Analytics.logEvent(31);
                    CoppaAgeScreen.getInstance().setUserAge(age);
                    activateLayer(false);
                }
                else
                {
                    ScreenManager.showConnectionError(32942);
                    dirty2 = true;
                    digitCount = 0;
                }
                break;

            case 20: // CANCEL
                Analytics.logEvent(30);
                activateLayer(false);
                break;
        }
    }


    @Override
    public final void onEnter()
    {
        Analytics.logEvent(34);
        setFlag2(true);
        setFlag64(true);
        setFlag128(true);
        digitCount = 0;
        dirty2 = true;
        getTextLabel(7).setTextOnly("");
        getComponent(18).setEnabled(false);
    }


    @Override
    public final void onHide()
    {
    }


    @Override
    public final void onShow()
    {
        if (dirty2)
        {
            dirty2 = false;
            String num = "";
            // Builds one character per slot, with the digit in filled slots and "-" in empty ones,
            // so a single 3 renders as "3-".
            for (int i = 0; i < digits.length; i++)
            {
                String s = "-";
                if (i < digitCount)
                {
                    s = "" + digits[i];
                }
                num += s;
            }
            getTextLabel(7).setTextOnly(num);
            getComponent(18).setEnabled(digitCount > 0);
        }
    }
}
