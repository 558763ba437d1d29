/*
 * Keeps an indexed list of Person snapshots copied from other Person objects and hands them out
 * with cursor-style bounds checks.
 */
package com.solsatra.android2d.socialnetwork;

import android.database.CursorIndexOutOfBoundsException;

import java.util.ArrayList;
import java.util.Collection;

public final class PersonBuffer<T extends Person>
{
  ArrayList<Person> items;
  private boolean closed;
  
  PersonBuffer()
  {
    items = new ArrayList<>();
    closed = false;
  }
  
  /**
   * Appends one new Person per source, copying validity, names, id and both URLs; the cached
   * image, flags and attributes keep their defaults.
   */
  public final void copyFrom(Collection<T> sources, boolean paramBoolean)
  {
    items.size();
    for (T source : sources)
    {
      Person copy = new Person();
      items.add(copy);
      copy.valid = source.valid;
      copy.name = source.name;
      copy.firstName = source.firstName;
      copy.lastName = source.lastName;
      copy.middleName = source.middleName;
      copy.id = source.id;
      copy.imageUrl = source.imageUrl;
      copy.profileUrl = source.profileUrl;
    }
    closed = closed;
  }
  
  public final Person get(int index)
  {
    // get(-1) throws "Before first object."; with three items, get(3) throws "After last object."
    if (index < 0) {
      throw new CursorIndexOutOfBoundsException("Before first object.");
    }
    if (index >= items.size()) {
      throw new CursorIndexOutOfBoundsException("After last object.");
    }
    return items.get(index);
  }
}
