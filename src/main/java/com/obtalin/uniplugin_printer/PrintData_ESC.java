/*
 * Carries ESC/POS print settings and the accumulated command as a PrintData subtype, with private
 * fields behind plain accessors. The command is a list of Integer values that callers extend
 * through the returned list. Because the vendor accessors are overridden, calls through a
 * PrintData reference read and write this class's own vendor field.
 */
package com.obtalin.uniplugin_printer;

import java.util.ArrayList;
import java.util.List;

public class PrintData_ESC extends PrintData {

	private String midContent; //居中内容
	/**
	 * widthScale and heightScale start at 0, like every int field here without an initializer.
	 */
	private int widthScale; //宽度倍率
	private int heightScale; //高度倍率
	private boolean absolute;
	public String getMidContent() {
		return midContent;
	}

	public void setMidContent(String midContent) {
		this.midContent = midContent;
	}

	public String getRightContent() {
		return rightContent;
	}

	public void setRightContent(String rightContent) {
		this.rightContent = rightContent;
	}

	private String rightContent; //右侧内容
	
	public boolean isAbsolute() {
		return absolute;
	}

	public void setAbsolute(boolean absolute) {
		this.absolute = absolute;
	}

	/**
	 * Null until setTabs is called; the array is stored and returned by reference, so changes the
	 * caller makes to it show through.
	 */
	private int[] tabs  ; //制表符位置

	public int[] getTabs() {
		return tabs;
	}

	public void setTabs(int[] tabs) {
		this.tabs = tabs;
	}

	/** 字体,使用0号系统字体设置字体（0～7）*/
	private int font = 0;
	
	/** 条码类型，使用2设置为code128*/
	private int codeType = 2;
	
	/** 条码偏差,使用0原始尺寸*/
	private int tolerant = 0;
	
	/** 条码种类,使用code16或128设置为条码的类型，必须使用半角字符，例如code39或code93*/
	private String barcodeType = "128";
	
	/** qrcode版本,设置为0*/
	private int qrVersion = 0;
	
	/** ESC/POS打印指令*/
	private List<Integer> esc = new ArrayList<Integer>();
	
	/** 打印宽度*/
	private int maxCharCount = 48;
	
	/** 打印机厂商*/
	private String vendor = "";

	/**
	 * Starts at 0 and changes only through setImageCmd.
	 */
	private int imageCmd = 0;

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

	/**
	 * Returns the live command list; appending to it extends this object's command.
	 */
	public List<Integer> getEsc() {
		return esc;
	}

	public void setEsc(List<Integer> esc) {
		this.esc = esc;
	}

	public int getMaxCharCount() {
		return maxCharCount;
	}

	public void setMaxCharCount(int maxCharCount) {
		this.maxCharCount = maxCharCount;
	}

	public String getBarcodeType() {
		return barcodeType;
	}

	public void setBarcodeType(String barcodeType) {
		this.barcodeType = barcodeType;
	}

	public int getQrVersion() {
		return qrVersion;
	}

	public void setQrVersion(int qrVersion) {
		this.qrVersion = qrVersion;
	}

	public int getFont() {
		return font;
	}

	public void setFont(int font) {
		this.font = font;
	}

	/**
	 * This override and setVendor below keep vendor in this class's field for any caller holding a
	 * PrintData reference.
	 */
	@Override
	public String getVendor() {
		return vendor;
	}

	@Override
	public void setVendor(String vendor) {
		this.vendor = vendor;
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

	public int getImageCmd() {
		return imageCmd;
	}

	public void setImageCmd(int imageCmd) {
		this.imageCmd = imageCmd;
	}
	
}
