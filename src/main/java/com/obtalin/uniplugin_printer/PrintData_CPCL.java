/*
 * Holds CPCL print settings, and the command lines built from them, as a PrintData subtype with a
 * private field and a plain getter and setter for each setting. No setter checks the ranges named
 * in the field comments, so values are stored as passed. Int fields without an initializer start
 * at 0. Both lists start empty and are handed out and replaced by reference, so callers share the
 * same list objects.
 */
package com.obtalin.uniplugin_printer;

import java.util.ArrayList;
import java.util.List;

public class PrintData_CPCL extends PrintData {

	/** 原点单位,使用点作为单位设置为4*/
	private int unit = 4;
	
	/** 文本位置，使用0设置为左对齐*/
	private int textAlign;
	
	/** 文本位置,使用30设置文本位于（x1，y1）左侧30个点*/
	private int textPos;
	
	/** 文本尺寸*/
	private int textSize;
	
	/** 水平放大倍数,使用0表示水平放大1倍（0～5）*/
	private int widthScale;
	
	/** 垂直放大倍数,使用0表示垂直放大1倍（0～5）*/
	private int heightScale;
	
	/** 字体,使用0号系统字体设置字体（0～7）*/
	private int font = 0;
	
	/** 条码类型，使用2设置为code128*/
	private int codeType = 2;
	
	/** 条码偏差,使用0原始尺寸*/
	private int tolerant = 0;
	
	/** 条码种类,使用code16或128设置为条码的类型，必须使用半角字符，例如code39或code93*/
	private String barcodeType = "128";
	
	/** 条码比率*/
	private int ratio = 0;
	
	/** 条码窄码宽度,以点作为单位设置相应的值，例如2*/
	private int minDot_w = 2;
	
	/** 条码窄码高度,以点作为单位必须为小于55的值*/
	private int minDot_h = 6;
	
	/** 图像上线高度,以点作为单位必须为小于55的值*/
	private int cap = 3;
	
	/** 图像密度*/
	private int density = 3;
	
	/** qrcode版本,设置为0*/
	private int qrVersion = 0;
	
	/** qrcode每个点的点数目，从1到10设置为6*/
	private int qrScale = 6;
	
	/** CPCL打印指令*/
	private List<String> cpcl = new ArrayList<String>();
	
	/**
	 * getConcats returns this list itself, and setConcats swaps in the given list without copying
	 * it.
	 */
	private List<String> concats = new ArrayList<String>();
	
	/** 字符之间的偏移量*/
	private int offset = 0;
	
	/**
	 * dpi_w and dpi_h are independent; setting one leaves the other at its default.
	 */
	private int dpi_w = 200;
	private int dpi_h = 200;
	
	/**
	 * Defaults to 1; setQty stores 0 or negative values unchanged.
	 */
	private int qty = 1;
	
	//矩形相关
	/** 起始点X轴坐标*/
	private int x1;
	/** 起始点Y轴坐标*/
	private int y1;
	
	public int getUnit() {
		return unit;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}
	public int getTextAlign() {
		return textAlign;
	}
	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}
	public int getTextPos() {
		return textPos;
	}
	public void setTextPos(int textPos) {
		this.textPos = textPos;
	}
	public int getTextSize() {
		return textSize;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	public int getCodeType() {
		return codeType;
	}
	public void setCodeType(int codeType) {
		this.codeType = codeType;
	}
	public int getTolerant() {
		return tolerant;
	}
	public void setTolerant(int tolerant) {
		this.tolerant = tolerant;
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
	/**
	 * Returns the stored list, not a copy, so adding to it changes this object's command list.
	 */
	public List<String> getCpcl() {
		return cpcl;
	}
	/**
	 * Stores the given reference as is; after passing null, getCpcl returns null.
	 */
	public void setCpcl(List<String> cpcl) {
		this.cpcl = cpcl;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public int getDpi_w() {
		return dpi_w;
	}
	public void setDpi_w(int dpi_w) {
		this.dpi_w = dpi_w;
	}
	public int getDpi_h() {
		return dpi_h;
	}
	public void setDpi_h(int dpi_h) {
		this.dpi_h = dpi_h;
	}
	public int getQty() {
		return qty;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}
	/**
	 * x1 and y1 start at 0 until their setters are called.
	 */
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
	
	public int getRatio() {
		return ratio;
	}
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}
	public String getBarcodeType() {
		return barcodeType;
	}
	public void setBarcodeType(String barcodeType) {
		this.barcodeType = barcodeType;
	}
	public int getMinDot_w() {
		return minDot_w;
	}
	public void setMinDot_w(int minDot_w) {
		this.minDot_w = minDot_w;
	}
	public int getMinDot_h() {
		return minDot_h;
	}
	public void setMinDot_h(int minDot_h) {
		this.minDot_h = minDot_h;
	}
	public int getCap() {
		return cap;
	}
	public void setCap(int cap) {
		this.cap = cap;
	}
	public int getDensity() {
		return density;
	}
	public void setDensity(int density) {
		this.density = density;
	}
	public int getQrVersion() {
		return qrVersion;
	}
	public void setQrVersion(int qrVersion) {
		this.qrVersion = qrVersion;
	}
	public int getQrScale() {
		return qrScale;
	}
	public void setQrScale(int qrScale) {
		this.qrScale = qrScale;
	}
	public int getFont() {
		return font;
	}
	public void setFont(int font) {
		this.font = font;
	}
	public List<String> getConcats() {
		return concats;
	}
	public void setConcats(List<String> concats) {
		this.concats = concats;
	}
}
