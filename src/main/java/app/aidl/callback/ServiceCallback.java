/*
 * Defines a callback binder interface whose stub turns an IBinder into a ServiceCallback,
 * returning the in-process object when the binder holds one and otherwise a proxy that only keeps
 * the binder.
 */
package app.aidl.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ServiceCallback extends IInterface {

    abstract class CallbackStub extends Binder implements ServiceCallback{

        public static ServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(
                    "woyou.aidlservice.jiuiv5.ILcdCallback");
            // A remote binder has no local interface of this type, so it gets wrapped in a proxy;
            // a null binder already returned null above.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ServiceCallback)) {
                return new CallbackProxy(iBinder);
            }
            return (ServiceCallback) queryLocalInterface;
        }

        public static class CallbackProxy implements ServiceCallback {
            public IBinder remote;

            public CallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

        }

    }
}
