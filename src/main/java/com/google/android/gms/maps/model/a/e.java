package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.c.bj;

public abstract class e extends bj
  implements d
{
  /**
   * Returns null for a null binder, the local marker delegate when one exists in this process,
   * otherwise a new proxy.
   */
  public static d a(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
    if ((iface instanceof d))
      return (d)iface;
    return new f(binder);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  {
    // This stub never handles incoming calls and throws on any transaction.
    throw new NoSuchMethodError();
  }
}
