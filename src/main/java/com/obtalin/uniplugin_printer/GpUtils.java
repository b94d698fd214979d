package com.obtalin.uniplugin_printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmap helpers for TSPL's BITMAP command.
 */
public class GpUtils {

    /**
     * Returns a grey copy: each pixel takes its luminance in all three channels.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Integer weights summing to 1000, rounded down. A pure red 255 gives 255*299/1000 =
            // 76.
            int grey = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            // Alpha is kept, so transparent pixels stay transparent.
            pixels[i] = Color.argb(Color.alpha(p), grey, grey, grey);
        }
        Bitmap grey = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        grey.setPixels(pixels, 0, width, 0, 0, width, height);
        return grey;
    }

    /**
     * One byte per pixel, row by row: 1 for a dark pixel, 0 for a light one.
     */
    public static byte[] bitmapToBWPix(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] pix = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Only the red channel is read, so the input is expected to be grey already. Red below
            // 128 counts as dark, so a pure blue pixel, whose red is 0, is dark.
            pix[i] = (byte) (Color.red(pixels[i]) < 128 ? 1 : 0);
        }
        return pix;
    }

    /**
     * Packs the pixels eight to a byte, leftmost in the high bit. TSPL prints a dot for a 0 bit,
     * so a dark pixel clears its bit and a light one sets it.
     */
    public static byte[] pixToLabelCmd(byte[] pix) {
        // Rows are not padded here. Trailing pixels past a multiple of 8 are dropped, and a width
        // that is not a multiple of 8 shifts the rows.
        byte[] data = new byte[pix.length / 8];
        for (int i = 0; i < data.length; i++) {
            int b = 0;
            for (int k = 0; k < 8; k++) {
                if (pix[i * 8 + k] == 0) {
                    // k 0 sets 0x80 and k 7 sets 0x01.
                    b |= 0x80 >> k;
                }
            }
            data[i] = (byte) b;
        }
        return data;
    }
}
