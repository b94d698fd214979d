package com.obtalin.uniplugin_printer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the plug-in as uni-app does, under Robolectric as the Android host, and plays a calls
 * file (-Dcalls=FILE, example/calls.txt by default): each line is `method {json options}`. It
 * prints each callback, each module event and what reached the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterModuleExample {

    @Test
    public void run() throws Exception {
        UniSDKInstance instance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        instance.setEventListener((name, params) -> System.out.println("event " + name + " " + JSON.toJSONString(params)));
        PrinterModule module = instance.createModule(PrinterModule.class);
        while (module.sunmiPrinter == null) {
            Thread.sleep(10);
        }
        PrinterEnd printerEnd = null;
        String calls = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            JSONObject options = space < 0 ? new JSONObject() : JSON.parseObject(line.substring(space + 1));
            Method method = PrinterModule.class.getMethod(name, JSONObject.class, UniJSCallback.class);
            if (!method.isAnnotationPresent(UniJSMethod.class)) {
                throw new IllegalArgumentException(name + " is not a JS method");
            }
            System.out.println("> " + line);
            method.invoke(module, options, (UniJSCallback) data -> System.out.println("callback " + JSON.toJSONString(data)));
            if (printerEnd == null) {
                printerEnd = PrinterEnd.ofConnection();
            }
            if (printerEnd != null) {
                byte[] received = printerEnd.take();
                if (received.length > 0) {
                    System.out.println("printer received:\n" + PrinterEnd.show(received));
                }
                if ("disconnect".equals(name)) {
                    printerEnd = null;
                }
            }
        }
        module.onActivityDestroy();
    }
}
