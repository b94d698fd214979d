/*
 * Drives a Sunmi printer through the printerx SDK by turning a list of PrintData_SUNMI commands
 * into SDK calls, one call per command and in list order. The constructor used picks the mode: a
 * CanvasApi gives label printing, a LineApi gives ticket printing, and print dispatches to the
 * matching loop. Each command's type string selects the SDK call. Private helpers copy the
 * command's fields into SDK style objects and map integer or string codes to SDK enums. assemble
 * yields no bytes, so output only happens through print.
 */
package com.obtalin.uniplugin_printer;

import android.graphics.Bitmap;
import android.util.Pair;

import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.CanvasApi;
import com.sunmi.printerx.api.LineApi;
import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.enums.ErrorLevel;
import com.sunmi.printerx.enums.HumanReadable;
import com.sunmi.printerx.enums.RenderColor;
import com.sunmi.printerx.enums.Rotate;
import com.sunmi.printerx.enums.Shape;
import com.sunmi.printerx.enums.Symbology;
import com.sunmi.printerx.style.AreaStyle;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PrintUtil_SUNMI extends BasePrintUtil {
	private OutputStream outputStream = null;
	private CanvasApi canvasApi;
	private LineApi ticketApi;
	private StringBuilder printDatas = new StringBuilder();
	private String encoding = "UTF-8";
	
	/**
	 * Leaves both APIs null, so print on such an instance returns false without sending anything.
	 */
	public PrintUtil_SUNMI(){}
	
	public PrintUtil_SUNMI(CanvasApi canvasApi, String encoding){
		this.canvasApi = canvasApi;
		this.encoding = encoding;
	}
	
	public PrintUtil_SUNMI(LineApi ticketApi, String encoding){
		this.ticketApi = ticketApi;
		this.encoding = encoding;
	}
	
	/**
	 * No byte stream is built for this printer; callers always get a zero-length array.
	 */
	@Override
	public byte[] assemble(List printDataList) throws IOException {
		return new byte[0];
	}

	/**
	 * Label mode is checked first; with neither API set the result stays false. The result is true
	 * only when every command ran without an SdkException.
	 */
	@Override
	public boolean print(List printDataList) throws IOException {
		boolean printRes = false;
		if(canvasApi != null){
			printRes = printLabel(printDataList);
		}else if(ticketApi != null){
			printRes = printTicket(printDataList);
		}
		return printRes;
	}
	
	/**
	 * Each list element must be a PrintData_SUNMI or the cast throws ClassCastException, and a
	 * null type makes the string switch throw NullPointerException. Unrecognised types are skipped
	 * silently. An SdkException stops the loop at that command and returns false, but the commands
	 * already sent to the canvas are not undone.
	 */
	private boolean printLabel(List paramsList){
		try{
			for(int i = 0; i < paramsList.size(); i++){
				PrintData_SUNMI data = (PrintData_SUNMI)paramsList.get(i);
				String type = data.getType();
				String content = data.getText();
				Bitmap bitmap;
				boolean heightAdjust = data.isHeightAdjust();
				switch(type){
					case "setup":
						canvasApi.initCanvas(createBaseStyle(data));
						break;
					case "text":
						canvasApi.renderText(content, createTextStyle(data));
						break;
					case "barcode":
						canvasApi.renderBarCode(content, createBarcodeStyle(data));
						break;
					case "qrcode":
						canvasApi.renderQrCode(content, createQrStyle(data));
						break;
					// All seven shape types share one render call; the type string itself chooses
					// the shape in createAreaStyle, for example "bar" becomes Shape.RECT_FILL.
					case "line":
					case "bar":
					case "box":
					case "circle":
					case "ellipse":
					case "inverse":
					case "erase":
						AreaStyle areaStyle = createAreaStyle(data);
						canvasApi.renderArea(areaStyle);
						break;
					case "image":
						String imgStr = data.getContent();
						String json = data.getJson();
						int height = data.getHeight();
						// A JSON description takes priority over base64 content. The integer
						// ImageUtil returns with the bitmap is used with the command width only
						// when heightAdjust is set; otherwise the bitmap is used as built.
						if(json != null){
							Pair<Bitmap, Integer> img = ImageUtil.createImage(json);
							bitmap = img.first;
							if(heightAdjust){
								bitmap = Utils.resizeImage(bitmap, data.getWidth(), img.second);
							}
						}else{
							// Without JSON, the base64 content is decoded at the command's own
							// width and height.
							bitmap = Utils.base64ToBitmap(imgStr, data.getWidth(), height);
						}
						canvasApi.renderBitmap(bitmap, createBitmapStyle(data));
						break;
					case "print":
						canvasApi.printCanvas(data.getValue(), null);
						break;
				}
			}
			return true;
		}catch(SdkException se){
			se.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Uses the same loop, cast rules and SdkException handling as printLabel, but against LineApi.
	 * It adds multi-column text and dividing lines, has no area shapes, and ends output with
	 * autoOut instead of printCanvas.
	 */
	private boolean printTicket(List paramsList){
		try{
			for(int i = 0; i < paramsList.size(); i++){
				PrintData_SUNMI data = (PrintData_SUNMI)paramsList.get(i);
				String type = data.getType();
				String content = data.getText();
				Bitmap bitmap;
				boolean heightAdjust = data.isHeightAdjust();
				switch(type){
					case "setup":
						ticketApi.initLine(createBaseStyle(data));
						break;
					// "text" and "printText" build the same style but call different LineApi
					// methods, addText and printText.
					case "text":
						ticketApi.addText(content, createTextStyle(data));
						break;
					case "printText":
						ticketApi.printText(content, createTextStyle(data));
						break;
					// Builds parallel arrays from the sub-commands so that index j holds both the
					// text and the style of the same column. The column widths come unchanged from
					// the parent command. An empty sub-list produces zero-length arrays.
					case "printTexts":
						List<PrintData_SUNMI> printTextList = data.getTexts();
						String[] printTextsContent = new String[printTextList.size()];
						TextStyle[] printTextsStyle = new TextStyle[printTextList.size()];
						int[] columnWidthArr = data.getColumnWidthArr();
						for(int j = 0; j < printTextList.size(); j++){
							PrintData_SUNMI tmpData = printTextList.get(j);
							printTextsContent[j] = tmpData.getText();
							printTextsStyle[j] = createTextStyle(tmpData);
						}
						ticketApi.printTexts(printTextsContent, columnWidthArr, printTextsStyle);
						break;
					case "barcode":
						ticketApi.printBarCode(content, createBarcodeStyle(data));
						break;
					case "qrcode":
						ticketApi.printQrCode(content, createQrStyle(data));
						break;
					case "dividingLine":
						// The integer code goes through getDividingLine, and the offset is passed
						// through as given.
						ticketApi.printDividingLine(getDividingLine(data.getDividingLine()), data.getOffset());
						break;
					case "image":
						String imgStr = data.getContent();
						String json = data.getJson();
						int height = data.getHeight();
						if(json != null){
							Pair<Bitmap, Integer> img = ImageUtil.createImage(json);
							bitmap = img.first;
							if(heightAdjust){
								bitmap = Utils.resizeImage(bitmap, data.getWidth(), img.second);
							}
						}else{
							bitmap = Utils.base64ToBitmap(imgStr, data.getWidth(), height);
						}
						ticketApi.printBitmap(bitmap, createBitmapStyle(data));
						break;
					case "print":
						ticketApi.autoOut();
						break;
				}
			}
			return true;
		}catch(SdkException se){
			se.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Enum.valueOf needs the exact constant name. An unknown name throws IllegalArgumentException
	 * and null throws NullPointerException. Neither is an SdkException, so both escape print
	 * instead of yielding false.
	 */
	private Symbology getSymbology(String label){
		return Symbology.valueOf(label);
	}
	
	/**
	 * Only exactly 90, 180 and 270 are recognised; any other value, such as 45 or 360, falls back
	 * to ROTATE_0.
	 */
	private Rotate getRotate(int rotate){
		Rotate res = Rotate.ROTATE_0;
		switch(rotate){
			case 90:
				res = Rotate.ROTATE_90;
				break;
			case 180:
				res = Rotate.ROTATE_180;
				break;
			case 270:
				res = Rotate.ROTATE_270;
				break;
		}
		return res;
	}
	
	/**
	 * Codes 1 to 3 give left, center and right; 0 or any other value keeps Align.DEFAULT.
	 */
	private Align getAlign(int align){
		Align res = Align.DEFAULT;
		switch(align){
			case 1:
				res = Align.LEFT;
				break;
			case 2:
				res = Align.CENTER;
				break;
			case 3:
				res = Align.RIGHT;
				break;
		}
		return res;
	}
	
	/**
	 * Codes 1 to 3 select a position for the readable text under the barcode; 0 or any other value
	 * hides it.
	 */
	private HumanReadable getHumanReadable(int h){
		HumanReadable res = HumanReadable.HIDE;
		switch(h){
			case 1:res = HumanReadable.POS_ONE;break;
			case 2:res = HumanReadable.POS_TWO;break;
			case 3:res = HumanReadable.POS_THREE;break;
		}
		return res;
	}
	
	/**
	 * Same exact-name rule as getSymbology: a wrong or null level throws out of print.
	 */
	private ErrorLevel getErrorLevel(String level){
		return ErrorLevel.valueOf(level);
	}
	
	/**
	 * Returns null when no name matches. From printLabel, each of the seven area types reaches a
	 * case here.
	 */
	private Shape getShape(String shape){
		Shape res = null;
		switch(shape){
			case "line":res = Shape.PATH;break;
			case "bar":res = Shape.RECT_FILL;break;
			case "box":res = Shape.BOX;break;
			case "circle":res = Shape.CIRCLE;break;
			case "ellipse":res = Shape.OVAL;break;
			case "reverse":
			case "inverse":res = Shape.RECT_REVERSE;break;
			case "erase":res = Shape.RECT_WHITE;break;
		}
		return res;
	}
	
	private DividingLine getDividingLine(int line){
		DividingLine result = DividingLine.EMPTY;
		switch (line){
			case 1:result = DividingLine.SOLID;break;
			case 2:result = DividingLine.DOTTED;break;
		}
		return result;
	}
	
	/**
	 * Both a box (width and height) and start and end points are copied, together with the
	 * thickness, so one style object serves every shape.
	 */
	private AreaStyle createAreaStyle(PrintData_SUNMI data){
		AreaStyle areaStyle = AreaStyle.getStyle();
		areaStyle.setWidth(data.getWidth());
		areaStyle.setHeight(data.getHeight());
		areaStyle.setPosX(data.getPosX());
		areaStyle.setPosY(data.getPosY());
		areaStyle.setEndX(data.getEndX());
		areaStyle.setEndY(data.getEndY());
		areaStyle.setThick(data.getThick());
		areaStyle.setStyle(getShape(data.getType()));
		return areaStyle;
	}
	
	/**
	 * Width and height here are the same values used to decode a base64 image.
	 */
	private BitmapStyle createBitmapStyle(PrintData_SUNMI data){
		BitmapStyle bitmapStyle = BitmapStyle.getStyle();
		bitmapStyle.setWidth(data.getWidth());
		bitmapStyle.setHeight(data.getHeight());
		bitmapStyle.setPosX(data.getPosX());
		bitmapStyle.setPosY(data.getPosY());
		bitmapStyle.setAlign(getAlign(data.getAlign()));
		return bitmapStyle;
	}
	
	private QrStyle createQrStyle(PrintData_SUNMI data){
		QrStyle qrStyle = QrStyle.getStyle();
		qrStyle.setWidth(data.getWidth());
		qrStyle.setHeight(data.getHeight());
		qrStyle.setPosX(data.getPosX());
		qrStyle.setPosY(data.getPosY());
		qrStyle.setRotate(getRotate(data.getRotate()));
		qrStyle.setDot(data.getDot());
		qrStyle.setAlign(getAlign(data.getAlign()));
		qrStyle.setErrorLevel(getErrorLevel(data.getErrorLevel()));
		return qrStyle;
	}

	/**
	 * Colour code 0 gives black; any other value, including negative ones, gives red.
	 */
	private BaseStyle createBaseStyle(PrintData_SUNMI data){
		BaseStyle baseStyle = BaseStyle.getStyle();
		baseStyle.setWidth(data.getWidth());
		baseStyle.setHeight(data.getHeight());
		baseStyle.setPosX(data.getPosX());
		baseStyle.setPosY(data.getPosY());
		baseStyle.setAlign(getAlign(data.getAlign()));
		baseStyle
				.setRenderColor(data.getColor() == 0 ? RenderColor.BLACK : RenderColor.RED);
		return baseStyle;
	}
	
	/**
	 * Each effect flag is on only for a positive value: bold 1 gives bold text, while 0 or -1
	 * leaves it off.
	 */
	private TextStyle createTextStyle(PrintData_SUNMI data){
		TextStyle textStyle = TextStyle.getStyle();
		textStyle.setWidth(data.getWidth());
		textStyle.setHeight(data.getHeight());
		textStyle.setPosX(data.getPosX());
		textStyle.setPosY(data.getPosY());
		textStyle.setTextSize(data.getTextSize());
		textStyle.setTextWidthRatio(data.getTextWidthRatio());
		textStyle.setTextHeightRatio(data.getTextHeightRatio());
		textStyle.setTextSpace(data.getTextSpace());
		textStyle.setFont(data.getFont());
		textStyle.setRotate(getRotate(data.getRotate()));
		textStyle.setAlign(getAlign(data.getAlign()));
		textStyle.enableBold(data.getBold() > 0);
		textStyle.enableUnderline(data.getUnderline() > 0);
		textStyle.enableItalics(data.getItalics() > 0);
		textStyle.enableStrikethrough(data.getStrikeThrough() > 0);
		textStyle.enableInvert(data.getInvert() > 0);
		textStyle.enableAntiColor(data.getAntiColor() > 0);
		return textStyle;
	}
	
	/**
	 * The barcode type string must match a Symbology constant name exactly, or building the style
	 * throws before anything is printed.
	 */
	private BarcodeStyle createBarcodeStyle(PrintData_SUNMI data){
		BarcodeStyle barcodeStyle = BarcodeStyle.getStyle();
		barcodeStyle.setDotWidth(data.getDotWidth());
		barcodeStyle.setBarHeight(data.getBarHeight());
		barcodeStyle.setReadable(getHumanReadable(data.getReadable()));
		barcodeStyle.setSymbology(getSymbology(data.getBarcodeType()));
		barcodeStyle.setWidth(data.getWidth());
		barcodeStyle.setHeight(data.getHeight());
		barcodeStyle.setPosX(data.getPosX());
		barcodeStyle.setPosY(data.getPosY());
		barcodeStyle.setRotate(getRotate(data.getRotate()));
		barcodeStyle.setAlign(getAlign(data.getAlign()));
		return barcodeStyle;
	}
	
}
