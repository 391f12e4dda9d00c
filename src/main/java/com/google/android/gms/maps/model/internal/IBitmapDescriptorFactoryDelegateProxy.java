package com.google.android.gms.maps.model.internal;

import android.os.IBinder;

import com.google.android.gms.internal.BaseProxy;

public final class IBitmapDescriptorFactoryDelegateProxy extends BaseProxy
  implements IBitmapDescriptorFactoryDelegate
{
  /**
   * Binds the proxy to the binder under the bitmap descriptor factory delegate descriptor.
   */
  IBitmapDescriptorFactoryDelegateProxy(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
  }
}
