// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Shape;

public class AreaStyle extends BaseStyle {
    private int endX;
    private int endY;
    private int thick;
    private Shape style;

    public static AreaStyle getStyle() {
        return new AreaStyle();
    }

    public void setEndX(int endX) {
        this.endX = endX;
    }

    public void setEndY(int endY) {
        this.endY = endY;
    }

    public void setThick(int thick) {
        this.thick = thick;
    }

    public void setStyle(Shape style) {
        this.style = style;
    }
}
