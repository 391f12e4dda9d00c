package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.c.bj;

public abstract class b extends bj
  implements a
{
  /**
   * Returns null for a null binder; a delegate living in the same process is returned as is, any
   * other binder is wrapped in a proxy.
   */
  public static a a(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    if ((iface instanceof a))
      return (a)iface;
    return new c(binder);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  {
    // Incoming transactions are never served here; any call through this stub throws.
    throw new NoSuchMethodError();
  }
}
