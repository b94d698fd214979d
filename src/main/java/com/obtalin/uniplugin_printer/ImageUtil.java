/*
 * Renders a JSON label description onto an Android Bitmap for printing. createImage parses
 * pageData and an items array, then draws each item on a tall white scratch canvas through the
 * helper whose case matches the item's name. It then copies the top pageHeight rows, plus any
 * extra height that text needed, into the returned bitmap. All helpers share one Paint: stroke
 * helpers switch it to STROKE and back to FILL, while stroke width, text size and typeface stay
 * set for whichever item is drawn next.
 */
package com.obtalin.uniplugin_printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.EncodeHintType;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class ImageUtil {
	/**
	 * Maps the fontFamily names that drawText looks up to system typefaces; a name not in the map
	 * falls back to the Default entry.
	 */
	public static HashMap<String,Typeface> fontsMap = new HashMap<String,Typeface>();
	
    static {
       fontsMap.put("SansSerif",Typeface.SANS_SERIF);
       fontsMap.put("Serif",Typeface.SERIF);
       fontsMap.put("Monospaced",Typeface.MONOSPACE);
       fontsMap.put("Default",Typeface.DEFAULT);
	}
	  
    /**
     * Returns the bitmap with its height, which is pageHeight plus the summed overflow of text
     * items; for example pageHeight 800 with one text item overflowing by 40 gives 840. Each
     * item's left and top are shifted by offsetLeft and offsetTop before drawing.
     */
    public static Pair<Bitmap, Integer> createImage(String data) {
		JSONObject dataObj = JSONObject.parseObject(data);
	    JSONObject pageInfo = dataObj.getJSONObject("pageData");
	    int pageWidth = pageInfo.getIntValue("width");
	    int pageHeight = pageInfo.getIntValue("height");
	    int offsetTop = pageInfo.getIntValue("offsetTop");
	    int offsetLeft = pageInfo.getIntValue("offsetLeft");
	    
	    JSONArray items = dataObj.getJSONArray("items");
	
	    //创建画布（这里需要先创建一个超长的画布，以免后续内容显示不全）
	    Bitmap bitmap = Bitmap.createBitmap(pageWidth, 100000, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    canvas.drawColor(Color.WHITE);
	
	
	    //画笔
	    Paint paint = new Paint();
	    paint.setColor(Color.BLACK);
	    paint.setStyle(Paint.Style.FILL);
	    paint.setAntiAlias(true); 

	    //需要拓展的图片高度
	    int addHeight = 0;

	    // Items are drawn in array order, so later items paint over earlier ones, and a text
	    // overflow can only move items that come after it.
	    for(int i=0;i<items.size();i++) {
	    	JSONObject it = items.getJSONObject(i);
	    	String name = it.getString("name");
	    	JSONObject options = it.getJSONObject("options");
	    	int left = options.getIntValue("left") + offsetLeft;
	    	int top = options.getIntValue("top") + offsetTop;
	    	int width = options.getIntValue("width");
	    	int height = options.getIntValue("height");
	    	// A null name makes the String switch throw a NullPointerException; names with no
	    	// matching case are skipped without drawing.
	    	switch (name) {
				case "LineItem":
					drawLine(canvas,paint,left,top,width,height,options);
					            break;
				case "BoxItem":
					drawBox(canvas,paint,left,top,width,height,options);
					            break;
				case "CircleItem":
					drawCircle(canvas,paint,left,top,width,height,options);
					            break;
				case "TextItem":
				case "DateItem":
				    // drawText returns how far the text runs past the item's height, or 0 or less
				    // when it fits.
				    int addLength = drawText(canvas,paint,left,top,width,height,options);
					String effectLater = options.getString("effectLater");
				    if(addLength>0) {
				    	addHeight+=addLength;
				    	// Without effectLater "yes" the page still grows by addLength, but later
				    	// items keep their positions.
				    	if("yes".equals(effectLater)) {
				    		//后面的项的y坐标也顺延
			    			for(int j=i+1;j<items.size();j++) {
			    				JSONObject e = items.getJSONObject(j);
			    				JSONObject options2 = e.getJSONObject("options");
			    				int oldTop = options2.getIntValue("top");
			    				// The shift goes into the raw top, so offsetTop is still added
			    				// when that item is read in its turn; an overflow of 40 moves an
			    				// item at top 120 to 160.
			    				options2.put("top",oldTop+addLength);
			    			}
				    	}
				    }
				    
					            break;
				case "ImageItem":
					drawImage(canvas,paint,left,top,width,height,options);
					            break;
				case "BarcodeItem":
					drawBarcode(canvas,paint,left,top,width,height,options);
					            break;
				case "QRcodeItem":
					drawQRcode(canvas,paint,left,top,width,height,options);
					            break;
				case "TableItem":
					drawTable(canvas,paint,left,top,width,height,options);
					            break;
				case "DiagonalLineItem":
					drawDiagonalLine(canvas,paint,left,top,width,height,options);
					break;
			}
	    }
		
		//在之前画布基础上重新构建bitmap
	    int newHeight = pageHeight + addHeight;
	    // Anything drawn below newHeight on the scratch canvas is dropped by this copy.
	    Bitmap newBitmap = Bitmap.createBitmap(pageWidth,newHeight, bitmap.getConfig());
	
	    Canvas newCanvas = new Canvas(newBitmap);
	    // newBitmap is never filled itself, so its white background comes from the opaque scratch
	    // bitmap copied here.
	    newCanvas.drawBitmap(bitmap, 0, 0, null);
		
		return new Pair<Bitmap, Integer>(newBitmap,newHeight);
    }
	
	/**
	 * Any direction other than "up", including none, draws from top-left to bottom-right; "up"
	 * runs from bottom-left to top-right. The stroke width set here stays on the shared paint.
	 */
	private static void drawDiagonalLine(Canvas canvas,Paint paint,int left,int top,int width,int height,JSONObject options) {
		String direction=options.getString("direction");//方向；上：up；下：down
		int lineWidth = options.getIntValue("lineWidth"); //线宽
		paint.setStrokeWidth(lineWidth);

		if("up".equals(direction)) {
			canvas.drawLine(left,top+height,left+width,top,paint);
		}else {
			canvas.drawLine(left,top,left+width,top+height,paint);
		}
	}
	
	/**
	 * The outer border comes from drawBox, and the inner lines reuse the borderWidth stroke that
	 * drawBox leaves on the paint.
	 */
	private static void drawTable(Canvas canvas,Paint paint,int left,int top,int width,int height,JSONObject options) {
		drawBox(canvas,paint,left,top,width,height,options);
		paint.setStyle(Paint.Style.STROKE);
		int borderWidth = options.getIntValue("borderWidth"); //边框粗细;

		int row = options.getIntValue("row"); //行
		int column = options.getIntValue("column"); //列

		
		// row and column must be nonzero, or this integer division throws an ArithmeticException.
		// cellWidth holds the width of one cell. For example, width 300, borderWidth 2 and 3
		// columns give (300-8)/3 = 97, so the inner lines fall at left+99 and left+198.
		int cellWidth = (width-borderWidth*(column+1))/column;
		int cellHeight = (height-borderWidth*(row+1))/row;

		//画横线
		for(int i=1;i<row;i++) {
			// With 3 rows, cellHeight 50 and borderWidth 2, inner lines fall at top+52 and
			// top+104; a single row draws no inner line.
			float startX = left;
			float startY = top+ i*(cellHeight+borderWidth);
			float endX = left+width;
			float endY = top+ i*(cellHeight+borderWidth);
			canvas.drawLine(startX,startY,endX,endY,paint);
		}

		//画竖线
		for(int i=1;i<column;i++) {
			float startX = left+ i*(cellWidth+borderWidth);
			float startY = top;
			float endX = left+ i*(cellWidth+borderWidth);
			float endY = top+height;
			canvas.drawLine(startX,startY,endX,endY,paint);
		}
		// Restores FILL so text drawn after the table is not outlined.
		paint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Draws only the outline of the oval inscribed in the item's box, then restores FILL.
	 */
	private static void drawCircle(Canvas canvas,Paint paint,int left,int top,int width,int height,JSONObject options) {
		int borderWidth = options.getIntValue("borderWidth"); //线宽
		paint.setStrokeWidth(borderWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawOval(left,top,left+width,top+height,paint);
		paint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * The item's height serves as stroke thickness; the line runs horizontally at top from left to
	 * left+width.
	 */
	private static void drawLine(Canvas canvas,Paint paint,int left,int top,int width,int height,JSONObject options) {
		paint.setStrokeWidth(height);
		canvas.drawLine(left,top,left+width,top,paint);
	}
	
	/**
	 * The same radius is used on both axes, and radius 0 gives square corners.
	 */
	private static void drawBox(Canvas canvas,Paint paint,int left,int top,int width,int height,JSONObject options) {
		int borderWidth = options.getIntValue("borderWidth"); //线宽
		int borderRadius = options.getIntValue("borderRadius"); //圆角;
		paint.setStrokeWidth(borderWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(left,top,left+width,top+height,borderRadius,borderRadius,paint);
		paint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Only the margin hint is passed; the bitmap from CodeUtils.createCode is drawn with its
	 * top-left corner at left, top.
	 */
	private static void drawBarcode(Canvas canvas,Paint paint,int left,int top,int width,int height,JSONObject options) {
		String content = options.getString("content"); //文本内容
		
		String codeType =  options.getString("codeType"); //条码类型
		
		int margin =  options.getIntValue("margin"); //边距
		Map<EncodeHintType, Object> hashMap = new HashMap<>();
    	hashMap.put(EncodeHintType.MARGIN, margin);
		Bitmap qrCodeBitmap = CodeUtils.createCode(content,codeType,width,height,hashMap);
	    canvas.drawBitmap(qrCodeBitmap, left, top, paint);
	}
	
	/**
	 * Builds encoder hints for the chosen codeType; any type not tested below gets an empty hint
	 * map.
	 */
	private static void drawQRcode(Canvas canvas,Paint paint,int left,int top,int width,int height,JSONObject options) {
		String content = options.getString("content"); //文本内容
		
		String codeType = options.getString("codeType"); //条码类型
		
		Map<EncodeHintType, Object> hashMap = new HashMap<>();
		// errorLevel must name an ErrorCorrectionLevel constant; a missing or unknown name makes
		// valueOf throw.
		if("QR_CODE".equals(codeType)) {
			//字符编码
    		hashMap.put(EncodeHintType.CHARACTER_SET, options.getString("characterSet"));
    		
    		//QR码版本
    		int qrVersion = options.getIntValue("qrVersion");
			// A qrVersion of 0 or less leaves the version out of the hints.
			if(qrVersion>0) {
	    		hashMap.put(EncodeHintType.QR_VERSION, qrVersion);
			}
    		
    		//QR错误等级
    		ErrorCorrectionLevel errorLevel = ErrorCorrectionLevel.valueOf(options.getString("errorLevel"));
    		hashMap.put(EncodeHintType.ERROR_CORRECTION, errorLevel);
    		
    		//GS1数据
    		boolean gs1Mode = options.getBooleanValue("gs1Mode");
			hashMap.put(EncodeHintType.GS1_FORMAT, gs1Mode);
		}
		
		
		
		if("AZTEC".equals(codeType)) {
    		hashMap.put(EncodeHintType.CHARACTER_SET, options.getString("characterSet")); //字符编码
    		// Here the error correction hint is stored as the raw errorLevel2 string, not as an
    		// enum.
    		hashMap.put(EncodeHintType.ERROR_CORRECTION, options.getString("errorLevel2")); //纠错等级
    		hashMap.put(EncodeHintType.AZTEC_LAYERS, options.getIntValue("aztecLayers")); //层数
		}
		
		if("DATA_MATRIX".equals(codeType)) {
			// dataMatrixShape must name a SymbolShapeHint constant, or valueOf throws.
			SymbolShapeHint hint = SymbolShapeHint.valueOf(options.getString("dataMatrixShape"));
			hashMap.put(EncodeHintType.DATA_MATRIX_SHAPE, hint);
		}
		

		if("PDF_417".equals(codeType)) {
    		hashMap.put(EncodeHintType.CHARACTER_SET, options.getString("characterSet")); //字符编码
    		hashMap.put(EncodeHintType.ERROR_CORRECTION, options.getString("errorLevel2")); //纠错等级
    		hashMap.put(EncodeHintType.MARGIN, options.getIntValue("margin")); //边距
    		hashMap.put(EncodeHintType.PDF417_COMPACT, options.getBooleanValue("pdf417Compact")); //条码组合
    		hashMap.put(EncodeHintType.PDF417_COMPACTION, options.getString("pdf417Compaction")); //数据处理方式
    		
    		//尺寸约束
    		Dimensions constraints = new Dimensions(options.getIntValue("minCols"),options.getIntValue("maxCols"),options.getIntValue("minRows"),options.getIntValue("maxRows")); 
    		// Dimensions takes minCols, maxCols, minRows and maxRows in that order.
    		hashMap.put(EncodeHintType.PDF417_DIMENSIONS, constraints); 
		}
		Bitmap qrCodeBitmap = CodeUtils.createCode(content,codeType,width,height,hashMap);
        canvas.drawBitmap(qrCodeBitmap, left, top, paint);
	}
	
	/**
	 * Wraps content one character at a time to fit width and draws each line. Returns the pixels
	 * the text needs beyond height; for a single line, or with autoHeight "no", it returns 0. Null
	 * content throws a NullPointerException, and empty content draws nothing and returns 0.
	 */
	private static int drawText(Canvas canvas,Paint paint,int left,int top,int width,int height,JSONObject options) {
		String content = options.getString("content"); //文本内容
		String mode = options.getString("mode"); //是否单行：single
		String align = options.getString("align"); //对齐： 居中：center；左对齐：left；右对齐：right
		String autoHeight = options.getString("autoHeight"); //是否自动高度
		int fontSize= options.getIntValue("fontSize"); //文字大小
		String fontFamily= options.getString("fontFamily"); //字体
		int fontWeight= options.getIntValue("fontWeight"); //字体粗细
		
		paint.setTextSize(fontSize);
		// A null or unknown fontFamily falls back to Default; fontWeight is passed as a Typeface
		// style, so 1 gives bold and 2 italic.
		Typeface typeface = fontsMap.get(fontFamily);
	    if (null == typeface){
	        typeface = fontsMap.get("Default");
	    }
	    Typeface font = Typeface.create(typeface, fontWeight);
        paint.setTypeface(font);
		
		float ascent = -paint.ascent();
		// Each line's baseline sits at top+ascent+lineNum*(hSpace+lineHeight), so with lineHeight
		// 30 the third line (lineNum 2) has its baseline at top+ascent+76.
		int lineHeight = (int) (paint.descent()+ascent);
        int newLeft=left;
        
        int hSpace = 8; //行间隔
		
		int len = content.length();
	    StringBuilder line = new StringBuilder();
	    int lineNum = 0;
	    int addLength = 0;
	    for(int i=0;i<len;i++) {
	    	char c = content.charAt(i);
	    	String aChar = String.valueOf(c);
	        float measureText = paint.measureText(line+aChar);
	        // A character joins the current line only while the line stays strictly narrower than
	        // width; otherwise the line is drawn and the character starts the next one.
	        if(measureText<width) {
	        	line.append(aChar);
	        }else {
	        	// The first line is always drawn. Early returns here and in single mode give 0,
	        	// because addLength is set only at the last character.
	        	if("no".equals(autoHeight) && lineNum>0 && ((lineNum*(hSpace+lineHeight))+lineHeight)>height) {
	    			return addLength;
	    		}
	        	canvas.drawText(line.toString(),newLeft,top+ascent+lineNum*(hSpace+lineHeight),paint);
	        	line = new StringBuilder(aChar); //把这个字符传入下一行进行计算
	        	lineNum++;
	        	
	        	// Single mode keeps only the first wrapped line and drops the rest.
	        	if("single".equals(mode)) {
		    		return addLength;
		    	}
	        }
	        // Alignment applies only to the final line; wrapped lines above it are drawn at left.
	        if(i==len-1) {
	        	//最后一行（或一行）
	        	float measureText2 = paint.measureText(line.toString());
	        	if("center".equals(align)) {
	        		newLeft = (width-(int)measureText2)/2+left;
	        	}else if("right".equals(align)) {
	        		newLeft = (width-(int)measureText2)+left;
	        	}
	        	// Three lines (lineNum 2), lineHeight 30, hSpace 8 and height 50 give 2*38+30-50 =
	        	// 56; 0 or less means the text fits.
	        	if(lineNum>0) addLength=((lineNum*(hSpace+lineHeight))+lineHeight)-height; //额外的长度（超出的高度）
	        	// With autoHeight "no", a last line that would extend past height is not drawn either.
	        	if("no".equals(autoHeight) && addLength>0) {
	        		return 0;
	        	}
	        	canvas.drawText(line.toString(),newLeft,top+ascent+lineNum*(hSpace+lineHeight),paint);
	        }
	    }
	    
		return addLength;
	}

	/**
	 * The bitmap from Utils.base64ToBitmap is drawn with its top-left corner at left, top.
	 */
	private static void drawImage(Canvas canvas,Paint paint,int left,int top,int width,int height,JSONObject options) {
		String base64Image = options.getString("content");
	    Bitmap bitmap = Utils.base64ToBitmap(base64Image,width,height);
	    canvas.drawBitmap(bitmap, left, top, paint);
	}
}
