// Stand-in for Play services' parcel codec helper, written from the calls of the project's files in
// com.google.android.gms.maps.model.a.
package com.google.android.gms.c;

import android.os.IInterface;
import android.os.Parcel;

public final class bk {
    /** Writes the interface's binder, or null, as a strong binder. */
    public static void a(Parcel parcel, IInterface iface) {
        parcel.writeStrongBinder(iface == null ? null : iface.asBinder());
    }

    /** Reads an int; true when it is not zero. */
    public static boolean a(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
