/*
 * Binder interface with three calls that each take a wrapped object; two return a boolean.
 */
package ads.util;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

import K1.a_2;

public interface IWorkManagerUtil extends IInterface {
    boolean zzf(IObjectWrapper wrapper, String first, String second);

    boolean zzg(IObjectWrapper wrapper, a_2 request);

    void zze(IObjectWrapper wrapper);
}
