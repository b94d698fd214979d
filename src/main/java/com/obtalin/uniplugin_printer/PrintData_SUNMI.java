/*
 * Gathers the fields for one SUNMI print element as a PrintData subtype: text with its style, a
 * barcode or QR code, a line from posX, posY to endX, endY, and table column widths. The texts
 * list holds further PrintData_SUNMI objects, so one element can group others for image printing.
 * Every field sits behind a plain getter and setter that stores values without checks.
 */
package com.obtalin.uniplugin_printer;

import java.util.ArrayList;
import java.util.List;

public class PrintData_SUNMI extends PrintData{
	private String text; //内容
	/**
	 * posX and posY start at 0 until set.
	 */
	private int posX;

	private int posY;
	private int color; //文本颜色
	/**
	 * Fields with an initializer, such as textSize 24, barHeight 162, dot 4 and thick 1, keep that
	 * value whenever their setter is never called.
	 */
	private int textSize = 24; //字体大小
	private int textWidthRatio = 0; //字宽比例
	private int textHeightRatio = 0; //字高比例
	private int textSpace = 0; //字间距
	private int strikeThrough = 0; //划线
	private int italics = 0; //斜体
	private String font = ""; //字体
	/**
	 * Defaults to 0, the left alignment named in its comment.
	 */
	private int align; //对齐 0 左对齐；1 居中对齐；2 右对齐
	private int dotWidth = 2; //条码或二维码宽度
	private int barHeight = 162; //条码高度
	private int readable; //条码可读 1 HRI文字显示在条码上方；2 HRI文字显示在条码下方；（钱箱码必须为 0 或 1）（QR码无需设置）
	private String barcodeType = "code128"; //条码码制
	private int dot = 4; //偏移间隙，该值越大二维码越大
	private String errorLevel = "L"; //纠错等级 L(7%)代表损失7%以内都可以识别二维码,M(15%),Q(25%),H(30%)
	private int endX; //线终点 X 坐标
	private int endY; //线终点 Y 坐标
	private int thick = 1; //线段粗细，正值粗细
	/**
	 * shape and invert both default to 0, the solid and normal settings named in their comments.
	 */
	private int shape; //线段类型 0 实线；1 虚线；2 点
	private int invert; //黑白反转 0 正常；1 反转
	
	private int antiColor; //白底黑字 0 正常，1 反转
	private int dividingLine; //分割线 0 无；1 有
	
	private int offset; //起始偏移量
	
	/**
	 * Null until setColumnWidthArr is called; the array is kept by reference.
	 */
	private int[] columnWidthArr; //表格列宽
	
	//图片打印相关
	private List<PrintData_SUNMI> texts = new ArrayList<PrintData_SUNMI>();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getTextWidthRatio() {
		return textWidthRatio;
	}

	public void setTextWidthRatio(int textWidthRatio) {
		this.textWidthRatio = textWidthRatio;
	}

	public int getTextHeightRatio() {
		return textHeightRatio;
	}

	public void setTextHeightRatio(int textHeightRatio) {
		this.textHeightRatio = textHeightRatio;
	}

	public int getTextSpace() {
		return textSpace;
	}

	public void setTextSpace(int textSpace) {
		this.textSpace = textSpace;
	}

	public int getStrikeThrough() {
		return strikeThrough;
	}

	public void setStrikeThrough(int strikeThrough) {
		this.strikeThrough = strikeThrough;
	}

	public int getItalics() {
		return italics;
	}

	public void setItalics(int italics) {
		this.italics = italics;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public int getDotWidth() {
		return dotWidth;
	}

	public void setDotWidth(int dotWidth) {
		this.dotWidth = dotWidth;
	}

	public int getBarHeight() {
		return barHeight;
	}

	public void setBarHeight(int barHeight) {
		this.barHeight = barHeight;
	}

	public int getReadable() {
		return readable;
	}

	public void setReadable(int readable) {
		this.readable = readable;
	}

	public String getBarcodeType() {
		return barcodeType;
	}

	public void setBarcodeType(String barcodeType) {
		this.barcodeType = barcodeType;
	}


	public int getDot() {
		return dot;
	}

	public void setDot(int dot) {
		this.dot = dot;
	}

	public String getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(String errorLevel) {
		this.errorLevel = errorLevel;
	}

	public int getEndX() {
		return endX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

	public int getEndY() {
		return endY;
	}

	public void setEndY(int endY) {
		this.endY = endY;
	}

	public int getThick() {
		return thick;
	}

	public void setThick(int thick) {
		this.thick = thick;
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public int getInvert() {
		return invert;
	}

	public void setInvert(int invert) {
		this.invert = invert;
	}

	public int getAntiColor() {
		return antiColor;
	}

	public void setAntiColor(int antiColor) {
		this.antiColor = antiColor;
	}

	public int getDividingLine() {
		return dividingLine;
	}

	public void setDividingLine(int dividingLine) {
		this.dividingLine = dividingLine;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int[] getColumnWidthArr() {
		return columnWidthArr;
	}

	public void setColumnWidthArr(int[] columnWidthArr) {
		this.columnWidthArr = columnWidthArr;
	}

	/**
	 * Returns the stored list itself, so elements added through it become part of this element;
	 * setTexts replaces it without copying.
	 */
	public List<PrintData_SUNMI> getTexts() {
		return texts;
	}

	public void setTexts(List<PrintData_SUNMI> texts) {
		this.texts = texts;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
