// Stand-in for a Mobile Ads internal: ads/util names this class for the parcel helpers of binder
// stubs. The served play-services-ads 19.0.1 has another class under this name (a global-layout
// listener that forwards to a weakly held listener); this class does that work too, so the
// served library keeps running with it.
package com.google.android.gms.internal.ads;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class zzbaf extends zzbah implements ViewTreeObserver.OnGlobalLayoutListener {
    private final WeakReference<ViewTreeObserver.OnGlobalLayoutListener> zzdya;

    public zzbaf(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        super(view);
        zzdya = new WeakReference<>(listener);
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

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver.OnGlobalLayoutListener listener = zzdya.get();
        if (listener != null) {
            listener.onGlobalLayout();
        } else {
            detach();
        }
    }

    @Override
    protected void zza(ViewTreeObserver observer) {
        observer.addOnGlobalLayoutListener(this);
    }

    @Override
    protected void zzb(ViewTreeObserver observer) {
        observer.removeOnGlobalLayoutListener(this);
    }
}
