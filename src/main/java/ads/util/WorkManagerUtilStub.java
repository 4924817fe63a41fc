/*
 * Unpacks incoming binder transactions and forwards each to one of the abstract IWorkManagerUtil
 * methods that a subclass supplies. Each branch reads its arguments in a fixed order, calls the
 * method, then writes a no-exception marker and, for the boolean calls, the result.
 */
package ads.util;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbae;
import com.google.android.gms.internal.ads.zzbaf;

import K1.a_2;

public abstract class WorkManagerUtilStub extends zzbae implements IWorkManagerUtil {
    public WorkManagerUtilStub() {
        super("com.google.android.gms.ads.internal.util.IWorkManagerUtil");
    }

    // Dispatches binder transaction codes 1 to 3 to the interface methods
    @Override
    protected final boolean zzdF(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            // The two strings must be read in the same order the caller wrote them, or first and
            // second swap.
            String first = data.readString();
            String second = data.readString();
            zzbaf.zzc(data);
            boolean result = zzf(wrapper, first, second);
            reply.writeNoException();
            // The boolean travels as an int, 1 for true and 0 for false.
            reply.writeInt(result ? 1 : 0);
        } else if (code == 2) {
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            zzbaf.zzc(data);
            zze(wrapper);
            reply.writeNoException();
        } else {
            // Any code other than 1, 2 or 3 returns false without writing anything to reply.
            if (code != 3) {
                return false;
            }
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            a_2 request = (a_2) zzbaf.zza(data, a_2.CREATOR);
            zzbaf.zzc(data);
            boolean result = zzg(wrapper, request);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
        }
        // Reaching here means one of the three codes was handled and its reply written.
        return true;
    }
}
