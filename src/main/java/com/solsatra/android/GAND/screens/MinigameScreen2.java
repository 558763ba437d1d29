/*
 * HUD layer for a timed minigame in the current city. On each call, onShow draws the cured/goal
 * counter and the remaining time, then advances two countdowns by the frame delta. One is a
 * loading timer that sends a tutorial trigger to the city; the other is a hint timer that logs
 * analytics events. showLoading uses the city's jafarMode to choose which sprites and groups
 * appear, and sizes the text box from area 13. Key handling and onExit depend on the city's
 * flagMode7.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.city.Pedestrian;

import com.solsatra.android.GAND.balance.StringTable;
public final class MinigameScreen2
  extends GUILayer
{
  /** Which minigame building started the round (set by Quest before entering its ResetState). */
  public static int variant;
  private Tween primaryPanel = null;
  private Tween secondaryPanel = null;
  /**
   * Number of hint ticks left; -1 turns hint processing off in onShow. startHintTimer sets 3,
   * which yields three events of 50 and then one of 51 before the count returns to -1.
   */
  private int hintCount = -1;
  private int hintTimer = 0;
  private String loadingText = "";
  /**
   * Counts down in onShow in FrameTimer.getDelta units; 0 means idle. showLoading arms it with
   * 3000 for jafarMode 0 and 2 only.
   */
  private int loadingTimer = 0;
  
  MinigameScreen2(int id, short[][] layerContent)
  {
    super(id, layerContent);
  }
  
  /**
   * The box is {left, top, right, bottom}. The background takes the box size. The text is inset by
   * 20 and 15, and its value slots 6 and 7 get the width and height minus 40. The button sits 30
   * left of and 25 above the bottom-right corner. For example, {10,20,210,120} gives a 200x100
   * background, text at (30,35) with values 160 and 60, and the button at (180,95).
   */
  private void layoutTextBox(int[] box)
  {
    Log2.debug("Redios!", "Adapt Text box (" + box[0] + ", " + box[1] + ", " + box[2] + ", " + box[3] + ")");
    




    AnimatedSprite background = getSprite(14);
    TextLabel text = getTextLabel(18);
    AnimatedSprite button = getSprite(19);
    
    background.setPosition(box[0], box[1]);
    background.setSrcWidth(box[2] - box[0]);
    background.setSrcHeight(box[3] - box[1]);
    
    text.setPosition(box[0] + 20, box[1] + 15);
    text.setValueAt(6, box[2] - box[0] - 40);
    text.setValueAt(7, box[3] - box[1] - 40);
    
    button.setPosition(box[2] - 30, box[3] - 25);
  }
    public final Widget getSlot(int i) { return getComponent(i); }
  
  public static MinigameScreen2 getInstance() {
    return (MinigameScreen2)ScreenManager.getLayer(97);
  }
  

  @Override
  public final boolean onKeyEvent(int key, int... args)
  {
    boolean handled = true;
    
    // With flagMode7 set, key -1 registers and shows layer 128, and key 3 is swallowed; both
    // return true. Without it, key 3 runs command 0 but still returns false, and key -1 returns
    // false.
    if ((key == -1) && (CityManager.getCurrentCity().flagMode7))
    {
      ScreenManager.registerLayer(128);
      ScreenManager.showLayer(128);
    } else {
      if (key == 3) {
        if (CityManager.getCurrentCity().flagMode7) {
          return handled;
        }
        onCommand(0);
      }
      handled = false;
    }
    return handled;
  }
  

  @Override
  public final void onCommand(int command)
  {
    // Only command 0 is handled: it opens the pause menu options and then logs the event.
    switch (command) {
    case 0: 
      PauseMenuLayer.getInstance().openOptions();
      Analytics.logEvent(34);
    }
  }
  

  @Override
  public final void onEnter()
  {
    ScreenManager.dialogShown = true;
  }
  

  @Override
  public final void onExit()
  {
    com.solsatra.android.GAND.city.CityManager localCity = CityManager.getCurrentCity();
    if (localCity.flagMode7) {
      Pedestrian localPedestrian = CityManager.getCurrentCity().mainActor;
      if (localPedestrian != null) {
        localCity.activateEntity(localPedestrian);
      }
      
      // The same local is reused for jafarBuilding, which is reactivated only while visible.
      localPedestrian = CityManager.getCurrentCity().jafarBuilding;
      if ((localPedestrian != null) && 
        (localPedestrian.visible)) {
        localCity.activateEntity(localPedestrian);
      }
    }
  }
  


  @Override
  public final void onShow()
  {
    com.solsatra.android.GAND.city.CityManager localCity = CityManager.getCurrentCity();
    
    int i = localCity.cureGoal;
    int j = localCity.curedCount;
    

    // Language 17 shows the counter in reversed order
    int k = StringTable.getLanguage() == 17 ? 1 : 0;
    
    // In language 17, label 8 shows the goal and label 7 shows the alternate separator followed by
    // the cured count. Otherwise, 4 cured out of 10 shows "4" and "/10".
    String str1 = k != 0 ? "\\\\" : "/";
    

    String str2 = StringTable.formatNumber(k != 0 ? i : j);
    String str3 = StringTable.formatNumber(k != 0 ? j : i);
    

    getTextLabel(8).setTextOnly(str2);
    getTextLabel(7).setTextOnly(str1 + str3);
    

    // Whole seconds left, split into minutes and seconds. For example, 125000 left gives 125,
    // which is passed as formatClock(2, 5).
    int m = (localCity.gameTime - localCity.elapsed) / 1000;
    int n = m / 60;
    int i1 = m % 60;
    

    getTextLabel(11).setTextOnly(StringTable.formatClock(n, i1));
    
    // Applies once the goal minus the cured count is 3 or less, for example goal 10 with 7 cured.
    // It is written again on every call while that holds.
    if (i - j <= 3)
    {
      getTextLabel(8).setValueAt(9, 6);
    }
    
    // When the countdown expires it is clamped to 0, so the trigger is sent once. Mode 0 sends
    // trigger 0 and mode 2 sends trigger 2.
    if (loadingTimer > 0) {
      loadingTimer -= FrameTimer.getDelta();
      if (loadingTimer <= 0) {
        loadingTimer = 0;
        if (CityManager.getCurrentCity().jafarMode == 0) {
          Log2.debug("Redios!", "Jafar Minigame Send Trigger Initial");
          CityManager.getCurrentCity().onScarTutorialTrigger(0);
        } else if (CityManager.getCurrentCity().jafarMode == 2) {
          Log2.debug("Redios!", "Jafar Minigame Send Trigger Ready");
          CityManager.getCurrentCity().onScarTutorialTrigger(2);
        }
      }
    }
    // Each expiry resets the timer to 1150 while ticks remain. The last tick logs event 51, leaves
    // the timer at 0 and drops the count to -1, which stops processing.
    if (hintCount >= 0) {
      hintTimer -= FrameTimer.getDelta();
      if (hintTimer <= 0) {
        if (hintCount > 0) {
          Analytics.logEvent(50);
          hintTimer = 1150;
        } else {
          Analytics.logEvent(51);
          hintTimer = 0;
        }
        hintCount -= 1;
      }
    }
  }
  
  @Override
  public final void refreshContent() {
    ScreenManager.dialogShown = true;
    getButton(6).setVisible(true);
    
    boolean bool = CityManager.getCurrentCity().flagMode7;
    
    getInstance().getTextLabel(18).setVisible(bool);
    
    showLoading();
  }
  


  public final void showTutorial() { showLoading(); }

  public final void startCountdown() { startHintTimer(); }

  /**
   * Undoes the tutorial layout: it shows element 0 and hides group 12, group 1, the text box
   * pieces and sprites 15 to 17.
   */
  public final void hideTutorial()
  {
    Log2.debug("MINIGAME ZURG: ", "Hide tutorial ");
    

    getElement(0).setVisible(true);
    
    getGroup(12).setVisible(false);
    
    getSprite(19).setVisible(false);
    
    getSprite(14).setVisible(false);
    
    getTextLabel(18).setVisible(false);
    
    getGroup(1).setVisible(false);
    
    getSprite(15).setVisible(false);
    getSprite(17).setVisible(false);
    getSprite(16).setVisible(false);
  }
  

  public final void showLoading()
  {
    ScreenManager.dialogShown = true;
    
    int i = CityManager.getCurrentCity().jafarMode;
    
    // The caption is string 125 plus jafarMode, so mode 2 reads string 127.
    loadingText = ("" + StringTable.getString(i + 125));
    Log2.info("Jafar Showing Loading Layer with text: " + loadingText);
    
    getTextLabel(18).reset();
    getTextLabel(18).setVisible(true);
    getTextLabel(18).setTextOnly(loadingText);
    
    // Modes 0 to 2 fill this array from area 13. Any other mode leaves it {0,0,0,0} and hides
    // label 18, and layoutTextBox still runs with that box.
    int[] arrayOfInt = { 0, 0, 0, 0 };
    
    switch (i) {
    case 0: 
      getSprite(10).setVisible(false);
      getSprite(19).setVisible(false);
      getSprite(14).setVisible(true);
      getElement(0).setVisible(false);
      getGroup(12).setVisible(true);
      getGroup(1).setVisible(false);
      getSprite(15).setVisible(false);
      getSprite(17).setVisible(false);
      getSprite(16).setVisible(false);
      getArea(13).getRectOnGui(arrayOfInt, 0, 0);
      


      // Arms the countdown that onShow uses to send trigger 0 later.
      loadingTimer = 3000;
      getSprite(16).setVisible(false);
      
      break;
    case 1: 
      getSprite(14).setVisible(true);
      getSprite(19).setVisible(false);
      getGroup(12).setVisible(true);
      getGroup(1).setVisible(false);
      getSprite(15).setVisible(true);
      getSprite(17).setVisible(false);
      getSprite(16).setVisible(false);
      getArea(13).getRectOnGui(arrayOfInt, 0, 0);
      

      break;
    
    case 2: 
      getSprite(14).setVisible(true);
      getSprite(19).setVisible(false);
      getGroup(12).setVisible(false);
      getGroup(1).setVisible(true);
      getSprite(15).setVisible(false);
      getSprite(17).setVisible(true);
      getSprite(16).setVisible(true);
      getArea(13).getRectOnGui(arrayOfInt, 0, 0);
      

      loadingTimer = 3000;
      break;
    

    default: 
      getTextLabel(18).setVisible(false);
      break;
    }
    
    layoutTextBox(arrayOfInt);
  }
  
  public final void startHintTimer()
  {
    getSprite(10).setVisible(true);
    // Setting the timer to 0 makes the first hint event fire on the next onShow call.
    hintCount = 3;
    hintTimer = 0;
  }
  
  public final void showHint() {
    // The animation is restarted before the sprite becomes visible, so every hint plays from its
    // first frame.
    getSprite(19).restartAnimation();
    getSprite(19).setVisible(true);
    
    Analytics.logEvent(96);
  }
}
