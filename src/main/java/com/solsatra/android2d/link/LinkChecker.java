package com.solsatra.android2d.link;

import com.solsatra.net.OnlineUtils;

/**
 * Checks on its own thread whether the update link answers. The update status set before the
 * check stands when it does; a link that does not answer leaves status 0 (no update to offer).
 */
public final class LinkChecker {
    /**
     * volatile: the checking thread writes this while the game thread reads it.
     */
    private static volatile int status = 0;
    private static volatile boolean finished = true;
    private static String link;

    private LinkChecker() {
    }

    public static void setStatus(int newStatus) {
        status = newStatus;
    }

    public static int getStatus() {
        return status;
    }

    public static void reset() {
        finished = false;
    }

    public static boolean isFinished() {
        return finished;
    }

    /** The link last checked. */
    public static String getLink() {
        return link;
    }

    public static void check(final String url) {
        link = url;
        // Cleared before the thread starts, so a caller polling isFinished waits for this check.
        finished = false;
        new Thread(new Runnable() {
            public void run() {
                // A null url skips the request and counts as no answer.
                String answer = url == null ? null : OnlineUtils.httpGet(url);
                // Only a failed check changes status; a successful answer keeps whatever setStatus
                // stored.
                if (answer == null) status = 0;
                finished = true;
            }
        }, "LinkChecker").start();
    }
}
