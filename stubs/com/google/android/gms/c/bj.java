// Stand-in for Play services' binder stub base (BaseStub), written from the calls of the project's
// files in com.google.android.gms.maps.model.a.
package com.google.android.gms.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class bj extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
