/*
 * Holds the settings for one ZPL print item: text scaling and font, a raw list of ZPL lines, shape
 * sizes, 2D-code options, direction, custom font and alias, code page and a reverse flag.
 * PrintFactory.createPrintData builds it from a JSON config through fastjson. The setters store
 * whatever they are given. The getters for tolerance, model, factor, mask, direction and font
 * alias replace out-of-range values with a fixed default, so readers of those getters only ever
 * see accepted values.
 */
package com.obtalin.uniplugin_printer;

import java.util.ArrayList;
import java.util.List;

public class PrintData_ZPL extends PrintData {

    private int widthScale = 0;
    private int heightScale = 0;

    private int textPos = 0;

    private String font = "0";

    private List<String> zpl = new ArrayList<>();

    private int radius = 0;
    private int diameter = 0;
    private int thickness = 1;

    private String model = "2";

    private String tolerant = "M";

    private int factor = 2;

    private int mask = 7;

    private String direction = "R";

    private String customFont;

    private String fontAlias;

    private int codePage = 28;

    private boolean reverse;

    public int getTextPos() {
        return textPos;
    }

    public void setTextPos(int textPos) {
        this.textPos = textPos;
    }

    public int getWidthScale() {
        return widthScale;
    }

    public void setWidthScale(int widthScale) {
        this.widthScale = widthScale;
    }

    public int getHeightScale() {
        return heightScale;
    }

    public void setHeightScale(int heightScale) {
        this.heightScale = heightScale;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getDiameter() {
        return diameter;
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    /**
     * Returns the list held by this item, so edits made by a caller show up in this item.
     */
    public List<String> getZpl() {
        return zpl;
    }

    public void setZpl(List<String> zpl) {
        this.zpl = zpl;
    }

    /**
     * Only "H", "Q", "M" or "L" pass through. Anything else, including null or lower-case "m",
     * reads as "Q".
     */
    public String getTolerant() {
        if("H".equals(this.tolerant)
            || "Q".equals(this.tolerant)
            || "M".equals(this.tolerant)
            || "L".equals(this.tolerant)){
            return this.tolerant;
        }
        return "Q";
    }

    public void setTolerant(String tolerant) {
        this.tolerant = tolerant;
    }

    /**
     * Only "1" or "2" pass through. Anything else, including null, reads as "2".
     */
    public String getModel() {
        if("1".equals(this.model)
            || "2".equals(this.model)){
            return this.model;
        }
        return "2";
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The accepted range is 1 to 10 inclusive. For example, 0 or 11 both read as 2.
     */
    public int getFactor() {
        if(factor<=10 && factor>=1){
            return factor;
        }
        return 2;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    /**
     * The accepted range is 0 to 7 inclusive. For example, -1 or 8 both read as 7.
     */
    public int getMask() {
        if(mask<=7 && mask>=0){
            return mask;
        }
        return 7;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    /**
     * Only "R" or "L" pass through. Anything else, including null, reads as "R".
     */
    public String getDirection() {
        if("R".equals(this.direction)
            || "L".equals(this.direction)){
            return this.direction;
        }
        return "R";
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getCustomFont() {
        return customFont;
    }

    public void setCustomFont(String customFont) {
        this.customFont = customFont;
    }

    /**
     * A null alias is returned as null. Any other value must be exactly one ASCII letter or digit:
     * "b" is kept, while "AB" or "" read as "A".
     */
    public String getFontAlias() {
        if(fontAlias!=null && !this.fontAlias.matches("^[a-zA-Z0-9]$")){
            return "A";
        }
        return fontAlias;
    }

    public void setFontAlias(String fontAlias) {
        this.fontAlias = fontAlias;
    }

    public int getCodePage() {

        return codePage;
    }

    public void setCodePage(int codePage) {
        this.codePage = codePage;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

}
