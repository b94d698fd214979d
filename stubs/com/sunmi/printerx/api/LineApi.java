// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.api;

import android.graphics.Bitmap;

import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/** Ticket printing, line by line: each call is written as one line, as CanvasApi does. */
public class LineApi {

    private final AtomicBoolean released;

    public LineApi(AtomicBoolean released) {
        this.released = released;
    }

    public void initLine(BaseStyle style) throws SdkException {
        CanvasApi.write(released, "initLine", null, style);
    }

    public void addText(String text, TextStyle style) throws SdkException {
        CanvasApi.write(released, "addText", text, style);
    }

    public void printText(String text, TextStyle style) throws SdkException {
        CanvasApi.write(released, "printText", text, style);
    }

    /**
     * Here the columns are only written as text with their widths; nothing is laid out or printed
     * as the SDK does.
     */
    public void printTexts(String[] texts, int[] columnWidths, TextStyle[] styles) throws SdkException {
        StringBuilder columns = new StringBuilder(" widths=" + Arrays.toString(columnWidths));
        for (int i = 0; i < texts.length; i++) {
            columns.append(" | \"").append(texts[i]).append('"').append(styles[i]);
        }
        CanvasApi.write(released, "printTexts", null, columns);
    }

    public void printBarCode(String code, BarcodeStyle style) throws SdkException {
        CanvasApi.write(released, "printBarCode", code, style);
    }

    public void printQrCode(String code, QrStyle style) throws SdkException {
        CanvasApi.write(released, "printQrCode", code, style);
    }

    public void printDividingLine(DividingLine line, int offset) throws SdkException {
        CanvasApi.write(released, "printDividingLine", line, " offset=" + offset);
    }

    public void printBitmap(Bitmap bitmap, BitmapStyle style) throws SdkException {
        CanvasApi.write(released, "printBitmap", bitmap, style);
    }

    public void autoOut() throws SdkException {
        CanvasApi.write(released, "autoOut", null, null);
    }
}
