package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.gllib.GLLib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/** 
 * Class for managing the server time stamp. Wraps two longs: 
 * one that stores the server's time at the moment of retrieving it,
 * and another that stores the device's local time at that same moment.
 */
public final class ServerTimeStamp implements Persistable
{ 
    
  /** Milliseconds from January 1, 1970. */
  public long serverTime;
  
  /** GLLib time at the moment of gathering the server time */
  public long localTime;
  
  /**
   * Used for deserialization; read() fills the fields.
   */
  public ServerTimeStamp() { }
  
  private boolean usedServerTime = false;
  
  /**
   * The usedServerTime parameter is ignored, and the flag is always set to true.
   */
  public ServerTimeStamp(boolean usedServerTime, long serverTime, long localTime)
  {
    this.usedServerTime = true;
    this.serverTime = serverTime;
    this.localTime = localTime;
  }
  
  // Update the stored time.
  private void setTimes(boolean usedServerTime, long stime)
  {
    this.usedServerTime = usedServerTime;
    serverTime = stime;
    // Pairs the server time with the local time taken at this moment, so later server time can be
    // worked out from elapsed local time.
    localTime = GLLib.getTime(); 
  }

  /**
   * The field order must match write(): boolean, then serverTime, then localTime.
   */
  @Override
  public final void readFrom(DataInputStream dis) throws IOException
  {
    usedServerTime = dis.readBoolean();
    serverTime = dis.readLong();
    localTime = dis.readLong();
  }

  @Override
  public final void writeTo(DataOutputStream dos) throws IOException
  {
    dos.writeBoolean(usedServerTime);
    dos.writeLong(serverTime);
    dos.writeLong(localTime);
  }
  
  /**
   * Saves the whole online state right away, so each call causes a write.
   */
  public final void updateTimes(boolean usedServerTime, long serverTime)
  {
    setTimes(usedServerTime, serverTime);
    DmkOnline.saveState();
  }
  
  @Override
  public final String toString()
  {
    return "[UsedServerTime: " + usedServerTime + " | "
            + "ServerTime: " + new Date(serverTime) + " | "
            + "LocalTime: " + new Date(localTime) + "]";
  }
}
