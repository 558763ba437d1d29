package com.solsatra.android2d.socialnetwork;

import android.database.CursorIndexOutOfBoundsException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds copies of Person objects; get() reports bad indexes the way a cursor does.
 */
public final class PersonBuffer<T extends Person>
{
  ArrayList<Person> items;
  private boolean closed;
  
  PersonBuffer()
  {
    items = new ArrayList<>();
    closed = false;
  }
  
  public final void copyFrom(Collection<T> paramCollection, boolean paramBoolean)
  {
    items.size();
    for (T localSource : paramCollection)
    {
      // A new Person per source, so replacing a field on the source never changes the buffer;
      // image, flags and attributes are not copied.
      Person localPerson = new Person();
      items.add(localPerson);
      localPerson.valid = localSource.valid;
      localPerson.name = localSource.name;
      localPerson.firstName = localSource.firstName;
      localPerson.lastName = localSource.lastName;
      localPerson.middleName = localSource.middleName;
      localPerson.id = localSource.id;
      localPerson.imageUrl = localSource.imageUrl;
      localPerson.profileUrl = localSource.profileUrl;
    }
    closed = closed;
  }
  
  public final Person get(int index)
  {
    // For 3 items, valid indexes are 0 to 2; -1 and 3 both throw CursorIndexOutOfBoundsException.
    if (index < 0) {
      throw new CursorIndexOutOfBoundsException("Before first object.");
    }
    if (index >= items.size()) {
      throw new CursorIndexOutOfBoundsException("After last object.");
    }
    return items.get(index);
  }
}
