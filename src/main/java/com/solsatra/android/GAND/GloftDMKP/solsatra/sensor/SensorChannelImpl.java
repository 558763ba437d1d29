/*
 * Keeps the listener conditions for one SensorInfo in a single list. The dispatcher argument is
 * ignored when adding or listing, so all dispatchers share one list. removeAll and removeListener
 * first call the dispatcher with the sensor, data and current fields and only then remove entries.
 * No code here assigns sensor or data, so they stay null.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

import java.util.ArrayList;
import java.util.List;

public class SensorChannelImpl implements SensorChannel{
   private List listeners = new ArrayList();
   /**
    * Last condition visited by clear, removeAll or removeListener; the next removal call passes it
    * to the dispatcher.
    */
   private SensorCondition current;
   /**
    * Source for getName; no code here assigns it, so getName returns null.
    */
   private SensorChannel channel;
   private SensorService sensor;
   private SensorData data;
   private SensorInfo info;
   
   public SensorChannelImpl(SensorInfo info){
      this.info = info;
   }
   
   @Override
   public void addListener(SensorDispatcher channels, SensorCondition condition) {
      // Duplicates are kept and the dispatcher is not recorded with the condition.
      listeners.add(condition);
   }

   @Override
   public void clear() {      
      if (listeners.size() > 0){
         // Decrementing i after each removal keeps the index at 0, so the loop removes the head
         // until the list is empty.
         for (int i = 0; i < listeners.size(); i++){
            current = (SensorCondition) listeners.get(i);
            listeners.remove(current);
            i--;
         }
      }
   }

   @Override
   public SensorInfo getSensorInfo() {
      return this.info;
   }

   @Override
   public SensorCondition[] getListeners(SensorDispatcher channels) {
      // Returns null rather than an empty array when no conditions are registered.
      SensorCondition[] listeners = null;
      if (!this.listeners.isEmpty()){
         listeners = new SensorCondition[this.listeners.size()];
         for (int i = 0; i < this.listeners.size(); i++)
            listeners[i] = (SensorCondition) this.listeners.get(i);
      }
      return listeners;
   }

   @Override
   public String getName() {      
      return channel != null ? channel.getName() : null;
   }

   @Override
   public void removeAll(SensorDispatcher channels) {      
      // Dispatches before removing, with the condition left by the previous removal call (null on
      // the first); a null dispatcher throws NullPointerException here.
      channels.dispatch(sensor, data, current);
      if (listeners.size() > 0){
         for (int i = 0; i < listeners.size(); i++){
            current = (SensorCondition) listeners.get(i);
            listeners.remove(current);
            i--;
         }
      }
   }

   @Override
   public void removeListener(SensorDispatcher channels, SensorCondition condition) {      
      channels.dispatch(sensor, data, current);
      if (listeners.size() > 0){
         for (int i = 0; i < listeners.size(); i++){
            current = (SensorCondition) listeners.get(i);
            // Every element equal to condition is removed, not just the first; i-- rechecks the
            // slot the removal shifted into. A null element in the list throws
            // NullPointerException from equals.
            if (current.equals(condition)) {
               listeners.remove(current);
               i--;
            }
         }
      }
   }
}
