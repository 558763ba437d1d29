package com.solsatra.android2d.socialnetwork;

/**
 * Reports a failed sign-in to the helper's listener (posted when connecting on start is off).
 */
final class SignInFailureNotifier implements Runnable {
    private final GameHelper helper;

    SignInFailureNotifier(GameHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        // false reports a failed sign-in to the listener.
        helper.notifyListener(false);
    }
}
