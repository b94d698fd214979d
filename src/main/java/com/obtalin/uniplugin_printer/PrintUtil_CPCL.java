/*
 * Turns a list of PrintData_CPCL items into CPCL command text and writes it to a printer stream.
 * assemble replaces the shared printDatas builder, then reads each item's type and calls the
 * matching private method, which appends one or more command lines ending in CRLF. The finished
 * text is logged to stdout and encoded with the chosen charset. print calls assemble and writes
 * the bytes to outputStream. Because every draw method appends to the same builder, the CPCL
 * output follows the order of the list exactly.
 */
package com.obtalin.uniplugin_printer;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class PrintUtil_CPCL extends BasePrintUtil {

    /**
     * Stays null when the no-argument constructor is used, so such an instance can run assemble
     * but not print.
     */
    public OutputStream outputStream = null;

    /**
     * Charset name passed to getBytes at the end of assemble.
     */
    public String encoding = "gbk";

    /**
     * Shared buffer that every command method appends to. assemble replaces it at the start of
     * each run, so output never carries over between runs.
     */
    private StringBuilder printDatas = new StringBuilder();

    public PrintUtil_CPCL() {};

    /**
     * The encoding name is not checked here. An unknown name only shows up in assemble, which then
     * returns null.
     */
    public PrintUtil_CPCL(OutputStream outputStream,String encoding) throws UnsupportedEncodingException {
        this.outputStream = outputStream;
        this.encoding = encoding;
    }

    /**
     * Writes the header line with the height before the quantity and leaves pageWidth out of it.
     * For example, setup(0,200,200,576,400,1) gives "! 0 200 200 400 1" followed by "PAGE-WIDTH
     * 576".
     */
    private void setup(int offset, int dpi_w, int dpi_h,int pageWidth,int height,int qty){

        String info = String.format("! %d %d %d %d %d\r\n", offset, dpi_w, dpi_h, height, qty);
        this.printDatas.append(info);

        this.setPageWidth(pageWidth);
    }

    private void setPageWidth(int width){

        // A width of zero or below writes nothing, so the printer keeps its own page width.
        if(width > 0){
            String info = String.format("PAGE-WIDTH %d\r\n", width);
            this.printDatas.append(info);
        }
    }

    private void pageRight(){

        this.printDatas.append("BAR-SENSE\r\n");
    }

    private void pageLeft(){
        this.printDatas.append("BAR-SENSE LEFT\r\n");
    }

    private void pageEnd(){
        this.printDatas.append("GAP-SENSE\r\n");
    }

    private void setCut(boolean cut){

        // true gives PARTIAL-CUT and false gives CUT. assemble passes true only when the item's
        // value is 1.
        String info = String.format("%s\r\n", cut ? "PARTIAL-CUT" : "CUT");
        this.printDatas.append(info);
    }

    private void setCharSpace(int charSpace){

        String info = String.format("SETSP %d\r\n", charSpace);
        this.printDatas.append(info);
    }

    private void setFontScale(int width_scale,int height_scale){

        // Negative scales are raised to 0, so (-1,2) is written as "SETMAG 0 2".
        width_scale = width_scale < 0 ? 0 : width_scale;
        height_scale = height_scale < 0 ? 0 : height_scale;

        String info = String.format("SETMAG %d %d\r\n",width_scale,height_scale);
        this.printDatas.append(info);
    }

    private void setAlign(int align){

        String alignMode = "LEFT";

        // 1 gives CENTER, 2 gives RIGHT, and any other value falls back to LEFT.
        if(align == 1){
            alignMode = "CENTER";
        }else if(align == 2){
            alignMode = "RIGHT";
        }

        String info = String.format("%s\r\n",alignMode);
        this.printDatas.append(info);
    }

    private void zprotate(int rotate){

        // Only 90, 180 or 270 write a command. 0 and any other angle write nothing.
        if(rotate == 90 || rotate == 180 || rotate == 270){
            String info = String.format("ZPROTATE %d\r\n",rotate);
            this.printDatas.append(info);
        }
    }

    /**
     * Wraps one TEXT or BKTEXT line in optional UNDERLINE, SETBOLD and ML settings. The matching
     * ENDML, UNDERLINE OFF and SETBOLD 0 lines come after it, so later items start unstyled.
     */
    private void drawText(String content,int bold,int em,int underline,int direction,int font,int x,int y,int ml,boolean bk){

        if (underline > 0){
            this.printDatas.append("UNDERLINE ON\r\n");
        }

        if (bold > 0){
            String info = String.format("SETBOLD %d\r\n", bold);
            this.printDatas.append(info);
        }

        if (ml > 0){
            String info = String.format("ML %d\r\n", ml);
            this.printDatas.append(info);
        }

        String command = "TEXT";

        if( bk ){
            command = "BKTEXT";
        }

        // Any angle other than 90, 180 or 270 is treated as 0. A nonzero angle is joined to the
        // command name, so bk with 90 gives "BKTEXT90".
        if( direction!=90 && direction!=180 && direction!=270 ){
            direction = 0;
        }

        if(direction > 0){
            command+= direction;
        }

        // Fields are written as font, size, x, y, then the content as is. For example, font 4, em
        // 0 at (30,40) gives "TEXT 4 0 30 40 Hello".
        String info = String.format(command + " %d %d %d %d %s\r\n", font, em, x, y,  content);
        this.printDatas.append(info);

        if (ml > 0){
            this.printDatas.append("ENDML\r\n");
        }

        if (underline > 0){
            this.printDatas.append("UNDERLINE OFF\r\n");
        }

        if (bold > 0){
            this.printDatas.append("SETBOLD 0\r\n");
        }
    }

    /**
     * Writes each string in concats as its own line between the CONCAT or VCONCAT header and
     * ENDCONCAT.
     */
    private void drawConcat(boolean horizontal,int x,int y,List<String> concats){

        String command = horizontal ? "CONCAT" : "VCONCAT";

        String info = String.format(command.concat(" %d %d\r\n"), x, y);
        this.printDatas.append(info);

        for(String concat : concats){

            info = String.format("%s\r\n", concat);
            this.printDatas.append(info);
        }

        this.printDatas.append("ENDCONCAT\r\n");
    }

    private void drawBarcode2D(boolean horizontal,
                               int codeType,
                               int x,
                               int y,
                               int minDot_w,
                               int minDot_h,
                               int cap,
                               int tolerant,
                               int density,
                               int qrVersion,
                               int qrScale,
                               String content,
                               String vendor){

        // The "xinye" vendor forces tolerant to 1 and qrVersion to 2 before any branch runs. This
        // also fixes the S value of a PDF-417 code to 1.
        if("xinye".equals(vendor)){
            tolerant = 1;
            qrVersion = 2;
        }

        String barcode2D = horizontal ? "BARCODE" : "VBARCODE";

        // codeType 0 gives PDF-417, 1 gives DataMatrix, and every other value gives QR.
        if (codeType ==  0){

            String command = barcode2D.concat(" PDF-417");

            this.printDatas.append(String.format(command + " %d %d XD %d YD %d C %d S %d\r\n" + "%s" + "\r\n" + "ENDPDF\r\n",
                    x,
                    y,
                    minDot_w,
                    minDot_h,
                    cap,
                    tolerant,
                    content));

        }else if(codeType == 1){

            // The DataMatrix branch always writes "BARCODE", whatever the horizontal flag is.
            this.printDatas.append(String.format("BARCODE DATAMATRIX %d %d H %d " + "\r\n" + "%s" + "\r\n" + "ENDDATAMATRIX\r\n",
                    x,
                    y,
                    density,
                    content));

        }else{

            String command = barcode2D.concat(" QR");

            //tolerant :Q=2,M=1,H=3,L=0
            String toleranceDegree = "L";
            // Values outside 0 to 3 keep "L".
            if(tolerant==1){
                toleranceDegree = "M";
            }else if(tolerant==2){
                toleranceDegree = "Q";
            }else if(tolerant==3){
                toleranceDegree = "H";
            }
            // The prefix goes in front of the content on the data line. For example, tolerant 2
            // with content "abc" gives the line "QAabc" after the comma, that is "QA,abc".
            String prefix = toleranceDegree.concat("A,");

            // Writes a header with the version after M and the scale after U, then the data line,
            // then ENDQR.
            this.printDatas.append(String.format(command + " %d %d M %d U %d" + "\r\n" + "%s" + "%s" + "\r\n" + "ENDQR\r\n",
                    x,
                    y,
                    qrVersion,
                    qrScale,
                    prefix,
                    content));
        }
    }

    private void drawBarcode(boolean horizontal,
                             String barcodeType,
                             int width,
                             int ratio,
                             int height,
                             int x,
                             int y,
                             String content){

        String command = horizontal ? "BARCODE" : "VBARCODE";

        // Writes the barcode type as given, then width, ratio, height, position and content, all
        // on one line.
        String info = String.format(command.concat(" %s %d %d %d %d %d %s\r\n"),
                barcodeType,
                width,
                ratio,
                height,
                x,
                y,
                content);

        this.printDatas.append( info );
    }

    private void drawBarcodeText(int textPos,int font,int scale,int dis){

        // A positive textPos turns human-readable text on with font, scale and distance. Otherwise
        // it writes BARCODE-TEXT OFF.
        if( textPos > 0 ){

            String info = String.format("BARCODE-TEXT %d %d %d\r\n", font, scale, dis);
            this.printDatas.append(info);
        }else{
            this.printDatas.append("BARCODE-TEXT OFF\r\n");
        }
    }

    private void drawLine(int x,int y,int x1,int y1,int width){

        String info = String.format("LINE %d %d %d %d %d\r\n", x, y, x1, y1, width);
        this.printDatas.append(info);
    }

    private void drawBox(int x,int y,int x1,int y1,int width){

        String info = String.format("BOX %d %d %d %d %d\r\n", x, y, x1, y1, width);
        this.printDatas.append(info);
    }

    private void inverse(int x,int y,int x1,int y1,int width){

        // Takes the same five fields as LINE and BOX.
        String info = String.format("INVERSE-LINE %d %d %d %d %d\r\n", x, y, x1, y1, width);
        this.printDatas.append(info);
    }

    /**
     * Sends the bitmap one dot row at a time. Each row becomes a command of verWidth bytes and
     * height 1 placed at y plus the row index.
     */
    private void drawImage(boolean horizontal,Bitmap bitmap, int x, int y) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Rounds the width up to whole bytes of 8 dots. For example, a width of 100 dots gives
        // (100+7)/8 = 13 bytes.
        int verWidth = (width + 7) / 8;
        /* Rows of the bitmap, verWidth bytes each */
        byte src[] =  Utils.bitmapToBytes(bitmap);

        for (int i=0; i<height; i++){

            StringBuilder hex = new StringBuilder();

            for (int j=0; j<verWidth; j++){
                // Reads the flat array row by row, so byte j of row i is at i*verWidth+j.
                hex.append(Utils.ByteToString(src[i * verWidth + j]));
            }

            // The horizontal flag picks the command name: EG when true, VEG when false.
            String command = horizontal ? "EG" : "VEG";

            // The height field is fixed at 1 because each command carries a single row. Three rows
            // at y=10 land at y 10, 11 and 12.
            String info = String.format(command + " %d %d %d %d %s\r\n",
                    verWidth,
                    1,
                    x,
                    y + i,
                    hex.toString());

            this.printDatas.append(info);
        }
    }

    /**
     * Copies raw CPCL lines as they are, adding CRLF to each, so items can send commands this
     * class has no method for.
     */
    private void exec(List<String> cpcl){

        int size = cpcl.size();

        for(int i = 0;i < size;i++){
            String line = cpcl.get(i);
            this.printDatas.append(line + "\r\n");
        }
    }

    /**
     * Returns true only when assemble gives bytes and the write succeeds. A failed write is caught
     * and printed, and print then returns false. The stream is neither flushed nor closed here.
     */
    public boolean print(List printDatas) throws IOException {

        byte[] cpclByte = this.assemble(printDatas);

        if(cpclByte != null){

            try {
                outputStream.write(cpclByte);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public byte[] assemble(List printDatas) throws IOException {

        //清空数据
        this.printDatas = new StringBuilder();

        for(int i=0; i<printDatas.size(); i++){

            // Every element must be a PrintData_CPCL. Any other class throws ClassCastException.
            PrintData_CPCL item = (PrintData_CPCL)printDatas.get(i);

            String type = item.getType();
            int width = item.getWidth();
            int height = item.getHeight();
            int value = item.getValue();
            int x = item.getX();
            int y = item.getY();
            int rotation = item.getRotate();
            boolean heightAdjust = item.isHeightAdjust();

            // A null type throws NullPointerException in the string switch. Types not listed here
            // add nothing.
            switch (type) {

                case "cutPaper":
                    this.setCut( value == 1);
                    break;
                case "pageRight":
                    this.pageRight();
                    break;
                case "pageLeft":
                    this.pageLeft();
                    break;
                case "pageEnd":
                    this.pageEnd();
                    break;
                case "setPageWidth":
                    this.setPageWidth(width);
                    break;
                case "setCharSpace":
                    this.setCharSpace(value);
                    break;
                case "setAlign":
                    this.setAlign(value);
                    break;
                case "zprotate":
                    this.zprotate(rotation);
                    break;
                case "image":

                    Bitmap bitmap;
                    String imagePathBase64 = item.getContent();
                    String jsonCode = item.getJson();

                    // When a json layout is present, the image is built from it and content is
                    // ignored. With heightAdjust set, the image is resized to the item's width and
                    // the second value returned by ImageUtil.createImage.
                    if(jsonCode != null){

                        Pair<Bitmap,Integer> pair = ImageUtil.createImage(jsonCode);
                        bitmap = pair.first;
                        if(heightAdjust){
                            bitmap = Utils.resizeImage( bitmap, width, pair.second);
                        }

                    }else{
                        bitmap = Utils.base64ToBitmap(imagePathBase64,width,height);
                    }

                    // A rotation of 0 selects EG. Any other rotation selects VEG.
                    this.drawImage(rotation == 0,bitmap, x, y);
                    break;
                case "text":
                case "bktext":

                    int widthScale = item.getWidthScale();
                    int heightScale = item.getHeightScale();

                    // Scaling is written only when either scale is positive. It is reset to
                    // "SETMAG 0 0" after the text so the next item is not scaled.
                    if(widthScale > 0 || heightScale > 0){
                        this.setFontScale(item.getWidthScale(),item.getHeightScale());
                    }

                    // The item's value is passed as the font size, its height as the ML line
                    // spacing, and "bktext" selects BKTEXT.
                    this.drawText(item.getContent(),item.getBold(), value, item.getUnderline(), rotation, item.getFont(), x, y, height, ("bktext".equals(type)));

                    if(widthScale > 0 || heightScale > 0) {
                        this.setFontScale(0,0);
                    }

                    break;
                case "setup":
                    // The item's width becomes PAGE-WIDTH, and its height goes into the header
                    // line.
                    this.setup(item.getOffset(),item.getDpi_w(),item.getDpi_h(),width,height,item.getQty());
                    break;
                case "contrast":
                    this.printDatas.append(String.format("CONTRAST %d\r\n",value));
                    break;
                case "wait":
                    this.printDatas.append(String.format("WAIT %d\r\n",value));
                    break;
                case "speed":
                    this.printDatas.append(String.format("SPEED %d\r\n",value));
                    break;
                case "preFeed":
                    this.printDatas.append(String.format("PREFEED %d\r\n",value));
                    break;
                case "postFeed":
                    this.printDatas.append(String.format("POSTFEED %d\r\n",value));
                    break;
                case "background":
                    this.printDatas.append(String.format("BACKGROUND %d\r\n",value));
                    break;
                case "concat":
                    this.drawConcat(rotation == 0, x, y, item.getConcats());
                break;
                case "qrcode":

                    // Barcode text uses value as scale and offset as distance. It is turned off
                    // again after the code so it does not apply to the next barcode.
                    if(item.getTextPos() > 0){
                        this.drawBarcodeText(item.getTextPos(),item.getFont(),value,item.getOffset());
                    }

                    this.drawBarcode2D(rotation == 0,item.getCodeType(),x,y,item.getMinDot_w(),item.getMinDot_h(),item.getCap(),item.getTolerant(),item.getDensity(),item.getQrVersion(),item.getQrScale(),item.getContent(),item.getVendor());

                    if(item.getTextPos() > 0){
                        this.drawBarcodeText(0,0,0,0);
                    }

                    break;
                case "end":
                    this.printDatas.append("END\r\n");
                    break;
                // The type key is "from" and the emitted command is FORM.
                case "from":
                    this.printDatas.append("FORM\r\n");
                    break;
                case "print":
                    this.printDatas.append("PRINT\r\n");
                    break;
                case "abort":
                    this.printDatas.append("ABORT\r\n");
                    break;
                case "barcode":

                    if(item.getTextPos() > 0){
                        this.drawBarcodeText(item.getTextPos(),item.getFont(),value,item.getOffset());
                    }

                    // The item's width and height are passed as the barcode's width and height.
                    // The ratio comes from its own getter.
                    this.drawBarcode(rotation == 0,item.getBarcodeType(),width,item.getRatio(),height,x,y,item.getContent());

                    if(item.getTextPos() > 0){
                        this.drawBarcodeText(0,0,0,0);
                    }

                    break;
                case "line":
                    // For line, box and inverse, the second corner comes from x1 and y1, and the
                    // item's width is the last field.
                    this.drawLine(x,y,item.getX1(),item.getY1(),width);
                    break;
                case "box":
                    this.drawBox(x,y,item.getX1(),item.getY1(),width);
                    break;
                case "inverse":
                    this.inverse(x,y,item.getX1(),item.getY1(),width);
                    break;
                case "cpcl":
                    this.exec(item.getCpcl());
                    break;
            }
        }

        // The whole command text is printed to stdout between the start and end markers before it
        // is encoded.
        String cpcl = this.printDatas.toString();

        //系统日志
        System.out.println("<<---------------start--------------->>");
        System.out.println(cpcl);
        System.out.println("<<----------------end---------------->>");

        try {
            // An unsupported charset prints a stack trace and returns null. print treats that null
            // as failure.
            return cpcl.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

}
