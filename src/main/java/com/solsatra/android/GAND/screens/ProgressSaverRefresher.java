/*
 * Queued by ProgressSaver.show while the user is busy; refresh opens the popup unless it is
 * already active.
 */
package com.solsatra.android.GAND.screens;

final class ProgressSaverRefresher implements Refreshable {
    private ProgressSaver host;

    ProgressSaverRefresher(ProgressSaver saver) {
        host = saver;
    }

    @Override
    public final void refresh() {
        host.showIfNotShowing();
    }
}
