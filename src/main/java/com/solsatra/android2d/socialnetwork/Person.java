/*
 * Holds one social-network profile and lazily loads its picture. The plain fields are set through
 * the setters, or copied directly by PersonBuffer inside the package. getImage fetches the bitmap
 * through FacebookManager only on platform 1 and caches it. When no stream is ready or loading
 * fails, it queues a photo load instead.
 */
package com.solsatra.android2d.socialnetwork;

import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.BitmapImage;

public class Person
{
  String name = "";
  String firstName = "";
  String lastName = "";
  String middleName = "";
  
  public Person() {}
  
  /**
   * Returns null on any other platform. On platform 1 it returns the cached image, so a first call
   * that finds no stream queues a load and returns null, and a later call tries the fetch again.
   */
  public final BitmapImage getImage()
  {
    BitmapImage localai = null;
    int i = SocialBridge.getPlatform();
    try
    {
      // Pictures are only loaded on platform 1
      if (i == 1)
      {
        // A null or empty id skips fetching, and the result is whatever is cached, which is null
        // unless it was set by an earlier call.
        if ((image == null) && (id != null) && (id.length() > 0))
        {
          InputStream localInputStream = FacebookManager.getPhotoStream(id);
          if (localInputStream != null)
          {
            image = BitmapImage.createImage(localInputStream, FacebookManager.pictureWidth, FacebookManager.pictureHeight);
            localInputStream.close();
          }
          else
          {
            FacebookManager.queuePhotoLoad(id);
          }
        }
        localai = image;
      }
    }
    catch (Exception localException)
    {
      // If decoding or close throws, the id is queued and null is returned, even though image may
      // already hold the decoded bitmap for the next call.
      FacebookManager.queuePhotoLoad(id);
    }
    return localai;
  }
  
  String id = "";
  String imageUrl = "";
  URL profileUrl = null;
  private BitmapImage image = null;
  boolean valid = false;
  private int flags = 0;
  private SilentErrorHandler[] attributes = null;
  
  public final boolean getValid()
  {
    return valid;
  }
  
  public final int getFlags()
  {
    return flags;
  }
  
  public final SilentErrorHandler[] getAttributes()
  {
    return attributes;
  }
  
  public final String getImageUrl()
  {
    return imageUrl;
  }
  
  public final void setAttributes(SilentErrorHandler[] attributes)
  {
    this.attributes = attributes;
  }
  
  public final void setValid(boolean valid)
  {
    this.valid = valid;
  }
  
  public final void setName(String name)
  {
    this.name = name;
  }
  
  public final void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }
  
  public final void setLastName(String lastName)
  {
    this.lastName = lastName;
  }
  
  public final void setMiddleName(String middleName)
  {
    this.middleName = middleName;
  }
  
  public final void setId(String id)
  {
    this.id = id;
  }
  
  public final void setImageUrl(String imageUrl)
  {
    this.imageUrl = imageUrl;
  }
  
  public final String getFirstName()
  {
    return firstName;
  }
  
  public final String getId()
  {
    return id;
  }
  
  public final String getLastName()
  {
    return lastName;
  }
  
  public final String getMiddleName()
  {
    return middleName;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final void setFlags(int flags)
  {
    this.flags = flags;
  }
}
