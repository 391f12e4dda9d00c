package com.google.android.gms.maps.model.a;

import android.os.IBinder;

import com.google.android.gms.c.bi;

public final class c extends bi
  implements a
{
  /**
   * Binds the proxy to the binder under the bitmap descriptor factory delegate descriptor.
   */
  c(IBinder binder)
  {
    super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
  }
}
