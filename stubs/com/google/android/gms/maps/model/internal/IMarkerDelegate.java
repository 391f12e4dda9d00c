// Stand-in for Play services maps' IMarkerDelegate, written from the project's own files IMarkerDelegateStub
// and IMarkerDelegateProxy in this package.
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMarkerDelegate extends IInterface {
    /** hashCodeRemote. */
    int hashCodeRemote() throws RemoteException;

    /** equalsRemote(other). */
    boolean equalsRemote(IMarkerDelegate other) throws RemoteException;
}
