package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.android.GAND.engine.Serializer;
import com.solsatra.gllib.GLLib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A named item list that can be persisted. Two instances count as equal when their tags match or
 * their lists share an item.
 */
public final class SavedInventory implements Persistable
{  
  
  public String itemName;
  
  /** Tag is used for comparing purposes. */
  private String itemTag;
  
  public JSONArray itemList;
  
  private long savedAt;
  
  /** This is for deserialization. */
  public SavedInventory() { }
  
  /**
   * savedAt stays 0 here, unlike the tag constructor.
   */
  public SavedInventory(Friend friend)
  {
    itemName = friend.getName();
    itemTag = friend.getCredential();
    itemList = friend.getVisitRecords();
  }
  
  /** Tag is whatever serves to identify uniquely the item. */
  public SavedInventory(String name, String tag, JSONArray list)
  {
    itemName = name;
    itemTag = tag;
    itemList = list;
    savedAt = GLLib.getTime();
  }
  
  /** Given two sets of inventories, check common items. 
   *  If either has no item list, return false. */
  static boolean sharesItem(SavedInventory a1, SavedInventory a2)
  {
    // Compares every pair of elements, so the cost is the product of the two lengths. Entries that
    // are not strings are printed and skipped.
    if(a1.itemList == null || a2.itemList == null)
      return false;
    
    for(int outer = 0; outer < a1.itemList.length(); ++outer)
    {
      for(int inner = 0; inner < a2.itemList.length(); ++inner)
        try
        {
          if(a1.itemList.getString(outer).equals(a2.itemList.getString(inner)))
            return true;
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
    }
    // If we reached this point, there is no overlap
    return false;
  }

  @Override
  public final void readFrom(DataInputStream dis) throws IOException
  {
    itemName = Serializer.readString(dis);
    itemTag = Serializer.readString(dis);
    try
    {
      // If the list fails to parse, itemList keeps its old value, which is null on a new instance,
      // and reading goes on to savedAt.
      itemList = new JSONArray(Serializer.readString(dis));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    savedAt = dis.readLong();
  }

  @Override
  public final void writeTo(DataOutputStream dos) throws IOException
  {
    Serializer.writeString(itemName, dos);
    Serializer.writeString(itemTag, dos);
    // A null itemList or itemName makes this write fail.
    Serializer.writeString(itemList.toString(), dos);
    dos.writeLong(savedAt);
  }
  
  /**
   * Throws NullPointerException if the other object's tag is null. Because sharing an item makes
   * two objects equal, this equality is not transitive, and hashCode is not overridden to match.
   */
  public final boolean equals(final Object b)
  {
    return b == null || !(b instanceof SavedInventory)?
        false
        : // Return true if the tags match OR if both have at least one
          // item in common
        ((SavedInventory)b).itemTag.equals(itemTag)
        ||  sharesItem(this, (SavedInventory) b);
  }

  public final void save(DataOutputStream dos) throws IOException { writeTo(dos); }

  public final void load(DataInputStream dis) throws IOException { readFrom(dis); }
}
