// Stand-in for Play services maps' IBitmapDescriptorFactoryDelegate, written from the project's own
// files IBitmapDescriptorFactoryDelegateStub and
// IBitmapDescriptorFactoryDelegateProxy in this package.
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;

public interface IBitmapDescriptorFactoryDelegate extends IInterface {
}
