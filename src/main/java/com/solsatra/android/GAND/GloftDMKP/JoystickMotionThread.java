/*
 * Polls the activity's four stick axes every 30 ms while InGameBrowserActivity.isRunning holds;
 * when any axis reaches magnitude 0.3, it posts a JoystickMoveRunnable to the UI thread, and
 * smaller readings such as 0.2 count as rest.
 */
package com.solsatra.android.GAND.GloftDMKP;

final class JoystickMotionThread extends Thread {
    final InGameBrowserActivity activity;

    JoystickMotionThread(InGameBrowserActivity inGameBrowserActivity) {
        this.activity = inGameBrowserActivity;
    }

    public final void run() {
        while (InGameBrowserActivity.isRunning) {
            if (Math.abs(this.activity.leftAxisX) >= 0.3 || Math.abs(this.activity.leftAxisY) >= 0.3 || Math.abs(this.activity.rightAxisX) >= 0.3 || Math.abs(this.activity.rightAxisY) >= 0.3) {
                this.activity.runOnUiThread(new JoystickMoveRunnable(this));
            }
            try {
                Thread.sleep(30);
            } catch (Exception e) {
            }
        }
    }
}
