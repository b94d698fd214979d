package com.obtalin.uniplugin_printer;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into ZPL graphic field data.
 */
public class ImageConvert {

    /**
     * Returns what follows ^GFA,: the total bytes twice, the bytes per row, then the rows as
     * uppercase hex, a set bit for each dark dot.
     */
    public static String convertImageToZpl(Bitmap bitmap) {
        byte[] rows = Utils.bitmapToBytes(bitmap);
        // The width is rounded up to whole bytes, so 100 px gives 13.
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        StringBuilder zpl = new StringBuilder();
        // Both totals are the same count, since the data goes uncompressed.
        zpl.append(rows.length).append(',').append(rows.length).append(',').append(rowBytes).append(',');
        for (byte b : rows) {
            zpl.append(Utils.ByteToString(b));
        }
        return zpl.toString();
    }
}
