/*
 * Server side of a Binder interface registered under a descriptor. onTransact checks each incoming
 * call and hands it to dispatchTransaction, which subclasses override for each transaction code.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseStub extends Binder implements IInterface {
  public BaseStub(String str) {
    super();
    // Registers this object as the local interface, so queryLocalInterface with the same
    // descriptor returns it within the same process.
    attachInterface(this, str);
  }

  /**
   * Subclasses handle their own codes here; false means the code is unknown.
   */
  protected boolean dispatchTransaction(int i, Parcel parcel, Parcel reply) throws RemoteException {
    return false;
  }

  public IBinder asBinder() {
    return this;
  }

  public boolean onTransact(int i, Parcel data, Parcel reply, int j) throws RemoteException {
    // Codes above the user range go to Binder first; anything it does not handle falls through to dispatchTransaction()
    if(i > 16777215) {
      if(super.onTransact(i, data, reply, j)) {
        return true;
      }
    } else {
      // User-range calls must carry this binder's descriptor, else enforceInterface throws.
      data.enforceInterface(getInterfaceDescriptor());
    }
    // A false result from dispatchTransaction becomes onTransact's result, which tells Binder the
    // code was not handled.
    return this.dispatchTransaction(i, data, reply);
  }
}
