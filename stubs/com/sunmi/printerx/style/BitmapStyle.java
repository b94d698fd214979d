// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.style;

public class BitmapStyle extends BaseStyle {

    public static BitmapStyle getStyle() {
        return new BitmapStyle();
    }
}
