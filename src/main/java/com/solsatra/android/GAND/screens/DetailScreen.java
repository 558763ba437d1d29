/*
 * Detail layer that shows one entry chosen by index. openDetail either shows it at once or, while
 * the game state reports the user busy, queues a DetailOpenAction that makes the same showDetail
 * call later. The back key becomes command 8, which logs event 31, hides the layer and calls
 * DmkOnline.clearPending.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.state.TycoonGameState;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class DetailScreen extends GUILayer
{
    DetailScreen(final int layerId, final short[][] layout) {
        super(layerId, layout);
    }
    
    public static DetailScreen getInstance() {
        return (DetailScreen)ScreenManager.getLayer(145);
    }
    
    @Override
    public final boolean onKeyEvent(final int keyCode, final int... args) {
        final boolean consumed = true;
        boolean handled;
        if (keyCode == -1) {
            this.onCommand(8);
            handled = consumed;
        }
        else {
            handled = false;
        }
        return handled;
    }
    
    public final void openDetail(final int index) {
        // When the user is busy, the index is captured in a DetailOpenAction and handed to the
        // dialog queue instead of being shown now.
        if (TycoonGameState.getInstance().isUserBusy()) {
            ScreenManager.enqueueDialog(new DetailOpenAction(this, index));
        }
        else {
            this.showDetail(index);
        }
    }
    
    @Override
    public final void onCommand(final int command) {
        if (command != -1) {
            switch (command) {
                default: {
                    break;
                }
                case 8: {
                    Analytics.logEvent(31);
                    this.activateLayer(false);
                    DmkOnline.clearPending();
                }
            }
        }
    }
    
    @Override
    public final void onHide() {
    }
    
    public final void showDetail(final int frameX) {
        this.activateLayer(true);
        Analytics.logEvent(32);
        // Value slot 7 of sprite 9 gets the index plus 78, so index 2 gives 80. The label text is
        // string id 40960 plus the position TaskTracker reports for that index.
        this.getSprite(9).setValueAt(7, frameX + 78);
        this.getLabel(7).setTextOnly(StringTable.getString(40960 + TaskTracker.get().indexOfActive(frameX)));
        this.getWidget(4).setVisible(true);
        this.getWidget(3).setVisible(true);
    }
    
    @Override
    public final void onEnter() {
        this.setFlag2(true);
        this.setFlag64(true);
    }
    
    @Override
    public final void refreshContent() {
        // Rebuilds the layer by resetting it and running onEnter again, so flags 2 and 64 are set
        // anew.
        this.reset();
        this.onEnter();
    }
}
