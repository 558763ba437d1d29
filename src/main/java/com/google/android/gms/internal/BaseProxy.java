/*
 * Client side of a Binder interface. Subclasses write their arguments into a parcel taken from
 * obtainData, then send it with one of the transact methods. Those methods always recycle the data
 * parcel and turn an exception that the remote side wrote into the reply into a thrown one.
 */
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {
  private final IBinder remote;
  private final String  descriptor;

  public BaseProxy(IBinder iBinder, String str) {
    this.remote = iBinder;
    this.descriptor = str;
  }

  /**
   * Each call's data parcel starts with this descriptor so the remote side can check the
   * interface.
   */
  public final Parcel obtainData() {
    Parcel obtain = Parcel.obtain();
    obtain.writeInterfaceToken(this.descriptor);
    return obtain;
  }

  /**
   * Sends a two-way call and hands back the reply, which the caller must recycle; data is always
   * recycled here.
   */
  public final Parcel transactAndReadException(int i, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      // Flag 0 makes this a synchronous call that waits for the reply.
      this.remote.transact(i, data, reply, 0);
      // Rethrows any exception the remote side wrote into the reply.
      reply.readException();
      return reply;
    } catch(RuntimeException runtimeException) {
      // The reply is recycled here on failure because the caller never receives it; on success the
      // caller owns it.
      reply.recycle();
      throw runtimeException;
    } finally {
      data.recycle();
    }
  }

  public IBinder asBinder() {
    return this.remote;
  }

  /**
   * Same as transactAndReadException() but for calls with no result, so both parcels are recycled here.
   */
  public final void transactAndReadExceptionNoResult(int i, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      this.remote.transact(i, data, reply, 0);
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }
}
