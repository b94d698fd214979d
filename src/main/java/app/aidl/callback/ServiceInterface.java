/*
 * Marker interface joining IInterface for BinderHolder; it declares no methods of its own.
 */
package app.aidl.callback;

import android.os.IInterface;

public interface ServiceInterface extends IInterface {

}
