/*
 * Debug screen for savegame slots and cloud settings. onEnter loads saveSlot from RmsManager, the
 * arrow buttons step it, and RmsManager.setSlot pushes it back before each slot reset, save, load
 * or milestone load and again in onHide. refreshSlotLabels redraws the toggles and the slot and
 * milestone labels from current state, and it runs after each change to them.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.social.ActionCodes;
import com.solsatra.android.GAND.engine.Log2;

import com.solsatra.android.GAND.social.DmkOnline;
public final class SaveGameScreen extends GUILayer{  
  /**
   * Range 0..127; 0 is shown as "Main" and is the only slot whose milestone load asks for
   * confirmation.
   */
  private int saveSlot;
  /**
   * Package-private so MilestoneConfirmListener can read it when its dialog opens; kept in 0..13.
   */
  int milestoneIndex;
  
  SaveGameScreen(int id, short[][] layer){
    super(id, layer);
  }
  
  private void refreshSlotLabels(){
    getComponent(6).setText(RmsManager.saveAllowed ? "Yes" : "No");
    getComponent(12).setText(DmkOnline.getInstance().autoSync ? "Yes" : "No");
    getComponentLabel(15).setTextOnly(saveSlot == 0 ? "Main" : String.valueOf(saveSlot));
    // Keeps the lookup from using an index past 13. The label is 1-based over the milestone's goal
    // count: index 2 with 5 goals shows "3/5", or "3/??" if getMilestone returns null.
    if(milestoneIndex >= 14) milestoneIndex = 0;
    BuildingData data = CatalogHolder.getMilestone(milestoneIndex);
    String goalCount = data == null ? "??" : String.valueOf(data.goals.length);
    getComponentLabel(21).setTextOnly(String.valueOf(milestoneIndex+1)+"/"+goalCount);
  }
  
  
  public static SaveGameScreen getInstance(){
    return (SaveGameScreen)ScreenManager.getLayer(70);
  }
  
  @Override
  public final void onCommand(int code){
    Log2.debug("GUIFacebookLogin - Input! : "+code);
    switch (code){
      // Each slot action calls setSlot(saveSlot) first, so RmsManager holds the slot shown on this
      // screen when the action runs.
      case 4: Analytics.logEvent(35); RmsManager.setSlot(saveSlot); RmsManager.resetAndSave(true); break;
      case 6: Analytics.logEvent(35); RmsManager.saveAllowed = !RmsManager.saveAllowed; RmsManager.setSlot(saveSlot); refreshSlotLabels(); break;
      case 20: Analytics.logEvent(35); RmsManager.setSlot(saveSlot); RmsManager.saveAll(); break;
      case 19: Analytics.logEvent(35); RmsManager.setSlot(saveSlot); RmsManager.loadAll(); break;
      case 12 : Analytics.logEvent(35); DmkOnline.getInstance().autoSync = !DmkOnline.getInstance().autoSync; DmkOnline.saveSettings(); refreshSlotLabels(); break;
      case 10 : Analytics.logEvent(35); DmkOnline.loadFromCloud(true, true, new CloudLoadCallback(this));  break;
      case 8 : Analytics.logEvent(35); DmkOnline.performAction(ActionCodes.CODE_SKIP); break;
      case 14: {
        Analytics.logEvent(35);
        UserAge.subtractYear();
        refreshSlotLabels();
        break;
      }
      
      // Both arrows wrap within 0..127: + at 127 gives 0, and - at 0 gives 127.
      case 17: Analytics.logEvent(35); if (++saveSlot > 127)saveSlot = 0; refreshSlotLabels(); break;
      case 18: Analytics.logEvent(35); if (--saveSlot < 0)saveSlot = 127  ; refreshSlotLabels(); break;
        
      // The milestone arrows wrap within 0..13; for example, - at 0 gives 13.
      case 24: Analytics.logEvent(35); if (++milestoneIndex >= 14)milestoneIndex = 0  ; refreshSlotLabels(); break;
      case 25: Analytics.logEvent(35); if (--milestoneIndex < 0)milestoneIndex = 13  ; refreshSlotLabels(); break;
      case 26:{
        Analytics.logEvent(35);
        RmsManager.setSlot(saveSlot);
        // The slot is set before this branch, so it is already set when the dialog appears. For
        // the main slot, the session id is set by the dialog listener's onOpen instead of here.
        if(saveSlot==0) // main slot
          ScreenManager.showPlainDialog("The main slot will be reset. Are you sure?", "PELIGRO", new MilestoneConfirmListener(this), new MainSlotResetCancelListener(this));
        else
          RmsManager.setSessionId(milestoneIndex);
      } break;
    }
  }
  
  @Override
  public final void onEnter(){
    // Starts from whichever slot RmsManager holds and discards the value left from a previous
    // visit.
    saveSlot = RmsManager.getSlot();
    setFlag2(true);
    
    this.getComponentLabel(2).setTextOnly("SAVE");
    getComponentLabel(3).setTextOnly("Reset RMS");
    getComponent(4).setText("Go");
    
    getComponentLabel(5).setTextOnly("Save RMS");
    getComponentLabel(7).setTextOnly("Save Cloud RMS");
    getComponent(8).setText("Go");
    
    getComponentLabel(9).setTextOnly("Load and Compare Cloud RMS");
    getComponent(10).setText("Go");
    getComponentLabel(11).setTextOnly("Auto Save/Restore to/from Cloud");
    
    getComponentLabel(16).setTextOnly("Current slot");
    getComponent(20).setText("Save slot");
    getComponent(19).setText("Load slot");
    
    getComponentLabel(22).setTextOnly("Milestone/Quest");
    getComponent(26).setText("Load");
    getComponentLabel(23).setTextOnly("Note: Loading a milestone will reset the current slot savegame.");
    
    getComponentLabel(13).setTextOnly("Coppa Year");
    getComponent(14).setText("Go");
    
    // Labels 6, 12, 15 and 21 are not set above; this call fills them.
    refreshSlotLabels();
  }
  
  @Override
  public final void onHide(){
    // Writes the selection back even when no action used it, so the slot chosen here is the last
    // one set on leaving.
    RmsManager.setSlot(saveSlot);
  }

}
