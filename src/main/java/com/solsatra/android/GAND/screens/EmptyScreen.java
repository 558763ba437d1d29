/*
 * Layer whose command, enter, exit, pause, hide, show and resume callbacks all have empty bodies,
 * so those events change nothing in it.
 */
package com.solsatra.android.GAND.screens;

public final class EmptyScreen extends GUILayer {
    EmptyScreen(int id, short[][] layout) {
        super(id, layout);
    }

    @Override
    public final void onCommand(int commandId) {
    }
    
    @Override
    public final void onCommandExtra(int commandId) {
    }
    
    @Override
    public final void onEnter() {
    }
    
    @Override
    public final void onExit() {
    }
    
    @Override
    public final void onPause() {
    }
    
    @Override
    public final void onHide() {
    }
    
    @Override
    public final void onShow() {
    }
    
    @Override
    public final void onResume() {
    }
}
