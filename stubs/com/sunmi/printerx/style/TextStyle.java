// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Rotate;

public class TextStyle extends BaseStyle {
    private int textSize;
    private int textWidthRatio;
    private int textHeightRatio;
    private int textSpace;
    private String font;
    private Rotate rotate;
    private boolean bold;
    private boolean underline;
    private boolean italics;
    private boolean strikethrough;
    private boolean invert;
    private boolean antiColor;

    public static TextStyle getStyle() {
        return new TextStyle();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextWidthRatio(int textWidthRatio) {
        this.textWidthRatio = textWidthRatio;
    }

    public void setTextHeightRatio(int textHeightRatio) {
        this.textHeightRatio = textHeightRatio;
    }

    public void setTextSpace(int textSpace) {
        this.textSpace = textSpace;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setRotate(Rotate rotate) {
        this.rotate = rotate;
    }

    public void enableBold(boolean bold) {
        this.bold = bold;
    }

    public void enableUnderline(boolean underline) {
        this.underline = underline;
    }

    public void enableItalics(boolean italics) {
        this.italics = italics;
    }

    public void enableStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    public void enableInvert(boolean invert) {
        this.invert = invert;
    }

    public void enableAntiColor(boolean antiColor) {
        this.antiColor = antiColor;
    }
}
