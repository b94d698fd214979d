// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.HumanReadable;
import com.sunmi.printerx.enums.Rotate;
import com.sunmi.printerx.enums.Symbology;

public class BarcodeStyle extends BaseStyle {
    private int dotWidth;
    private int barHeight;
    private HumanReadable readable;
    private Symbology symbology;
    private Rotate rotate;

    public static BarcodeStyle getStyle() {
        return new BarcodeStyle();
    }

    public void setDotWidth(int dotWidth) {
        this.dotWidth = dotWidth;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public void setReadable(HumanReadable readable) {
        this.readable = readable;
    }

    public void setSymbology(Symbology symbology) {
        this.symbology = symbology;
    }

    public void setRotate(Rotate rotate) {
        this.rotate = rotate;
    }
}
