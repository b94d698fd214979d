/*
 * Wraps a given IBinder so it can stand where a ServiceInterface is expected; asBinder returns
 * that same binder.
 */
package app.aidl.callback;

import android.os.IBinder;

/**
 * 用于返回IBinder对象的IInterface对象
 */

public class BinderHolder implements ServiceInterface {

    public IBinder binder;

    public BinderHolder(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

}
