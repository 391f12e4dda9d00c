/*
 * Turns a binder for the bitmap-descriptor factory delegate into a usable interface. A local
 * object in the same process is returned directly; otherwise calls go through
 * IBitmapDescriptorFactoryDelegateProxy, and incoming transactions are not dispatched here.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.BaseStub;

public abstract class IBitmapDescriptorFactoryDelegateStub extends BaseStub
  implements IBitmapDescriptorFactoryDelegate
{
  /**
   * A null binder gives null, so callers must check the result before use.
   */
  public static IBitmapDescriptorFactoryDelegate asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    if ((iface instanceof IBitmapDescriptorFactoryDelegate))
      return (IBitmapDescriptorFactoryDelegate)iface;
    return new IBitmapDescriptorFactoryDelegateProxy(binder);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  {
    throw new NoSuchMethodError();
  }
}
