/*
 * Carries the fields shared by every print item, which the command writers read. PrintUtil_ESC,
 * for one, casts each item to its ESC subclass and reads type, width, height, value and content
 * from here. The class holds no logic: each getter returns the field as last set, so a number that
 * was never set reads 0 and a string reads null.
 */
package com.obtalin.uniplugin_printer;

/**
 * One JS print item: the members every command writer reads. The writers' own data classes add the rest.
 */
public class PrintData {

	/** 指令类型，如 text、barcode、image*/
	private String type;

	/** X轴坐标*/
	private int x;

	/** Y轴坐标*/
	private int y;

	/** 宽度*/
	private int width;

	/** 高度*/
	private int height;

	/** 通用数值，按类型解释，如对齐方式、倍数、速度*/
	private int value;

	/** 旋转角度*/
	private int rotate;

	/** 加粗*/
	private int bold;

	/** 下划线*/
	private int underline;

	/** 内容，图片时为base64数据*/
	private String content;

	/** 图片的JSON布局，交给ImageUtil绘制*/
	private String json;

	/** JSON图片按实际高度缩放*/
	private boolean heightAdjust;

	/** 打印机厂商*/
	private String vendor;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * PrintUtil_ESC sends x as the ESC $ position only when its item asks for an absolute
	 * position, and it never reads y.
	 */
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public int getBold() {
		return bold;
	}

	public void setBold(int bold) {
		this.bold = bold;
	}

	public int getUnderline() {
		return underline;
	}

	public void setUnderline(int underline) {
		this.underline = underline;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * When json is non-null, the ESC writer draws the image from it and ignores content, and
	 * heightAdjust is read only on that path.
	 */
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public boolean isHeightAdjust() {
		return heightAdjust;
	}

	public void setHeightAdjust(boolean heightAdjust) {
		this.heightAdjust = heightAdjust;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
}
