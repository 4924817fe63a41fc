// Stand-in for a Mobile Ads internal (the served play-services-ads 19.0.1 has another class under
// this name): parcel helpers of binder stubs.
package com.google.android.gms.internal.ads;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class zzbaf {
    private zzbaf() {
    }

    /** Reads a parcelable written with a presence flag before it; null when the flag is 0. */
    public static <T extends Parcelable> T zza(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    /** Fails when the caller sent more data than the call reads. */
    public static void zzc(Parcel parcel) {
        int left = parcel.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }
}
