/*
 * Renders text as black-and-white Bitmaps of 2D codes and linear barcodes with ZXing. Each public
 * method picks a format, builds encoding hints and has a ZXing writer produce a BitMatrix, which
 * bitMatrixToBitMap turns into one pixel per module. Null or empty content and any WriterException
 * give null, so callers must check the result.
 */
package com.obtalin.uniplugin_printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 二维码相关
 */
public class CodeUtils {

    /**
     * Maps the 0 to 3 level index to QR error correction L, M, Q, H.
     */
    public static HashMap<Integer, ErrorCorrectionLevel> QRTolerantMap;
    static {
        QRTolerantMap = new HashMap<Integer, ErrorCorrectionLevel>();
        QRTolerantMap.put(0, ErrorCorrectionLevel.L);
        QRTolerantMap.put(1, ErrorCorrectionLevel.M);
        QRTolerantMap.put(2, ErrorCorrectionLevel.Q);
        QRTolerantMap.put(3, ErrorCorrectionLevel.H);
    }

    /**
     * BarcodeFormat 和 String 的映射
     */
    public static HashMap<String, BarcodeFormat> barcodeTypes;

    static {
        // Keys are the type strings createBarCode accepts; an unknown key yields a null format and
        // a null result.
        barcodeTypes = new HashMap<String, BarcodeFormat>();
        barcodeTypes.put("UPCA", BarcodeFormat.UPC_A);
        barcodeTypes.put("UPCE", BarcodeFormat.UPC_E);
        barcodeTypes.put("EAN13", BarcodeFormat.EAN_13);
        barcodeTypes.put("EAN8", BarcodeFormat.EAN_8);
        barcodeTypes.put("39", BarcodeFormat.CODE_39);
        barcodeTypes.put("93", BarcodeFormat.CODE_93);
        barcodeTypes.put("128", BarcodeFormat.CODE_128);
        barcodeTypes.put("I2OF5", BarcodeFormat.ITF);
        barcodeTypes.put("CODEBAR", BarcodeFormat.CODABAR);
    }


    /**
     * 创建二维码扩展类
     *
     * @param content 文本内容
     * @param type    要生成的码类型
     * @param width   宽度
     * @param height  高度
     * @param level   容错率
     * @param version 二维码版本：仅对QRCode有用
     */
    public static Bitmap createQR(String content, int type, int width, int height, int level, int version) {
        try {
            // Null or empty content returns null before any writer runs.
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            BitMatrix matrix;
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Type 0 selects PDF417, 1 Data Matrix, and any other value QR Code, so an
            // unrecognized type still produces a QR code.
            if (type == 0) {
                BarcodeFormat format = BarcodeFormat.PDF_417;
                // PDF417 takes the raw level number as its error-correction hint, passed only for
                // 0 to 8; other values leave the writer's default.
                if (level >= 0 && level < 9) {
                    hints.put(EncodeHintType.ERROR_CORRECTION, level);
                }
                matrix = new PDF417Writer().encode(content, format, width, height, hints);
            } else if (type == 1) {
                BarcodeFormat format = BarcodeFormat.DATA_MATRIX;
                // Data Matrix gets no level or version hint, so both arguments are ignored for
                // type 1.
                matrix = new DataMatrixWriter().encode(content, format, width, height, hints);
            } else {
                BarcodeFormat format = BarcodeFormat.QR_CODE;
                // QR levels 0 to 3 go through QRTolerantMap, so 2 becomes Q; other values leave
                // the writer's default.
                if (level >= 0 && level < 4) {
                    hints.put(EncodeHintType.ERROR_CORRECTION, QRTolerantMap.get(level));
                }
                // Only versions 1 to 40 are passed on; 0 or a negative version leaves the choice
                // to ZXing.
                if (version > 0 && version <= 40) {
                    hints.put(EncodeHintType.QR_VERSION, version);
                }
                matrix = new QRCodeWriter().encode(content, format, width, height, hints);
            }
            return bitMatrixToBitMap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 创建条形码的扩展类
     *
     * @param content 文本内容
     * @param type    要生成的码类型
     * @param width   宽度
     * @param height  高度
     */
    public static Bitmap createBarCode(String content, String type, int width, int height) {
        // The type must be a barcodeTypes key, so "128" selects CODE_128; any other string returns
        // null.
        BarcodeFormat format = barcodeTypes.get(type);
        if (content == null || "".equals(content) || content.length() < 1 || format == null) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            return bitMatrixToBitMap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 创建码扩展类
     *
     * @param content 文本内容
     * @param type    要生成的码类型
     * @param width   宽度
     * @param height  高度
     */
    public static Bitmap createCode(String content, String type, int width, int height, Map<EncodeHintType, ?> hints) {
        BitMatrix matrix;
        try {
            // Here type is a BarcodeFormat constant name such as QR_CODE; valueOf throws
            // IllegalArgumentException for other names, and it reaches the caller because only
            // WriterException is caught.
            BarcodeFormat format = BarcodeFormat.valueOf(type);
            if (content == null || "".equals(content) || content.length() < 1 || format == null) {
                return null;
            }
            // The caller's hints map is passed as given, so no UTF-8 hint is added here.
            matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            return bitMatrixToBitMap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将位元矩阵转换为位图
     *
     * @param matrix 保存二值的位矩阵
     * @return 码位图
     */
    private static Bitmap bitMatrixToBitMap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are laid out row by row, so module (x, y) sits at y * width + x; in a matrix 100
        // wide, (3, 2) is index 203.
        int[] pixels = new int[width * height];
        // 从图像数组中处理像素的所有行
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                } else {
                    pixels[y * width + x] = Color.WHITE;
                }
            }
        }
        // setPixels copies the whole array with a stride equal to width, matching the row layout
        // above.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
