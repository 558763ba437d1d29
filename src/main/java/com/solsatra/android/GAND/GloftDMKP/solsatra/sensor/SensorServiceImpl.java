package com.solsatra.android.GAND.GloftDMKP.solsatra.sensor;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.util.Log;
import com.solsatra.android.GAND.GloftDMKP.solsatra.net.Connection;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;

/**
 * Lazy singleton wrapping Android's SensorManager for the accelerometer. Push mode registers an
 * AccelerationListener around the caller's callback. Poll mode (readSensors) registers one
 * listener without a callback and returns the static sensorArray that AccelerationListener fills.
 * status is 1 after construction or stop, 2 while listening and 4 after close; the constructor
 * needs the AppSettingsUtils context to be set first.
 */
public class SensorServiceImpl implements SensorService {

   /**
    * Typed as Connection, so callers cast to SensorService to reach the sensor methods.
    */
   private static Connection instance;
   private SensorListener listener;
   private AccelerationListener accelerationListener;
   private int status;
   /**
    * Shared with AccelerationListener, which creates or refills it on each reading; readSensors
    * returns this same array, so its contents keep changing after the call returns.
    */
   public static SensorData[] sensorArray;
   private static SensorManager sensorManager;

   /**
    * @return the singleton instance of this class
    */
   public static Connection getInstance() {
      if (instance == null)
         instance = new SensorServiceImpl();
      return instance;
   }

   private SensorServiceImpl() {
      // Throws before touching SensorManager; instance stays null, so each getInstance call
      // retries until a context is available.
      if (AppSettingsUtils.getContext() == null) {
         Log.e("SensorConnectionAcceleration", "Utils.context is null, can't init motion sensor");
         throw new RuntimeException("Utils.context is null, can't init motion sensor");
      }
      sensorManager = (SensorManager)AppSettingsUtils.getContext().getSystemService(Context.SENSOR_SERVICE);
      status = 1;
   }

   private void initSensors() {
      // The polling listener is registered only once and kept; stop acts on the listener field, so
      // this one stays registered.
      if (accelerationListener == null) {
         accelerationListener = new AccelerationListener(null);
         sensorManager.registerListener(accelerationListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
      }

      // Wait up to 1 sec for the first sensor value
      for (int i = 0; i < 100; i++) {
         // Leaves as soon as the first reading has created the array; an interrupt only cuts one
         // 10 ms sleep short and the wait goes on.
         if (sensorArray != null)
            break;
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
         }
      }

         // With no reading after the wait, three zeroed axes are returned, so callers never get
         // null; a later reading overwrites slots 0 to 2 of this array.
         if (sensorArray == null)
            sensorArray = new SensorData[]  {
                  new SensorDataImpl(0, "axis_x"),
                  new SensorDataImpl(0, "axis_y"),
                  new SensorDataImpl(0, "axis_z")
            };
   }

   @Override
   public SensorChannel createChannel(SensorInfo sensorinfo) {
      return new SensorChannelImpl(sensorinfo);
   }

   @Override
   public SensorDescriptor createDescriptor() {
      return new SensorDescriptorImpl();
   }

   @Override
   public void startListening(SensorCallback callback, int sensorUseMode) {
      // The mode is ignored and the game delay is always used. Each call replaces the listener
      // field, and stop unregisters only the newest listener.
      listener = new AccelerationListener(callback);
      sensorManager.registerListener(listener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
      status = 2;
   }

   @Override
   public void startListeningRate(SensorCallback callback, int sensorShareMode, long rate, boolean notifyOnError, boolean requestRateOnError, boolean buffering) {
      // rate and the three flags are ignored; this behaves exactly like startListening.
      listener = new AccelerationListener(callback);
      sensorManager.registerListener(listener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
      status = 2;
   }

   @Override
   public SensorData[] readSensors(int sensorShareMode) {
      initSensors();
      return sensorArray;
   }

   @Override
   public SensorData[] readSensorsWithOptions(int sensorShareMode, long rate, boolean notifyOnError, boolean requestRateOnError,
         boolean buffering) {
      // All options are ignored; this behaves exactly like readSensors.
      initSensors();
      return sensorArray;
   }

   @Override
   public void close() {
      // Only sets status to 4; no listener is unregistered.
      status = 4;
   }

   @Override
   public int getStatus() {
      return status;
   }

   @Override
   public void stop() {
      // Unregisters the push listener from all its sensors and returns status to 1.
      sensorManager.unregisterListener(listener);
      status = 1;
   }

}
