/*
 * Turns a binder for the marker delegate into an IMarkerDelegate. It returns the same-process
 * object when queryLocalInterface finds one, and otherwise wraps the binder in
 * IMarkerDelegateProxy.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.BaseStub;

public abstract class IMarkerDelegateStub extends BaseStub
  implements IMarkerDelegate
{
  public static IMarkerDelegate asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
    if ((iface instanceof IMarkerDelegate))
      return (IMarkerDelegate)iface;
    return new IMarkerDelegateProxy(binder);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  {
    // Every incoming transaction code ends in NoSuchMethodError.
    throw new NoSuchMethodError();
  }
}
