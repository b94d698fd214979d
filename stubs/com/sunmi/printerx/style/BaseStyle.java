// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.RenderColor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Where and how a print call draws; toString lists the values that were set, as the device is told them. */
public class BaseStyle {
    private int width;
    private int height;
    private int posX;
    private int posY;
    private Align align;
    private RenderColor renderColor;

    public static BaseStyle getStyle() {
        return new BaseStyle();
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public void setAlign(Align align) {
        this.align = align;
    }

    public void setRenderColor(RenderColor renderColor) {
        this.renderColor = renderColor;
    }

    /** Each field that holds something: "name=value", or the name alone for a switch that is on. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Class<?> type = getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (Boolean.TRUE.equals(value)) {
                    text.append(' ').append(field.getName());
                } else if (value != null && !Boolean.FALSE.equals(value) && !Integer.valueOf(0).equals(value)
                        && !"".equals(value)) {
                    text.append(' ').append(field.getName()).append('=').append(value);
                }
            }
        }
        return text.toString();
    }
}
