/*
 * Exposes a printer to uni-app JavaScript: each @UniJSMethod reads options from a JSONObject,
 * calls the shared Printer object (or the Sunmi SDK printer for the sunmi_* command types) and
 * answers through the JS callback with a {success, msg, data} object. Disconnects and search
 * results are pushed instead as the module events "disConnect" and "searchHandler", from callbacks
 * wired in the constructor. A background thread started by the constructor registers the Printer's
 * broadcast receiver and asks the Sunmi SDK for a default printer, which arrives later in
 * sunmiPrinter. Most calls answer at once from Printer's return value, while connect, non-Sunmi
 * print and getState answer only when Printer invokes the Callback passed to it.
 */
package com.obtalin.uniplugin_printer;

import android.bluetooth.BluetoothDevice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrinterModule extends UniModule {
    /**
     * One Printer instance built in the constructor and shared by every JS method, so all calls
     * act on the same connection and receiver state.
     */
    private Printer printer = null;
    /**
     * Stays null until the SDK calls onDefPrinter; print dereferences it for sunmi_label and
     * sunmi_ticket, so those types need it set first.
     */
    public PrinterSdk.Printer sunmiPrinter = null;

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // 在销毁之前 调用销毁内部通信链路接口
        PrinterSdk.getInstance().destroy();
    }

    public PrinterModule() {
        // Whatever Printer reports through this constructor callback is forwarded to JS as the
        // "disConnect" module event with no payload; the Result itself is ignored.
        printer = new Printer(new Callback() {
            @Override
            public void invoke(Result result) {
                mUniSDKInstance.fireModuleEvent("disConnect", PrinterModule.this, null);
            }
        });
        // Search results reach JS only through this event, with the result data wrapped as
        // {result: data}.
        printer.addCallback("searchHandler", new Callback() {
            @Override
            public void invoke(Result result) {
                Map<String, Object> params = new HashMap<>();
                params.put("result", result.getData());
                mUniSDKInstance.fireModuleEvent("searchHandler", PrinterModule.this, params);
            }
        });

        // Receiver registration and the SDK lookup run off the constructing thread, so
        // sunmiPrinter can still be null for a while after construction.
        new InitThread().start();
    }

    private void initPrinter() {
        try {
            // getPrinter answers through the listener; an SdkException is only printed, which
            // leaves sunmiPrinter null.
            PrinterSdk.getInstance().getPrinter(mUniSDKInstance.getContext(), new PrinterSdk.PrinterListen() {
                @Override
                public void onDefPrinter(PrinterSdk.Printer printer) {
                    // The listener parameter shadows the Printer field, so this assignment only
                    // targets sunmiPrinter.
                    sunmiPrinter = printer;
                }

                @Override
                public void onPrinters(List<PrinterSdk.Printer> printers) {
                    // 获取全部连接的打印机，不关注可以忽略此方法
                }
            });
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    private class InitThread extends Thread {
        @Override
        public void run() {
            // If registerReceiver throws, the thread ends here and initPrinter is never reached.
            printer.registerReceiver(mUniSDKInstance.getContext());
            initPrinter();
        }
    }

    @UniJSMethod(uiThread = true)
    public void addBroadcastReceiver(JSONObject options, UniJSCallback callback) throws Exception {
        // Any exception from registration turns into success false; msg and data are empty strings
        // either way.
        boolean success = true;
        try {
            printer.registerReceiver(mUniSDKInstance.getContext());
        } catch (Exception e) {
            success = false;
        }
        Result<Boolean> result = new Result<>(success, "", "");
        JSONObject res = getResultObj(result);
        if (callback != null) {
            callback.invoke(res);
        }
    }

    @UniJSMethod(uiThread = true)
    public void removeBroadcastReceiver(JSONObject options, UniJSCallback callback) throws Exception {
        // Same reply shape as addBroadcastReceiver: a failed unregister only turns into success
        // false.
        boolean success = true;
        try {
            printer.unRegisterReceiver(mUniSDKInstance.getContext());
        } catch (Exception e) {
            success = false;
        }
        Result<Boolean> result = new Result<>(success, "", "");
        JSONObject res = getResultObj(result);
        if (callback != null) {
            callback.invoke(res);
        }
    }

    @UniJSMethod(uiThread = true)
    public void getDevices(JSONObject options, UniJSCallback callback) {
        // Builds its own reply instead of using getResultObj because data must become a JSON array
        // of plain fields; getData() must be non-null for the loop.
        Result<Set<BluetoothDevice>> result = printer.getBondDevices();
        JSONArray jsonArray = new JSONArray();
        for (BluetoothDevice item : result.getData()) {
            JSONObject obj = new JSONObject();
            obj.put("name", item.getName());
            obj.put("address", item.getAddress());
            // type is the integer value from BluetoothDevice.getType (classic, LE, dual or
            // unknown).
            obj.put("type", item.getType());
            jsonArray.add(obj);
        }
        JSONObject res = new JSONObject();
        res.put("success", result.getSuccess());
        res.put("msg", result.getMsg());
        res.put("data", jsonArray);
        if (callback != null) {
            callback.invoke(res);
        }
    }

    @UniJSMethod(uiThread = true)
    public void connect(JSONObject options, final UniJSCallback callback) throws Exception {
        // Missing keys read as null from getString and are passed on unchanged to Printer.connect.
        String address = options.getString("address");
        String uuidBle = options.getString("uuid_ble");
        String uuidWrite = options.getString("uuid_write");
        String uuidDescriptor = options.getString("uuid_descriptor");
        // The reply goes out when Printer invokes this Callback, not when connect returns.
        printer.connect(address, uuidBle, uuidWrite, uuidDescriptor, new Callback() {
            @Override
            public void invoke(Result result) {
                if (callback != null) {
                    JSONObject res = getResultObj(result);
                    callback.invoke(res);
                }
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void disconnect(JSONObject options, final UniJSCallback callback) {
        Result<String> result = printer.disconnect();
        if (callback != null) {
            JSONObject res = getResultObj(result);
            callback.invoke(res);
        }
    }

    @UniJSMethod(uiThread = true)
    public void print(JSONObject options, final UniJSCallback callback) throws Exception {
        JSONArray data = options.getJSONArray("data");
        String cmd = options.getString("cmdType");
        String encoding = options.getString("encoding");
        // cmdType defaults to cpcl and is lower-cased, so "SUNMI_LABEL" selects the same branch as
        // "sunmi_label".
        String cmdType = null == cmd ? "cpcl" : cmd.toLowerCase();
        if (null != data) {
            List<PrintData> printDataList = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                // Each element must be a JSON object; PrintFactory builds the PrintData for
                // cmdType from it.
                printDataList.add(PrintFactory.createPrintData(cmdType, data.getJSONObject(i)));
            }
            // The two Sunmi types print through the SDK's canvas or line API and never call
            // callback; every other type goes to Printer, which replies through its Callback.
            if (cmdType.equals("sunmi_label")) {
                PrintUtil_SUNMI su = new PrintUtil_SUNMI(sunmiPrinter.canvasApi(), encoding);
                su.print(printDataList);
            } else if (cmdType.equals("sunmi_ticket")) {
                PrintUtil_SUNMI su = new PrintUtil_SUNMI(sunmiPrinter.lineApi(), encoding);
                su.print(printDataList);
            } else {
                printer.print(printDataList, cmdType, encoding, new Callback() {
                    @Override
                    public void invoke(Result result) {
                        JSONObject res = getResultObj(result);
                        if (callback != null) {
                            callback.invoke(res);
                        }
                    }
                });
            }

        } else {
            // Without a data array nothing is printed and JS gets success false with this message.
            Result<Boolean> result = new Result<>(false, "不存在data属性", "");
            JSONObject res = getResultObj(result);
            if (callback != null) {
                callback.invoke(res);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void getState(JSONObject options, final UniJSCallback callback) throws Exception {
        int timeout = options.getIntValue("timeout");
        int retry = options.getIntValue("retry");
        // Out-of-range values fall back instead of being clamped: a timeout of 50 or 20000 becomes
        // 5000, and a retry of 0 or 11 becomes 1; missing keys read as 0 and also take the
        // defaults.
        timeout = (timeout >= 100 && timeout <= 10000) ? timeout : 5000;
        retry = (retry >= 1 && retry <= 10) ? retry : 1;
        // cmd is required, because a missing array fails at cmd.size(); each element is read as an
        // int.
        JSONArray cmd = options.getJSONArray("cmd");
        List<Integer> cmdBytes = new ArrayList<>();
        for (int i = 0; i < cmd.size(); i++) {
            cmdBytes.add(cmd.getIntValue(i));
        }
        // A missing "resultLength" reads as 0, which Printer.getState takes as 2.
        int resultLength = options.getIntValue("resultLength");
        printer.getState(timeout, retry, cmdBytes, resultLength, new Callback() {
            @Override
            public void invoke(Result result) {
                JSONObject res = getResultObj(result);
                if (callback != null) {
                    callback.invoke(res);
                }
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void getConnectDevice(JSONObject options, final UniJSCallback callback) {
        Result result = printer.getConnectDevice();
        JSONObject res = getResultObj(result);
        if (callback != null) {
            callback.invoke(res);
        }
    }

    @UniJSMethod(uiThread = true)
    public void isReady(JSONObject options, final UniJSCallback callback) {
        Result result = printer.isReady();
        JSONObject res = getResultObj(result);
        if (callback != null) {
            callback.invoke(res);
        }
    }

    @UniJSMethod(uiThread = true)
    public void isConnect(JSONObject options, final UniJSCallback callback) {
        Result result = printer.isConnect();
        JSONObject res = getResultObj(result);
        if (callback != null) {
            callback.invoke(res);
        }
    }

    @UniJSMethod(uiThread = true)
    public void openBluetooth(JSONObject options, final UniJSCallback callback) {
        Result result = printer.openBluetooth();
        JSONObject res = getResultObj(result);
        if (callback != null) {
            callback.invoke(res);
        }
    }

    @UniJSMethod(uiThread = true)
    public void closeBluetooth(JSONObject options, final UniJSCallback callback) {
        Result result = printer.closeBluetooth();
        JSONObject res = getResultObj(result);
        if (callback != null) {
            callback.invoke(res);
        }
    }

    @UniJSMethod(uiThread = true)
    public void search(JSONObject options, final UniJSCallback callback) {
        // Reports only whether searching started; found devices arrive through the "searchHandler"
        // event.
        boolean success = printer.startSearch();
        if (callback != null) {
            callback.invoke(getResultObj(new Result<>(success, "启动搜索" + (success ? "成功" : "失败"), "")));
        }
    }

    @UniJSMethod(uiThread = true)
    public void stopSearch(JSONObject options, final UniJSCallback callback) {
        boolean success = printer.stopSearch();
        if (callback != null) {
            callback.invoke(getResultObj(new Result<>(success, "停止搜索" + (success ? "成功" : "失败"), "")));
        }
    }

    @UniJSMethod(uiThread = true)
    public void bond(JSONObject options, final UniJSCallback callback) {
        String address = options.getString("address");
        // Positive means bonding started; 0, -1 and -2 add their reasons to the message.
        int success = printer.bond(address);
        if (callback != null) {
            // Example: bond returns -1, so the reply is success false with msg "绑定失败, 该设备已经绑定";
            // any positive value gives success true with "绑定成功".
            String msg = "绑定" + (success > 0 ? "成功" : "失败");
            if (success == 0) {
                msg = msg + ", 请重试！";
            }
            if (success == -1) {
                msg = msg + ", 该设备已经绑定";
            }
            if (success == -2) {
                msg = msg + ", 该设备没有被搜索到";
            }
            callback.invoke(getResultObj(new Result<>(success > 0, msg, "")));
        }
    }

    /**
     * Common reply shape for JS: success, msg and data copied straight from the Result.
     */
    private JSONObject getResultObj(Result result) {
        JSONObject item = new JSONObject();
        item.put("success", result.getSuccess());
        item.put("msg", result.getMsg());
        item.put("data", result.getData());
        return item;
    }
}
