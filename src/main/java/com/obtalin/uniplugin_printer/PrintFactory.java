/*
 * Maps a printer type string to the matching PrintData subclass and print utility, so callers pick
 * a printer language once by name. Unknown names give null from both methods. The two sunmi names
 * have a data class but no print utility. A null type throws NullPointerException from equals.
 */
package com.obtalin.uniplugin_printer;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;

public class PrintFactory {

    /**
     * Converts the JSON config into the data class for the type, so the JSON keys must match that
     * class's properties. Any other type returns null.
     */
    public static PrintData createPrintData(String printerType, JSONObject config){

        if(printerType.equals("esc")) {
            return JSONObject.toJavaObject(config, PrintData_ESC.class);
        }else if(printerType.equals("cpcl")) {
            return JSONObject.toJavaObject(config, PrintData_CPCL.class);
        }else if(printerType.equals("tspl")) {
            return JSONObject.toJavaObject(config, PrintData_TSPL.class);
        }else if(printerType.equals("sunmi_label")||printerType.equals("sunmi_ticket")) {
            return JSONObject.toJavaObject(config, PrintData_SUNMI.class);
        }else if(printerType.equals("zpl")) {
            return JSONObject.toJavaObject(config, PrintData_ZPL.class);
        }
        return null;
    }

    /**
     * Wraps the given stream and encoding in the utility for "esc", "cpcl", "tspl" or "zpl". Every
     * other type returns null.
     */
    public static BasePrintUtil createPrintUtil(String printerType, OutputStream outputStream, String encoding) throws IOException {

        if(printerType.equals("esc")) {
            return new PrintUtil_ESC(outputStream,encoding);
        }else if(printerType.equals("cpcl")) {
            return new PrintUtil_CPCL(outputStream,encoding);
        }else if(printerType.equals("tspl")) {
            return new PrintUtil_TSPL(outputStream,encoding);
        }else if(printerType.equals("zpl")) {
            return new PrintUtil_ZPL(outputStream,encoding);
        }
        return null;
    }
}
