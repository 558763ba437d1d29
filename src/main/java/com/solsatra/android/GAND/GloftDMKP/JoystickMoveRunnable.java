/*
 * Moves the cursor view one step on the UI thread: it adds the summed left and right stick axes
 * times 10 pixels to the position, then clamps it so the cursor's center stays on screen.
 */
package com.solsatra.android.GAND.GloftDMKP;

final class JoystickMoveRunnable implements Runnable {
    private JoystickMotionThread thread;

    JoystickMoveRunnable(JoystickMotionThread joystickMotionThread) {
        this.thread = joystickMotionThread;
    }

    public final void run() {
        if (this.thread.activity.cursorView != null) {
            // The two sticks add up: left X 0.5 and right X 0.1 move 6 pixels right per 30 ms
            // tick, and because the dead zone gates only the whole step, a small axis still counts
            // once another passes 0.3.
            float x = this.thread.activity.cursorView.getX() + ((this.thread.activity.leftAxisX + this.thread.activity.rightAxisX) * 10.0f);
            float y = this.thread.activity.cursorView.getY() + ((this.thread.activity.leftAxisY + this.thread.activity.rightAxisY) * 10.0f);
            this.thread.activity.cursorView.setX(x);
            this.thread.activity.cursorView.setY(y);
            // Half the cursor may leave each edge; width 40 and screenWidth 1920 keep x within -20
            // to 1900, with the half width taken by integer division.
            if (x > this.thread.activity.screenWidth - this.thread.activity.cursorView.getWidth() / 2) {
                this.thread.activity.cursorView.setX(this.thread.activity.screenWidth - this.thread.activity.cursorView.getWidth() / 2);
            }
            if (x < 0 - this.thread.activity.cursorView.getWidth() / 2) {
                this.thread.activity.cursorView.setX(0 - this.thread.activity.cursorView.getWidth() / 2);
            }
            if (y > this.thread.activity.screenHeight - this.thread.activity.cursorView.getHeight() / 2) {
                this.thread.activity.cursorView.setY(this.thread.activity.screenHeight - this.thread.activity.cursorView.getHeight() / 2);
            }
            if (y < 0 - this.thread.activity.cursorView.getHeight() / 2) {
                this.thread.activity.cursorView.setY(0 - this.thread.activity.cursorView.getHeight() / 2);
            }
        }
    }
}
