/*
 * Turns a list of PrintData_TSPL items into one TSPL command byte stream for a label printer, and
 * can write that stream to the stored output stream. assemble clears the shared printDatas list
 * and maps each item's type to commands through a switch and the private draw helpers, all of
 * which append to that list. It then encodes the string entries with the configured charset and
 * copies the raw byte entries unchanged into one array. print calls assemble and writes the
 * result, so the helpers only produce output while assemble runs.
 */
package com.obtalin.uniplugin_printer;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PrintUtil_TSPL extends BasePrintUtil {
    /**
     * Target of print; only the two-argument constructor sets it.
     */
    private OutputStream outputStream = null;
    /**
     * Charset name that assemble uses to encode each string command; it defaults to UTF-8 and is
     * replaced by whatever the two-argument constructor receives.
     */
    private String encoding = "UTF-8";
    /**
     * Ordered command buffer shared by every draw helper. It holds String commands and raw byte[]
     * bitmap data, and assemble replaces it with a fresh list at the start of each call.
     */
    private List<Object>  printDatas = new ArrayList<>();

    public PrintUtil_TSPL() {
    }

    public PrintUtil_TSPL(OutputStream outputStream, String encoding) throws UnsupportedEncodingException {
        this.outputStream = outputStream;
        this.encoding = encoding;
    }

    /**
     * When bold is positive, the TEXT command is wrapped in SETBOLD 1 and SETBOLD 0, so the
     * bolding covers only this text. Alignment is sent one higher than given: x 10, y 20, font
     * "3", rotation 0, scales 1 and 1 and align 0 give TEXT 10, 20, "3", 0, 1, 1, 1, "..." with a
     * CRLF.
     */
    private void drawText(int x, int y, String textFont, int direction, int fontWidth, int fontHeight, int horizontal, int bold, String content) {
        if (bold > 0) {
            printDatas.add("SETBOLD 1\r\n");
        }
        printDatas.add(String.format("TEXT %d, %d, \"%s\", %d, %d, %d, %d, \"%s\"\r\n", x, y, textFont, direction, fontWidth, fontHeight, horizontal+1, content));
        if (bold > 0) {
            printDatas.add("SETBOLD 0\r\n");
        }
    }

    /**
     * Emits a BLOCK command for text wrapped inside a width-by-height area, with the same optional
     * SETBOLD wrapping as drawText.
     */
    private void drawBlock(int x, int y, int width, int height, String textFont, int direction, int fontWidth, int fontHeight, int space, int horizontal, int fit, int bold, String content) {
        if (bold > 0) {
            printDatas.add("SETBOLD 1\r\n");
        }
        // Line spacing, alignment and fit follow the scales, in that order; alignment is shifted by
        // one as in drawText.
        printDatas.add(String.format("BLOCK %d, %d, %d, %d, \"%s\", %d, %d, %d, %d, %d, %d, \"%s\"\r\n", x, y, width, height, textFont, direction, fontWidth, fontHeight, space, horizontal+1, fit, content));
        if (bold > 0) {
            printDatas.add("SETBOLD 0\r\n");
        }
    }

    /**
     * Builds one QRCODE line from several list entries, which assemble later joins in order; each
     * optional field carries its own trailing comma. With vendor "xinye" the level and mode are
     * forced to L and A, whatever the caller passed.
     */
    private void drawBarcode2D(int x, int y, String level, int cellWidth, String mode, int rotation, String justification, String model, String area, String content, String vendor) {
        if ("xinye".equals(vendor)) {
            level = "L";
            mode = "A";
        }
        printDatas.add(String.format("QRCODE %d,%d,%s,%d,%s,%d,", x, y, level, cellWidth, mode, rotation));
        // An empty justification, model or area is left out entirely rather than sent as an empty
        // field; with all three empty, x 10, y 20, level M, cell 4, mode A, rotation 0 and content
        // abc give QRCODE 10,20,M,4,A,0,"abc" followed by CRLF.
        if (!"".equals(justification))
            printDatas.add(justification + ",");
        if (!"".equals(model))
            printDatas.add(model + ",");
        if (!"".equals(area))
            printDatas.add(area + ",");

        // The quoted content and the CRLF close the command, so they are added after all optional
        // fields.
        printDatas.add("\"" + content + "\"\r\n");
    }


    private void drawBarcode(int x, int y, String codeType, int height, int hri, int rotation, int narrow, int wide, int horizontal, String content) {
        // The format has nine placeholders and horizontal is not passed.
        printDatas.add(String.format("BARCODE %d, %d, \"%s\", %d, %d, %d, %d, %d, \"%s\"\r\n", x, y, codeType, height, hri, rotation, narrow, wide, content));
    }

    /**
     * Draws a line between the two end points as a DIAGONAL command of the given width.
     */
    private void drawLine(int x_start, int y_start, int x_end, int y_end, int width) {
        printDatas.add(String.format("DIAGONAL %d, %d, %d, %d, %d\r\n", x_start, y_start, x_end, y_end, width));
    }

    /**
     * Emits a filled BAR rectangle; drawLine draws the DIAGONAL line.
     */
    private void drawBar(int x_pos, int y_pos, int width, int height) {
        printDatas.add(String.format("BAR %d, %d, %d, %d \r\n", x_pos, y_pos, width, height));
    }

    /**
     * Draws a rectangle outline from the corner x_pos, y_pos to the corner x1_pos, y1_pos, with a
     * border width and a corner radius.
     */
    private void drawBox(int x_pos, int y_pos, int x1_pos, int y1_pos, int width, int radius) {
        printDatas.add(String.format("BOX %d, %d, %d, %d, %d, %d\r\n", x_pos, y_pos, x1_pos, y1_pos, width, radius));
    }

    //反显
    private void inverse(int x, int y, int width, int height) {
        // Emits REVERSE for the width-by-height region whose corner is x, y.
        printDatas.add(String.format("REVERSE %d, %d, %d, %d \r\n", x, y, width, height));
    }

    /**
     * Converts the bitmap to grayscale and then to black-and-white pixels, and adds a BITMAP
     * header, the data bytes and a CRLF as three separate entries. A null bitmap adds nothing.
     */
    private void drawImage(Bitmap bitmap, int x, int y) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            byte[] bitmapBWPix = GpUtils.bitmapToBWPix(GpUtils.toGrayscale(bitmap));
            // The row count is the pixel array length divided by the width; for example, 8000
            // entries at width 200 give 40 rows.
            int height = bitmapBWPix.length / width;
            // Integer division by eight, so width 200 gives 25 bytes per row.
            int widthBytes = width / 8;

            printDatas.add(String.format("BITMAP %d, %d, %d, %d, 0,", x, y, widthBytes, height));
            byte[] bytes = GpUtils.pixToLabelCmd(bitmapBWPix);
            // Added as byte[] so that assemble copies it unchanged instead of passing it through
            // the charset.
            printDatas.add(bytes);
            printDatas.add("\r\n");
        }
    }

    /**
     * Passes raw TSPL lines through, appending CRLF to each.
     */
    private void exec(List<String> tspl) {
        int size = tspl.size();
        for (int i = 0; i < size; i++) {
            printDatas.add(tspl.get(i) + "\r\n");
        }
    }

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
        // A fresh list for each call keeps commands from earlier calls out of this output.
        printDatas = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            // Each element must be a PrintData_TSPL, or the cast throws ClassCastException.
            PrintData_TSPL printData = (PrintData_TSPL) datas.get(i);
            String type = printData.getType();
            int width = printData.getWidth();
            int height = printData.getHeight();
            int value = printData.getValue();
            int x = printData.getX();
            int y = printData.getY();
            int direction = printData.getRotate();
            String content = printData.getContent();
            int fontWidth = printData.getWidthScale();
            int fontHeight = printData.getHeightScale();
            String gapUnit = printData.getUnit();
            boolean isHeightAdjust = printData.isHeightAdjust();
            // A null type makes the string switch throw NullPointerException; an unknown type
            // matches no case and adds nothing.
            switch (type) {
                case "setup":
                    // setup combines SIZE with a fixed DIRECTION 0,0, REFERENCE 0,0 and CLS; for
                    // example, width 40, height 30 and unit mm give SIZE 40 mm,30 mm.
                    printDatas.add(String.format("SIZE %d %s,%d %s\r\n", width, gapUnit, height, gapUnit));
                    printDatas.add("DIRECTION 0,0\r\n");
                    printDatas.add("REFERENCE 0,0\r\n");
                    printDatas.add("CLS \r\n");
                    break;
                case "cls":
                    printDatas.add("CLS \r\n");
                    break;
                case "size":
                    printDatas.add(String.format("SIZE %d %s,%d %s\r\n", width, gapUnit, height, gapUnit));
                    break;
                case "gap":
                    // When x is 0, a unitless GAP 0,0 is sent and y is ignored; otherwise both
                    // distances carry the unit.
                    if (x == 0) {
                        printDatas.add("GAP 0,0\r\n");
                    } else {
                        printDatas.add(String.format("GAP %d %s,%d %s\r\n", x, gapUnit, y, gapUnit));
                    }

                    break;
                case "direction":
                    printDatas.add(String.format("DIRECTION %d,%d\r\n", x, y));
                    break;
                case "reference":
                    printDatas.add(String.format("REFERENCE %d,%d\r\n", x, y));
                    break;
                case "density":
                    printDatas.add(String.format("DENSITY %d\r\n", value));
                    break;
                case "speed":
                    printDatas.add(String.format("SPEED %d\r\n", value));
                    break;
                case "feedDot": // FEED n
                    printDatas.add(String.format("FEED %d\r\n", value));
                    break;
                case "feedHome": // 退到预留区域位置
                    printDatas.add("HOME \r\n");
                    break;
                case "feedBack": // BACKFEED n
                    printDatas.add(String.format("BACKFEED %d\r\n", value));
                    break;
                case "print":
                    // PRINT takes both of its numbers from the item's x and y fields.
                    printDatas.add(String.format("PRINT %d,%d\r\n", x, y));
                    break;
                case "reset":
                    printDatas.add("INITIALPRINTER \r\n");
                    break;
                case "wait":
                    printDatas.add(String.format("DELAY %d\r\n", value));
                    break;
                case "codePage":
                    printDatas.add(String.format("CODEPAGE %s\r\n", content));
                    break;
                case "country":
                    printDatas.add(String.format("COUNTRY %s\r\n", content));
                    break;
                case "barcode":
                    drawBarcode(x, y, printData.getBarcodeType(), height, printData.getTextPos(), direction, printData.getNarrow(), printData.getWide(), printData.getAlign(), printData.getContent());
                    break;
                case "text":
                    drawText(x, y, printData.getFont(), direction, fontWidth, fontHeight, printData.getAlign(), printData.getBold(), printData.getContent());
                    break;
                case "block":
                    drawBlock(x, y, width, height, printData.getFont(), direction, fontWidth, fontHeight, printData.getSpace(), printData.getAlign(), printData.getFit(),printData.getBold(),printData.getContent());
                    break;
                case "qrcode":
                    drawBarcode2D(x, y, printData.getTolerant(), printData.getCellWidth(), printData.getMode(), direction, printData.getJustification(),printData.getModel(),printData.getArea(), printData.getContent(), printData.getVendor());
                    break;
                case "image":
                    Bitmap bitmap;
                    String imageB64data = printData.getContent();
                    String jsonData = printData.getJson();
                    // A JSON description takes precedence over base64 content. The bitmap built
                    // from it is resized to width and the integer returned with it only when
                    // height adjustment is on.
                    if (jsonData != null) {
                        Pair<Bitmap, Integer> result = ImageUtil.createImage(jsonData);
                        bitmap = result.first;
                        if (isHeightAdjust) {
                            bitmap = Utils.resizeImage(bitmap, width, result.second);
                        }
                    } else {
                        // Without JSON, the base64 content is decoded using the item's width and
                        // height.
                        bitmap = Utils.base64ToBitmap(imageB64data,width,height);
                    }
                    drawImage(bitmap, x, y);
                    break;
                case "line":
                    // line takes its far end point from x1 and y1, while bar takes its size from
                    // width and height.
                    drawLine(x, y, printData.getX1(), printData.getY1(), printData.getThickness());
                    break;
                case "bar":
                    drawBar(x, y, width, height);
                    break;
                case "inverse":
                    inverse(x, y, width, height);
                    break;
                case "box":
                    drawBox(x, y, printData.getX1(), printData.getY1(), printData.getThickness(), printData.getRadius());
                    break;
                case "ellipse":
                    printDatas.add(String.format("ELLIPSE %d, %d, %d, %d, %d\r\n", x, y, width, height, printData.getThickness()));
                    break;
                case "circle":
                    printDatas.add(String.format("CIRCLE %d, %d, %d, %d \r\n", x, y, printData.getDiameter(), printData.getThickness()));
                    break;
                case "erase":
                    printDatas.add(String.format("ERASE %d, %d, %d, %d \r\n", x, y, width, height));
                    break;
                case "form":
                    printDatas.add("FORMFEED \r\n");
                    break;
                case "cutPaper":
                    printDatas.add("CUT \r\n");
                    break;
                case "tspl":
                    exec(printData.getTspl());
                    break;
            }
        }
        // The list's text form is captured before encoding and printed after the per-entry log.
        String s = printDatas.toString();
        System.out.println("<<---------------start--------------->>");
        List<Byte> byteList = new ArrayList<>();
        // Strings are encoded with the charset named by encoding, and byte[] entries are appended
        // unchanged, so the original order of commands and bitmap data is kept.
        for (Object data : printDatas) {
            if (data instanceof String) {
                System.out.println(data);
                byte[] bytes = ((String) data).getBytes(Utils.getCharset(encoding));
                for (int i = 0; i < bytes.length; i++) {
                    byteList.add(bytes[i]);
                }
            } else {
                System.out.println("<<bytes数据>>");
                byte[] bytes = (byte[]) data;
                for (int i = 0; i < bytes.length; i++) {
                    byteList.add(bytes[i]);
                }
            }
        }
        System.out.println(s);
        System.out.println("<<----------------end---------------->>");

        // Copies the boxed byte list into a primitive array; an empty item list gives an empty
        // array, not null.
        int size = byteList.size();
        byte[] byteArr = new byte[size];
        for (int i = 0; i < size; i++) {
            byteArr[i] = byteList.get(i);
        }
        return byteArr;
    }
}
