/*
 * Static helpers that turn printer input into bytes: hex text for a byte, a 1-bit-per-pixel raster
 * from a Bitmap, a two-byte little-endian number, a Bitmap decoded from Base64 and stretched onto
 * a white canvas, and a Charset lookup with a UTF-8 fallback. base64ToBitmap hands the decoded
 * image to resizeImage, which calls compressPic; the white background that compressPic paints
 * comes out as zero bits in bitmapToBytes. main and test only print to standard output.
 */
package com.obtalin.uniplugin_printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;

import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

public class Utils {
    /**
     * Maps a nibble 0..15 to one upper-case hex digit; any other value yields an empty string and
     * a debug log.
     */
    public static String IntToHex(byte bfour) {
        String t = "0";
        switch (bfour) {
            case 0x00:
                t = "0";
                break;
            case 0x01:
                t = "1";
                break;
            case 0x02:
                t = "2";
                break;
            case 0x03:
                t = "3";
                break;
            case 0x04:
                t = "4";
                break;
            case 0x05:
                t = "5";
                break;
            case 0x06:
                t = "6";
                break;
            case 0x07:
                t = "7";
                break;
            case 0x08:
                t = "8";
                break;
            case 0x09:
                t = "9";
                break;
            case 0x0a:
                t = "A";
                break;
            case 0x0b:
                t = "B";
                break;
            case 0x0c:
                t = "C";
                break;
            case 0x0d:
                t = "D";
                break;
            case 0x0e:
                t = "E";
                break;
            case 0x0f:
                t = "F";
                break;
            default:
                t = "";
                Log.d("long", "ch is error ");
                break;
        }
        return t;

    }

    public static String ByteToString(byte binv) {
        String result = "";
        // Masking after the shift drops sign extension: for (byte) 0xA5, binv >> 4 is -6, & 0x0f
        // gives 10, so the result is "A5".
        byte bfour = (byte) ((binv >> 4) & 0x0f);
        byte blow = (byte) (binv & 0x0f);
        result += IntToHex(bfour);
        result += IntToHex(blow);
        return result;
    }

    public static byte[] bitmapToBytes(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // Each row is padded to whole bytes, e.g. width 10 gives 2 bytes per row with the last 6
        // bits unused.
        int line_byte = (w + 7) / 8;
        int[] data = new int[w * h];
        byte[] data1 = new byte[line_byte * h];
        // The array holds one int per pixel, so the bitmap must use 4 bytes per pixel or
        // copyPixelsToBuffer throws for lack of room.
        bmp.copyPixelsToBuffer(IntBuffer.wrap(data));
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int pixel = data[w * i + j];
                // Red is taken from the low byte and blue from bits 16-23 of each copied int.
                int blue = (pixel >> 16) & 0xff;
                int green = (pixel >> 8) & 0xff;
                int red = pixel & 0xff;
                int gray = (red + green + blue) / 3;

                // An average below 200 sets the pixel's bit, most significant first: pixel j = 9
                // sets 128 >> 1 = 0x40 in byte 1 of its row, and lighter pixels stay 0.
                if (gray < 200) {
                    data1[line_byte * i + j / 8] |= (128 >> (j % 8));
                }
            }
        }
        return data1;
    }

    public static byte[] intToBytes(int num) {
        byte[] tArray = new byte[2];
        // Low byte first, negatives clamped to 0: 300 gives {44, 1}; above 65535 the high byte
        // wraps, so 65536 gives {0, 0}.
        if (num < 0) num = 0;
        tArray[0] = (byte) (num % 256);
        tArray[1] = (byte) (num / 256);

        return tArray;
    }

    /**
     * Prints the UTF-8 byte length of one character, then decodes the bytes with the platform
     * default charset.
     */
    public static void main(String[] args) {
        byte[] bytes = "我".getBytes(StandardCharsets.UTF_8);
        System.out.println(bytes.length);
        String str = new String(bytes);
        System.out.println(str);
    }

    /**
     * Round-trips num through intToBytes and prints both bytes and v1 + v2 * 256.
     */
    public static void test(int num) {
        byte[] tArray = intToBytes(num);
        int v1 = tArray[0];
        int v2 = tArray[1];
        int vvv = v1 + v2 * 256;
        System.out.println(num + " : ( " + v1 + " , " + v2 + " ) : " + vvv);
    }

    // 解码base64图片并缩放到指定大小
    public static Bitmap base64ToBitmap(String base64Data, int width, int height) {
        // A data-URL prefix is stripped only when ";base64," starts before index 20: in
        // "data:image/png;base64,AAAA" it is at 14, so decoding starts at 22.
        int start = base64Data.indexOf(";base64,");
        if (start > -1 && start < 20) {
            start += 8;
            base64Data = base64Data.substring(start);
        }
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // If the bytes are not an image, decodeByteArray gives null and resizeImage passes that
        // null back.
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return resizeImage(bmp, width, height);
    }

    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        if (bitmap != null) {
            return compressPic(bitmap, w, h);
        }
        return bitmap;
    }

    public static Bitmap compressPic(Bitmap bitmap, int w, int h) {
        int srcW = bitmap.getWidth();   // 源图片宽度
        int srcH = bitmap.getHeight(); // 源图片高度
        // Stretches the source to exactly w x h without keeping its aspect ratio; the white fill
        // shows through transparent pixels.
        Bitmap dstImg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 生成画布
        Canvas cv = new Canvas(dstImg);
        cv.drawColor(Color.WHITE);    // 填底色
        Rect src = new Rect(0, 0, srcW, srcH);
        Rect dst = new Rect(0, 0, w, h);
        cv.drawBitmap(bitmap, src, dst, null);    // 按指定大小生成缩放图
        return dstImg;
    }

    public static Charset getCharset(String name) {
        Charset charset;
        try {
            // Only an unsupported name falls back to UTF-8; forName still throws for a null or
            // malformed name.
            charset = Charset.forName(name);
        } catch (UnsupportedCharsetException e) {
            charset = StandardCharsets.UTF_8;
        }
        return charset;
    }

}
