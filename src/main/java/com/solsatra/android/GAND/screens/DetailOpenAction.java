/*
 * Deferred action that keeps a detail screen and an index, and shows that detail when refresh
 * runs.
 */
package com.solsatra.android.GAND.screens;

final class DetailOpenAction implements Refreshable
{
    private DetailScreen screen;
    private int index;
    
    DetailOpenAction(final DetailScreen screen, final int index) {
        this.screen = screen;
        this.index = index;
    }
    
    @Override
    public final void refresh() {
        this.screen.showDetail(this.index);
    }
}
