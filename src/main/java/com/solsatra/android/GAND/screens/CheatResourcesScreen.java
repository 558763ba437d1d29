/*
 * Debug screen whose buttons change the player's resources, level, items, bonuses and task
 * progress in the current city. onCommand maps each button id to one action, and most actions log
 * analytics event 35 first. onEnter writes the captions, using for each button the same component
 * id as the command code it sends. Two cursors on the instance, resourceIndex and
 * achievementIndex, are stepped by the +/- buttons and read by the single-item spawn, the unlock
 * button and onShow.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.MapNode;
import com.solsatra.android.GAND.engine.Log2;

import com.solsatra.android.GAND.balance.StringTable;
public final class CheatResourcesScreen extends GUILayer{
  /**
   * resourceIndex stays in 1..92 and achievementIndex in 0..8; only the constructor resets them,
   * so both keep their values when the screen is left and entered again.
   */
  private int resourceIndex, achievementIndex;
  
  CheatResourcesScreen(int id, short[][] layer){
    super(id, layer);
    resourceIndex = 1;
    achievementIndex = 0;
  }
  

  public static CheatResourcesScreen getInstance(){
    // Casts whatever ScreenManager holds under id 67, so a different layer type registered there
    // would throw ClassCastException.
    return (CheatResourcesScreen)ScreenManager.getLayer(67);
  }
  
  @Override
  public final void onCommand(int code){
    Log2.debug("GUICheatsResources - Input! : "+code);
    
    // Buttons 4-8 change resource 1 (row labelled Magic), 10-14 change resource 2 (Gems), 16-17
    // change resource 0 (XP) and 29-30 change resource 3 (Park Points); a code with no case does
    // nothing.
    switch (code){
      case 4 : Analytics.logEvent(35); Inventory.addResource(1, 100);   return;
      case 5 : Analytics.logEvent(35); Inventory.addResource(1, 1000);  return;
      case 6 : Analytics.logEvent(35); Inventory.addResource(1, 10000); return;
      case 7 : Analytics.logEvent(35); Inventory.addResource(1, -100);  return;
      // -ALL adds the negated current amount, so holding 250 adds -250 and the balance ends at
      // zero.
      case 8 : Analytics.logEvent(35); Inventory.addResource(1, -Inventory.getResource(1)); return;
          
      case 10 : Analytics.logEvent(35); Inventory.addResource(2, 100);   return;
      case 11 : Analytics.logEvent(35); Inventory.addResource(2, 1000);  return;
      case 12 : Analytics.logEvent(35); Inventory.addResource(2, 10000); return;
      case 13 : Analytics.logEvent(35); Inventory.addResource(2, -100);  return;
      case 14 : Analytics.logEvent(35); Inventory.addResource(2, -Inventory.getResource(2)); return;
      
      case 16 : Analytics.logEvent(35); Inventory.addResource(0, 100);  return;
      case 17 : Analytics.logEvent(35); Inventory.addResource(0, 1000); return;
      case 18 : 
        Analytics.logEvent(35);
        CityManager.getCurrentCity();
        // LevelUp moves to whatever level getNextLevel reports, and leaves the level unchanged
        // when that value is 99.
        int lev = LevelManager.getNextLevel();
        if(lev!=99) LevelManager.setLevel(lev);
        return;
            
      case 29 : Analytics.logEvent(35); Inventory.addResource(3, 100);   return;
      case 30 : Analytics.logEvent(35); Inventory.addResource(3, 1000);  return;
            
      case 26:{
        Analytics.logEvent(35);
        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
        MapNode g = cm.getAnchorPoint(0);
        // Spawns one collectable of each id 0..76 at the city's anchor point 0 and adds it to the
        // inventory, 73 items after the skipped ids. Each spawn is passed cm.nextId, and
        // allocateId runs only after that item is spawned and stored.
        for(int i = 0; i <= 76; ++i){
          // ids 27 to 30 are not added
          if(i == 30 || i == 29 || i == 28 || i == 27) continue;
          Collectable.spawn(i, 1, cm.nextId, cm, g, 0,true);
          Inventory.addItem(i, 1);
          cm.allocateId();
        }
      }return;
      case 27: {
        Analytics.logEvent(35);
        com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
        MapNode g = cm.getAnchorPoint(0);
        // Spawns and stores one unit of the item chosen with the +/- buttons, handling ids in the
        // same order as the bulk case.
        Collectable.spawn(resourceIndex, 1, cm.nextId, cm, g, 0,true);
        Inventory.addItem(resourceIndex, 1);
        cm.allocateId();
      }return;
      // Wraps within 1..92: + at 92 gives 93, which resets to 1, and - at 1 gives 0, which resets
      // to 92.
      case 25 : Analytics.logEvent(35); if(++resourceIndex >= 93)resourceIndex = 1; return;
      case 24 : Analytics.logEvent(35); if(--resourceIndex <= 0)resourceIndex = 92; return;
      
      case 31 : { Analytics.logEvent(35); CityManager.getCurrentCity().createBuilding(Log2.packId(0, 1),0,200); } return;
      // Both arrows wrap achievementIndex within 0..8 (- at 0 jumps to 8) and relabel component 32
      // with the string for the TaskTracker entry id at that index.
      case 36 : { Analytics.logEvent(35); achievementIndex--; if (achievementIndex < 0) achievementIndex = 8; this.getComponentLabel(32).setTextOnly("Ach:"+StringTable.getString(TaskTracker.get().entryIds[achievementIndex])); return; }
      case 37 : { Analytics.logEvent(35); achievementIndex++; if (achievementIndex > 8) achievementIndex = 0; this.getComponentLabel(32).setTextOnly("Ach:"+StringTable.getString(TaskTracker.get().entryIds[achievementIndex])); return; }
      case 35 : Analytics.logEvent(35); TaskTracker.get().unlock(achievementIndex); return;
      // The Bonuses buttons change the count by 100 and, unlike the other actions here, log no
      // analytics event.
      case 38 : { Bonuses.add(100);  return; }
      case 39 : { Bonuses.remove(100); return; }
    }
  }
  
  @Override
  public final void onEnter(){
    // Button 27 shows "..." until onShow replaces it with the selected item's label.
    setFlag2(true);
    
    this.getComponentLabel(2).setTextOnly("RESOURCES");
    
    getComponentLabel(3).setTextOnly("Magic");
    getComponent(4).setText("100");
    getComponent(5).setText("1000");
    getComponent(6).setText("10000");
    getComponent(7).setText("-100");
    getComponent(8).setText("-ALL");
    
    getComponentLabel(9).setTextOnly("Gems");
    getComponent(10).setText("100");
    getComponent(11).setText("1000");
    getComponent(12).setText("10000");
    getComponent(13).setText("-100");
    getComponent(14).setText("-ALL");
    
    getComponentLabel(15).setTextOnly("XP");
    getComponent(16).setText("100");
    getComponent(17).setText("1000");
    getComponent(18).setText("LevelUp");
    
    getComponentLabel(19).setTextOnly("Social");
    getComponent(20).setText("100");
    getComponent(21).setText("1000");
    getComponent(22).setText("LevelUp");
    
    getComponentLabel(23).setTextOnly("Consumables");
    getComponent(24).setText("-");
    getComponent(27).setText("...");
    getComponent(25).setText("+");
    getComponent(26).setText("Add 1 all");
    
    getComponentLabel(28).setTextOnly("Park Points");
    getComponent(29).setText("100");
    getComponent(30).setText("1000");
    getComponent(31).setText("Visitor");
    
    getComponentLabel(32).setTextOnly("Ach:"+StringTable.getString(0xA000+achievementIndex));
    getComponent(35).setText("Unlock");
    getComponent(38).setText("+");
    getComponent(39).setText("-");
    
    getComponentLabel(34).setTextOnly("Joy");
  }
  
  @Override
  public final void onShow(){
    com.solsatra.android.GAND.city.CityManager cm = CityManager.getCurrentCity();
    // resourceIndex arrives here within 1..92, the range the +/- buttons keep it in. Label 33
    // shows queued pedestrians over the computed bonus, for example "3 / 12".
    getComponent(27).setText(Collectable.getLabel(resourceIndex));
    getComponentLabel(33).setTextOnly(cm.countQueuedPedestrians()+" / "+cm.computeBonus());
  }
}
