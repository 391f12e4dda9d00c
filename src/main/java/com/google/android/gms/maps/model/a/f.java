package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.c.bi;
import com.google.android.gms.c.bk;

public final class f extends bi
  implements d
{
  f(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
  }

  @Override
  public final int a()
    throws RemoteException
  {
    // Transaction code 17; the reply carries one int and is recycled before returning.
    Parcel reply = a(17, b());
    int result = reply.readInt();
    reply.recycle();
    return result;
  }

  @Override
  public final boolean a(d other)
    throws RemoteException
  {
    Parcel data = b();
    bk.a(data, other);
    // Transaction code 16 sends the other marker and reads a boolean back.
    Parcel reply = a(16, data);
    boolean result = bk.a(reply);
    reply.recycle();
    return result;
  }
}
