/*
 * Tests the plug-in's edges, using PluginTest's module, call and stdout helpers. The tests cover
 * releasing the Sunmi printer when the activity is destroyed, the AIDL callback stub choosing
 * between a local object and a proxy, and the WeChat callback activity starting. Each test drives
 * the real classes under Robolectric and checks only what they return or print.
 */
package com.obtalin.uniplugin_printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.aidl.callback.BinderHolder;
import app.aidl.callback.ServiceCallback;
import cn.teldatec.ww.wxapi.WXEntryActivity;

import java.util.Collections;
import java.util.List;

/** What the host app and the Android side hand the plug-in, and what it hands back. */
public class HostTest extends PluginTest {

    @Test
    public void onActivityDestroyReleasesTheSunmiPrinter() throws Exception {
        String ticket = "{cmdType:'sunmi_ticket',data:[{type:'printText',text:'Tea'}]}";
        // stdout captures what the call prints; the printText line shows the ticket reached the
        // printer, and its absence after onActivityDestroy shows the printer was let go.
        assertTrue(stdout(() -> call("print", ticket)).contains("printText \"Tea\""));
        module.onActivityDestroy();
        assertFalse(stdout(() -> call("print", ticket)).contains("printText"));
        // The released printer refuses every call, and neither writer takes that for a print.
        List<PrintData> print = Collections.singletonList(PrintFactory.createPrintData("sunmi_label", JSONObject.parseObject("{type:'print'}")));
        assertFalse(new PrintUtil_SUNMI(module.sunmiPrinter.canvasApi(), null).print(print));
        assertFalse(new PrintUtil_SUNMI(module.sunmiPrinter.lineApi(), null).print(print));
    }

    @Test
    public void asInterfaceUsesTheLocalCallbackOrWrapsTheBinder() {
        assertNull(ServiceCallback.CallbackStub.asInterface(null));
        ServiceCallback local = new ServiceCallback.CallbackStub() {
            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        };
        Binder binder = new Binder();
        // attachInterface stores local under this descriptor, so the assertSame below holds only
        // when it matches the descriptor that asInterface looks up.
        binder.attachInterface(local, "woyou.aidlservice.jiuiv5.ILcdCallback");
        assertSame(local, ServiceCallback.CallbackStub.asInterface(binder));
        Binder remote = new Binder();
        // A bare Binder carries no local interface, so asInterface wraps it in a CallbackProxy
        // that keeps the binder.
        ServiceCallback proxy = ServiceCallback.CallbackStub.asInterface(remote);
        assertEquals(ServiceCallback.CallbackStub.CallbackProxy.class, proxy.getClass());
        assertSame(remote, proxy.asBinder());
        assertSame(remote, new BinderHolder(remote).asBinder());
    }

    @Test
    public void theWeChatCallbackScreenOpens() {
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
