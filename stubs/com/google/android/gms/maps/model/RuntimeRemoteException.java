// Stand-in for Play services maps' RuntimeRemoteException
// (com.google.android.gms.maps.model.RuntimeRemoteException), written from this app's calls.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
