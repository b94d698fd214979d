/*
 * Turns a list of PrintData_ZPL items into a single ZPL label format, and can write its bytes to
 * the stored output stream. assemble clears the shared printDatas list and opens it with ^XA. A
 * switch on each item's type then appends commands, either directly or through the private draw
 * helpers, and ^XZ closes the format. Finally every entry is encoded with the configured charset
 * into one array. getDirection maps rotation angles to ZPL orientation letters for text, barcodes
 * and QR codes, and print writes the assembled bytes in one call.
 */
package com.obtalin.uniplugin_printer;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PrintUtil_ZPL extends BasePrintUtil {
    /**
     * Target of print; only the two-argument constructor sets it.
     */
    private OutputStream outputStream = null;
    /**
     * Charset name used to encode the commands; if the constructor receives a null encoding, UTF-8
     * is kept.
     */
    private String encoding = "UTF-8";
    /**
     * Command buffer shared by every helper; each assemble call rebuilds it, and its entries are
     * joined in insertion order.
     */
    private List<Object> printDatas = new ArrayList<>();

    public PrintUtil_ZPL() {
    }

    public PrintUtil_ZPL(OutputStream outputStream, String encoding) throws UnsupportedEncodingException {
        this.outputStream = outputStream;
        if (encoding != null)
            this.encoding = encoding;
    }

    private void start() {
        // assemble calls this before any item, so every command falls between ^XA and ^XZ.
        printDatas.add("^XA\n");
    }

    private void end() {
        printDatas.add("^XZ\n");
    }

    private String getDirection(int direction) {
        String orientation = "N";
        if (direction == 90) {
            orientation = "R";
        } else if (direction == 180) {
            orientation = "I";
        } else if (direction == 270) {
            orientation = "B";
        }
        return orientation;
    }

    /**
     * Writes ^CW, which binds alias to the named font, and ^CI, which selects the code page, on
     * one line; alias Z, name F.TTF and code page 28 give ^CWZ,F.TTF^CI28.
     */
    private void setCustomFont(String name, String alias, int codePage) {
        StringBuilder command = new StringBuilder();
        command.append("^CW").append(alias).append(",").append(name)
                .append("^CI").append(codePage);
        printDatas.add(command + "\n");
    }

    /**
     * Builds a ^FO, ^A and ^FD field for a single line of text, with font A as the default. When
     * fontName is set, a ^CI line with codepage is emitted first as its own entry, and the font
     * letter becomes @ so that the name can follow the size.
     */
    private void drawText(int x, int y, String textFont, int fontWidth, int fontHeight, int direction, String content, String fontName, int codepage, boolean inverse) {
        if (textFont == null || "".equals(textFont)) {
            textFont = "A";
        }
        if (fontName != null) {
            printDatas.add("^CI" + codepage + "\n");
            textFont = "@";
        }
        String d = getDirection(direction);

        StringBuilder command = new StringBuilder();
        command.append(String.format("^FO%d,%d\n", x, y));
        // For example, x 10, y 20, font 0, scales 30 and 30, rotation 90 and no font name give
        // ^FO10,20, then ^A0R,30,30, then the ^FD field.
        command.append(String.format("^A%s%s,", textFont, d));
        // Size is written, height before width, only when both scales are positive. Otherwise the
        // printer's default size is used, but the trailing comma is still sent.
        if (fontWidth > 0 && fontHeight > 0) {
            command.append(fontHeight + ",");
            command.append(fontWidth);
        }
        if (fontName != null) {
            command.append("," + fontName);
        }
        command.append("\n");
        // ^FR prints this field reversed against whatever lies beneath it.
        if (inverse) {
            command.append("^FR");
        }
        command.append("^FD" + content + "^FS\n");
        printDatas.add(command.toString());
    }

    /**
     * Uses the same font handling as drawText but with default font 0, and adds a ^TB line that
     * wraps the content in a box textWidth dots wide and at most maxLines lines tall, with the
     * same orientation letter.
     */
    private void drawTextBlock(int x, int y, String textFont, int fontWidth, int fontHeight, int direction, int textWidth, int maxLines, String content, String fontName, int codepage, boolean inverse) {
        if (textFont == null || "".equals(textFont)) {
            textFont = "0";
        }
        if (fontName != null) {
            printDatas.add("^CI" + codepage + "\n");
            textFont = "@";
        }
        String d = getDirection(direction);

        StringBuilder command = new StringBuilder();
        command.append(String.format("^FO%d,%d\n", x, y));
        command.append(String.format("^A%s%s,", textFont, d));
        if (fontWidth > 0 && fontHeight > 0) {
            command.append(fontHeight + ",");
            command.append(fontWidth);
        }
        if (fontName != null) {
            command.append("," + fontName);
        }
        command.append("\n^TB");
        command.append(d);
        command.append(",");
        command.append(textWidth);
        command.append(",");
        command.append(maxLines);
        command.append("\r\n");
        if (inverse) {
            command.append("^FR");
        }
        command.append("^FD" + content + "^FS\n");
        printDatas.add(command.toString());
    }

    /**
     * Emits ^BQ with the orientation, model, magnification factor, error level tolerant and
     * maskValue, then the data field, which always begins with a fixed QA, prefix before the
     * content. For example, rotation 0, model 2, factor 5, tolerant Q and mask 7 give
     * ^BQN,2,5,Q,7.
     */
    private void drawBarcode2D(int x, int y, String model, int factor, String tolerant, int maskValue, int rotation, String content) {
        String d = getDirection(rotation);
        String s1 = String.format("^FO%d,%d\n", x, y);
        String s2 = String.format("^BQ%s,", d);
        String s3 = model + ",";
        String s4 = factor + ",";
        String s5 = tolerant + ",";

        String s6 = "^FDQA," + content + "^FS\n";
        printDatas.add(s1 + s2 + s3 + s4 + s5 + maskValue + "\n" + s6);
    }

    /**
     * Emits a Code 128 ^BC barcode. A positive showText gives Y for the human-readable line, and
     * the two fields after it are fixed to N; height 80, showText 1 and rotation 0 give
     * ^BCN,80,Y,N,N.
     */
    private void drawBarcode(int x, int y, int height, int showText, int direction, String content) {
        String d = getDirection(direction);
        StringBuilder command = new StringBuilder();
        command.append(String.format("^FO%d,%d\n", x, y));
        command.append(String.format("^BC%s,", d));
        command.append(height + ",");
        String text = showText > 0 ? "Y" : "N";
        text += ",N,N";
        command.append(text);
        command.append("\n");
        command.append("^FD" + content + "^FS\n");
        printDatas.add(command.toString());
    }


    private void drawBar(int x, int y, int width, int thickness) {
        // A bar is a box with zero height, using thickness as the border thickness. This gives a
        // solid horizontal rule width dots long.
        drawBox(x, y, width, 0, thickness, 0);
    }

    /**
     * ^GD draws a diagonal inside an x1 by x1-and-y1 box with the fixed colour B; the direction
     * string is sent as given.
     */
    private void drawDiagonalLine(int x, int y, int x1, int y1, int thickness, String direction) {
        // Thickness is raised to at least 1, so bad input still yields a printable command.
        if (thickness < 1) {
            thickness = 1;
        }
        String s1 = String.format("^FO%d,%d\n", x, y);
        String s2 = String.format("^GD%d,%d,%d,B,%s", x1, y1, thickness, direction);
        printDatas.add(s1 + s2 + "^FS\n");
    }

    /**
     * x1 and y1 are written as the ^GB width and height, not as a corner. A negative radius
     * becomes 0, a thickness below 1 becomes 1, and the colour field is left empty, as in
     * ^GB200,100,2,,0.
     */
    private void drawBox(int x, int y, int x1, int y1, int thickness, int radius) {
        if (radius < 0) {
            radius = 0;
        }
        if (thickness < 1) {
            thickness = 1;
        }
        String s1 = String.format("^FO%d,%d\n", x, y);
        String s2 = String.format("^GB%d,%d,%d,,%d", x1, y1, thickness, radius);
        printDatas.add(s1 + s2 + "^FS\n");
    }

    /**
     * ^GC takes the diameter and thickness with colour B; a thickness below 1 becomes 1.
     */
    private void drawCircle(int x, int y, int diameter, int thickness) {
        if (thickness < 1) {
            thickness = 1;
        }
        String s1 = String.format("^FO%d,%d\n", x, y);
        String s2 = String.format("^GC%d,%d,B", diameter, thickness);
        printDatas.add(s1 + s2 + "^FS\n");
    }

    /**
     * ^GE takes x1 and y1 as the ellipse's width and height, with colour B.
     */
    private void drawEllipse(int x, int y, int x1, int y1, int thickness) {
        if (thickness < 1) {
            thickness = 1;
        }
        String s1 = String.format("^FO%d,%d\n", x, y);
        String s2 = String.format("^GE%d,%d,%d,B", x1, y1, thickness);
        printDatas.add(s1 + s2 + "^FS\n");
    }

    /**
     * Only the ^GFA, prefix is written here; the fields after it come from
     * ImageConvert.convertImageToZpl. A null bitmap adds nothing.
     */
    private void drawImage(Bitmap bitmap, int x, int y) {
        if (bitmap != null) {
            String s1 = String.format("^FO%d,%d\n", x, y);
            String bm = ImageConvert.convertImageToZpl(bitmap);
            printDatas.add(s1 + "^GFA," + bm + "^FS\n");
        }
    }

    /**
     * Passes raw ZPL lines through with a newline each, so they land inside the same ^XA and ^XZ
     * pair.
     */
    private void exec(List<String> zpl) {
        int size = zpl.size();
        for (int i = 0; i < size; i++) {
            printDatas.add(zpl.get(i) + "\n");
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
        // The buffer is reset first and ^XA added next, so each call yields one complete format
        // whatever earlier calls added.
        printDatas = new ArrayList<>();
        start();
        for (int i = 0; i < datas.size(); i++) {
            // Each element must be a PrintData_ZPL, or the cast throws ClassCastException.
            PrintData_ZPL printData = (PrintData_ZPL) datas.get(i);
            String type = printData.getType();
            int width = printData.getWidth();
            int height = printData.getHeight();
            int speedAndValue = printData.getValue();
            int x = printData.getX();
            int y = printData.getY();
            int direction = printData.getRotate();
            String content = printData.getContent();
            int fontWidth = printData.getWidthScale();
            int fontHeight = printData.getHeightScale();
            boolean isHeightAdjust = printData.isHeightAdjust();
            // A null type makes the string switch throw NullPointerException; an unknown type
            // matches no case and adds nothing.
            switch (type) {
                case "size":// 标签尺寸
                    printDatas.add(String.format("^PW%d\n", width));
                    // ^LL is sent only for a positive height, so a height of 0 emits ^PW alone.
                    if (height > 0) {
                        printDatas.add(String.format("^LL%d\n", height));
                    }
                    break;
                case "customFont":
                    setCustomFont(printData.getCustomFont(), printData.getFontAlias(), printData.getCodePage());
                    break;
                case "speed":
                    // The item's value feeds ^PR here and ^PQ for printCount.
                    printDatas.add(String.format("^PR%d\n", speedAndValue));
                    break;
                case "printCount":
                    printDatas.add(String.format("^PQ%d\n", speedAndValue));
                    break;
                case "text":
                    drawText(x, y, printData.getFont(), fontWidth, fontHeight, direction, content, printData.getCustomFont(), printData.getCodePage(), printData.isReverse());
                    break;
                case "textBlock":
                    drawTextBlock(x, y, printData.getFont(), fontWidth, fontHeight, direction, width, height, content, printData.getCustomFont(), printData.getCodePage(), printData.isReverse());
                    break;
                case "barcode":
                    drawBarcode(x, y, height, printData.getTextPos(), direction, printData.getContent());
                    break;
                case "qrcode":
                    drawBarcode2D(x, y, printData.getModel(), printData.getFactor(), printData.getTolerant(), printData.getMask(), direction, printData.getContent());
                    break;
                case "image":
                    String imageB64data = printData.getContent();
                    String jsonData = printData.getJson();
                    Bitmap bitmap;
                    // A JSON description takes precedence over base64 content; the bitmap built
                    // from it is resized only when height adjustment is on.
                    if (jsonData != null) {
                        Pair<Bitmap, Integer> result = ImageUtil.createImage(jsonData);
                        bitmap = result.first;
                        if (isHeightAdjust) {
                            bitmap = Utils.resizeImage(bitmap, width, result.second);
                        }
                    } else {
                        bitmap = Utils.base64ToBitmap(imageB64data,width,height);
                    }
                    drawImage(bitmap, x, y);
                    break;
                case "line":
                    // For line, width and height give the ^GD box size, and the item's own
                    // direction string sets the lean.
                    drawDiagonalLine(x, y, width, height, printData.getThickness(), printData.getDirection());
                    break;
                case "box":
                    drawBox(x, y, width, height, printData.getThickness(), printData.getRadius());
                    break;
                case "bar":
                    // For bar, the item's height is passed on as the rule's thickness.
                    drawBar(x, y, width, height);
                    break;
                case "ellipse":
                    drawEllipse(x, y, width, height, printData.getThickness());
                    break;
                case "circle":
                    drawCircle(x, y, printData.getDiameter(), printData.getThickness());
                    break;
                case "zpl":
                    exec(printData.getZpl());
                    break;
            }
        }
        // ^XZ closes the format after all items, including any raw zpl lines.
        end();
        System.out.println("<<---------------start--------------->>");
        List<Byte> byteList = new ArrayList<>();
        for (Object data : printDatas) {
            if (data instanceof String) {
                System.out.println(data);
                // Each string is encoded with the configured charset, and its bytes are appended
                // in list order.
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
        System.out.println("<<----------------end---------------->>");

        // Unboxes into the returned array; with no items, the result still holds the ^XA and ^XZ
        // lines.
        int size = byteList.size();
        byte[] byteArr = new byte[size];
        for (int i = 0; i < size; i++) {
            byteArr[i] = byteList.get(i);
        }
        return byteArr;
    }
}
