// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx;

import android.content.Context;

import com.sunmi.printerx.api.CanvasApi;
import com.sunmi.printerx.api.LineApi;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands out the device's one printer. Its two APIs write each call they are given as a line on
 * standard output, until destroy() releases the printer.
 */
public class PrinterSdk {

    private static final PrinterSdk INSTANCE = new PrinterSdk();

    private Printer printer;

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    public void getPrinter(Context context, PrinterListen listen) throws SdkException {
        if (context == null) {
            throw new SdkException("no context");
        }
        printer = new Printer();
        listen.onDefPrinter(printer);
        listen.onPrinters(Collections.singletonList(printer));
    }

    public void destroy() {
        if (printer != null) {
            printer.released.set(true);
            printer = null;
        }
    }

    public static class Printer {
        private final AtomicBoolean released = new AtomicBoolean();
        private final CanvasApi canvasApi = new CanvasApi(released);
        private final LineApi lineApi = new LineApi(released);

        public CanvasApi canvasApi() {
            return canvasApi;
        }

        public LineApi lineApi() {
            return lineApi;
        }
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }
}
