// Stand-in for Play services' binder stub base (BaseStub), written from the calls of the project's
// files in com.google.android.gms.maps.model.internal.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class BaseStub extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
