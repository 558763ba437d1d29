package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

import com.solsatra.android.GAND.GloftDMKP.solsatra.net.Connection;

/**
 * A Connection that reads the motion sensor in two ways: it pushes readings to a SensorCallback
 * after startListening, or it returns them to a caller polling readSensors. It also creates
 * channels and descriptors. The mode arguments take the MODE_ values 1, 2 and 4.
 */
public interface SensorService extends Connection {
   public static final int MODE_FASTEST = 4;
   public static final int MODE_GAME = 2;
   public static final int MODE_NORMAL = 1;

   SensorChannel createChannel(SensorInfo info);
   SensorDescriptor createDescriptor();
   void startListening(SensorCallback callback, int mode);
   void startListeningRate(SensorCallback callback, int mode, long rate, boolean notifyOnError, boolean requestRateOnError, boolean buffering);
   SensorData[] readSensors(int mode);
   SensorData[] readSensorsWithOptions(int mode, long rate, boolean notifyOnError, boolean requestRateOnError, boolean buffering);
   void stop();
   int getStatus();   
}
