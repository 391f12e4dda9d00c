// Stand-in for Play services' parcel codec helper, written from the calls of the project's files in
// com.google.android.gms.maps.model.internal.
package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.Parcel;

public final class Codecs {
    /** Writes the interface's binder, or null, as a strong binder. */
    public static void writeStrongBinder(Parcel parcel, IInterface iface) {
        parcel.writeStrongBinder(iface == null ? null : iface.asBinder());
    }

    /** Reads an int; true when it is not zero. */
    public static boolean createBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
