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
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the plug-in as uni-app does, under Robolectric as the Android host, and plays a calls
 * file (-Dcalls=FILE, example/calls.txt by default): each line is `method {json options}`, or
 * `reply [b1, b2, ...]` for bytes the printer sends back. It prints each callback, each module
 * event and what reached the printer. Robolectric's clock follows real time while the calls play,
 * so a status request with no reply times out.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterModuleExample {

    @Test
    public void run() throws Exception {
        UniSDKInstance instance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        instance.setEventListener((name, params) -> System.out.println("event " + name + " " + JSON.toJSONString(params)));
        PrinterModule module = instance.createModule(PrinterModule.class);
        // Calls are played only once sunmiPrinter has been set. There is no time limit on this
        // wait.
        while (module.sunmiPrinter == null) {
            Thread.sleep(10);
        }
        // Without this thread, Robolectric's clock would stand still and no timeout in the plug-in
        // would ever expire.
        Thread clock = new Thread(PrinterModuleExample::followRealTime, "clock");
        clock.setDaemon(true);
        clock.start();
        try {
            play(module);
        } finally {
            // The interrupt ends followRealTime's sleep loop. The join makes sure the clock has
            // stopped before the activity is destroyed.
            clock.interrupt();
            clock.join();
        }
        module.onActivityDestroy();
    }

    private static void play(PrinterModule module) throws Exception {
        PrinterEnd printerEnd = null;
        String calls = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            // Only a # in the first column marks a comment line.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            // The first word names the call. A line with no space is a call with empty options.
            String name = space < 0 ? line : line.substring(0, space);
            if ("reply".equals(name)) {
                System.out.println("> " + line);
                if (printerEnd == null) {
                    throw new IllegalStateException("reply needs a connected printer");
                }
                // A reply line needs a link from an earlier call. The text after the first space
                // must be a JSON array of ints.
                printerEnd.reply(JSON.parseObject(line.substring(space + 1), int[].class));
                continue;
            }
            JSONObject options = space < 0 ? new JSONObject() : JSON.parseObject(line.substring(space + 1));
            // Only public methods taking (JSONObject, UniJSCallback) are found. Any other name
            // throws NoSuchMethodException.
            Method method = PrinterModule.class.getMethod(name, JSONObject.class, UniJSCallback.class);
            if (!method.isAnnotationPresent(UniJSMethod.class)) {
                throw new IllegalArgumentException(name + " is not a JS method");
            }
            System.out.println("> " + line);
            method.invoke(module, options, (UniJSCallback) data -> System.out.println("callback " + JSON.toJSONString(data)));
            // The socket is looked up after every call until one exists, because a connecting call
            // is what sets it.
            if (printerEnd == null) {
                printerEnd = PrinterEnd.ofConnection();
            }
            if (printerEnd != null) {
                // Each call waits at least 50 ms here, even when nothing was sent.
                byte[] received = printerEnd.take();
                if (received.length > 0) {
                    System.out.println("printer received:\n" + PrinterEnd.show(received));
                }
            }
            if ("disconnect".equals(name) || "closeBluetooth".equals(name)) {
                // a phone's radio gives a new socket for the next link
                ShadowBluetoothDevice.reset();
                // Dropping the end makes the next link's socket get looked up again.
                printerEnd = null;
            }
        }
    }

    /** Moves Robolectric's clock, which stands still by itself, on by the real time that passes. */
    private static void followRealTime() {
        long start = System.nanoTime();
        long advanced = 0;
        try {
            while (true) {
                Thread.sleep(10);
                // Only the difference from what was already added is applied. For example, elapsed
                // 37 ms after 25 ms advanced moves the clock 12 ms.
                long elapsed = (System.nanoTime() - start) / 1_000_000;
                ShadowSystemClock.advanceBy(Duration.ofMillis(elapsed - advanced));
                advanced = elapsed;
            }
        } catch (InterruptedException e) {
            // the calls are played
        }
    }
}
