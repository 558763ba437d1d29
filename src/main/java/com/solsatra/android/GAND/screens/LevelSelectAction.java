/*
 * Deferred action that keeps a level number and calls showLevel on the level screen when refresh
 * runs.
 */
package com.solsatra.android.GAND.screens;

public final class LevelSelectAction implements Refreshable
{
    private LevelSelectScreen2 screen;
    private int level;
    
    public LevelSelectAction(final LevelSelectScreen2 screen, final int level) {
        this.screen = screen;
        this.level = level;
    }
    
    @Override
    public final void refresh() {
        this.screen.showLevel(this.level);
    }
}
