/*
 * Describes one Android sensor type and maps it through parallel tables (keys, display names,
 * contexts, ids, sensor types) to a key, description, context, identifier and axis names. findKey
 * finds the key at the index of the sensor type. The context, description and identifier getters
 * rebuild their maps from the tables on every call, then look up that key. Results are cached in
 * fields, so a getter whose lookup fails returns whatever its field last held, null at first.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

import android.hardware.Sensor;
import java.util.HashMap;

public class SensorDescriptorImpl implements SensorDescriptor{
   /**
    * getUri returns this string for every sensor type.
    */
   public static final String SENSOR_URI= "android://sensorinfo_JSR256_acceleration";
   private String description;
   private String identifier;
   private int contextType;
   private String key;
   private String contextName;
   
   /**
    * The tables here are parallel: index 0 is acceleration, 1 temperature and 2 orientation,
    * matching the order of sensorTypes.
    */
   private String[] displayNames = { 
         "Accelerometer",
         "Thermometer",
         "Orientation"
   };
   
   public String[] keys = {
         "acceleration",
         "temperature",
         "orientation"
   };

   private String[] contexts = {
         "user",
         "device",
         "device"
   };
   
   private String[] ids = {
         "acc01",
         "tem01",
         "ori01"
   };
   
   //  Sensor types (for android.hardware.Sensor)
   private int[] sensorTypes = {
         Sensor.TYPE_ACCELEROMETER,
         Sensor.TYPE_TEMPERATURE,
         Sensor.TYPE_ORIENTATION
   };
   
         private HashMap keyToContext = new HashMap<>();
         private HashMap keyToDisplay = new HashMap<>();
         private HashMap keyToId = new HashMap<>();

   private int sensorType;


   /**
    * The accelerometer default maps to key acceleration and context user.
    */
   public SensorDescriptorImpl() {
      // by default:
      sensorType =  Sensor.TYPE_ACCELEROMETER; /* user acceleration */
   }

   public SensorDescriptorImpl(int sensorType) {
      this.sensorType = sensorType;
   }

   /**
    * Returns the name itself when it equals one of getAxisNames, else null; for temperature the
    * axis array holds only nulls, so no name matches. A null name throws before any lookup.
    */
   @Override
   public Object matchName(String name) {      
      if (name == null) throw new NullPointerException();
      // Compares against the axis names, spelled "axis_x" as the infos and readings name them.
      String[] sensorNames = getAxisNames();      
      for (int i = 0; i < sensorNames.length; i++){
         if (name.equals(sensorNames[i]))
            return name;
      }
      return null;
   }

   @Override
   public SensorInfo[] getSensorInfos() {
      // Only accelerometer and orientation get infos; temperature and any other type return null.
      SensorInfo[] sensorInfos = null;
      if (sensorType == Sensor.TYPE_ACCELEROMETER)
         sensorInfos = new SensorInfo[] {
         SensorInfoImpl.create("axis_x"), SensorInfoImpl.create("axis_y"), SensorInfoImpl.create("axis_z")};
      else if (sensorType == Sensor.TYPE_ORIENTATION)
         sensorInfos = new SensorInfo[] {
         SensorInfoImpl.create("yaw"), SensorInfoImpl.create("pitch"), SensorInfoImpl.create("roll")};
      else if (sensorType == Sensor.TYPE_TEMPERATURE)
         ;
      return sensorInfos;
   }

   @Override
   public int getContextType() {      
      // Each if can overwrite contextType; a name matching none of them leaves the previous value.
      // Example: accelerometer gives key acceleration, context user, then TYPE_USER (1). An
      // unknown sensor type leaves contextName null, and the equals call throws
      // NullPointerException.
      contextName = getContextName();     
      if (contextName.equals("ambient")) contextType = SensorInfo.TYPE_AMBIENT;
      if (contextName.equals("device")) contextType = SensorInfo.TYPE_DEVICE;
      if (contextName.equals("user")) contextType = SensorInfo.TYPE_USER;
      // vehicle maps to 8, which is not one of the SensorInfo TYPE_ constants.
      if (contextName.equals("vehicle")) contextType = 8;      
      return contextType;
   }

   @Override
   public String getContextName() {
      keyToContext.clear();
      for (int i = 0; i < keys.length; i++)
         keyToContext.put(keys[i], contexts[i]);

      // findKey also stores the key field that this lookup then uses.
      if (findKey() != null && keyToContext.containsKey(key)){
         contextName = (String) keyToContext.get(key);
      }
      return contextName;
   }

   @Override
   public String getDescription() {
      keyToDisplay.clear();
      for (int i = 0; i < keys.length; i++)
         keyToDisplay.put(keys[i], displayNames[i]);
      
      if (findKey() != null && keyToDisplay.containsKey(key))
         description = (String)keyToDisplay.get(key);

      // For the accelerometer this gives "Motion Sensor android wrapper: Accelerometer Sensor";
      // before any match the field is null and appears as "null" in the text.
      return "Motion Sensor android wrapper: " + description + " Sensor";
   }

   @Override
   public int getMaxRange() {      
      // 0X100 is 256, returned for every sensor type.
      return 0X100;
   }

   @Override
   public String getIdentifier() {
      keyToId.clear();
      for (int i = 0; i < keys.length; i++)
         keyToId.put(keys[i], ids[i]);
      
      if (findKey() != null && keyToId.containsKey(key))
         identifier = (String) keyToId.get(key);
      
      return identifier;
   }

   @Override
   public String[] getAxisNames() {
      // There are always three slots; for temperature and other types they stay null.
      String[] axisNames = new String[3];
      if (sensorType == Sensor.TYPE_ACCELEROMETER){
         axisNames[0] = "axis_x";
         axisNames[1] = "axis_y";
         axisNames[2] = "axis_z";
      }
      else if (sensorType == Sensor.TYPE_ORIENTATION){
         axisNames[0] = "yaw";
         axisNames[1] = "pitch";
         axisNames[2] = "roll";
      }
      else if (sensorType == Sensor.TYPE_TEMPERATURE)
         ;
      return axisNames;
   }

   @Override
   public boolean isAvailable() {   
      // Reports true for every sensor type without asking the SensorManager.
      return true;
   }

   @Override
   public boolean isBlocked() {      
      // Blocked and restricted are the same answer.
      return isRestricted();
   }

   @Override
   public boolean isRestricted() {      
      // Only the user context counts as unrestricted: the accelerometer is not restricted, while
      // temperature and orientation (device context) are.
      contextType = getContextType();
      return (contextType != SensorInfo.TYPE_USER) ? true : false;
   }
   
   @Override
   public String findKey(){
      // The loop does not stop at the first match, but the types are distinct, so the result is
      // the same. An unknown type leaves key at its previous value, null for a new instance.
      for (int i = 0; i < sensorTypes.length; i++){
         if (sensorType == sensorTypes[i])
            key = keys[i];
      }
      return key;
   }

   @Override
   public String getUri() {
      return SENSOR_URI;
   }
}
