/*
 * Runs PrinterModule on Robolectric the way the uni-app runtime would. Before each test a
 * UniSDKInstance creates the module, records each emitted event in events, and waits for
 * sunmiPrinter to be set; after each test, disconnect drops the link. Tests reach the module only
 * through call, which invokes a JS method by name and returns what its callback got. print reads
 * back the bytes that a connection's printer end received, while assemble gets the same kind of
 * bytes from a writer with no printer.
 */
package com.obtalin.uniplugin_printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the plug-in as uni-app does, on Robolectric, and calls its JS methods.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    static final String ADDRESS = "00:11:22:33:44:55";

    PrinterModule module;
    final List<String> events = new ArrayList<>();

    @Before
    public void startPlugin() throws Exception {
        UniSDKInstance instance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        instance.setEventListener((name, params) -> events.add(name + " " + JSON.toJSONString(params)));
        module = instance.createModule(PrinterModule.class);
        // Polls every 5 ms with no limit on the wait, so a test body starts only once sunmiPrinter
        // is set.
        while (module.sunmiPrinter == null) {
            Thread.sleep(5);
        }
    }

    @After
    public void dropLink() throws Exception {
        call("disconnect", "{}");
    }

    /** Calls a JS method with options in JSON and returns what its callback was given. */
    JSONObject call(String method, String options) throws Exception {
        // A one-element array is used because the lambda cannot assign a local; it stays null if
        // the method does not call back before invoke returns.
        JSONObject[] answer = new JSONObject[1];
        // getMethod finds only a public method taking (JSONObject, UniJSCallback); fastjson parses
        // the options and accepts the single quotes and bare keys the tests write.
        PrinterModule.class.getMethod(method, JSONObject.class, UniJSCallback.class)
                .invoke(module, JSON.parseObject(options), (UniJSCallback) data -> answer[0] = (JSONObject) data);
        return answer[0];
    }

    PrinterEnd connect() throws Exception {
        assertTrue(call("connect", "{address:'" + ADDRESS + "'}").getBoolean("success"));
        return PrinterEnd.ofConnection();
    }

    /** Prints over the classic link and returns what the printer received. */
    byte[] print(PrinterEnd end, String cmdType, String items) throws Exception {
        JSONObject answer = call("print", "{cmdType:'" + cmdType + "',data:" + items + "}");
        assertEquals("打印成功", answer.getString("msg"));
        return end.take();
    }

    /** What a writer makes of the items, without a printer. */
    static byte[] assemble(String cmdType, String items) throws Exception {
        List<PrintData> data = new ArrayList<>();
        for (Object item : JSON.parseArray(items)) {
            data.add(PrintFactory.createPrintData(cmdType, (JSONObject) item));
        }
        return PrintFactory.createPrintUtil(cmdType, null, "gbk").assemble(data);
    }

    /** What the call wrote on standard output. */
    static String stdout(Callable<?> call) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer, and the finally puts the real
        // stream back even when the call throws.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            call.call();
        } finally {
            System.setOut(out);
        }
        return captured.toString("UTF-8");
    }

    /** A PNG, as base64, of the given rows of pixels: '#' dark, anything else white. */
    static String png(String... rows) {
        // The width is taken from the first row, so every row must be that long.
        Bitmap bitmap = Bitmap.createBitmap(rows[0].length(), rows.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                bitmap.setPixel(x, y, rows[y].charAt(x) == '#' ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps line breaks out of the base64, which tests paste inside JSON strings.
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /** Asserts that the parts stand in the bytes in this order. */
    static void assertInOrder(byte[] bytes, byte[]... parts) {
        int from = 0;
        for (byte[] part : parts) {
            int at = indexOf(bytes, part, from);
            assertTrue("missing " + PrinterEnd.show(part) + " after " + from + " in " + PrinterEnd.show(bytes), at >= 0);
            // The next search starts past this match, so parts cannot overlap. In 1 2 2, the parts
            // (2) and (2) match at 1 and 2, but in 1 2 only the first matches.
            from = at + part.length;
        }
    }

    static int indexOf(byte[] bytes, byte[] part, int from) {
        for (int i = from; i + part.length <= bytes.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so tests can write unsigned values: 0xFF becomes -1
            // and 200 becomes -56.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
