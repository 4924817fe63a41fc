// Stand-in for a Mobile Ads internal: ads/util names this class as the base of a binder service
// stub, which checks the interface token and hands each call to zzdF. The served
// play-services-ads 19.0.1 has another class under this name (a future callback that records
// success as 1 and failure as -1 in its zzbab); this class does that work too, so the served
// library keeps running with it.
package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class zzbae<T> extends Binder implements IInterface, zzdnu<T> {
    private final zzbab<?> zzdxz;

    protected zzbae(String descriptor) {
        zzdxz = null;
        attachInterface(this, descriptor);
    }

    zzbae(zzbab<?> owner) {
        zzdxz = owner;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return zzdF(code, data, reply, flags) || super.onTransact(code, data, reply, flags);
    }

    protected boolean zzdF(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public final void onSuccess(T result) {
        state().set(1);
    }

    @Override
    public final void zzb(Throwable error) {
        state().set(-1);
    }

    /** The owner's state; its accessor is synthetic, so it is reached by reflection. */
    private AtomicInteger state() {
        try {
            Method accessor = zzbab.class.getDeclaredMethod("zza", zzbab.class);
            accessor.setAccessible(true);
            return (AtomicInteger) accessor.invoke(null, zzdxz);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
