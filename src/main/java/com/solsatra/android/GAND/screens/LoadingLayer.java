/*
 * A loading overlay, kept as layer 9, that shows a stored text in label 3. showWithText registers
 * layer 9, suspends and re-registers layer 128, stores the text and activates the layer with
 * spinner control 5 hidden. onEnter then copies the stored text into the label. refreshContent
 * resets the layer and replays onEnter. close only suspends layer 9.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.ResourceLoader;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;

public final class LoadingLayer extends GUILayer {
  private String loadingText = "";
  
  LoadingLayer(int paramInt, short[][] paramArrayOfShort) {
    super(paramInt, paramArrayOfShort);
  }
  
  public static void show(String paramString) {
    // The spinner flag passed here is false, and showWithText hides the spinner in any case.
    showWithText(paramString, false);
  }
  
  private void setSpinnerVisible(boolean paramBoolean) {
    getControl(5).setVisible(paramBoolean);
  }
  
  public static void showWithText(String paramString, boolean paramBoolean) {
    ScreenManager.registerLayer(9);
    // Layer 128 is suspended before it is registered again, so it starts from a fresh
    // registration.
    ScreenManager.suspendLayer(128);
    ScreenManager.registerLayer(128);
    Log2.debug("Showing Loading Layer with text: " + paramString);
    // The text is stored before activation, so onEnter can read it when it copies the text into
    // label 3.
    instance().loadingText = paramString;
    instance().activateLayer(true);
    instance().setSpinnerVisible(false);
  }
  
  public static void close() {
    ScreenManager.suspendLayer(9);
  }
  
  public static LoadingLayer instance() {
    return (LoadingLayer)ScreenManager.getLayer(9);
  }
  
  @Override
  public final boolean onKeyEvent(int paramInt, int... paramVarArgs) {
    boolean bool = true;
    // In the tycoon state the back key re-registers and shows layer 128 instead of closing the
    // overlay. Elsewhere it requests a minimize.
    if (paramInt == -1) {
      if (DialogManager.getInstance().currentState == TycoonGameState.getInstance()) {
        ScreenManager.suspendLayer(128);
        ScreenManager.registerLayer(128);
        ScreenManager.showLayer(128);
      } else {
        GLLib.platformRequest("MIDlet://minimize");
      } 
    } else {
      bool = false;
    } 
    return bool;
  }
  
  @Override
  public final void onEnter() {
    setFlag2(true);
    instance().getLabel(3).setTextOnly(this.loadingText);
  }
  
  @Override
  public final void onHide() {
    ResourceLoader resourceLoader = DialogManager.getInstance().currentState;
    TycoonGameState.getInstance();
  }
  
  @Override
  public final void onShow() {
    super.onShow();
  }
  
  @Override
  public final void refreshContent() {
    reset();
    // After reset, onEnter re-applies flag 2 and the stored text.
    onEnter();
  }
}
