// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.api;

import android.graphics.Bitmap;

import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.style.AreaStyle;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

import java.util.concurrent.atomic.AtomicBoolean;

/** Label printing: each call is written as one line, its name, what it renders and its style. */
public class CanvasApi {

    /** Told how a printCanvas ended. */
    public interface PrintResult {
        void onResult(int resultCode, String message);
    }

    private final AtomicBoolean released;

    public CanvasApi(AtomicBoolean released) {
        this.released = released;
    }

    /**
     * In this stub a call only writes a text line on standard output; the SDK renders on the
     * device.
     */
    static void write(AtomicBoolean released, String call, Object subject, Object style) throws SdkException {
        if (released.get()) {
            throw new SdkException("printer released");
        }
        StringBuilder line = new StringBuilder(call);
        if (subject instanceof String) {
            line.append(" \"").append(subject).append('"');
        } else if (subject instanceof Bitmap) {
            line.append(' ').append(((Bitmap) subject).getWidth()).append('x').append(((Bitmap) subject).getHeight());
        } else if (subject != null) {
            line.append(' ').append(subject);
        }
        if (style != null) {
            line.append(style);
        }
        System.out.println(line);
    }

    public void initCanvas(BaseStyle style) throws SdkException {
        write(released, "initCanvas", null, style);
    }

    public void renderText(String text, TextStyle style) throws SdkException {
        write(released, "renderText", text, style);
    }

    public void renderBarCode(String code, BarcodeStyle style) throws SdkException {
        write(released, "renderBarCode", code, style);
    }

    public void renderQrCode(String code, QrStyle style) throws SdkException {
        write(released, "renderQrCode", code, style);
    }

    public void renderArea(AreaStyle style) throws SdkException {
        write(released, "renderArea", null, style);
    }

    public void renderBitmap(Bitmap bitmap, BitmapStyle style) throws SdkException {
        write(released, "renderBitmap", bitmap, style);
    }

    /**
     * This stub prints nothing and reports code 0 with an empty message at once, unlike the SDK,
     * which reports the device's outcome.
     */
    public void printCanvas(int count, PrintResult result) throws SdkException {
        write(released, "printCanvas", count, null);
        if (result != null) {
            result.onResult(0, "");
        }
    }
}
