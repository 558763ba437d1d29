package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import com.solsatra.android.GAND.GloftDMKP.solsatra.sensor.SensorServiceImpl;
import com.solsatra.android.GAND.GloftDMKP.solsatra.sms.SmsConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectionFactory
{
  /**
   * MODE_READ (1) and MODE_WRITE (2) use separate bits, and MODE_READ_WRITE is their OR, 3, so
   * both (3 & 1) and (3 & 2) are nonzero.
   */
  public static final int MODE_READ = 1;
  public static final int MODE_READ_WRITE = 3;
  public static final int MODE_WRITE = 2;
  
  /**
   * A null url throws NullPointerException at the first startsWith call; the equals test before it
   * accepts null and simply returns false.
   */
  public static Connection open(final String url) throws IOException {
      // The match is exact and case-sensitive, and it returns the object from
      // SensorServiceImpl.getInstance rather than a new connection.
      if ("android://sensorinfo_JSR256_acceleration".equals(url)) {
          return SensorServiceImpl.getInstance();
      }
      // Only an all-lowercase "sms:" or an all-uppercase "SMS:" matches. A mixed-case prefix such
      // as "Sms:" matches none of the later tests either, so it gives null.
      if (url.startsWith("sms:") || url.startsWith("sms:".toUpperCase())) {
          return new SmsConnection(url);
      }
      if(url.startsWith("http://")) {
          return new HttpConnectionImpl(url, MODE_READ_WRITE);
      }
      if(url.startsWith("https://")) {
          return new HttpsConnectionImpl(url, MODE_READ_WRITE);
      }
      // SocketConnectionImpl parses the host and port and connects before it returns.
      if(url.startsWith("socket://")) {
          return new SocketConnectionImpl(url, MODE_READ_WRITE);
      }
      
      return null;
  }
  
  public static Connection openWithMode(final String url, final int mode) {
      return null;
  }
  
  public static Connection openWithModeAndFlag(final String url, final int mode, final boolean timeoutsFlag) {
      return null;
  }
  
  public static DataInputStream openDataInput(String url)
  {
    return null;
  }
  
  public static DataOutputStream openDataOutput(String url)
  {
    return null;
  }
  
  public static InputStream openInput(String url)
  {
    return null;
  }
  
  public static OutputStream openOutput(String url)
  {
    return null;
  }
}
