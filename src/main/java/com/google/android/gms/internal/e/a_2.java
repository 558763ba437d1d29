package com.google.android.gms.internal.e;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
  private final IBinder blF;
  private final String  bqk;

  public a_2(IBinder iBinder, String str) {
    this.blF = iBinder;
    this.bqk = str;
  }

  /**
   * Each call's data parcel starts with this descriptor so the remote side can check the
   * interface.
   */
  public final Parcel XA() {
    Parcel obtain = Parcel.obtain();
    obtain.writeInterfaceToken(this.bqk);
    return obtain;
  }

  /**
   * Sends a two-way call and hands back the reply, which the caller must recycle; data is always
   * recycled here.
   */
  public final Parcel a(int i, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      this.blF.transact(i, data, reply, 0);
      // Rethrows any exception the remote side wrote into the reply.
      reply.readException();
      return reply;
    } catch(RuntimeException runtimeException) {
      reply.recycle();
      throw runtimeException;
    } finally {
      data.recycle();
    }
  }

  public IBinder asBinder() {
    return this.blF;
  }

  /**
   * Same as a() but for calls with no result, so both parcels are recycled here.
   */
  public final void b(int i, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      this.blF.transact(i, data, reply, 0);
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }
}
