/*
 * Checked exception whose message quotes OnlineManager.enableCondition, the text of the online
 * enable check.
 */
package com.solsatra.callback;

public final class OnlineDisabledException extends Exception
{
    public OnlineDisabledException(int reason)
    {
        super("ERROR: Online is disabled for this app. Check if any of the conditions is not satisfied: " + OnlineManager.enableCondition);
    }
}
