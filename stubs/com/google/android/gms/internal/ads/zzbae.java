// Stand-in for a Mobile Ads internal (the served play-services-ads 19.0.1 has another class under
// this name): the base of a binder service stub that checks the interface token and hands each
// call to zzdF.
package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzbae extends Binder implements IInterface {
    protected zzbae(String descriptor) {
        attachInterface(this, descriptor);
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

    protected abstract boolean zzdF(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
