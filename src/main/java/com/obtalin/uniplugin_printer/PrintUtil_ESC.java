/*
 * Turns a list of ESC items into one ESC/POS byte stream and can send it. assemble starts a fresh
 * printDatas buffer, then switches on each item's type. Every helper appends to that same buffer
 * through command and write, so the helpers only make sense inside an assemble call. Text is
 * wrapped in style commands that are set before it and cleared after it, while barcodes, QR codes
 * and images are first made into bitmaps and then sent by drawImage. print assembles the stream
 * and writes the whole result to outputStream in one call.
 */
package com.obtalin.uniplugin_printer;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Builds ESC/POS commands from PrintData_ESC items. Text is encoded with `encoding` item by item,
 * and codes and images go out as raster data.
 */
public class PrintUtil_ESC extends BasePrintUtil {
    /**
     * Only print uses it; the no-argument constructor leaves it null, so such an instance is for
     * assemble alone.
     */
    private OutputStream outputStream = null;
    /**
     * Column widths are measured in bytes of this charset, so under gbk a Chinese character counts
     * as two columns and an ASCII letter as one.
     */
    private String encoding = "gbk";
    private ByteArrayOutputStream printDatas = new ByteArrayOutputStream();

    public PrintUtil_ESC() {
    }

    public PrintUtil_ESC(OutputStream outputStream, String encoding) throws UnsupportedEncodingException {
        this.outputStream = outputStream;
        // A null encoding keeps the gbk default.
        if (encoding != null)
            this.encoding = encoding;
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a byte promoted to a negative
     * int, such as (byte) 0xC8 as -56, still goes out as 0xC8.
     */
    private void command(int... bytes) {
        for (int b : bytes) {
            printDatas.write(b);
        }
    }

    private void write(byte[] bytes) {
        printDatas.write(bytes, 0, bytes.length);
    }

    private int byteWidth(String text) throws UnsupportedEncodingException {
        return text.getBytes(encoding).length;
    }

    /**
     * Appends spaces until the line is `column` bytes wide; a line already past it gets none.
     */
    private int pad(StringBuilder line, int used, int column) {
        for (; used < column; used++) {
            line.append(' ');
        }
        return used;
    }

    /**
     * Lays content, midContent and rightContent out in maxCharCount columns: left, centred and
     * right, each counted in the bytes of the encoding.
     */
    private String columns(String content, String midContent, String rightContent, int maxCharCount) throws UnsupportedEncodingException {
        // Example with maxCharCount 32: content "Tea" (3 bytes) and midContent "x2" (2 bytes) pad
        // to column (32 - 2) / 2 = 15 with 12 spaces, leaving used at 17. rightContent "9.00" (4
        // bytes) then pads to 28 with 11 spaces, so the line ends at exactly 32 bytes. A left part
        // already past the middle column gets no spaces, and the middle text follows it directly.
        StringBuilder line = new StringBuilder(content == null ? "" : content);
        int used = byteWidth(line.toString());
        if (midContent != null) {
            used = pad(line, used, (maxCharCount - byteWidth(midContent)) / 2);
            line.append(midContent);
            used += byteWidth(midContent);
        }
        if (rightContent != null) {
            pad(line, used, maxCharCount - byteWidth(rightContent));
            line.append(rightContent);
        }
        return line.toString();
    }

    /**
     * Each style is switched on before the text and set back after it, so it does not leak into
     * later items.
     */
    private void drawText(PrintData_ESC item) throws UnsupportedEncodingException {
        int font = item.getFont();
        int bold = item.getBold();
        int underline = item.getUnderline();
        int widthScale = item.getWidthScale();
        int heightScale = item.getHeightScale();
        if (font > 0) {
            command(0x1B, 0x4D, font);
        }
        if (bold > 0) {
            command(0x1B, 0x45, 1);
        }
        if (underline > 0) {
            command(0x1B, 0x2D, underline);
        }
        // GS ! takes the width multiplier in the high nibble and the height in the low one, 0 for
        // normal size.
        if (widthScale > 0 || heightScale > 0) {
            // For example, widthScale 2 and heightScale 1 give 0x21; the masks keep each value in
            // its nibble, so 16 wraps to 0.
            command(0x1D, 0x21, (widthScale & 0x0F) << 4 | (heightScale & 0x0F));
        }
        if (item.isAbsolute()) {
            byte[] x = Utils.intToBytes(item.getX());
            command(0x1B, 0x24, x[0], x[1]);
        }
        String content = item.getContent();
        // The item is laid out in columns only when it has a middle or right part; otherwise
        // content goes out as it is, and a null content sends just the line feed.
        if (item.getMidContent() != null || item.getRightContent() != null) {
            content = columns(content, item.getMidContent(), item.getRightContent(), item.getMaxCharCount());
        }
        if (content != null) {
            write(content.getBytes(encoding));
        }
        command(0x0A);
        if (widthScale > 0 || heightScale > 0) {
            command(0x1D, 0x21, 0);
        }
        if (underline > 0) {
            command(0x1B, 0x2D, 0);
        }
        if (bold > 0) {
            command(0x1B, 0x45, 0);
        }
        if (font > 0) {
            command(0x1B, 0x4D, 0);
        }
    }

    /**
     * ESC D takes the tab stops followed by a NUL; with null tabs only ESC D NUL is sent, which
     * clears every tab stop.
     */
    private void setTabs(int[] tabs) {
        command(0x1B, 0x44);
        if (tabs != null) {
            for (int tab : tabs) {
                command(tab);
            }
        }
        command(0);
    }

    /**
     * imageCmd 0 sends the whole image with GS v 0; any other value sends ESC * 33 bands 24 dots
     * high. A null bitmap sends nothing.
     */
    private void drawImage(Bitmap bitmap, int imageCmd) {
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int verWidth = (width + 7) / 8;
        byte[] src = Utils.bitmapToBytes(bitmap);
        if (imageCmd == 0) {
            byte[] x = Utils.intToBytes(verWidth);
            byte[] y = Utils.intToBytes(height);
            command(0x1D, 0x76, 0x30, 0, x[0], x[1], y[0], y[1]);
            write(src);
            return;
        }
        byte[] n = Utils.intToBytes(width);
        // Line spacing of 24 dots, so the bands join up.
        command(0x1B, 0x33, 24);
        // For a 50-dot height the bands start at rows 0, 24 and 48, and the last band carries only
        // rows 48 and 49.
        for (int top = 0; top < height; top += 24) {
            command(0x1B, 0x2A, 33, n[0], n[1]);
            for (int col = 0; col < width; col++) {
                // ESC * 33 takes three bytes per column, each holding eight stacked dots with the
                // top one in the high bit.
                for (int k = 0; k < 3; k++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int row = top + k * 8 + bit;
                        // src is read as rows of verWidth bytes, high bit first, so dot (row, col)
                        // is bit col % 8 of byte row * verWidth + col / 8; rows past the bottom
                        // stay 0.
                        if (row < height && (src[row * verWidth + col / 8] & (0x80 >> (col % 8))) != 0) {
                            b |= 0x80 >> bit;
                        }
                    }
                    command(b);
                }
            }
            command(0x0A);
        }
        command(0x1B, 0x32);
    }

    /**
     * A failed write is logged and answered with false, but an IOException from assemble itself
     * reaches the caller.
     */
    @Override
    public boolean print(List datas) throws IOException {
        byte[] bytes = assemble(datas);
        if (bytes != null) {
            try {
                outputStream.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * 组装打印数据
     */
    @Override
    public byte[] assemble(List datas) throws IOException {
        // The buffer is reset on every call, so items from an earlier job are not resent.
        printDatas = new ByteArrayOutputStream();
        for (int i = 0; i < datas.size(); i++) {
            PrintData_ESC printData = (PrintData_ESC) datas.get(i);
            String type = printData.getType();
            int width = printData.getWidth();
            int height = printData.getHeight();
            int value = printData.getValue();
            String content = printData.getContent();
            // A type that no case names adds nothing, since the switch has no default.
            switch (type) {
                case "reset":
                    command(0x1B, 0x40);
                    break;
                case "setAlign":
                    command(0x1B, 0x61, value);
                    break;
                case "text":
                    drawText(printData);
                    break;
                case "tabs":
                    setTabs(printData.getTabs());
                    break;
                case "feed":
                    command(0x1B, 0x64, value);
                    break;
                case "barcode":
                    drawImage(CodeUtils.createBarCode(content, printData.getBarcodeType(), width, height), printData.getImageCmd());
                    break;
                case "qrcode":
                    drawImage(CodeUtils.createQR(content, printData.getCodeType(), width, height, printData.getTolerant(), printData.getQrVersion()), printData.getImageCmd());
                    break;
                case "image":
                    Bitmap bitmap;
                    String jsonData = printData.getJson();
                    if (jsonData != null) {
                        Pair<Bitmap, Integer> result = ImageUtil.createImage(jsonData);
                        bitmap = result.first;
                        // With heightAdjust, the drawn image is resized to the item's width and to
                        // the height that ImageUtil returned beside the bitmap.
                        if (printData.isHeightAdjust()) {
                            bitmap = Utils.resizeImage(bitmap, width, result.second);
                        }
                    } else {
                        bitmap = Utils.base64ToBitmap(content, width, height);
                    }
                    drawImage(bitmap, printData.getImageCmd());
                    break;
                case "cutPaper":
                    command(0x1D, 0x56, value);
                    break;
                case "esc":
                    for (Integer b : printData.getEsc()) {
                        command(b);
                    }
                    break;
            }
        }
        // The finished bytes are also printed to standard output as one run of hex from
        // Utils.ByteToString, between start and end markers.
        byte[] bytes = printDatas.toByteArray();
        StringBuilder log = new StringBuilder();
        for (byte b : bytes) {
            log.append(Utils.ByteToString(b));
        }
        System.out.println("<<---------------start--------------->>");
        System.out.println(log);
        System.out.println("<<----------------end---------------->>");
        return bytes;
    }
}
