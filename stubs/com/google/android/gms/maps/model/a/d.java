// Stand-in for Play services maps' IMarkerDelegate, written from the project's own files e.java and
// f.java in this package.
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface d extends IInterface {
    /** hashCodeRemote. */
    int a() throws RemoteException;

    /** equalsRemote(other). */
    boolean a(d other) throws RemoteException;
}
