// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.ErrorLevel;
import com.sunmi.printerx.enums.Rotate;

public class QrStyle extends BaseStyle {
    private Rotate rotate;
    private int dot;
    private ErrorLevel errorLevel;

    public static QrStyle getStyle() {
        return new QrStyle();
    }

    public void setRotate(Rotate rotate) {
        this.rotate = rotate;
    }

    public void setDot(int dot) {
        this.dot = dot;
    }

    public void setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }
}
