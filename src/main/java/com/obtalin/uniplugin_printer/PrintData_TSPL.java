/*
 * Adds to the shared item the settings that TSPL label commands take: text scale and font, barcode
 * and QR code options, the far corner, thickness, radius and diameter of lines, boxes and circles,
 * and a list of raw command lines. Strings and scales start at non-empty values, so an item that
 * names only its type and position still carries a unit, font, barcode type and QR settings.
 * Counts such as textPos, align, space, fit, cellWidth, x1 and y1 start at 0. No setter checks its
 * value, so a null or out-of-range value is stored as given.
 */
package com.obtalin.uniplugin_printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds TSPL print settings; the field defaults below apply until a setter changes them.
 */
public class PrintData_TSPL extends PrintData {

	/** SIZE 与 GAP 的单位*/
	private String unit = "mm";

	/** TEXT 水平放大倍数*/
	private int widthScale = 1;

	/** TEXT 垂直放大倍数*/
	private int heightScale = 1;

	/** 条码类型*/
	private String barcodeType = "128";

	/** 条码文字显示*/
	private int textPos;

	/** 条码窄码宽度*/
	private int narrow = 2;

	/** 条码宽码宽度*/
	private int wide = 2;

	/** 对齐方式*/
	private int align;

	/** BLOCK 行间距*/
	private int space;

	/** BLOCK 自动缩小*/
	private int fit;

	/** 字体，文本以gbk发送，默认简体中文字体*/
	private String font = "TSS24.BF2";

	/** 二维码纠错等级*/
	private String tolerant = "M";

	/** 二维码单元宽度*/
	private int cellWidth;

	/** 二维码编码模式*/
	private String mode = "A";

	/** 二维码对齐，空时不发送*/
	private String justification = "";

	/** 二维码型号，空时不发送*/
	private String model = "";

	/** 二维码掩码，空时不发送*/
	private String area = "";

	/** 终点X轴坐标*/
	private int x1;

	/** 终点Y轴坐标*/
	private int y1;

	/** 线宽*/
	private int thickness = 1;

	/** 圆角半径*/
	private int radius;

	/** 圆直径*/
	private int diameter;

	/** TSPL打印指令*/
	private List<String> tspl = new ArrayList<String>();

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Both scales start at 1, which TSPL's TEXT command takes as normal size.
	 */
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

	public String getBarcodeType() {
		return barcodeType;
	}

	public void setBarcodeType(String barcodeType) {
		this.barcodeType = barcodeType;
	}

	public int getTextPos() {
		return textPos;
	}

	public void setTextPos(int textPos) {
		this.textPos = textPos;
	}

	/**
	 * Narrow and wide both start at 2.
	 */
	public int getNarrow() {
		return narrow;
	}

	public void setNarrow(int narrow) {
		this.narrow = narrow;
	}

	public int getWide() {
		return wide;
	}

	public void setWide(int wide) {
		this.wide = wide;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getFit() {
		return fit;
	}

	public void setFit(int fit) {
		this.fit = fit;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getTolerant() {
		return tolerant;
	}

	public void setTolerant(String tolerant) {
		this.tolerant = tolerant;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getJustification() {
		return justification;
	}

	public void setJustification(String justification) {
		this.justification = justification;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getX1() {
		return x1;
	}

	public void setX1(int x1) {
		this.x1 = x1;
	}

	public int getY1() {
		return y1;
	}

	public void setY1(int y1) {
		this.y1 = y1;
	}

	/**
	 * Thickness starts at 1, while every other geometry field starts at 0.
	 */
	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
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

	/**
	 * Returns the stored list itself, not a copy, so lines added through it go into this item; the
	 * list starts empty, not null.
	 */
	public List<String> getTspl() {
		return tspl;
	}

	/**
	 * Stores the reference as given, so after setTspl(null) getTspl returns null instead of the
	 * empty default.
	 */
	public void setTspl(List<String> tspl) {
		this.tspl = tspl;
	}
}
