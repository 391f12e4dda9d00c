package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.BaseProxy;
import com.google.android.gms.internal.Codecs;

public final class IMarkerDelegateProxy extends BaseProxy
  implements IMarkerDelegate
{
  IMarkerDelegateProxy(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
  }

  @Override
  public final int hashCodeRemote()
    throws RemoteException
  {
    // Transaction code 17; the reply carries one int and is recycled before returning.
    Parcel reply = transactAndReadException(17, obtainAndWriteInterfaceToken());
    int result = reply.readInt();
    reply.recycle();
    return result;
  }

  @Override
  public final boolean equalsRemote(IMarkerDelegate other)
    throws RemoteException
  {
    Parcel data = obtainAndWriteInterfaceToken();
    Codecs.writeStrongBinder(data, other);
    // Transaction code 16 sends the other marker and reads a boolean back.
    Parcel reply = transactAndReadException(16, data);
    boolean result = Codecs.createBoolean(reply);
    reply.recycle();
    return result;
  }
}
