/*
 * Checks that WorkManagerUtilStub, used as a Binder, reads each transaction's arguments from the
 * parcel and dispatches by code: 1 to zzf, 2 to zze and 3 to zzg, with boolean results written
 * back into the reply. The anonymous subclass records each call in calls, so the order and the
 * unwrapped arguments can be compared at the end. call builds each parcel in the layout the stub
 * reads.
 */
package ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import K1.a_2;

@RunWith(RobolectricTestRunner.class)
public class WorkManagerUtilStubTest {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.internal.util.IWorkManagerUtil";
    private final List<String> calls = new ArrayList<>();

    private final WorkManagerUtilStub stub = new WorkManagerUtilStub() {
        @Override
        public boolean zzf(IObjectWrapper wrapper, String first, String second) {
            calls.add("zzf " + ObjectWrapper.unwrap(wrapper) + " " + first + " " + second);
            return true;
        }

        @Override
        public boolean zzg(IObjectWrapper wrapper, a_2 request) {
            calls.add("zzg " + request.uri + " " + request.gwsQueryId);
            return false;
        }

        @Override
        public void zze(IObjectWrapper wrapper) {
            calls.add("zze");
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    };

    /**
     * Writes the interface token, then a wrapped "ctx" as the first argument of every call, then
     * each extra argument. An a_2 is preceded by 1, the mark of a present parcelable, and any
     * other argument is written as a string. Both parcels are rewound before they are read.
     */
    private Parcel call(int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeStrongBinder(ObjectWrapper.wrap("ctx").asBinder());
        for (Object arg : args) {
            if (arg instanceof a_2) {
                data.writeInt(1);
                ((a_2) arg).writeToParcel(data, 0);
            } else {
                data.writeString((String) arg);
            }
        }
        data.setDataPosition(0);
        // transact returns true only when the stub handled the code.
        assertTrue(stub.transact(code, data, reply, 0));
        reply.setDataPosition(0);
        return reply;
    }

    @Test
    public void dispatchesBinderCodesToTheImplementation() throws RemoteException {
        Parcel reply = call(1, "uri", "id");
        reply.readException();
        // zzf returned true, which arrives in the reply as 1.
        assertEquals(1, reply.readInt());
        call(2).readException();
        reply = call(3, new a_2("https://x", "q1", "img"));
        reply.readException();
        // zzg returned false, written as 0.
        assertEquals(0, reply.readInt());
        assertEquals("[zzf ctx uri id, zze, zzg https://x q1]", calls.toString());

        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.setDataPosition(0);
        // Code 9 is not one the stub handles, so transact returns false.
        assertFalse(stub.transact(9, data, Parcel.obtain(), 0));
        assertTrue(stub instanceof Binder);
    }
}
