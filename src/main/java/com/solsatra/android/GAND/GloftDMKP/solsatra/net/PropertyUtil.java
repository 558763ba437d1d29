/*
 * Static property accessors that, as written, return fixed values without reading any store:
 * getLongProperty returns 0 whatever its default, hasProperty returns false, the array and string
 * lookups return null, and setProperty does nothing.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

public class PropertyUtil
{
  public static long getLongProperty(String paramString, long paramLong)
  {
    return 0L;
  }
  
  public static void setProperty(String paramString1, String paramString2, String paramString3) {}
  
  public static boolean hasProperty(String paramString)
  {
    return false;
  }
  
  public static String[] listProperties(boolean paramBoolean)
  {
    return null;
  }
  
  public static String getStringProperty(String paramString)
  {
    return null;
  }
  
  public static String getPropertyValue(String paramString)
  {
    return null;
  }
}
