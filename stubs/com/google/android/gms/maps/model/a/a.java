// Stand-in for Play services maps' IBitmapDescriptorFactoryDelegate, written from the project's own
// files b.java and c.java in this package.
package com.google.android.gms.maps.model.a;

import android.os.IInterface;

public interface a extends IInterface {
}
