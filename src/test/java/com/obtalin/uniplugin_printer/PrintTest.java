/*
 * Runs whole print jobs. Each test connects, sends one job in one command language through the
 * module's print call, and checks the exact bytes, or their order, that the printer end received.
 * The last test prints on the Sunmi printer instead, whose APIs write each call as a line on
 * standard output, so it checks the captured text.
 */
package com.obtalin.uniplugin_printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The print job over a classic link, one test a command language, and on the Sunmi printer. */
public class PrintTest extends PluginTest {
    /** 16 by 2 dots, the left half dark. */
    static final String HALF = png("########        ", "########        ");

    @Test
    public void cpclSendsTheLabelScript() throws Exception {
        byte[] sent = print(connect(), "cpcl", "[{type:'setup',width:576,height:400},{type:'text',x:20,y:30,font:4,content:'Parcel 42'},{type:'print'}]");
        // The header's 400 is the setup height, PAGE-WIDTH takes the setup width, and every line
        // ends in CR LF.
        assertEquals("! 0 200 200 400 1\r\nPAGE-WIDTH 576\r\nTEXT 4 0 20 30 Parcel 42\r\nPRINT\r\n", new String(sent, "gbk"));
    }

    @Test
    public void escSendsItsCommandsInOrder() throws Exception {
        byte[] sent = print(connect(), "esc", "[{type:'reset'},{type:'setAlign',value:1},"
                + "{type:'text',content:'Hi',font:1,bold:1,underline:1,widthScale:1,heightScale:1},"
                + "{type:'text',content:'A',midContent:'B',rightContent:'C',maxCharCount:9},"
                + "{type:'barcode',content:'123456',width:120,height:20},{type:'qrcode',content:'q',width:40,height:40},"
                + "{type:'image',content:'" + png("#") + "',width:16,height:200},{type:'cutPaper',value:1}]");
        byte[] gsv0 = bytes(0x1D, 0x76, 0x30, 0);
        // GS ! 0x11 carries width scale 1 in the high nibble and height scale 1 in the low one.
        // Three one-letter columns in 9 characters leave 6 spaces, 3 per gap. The two bare GS v 0
        // headers can only come from the barcode and QR code before the image, whose header says 2
        // bytes a row (16 dots) and 200 rows.
        assertInOrder(sent, bytes(0x1B, 0x40), bytes(0x1B, 0x61, 1),
                bytes(0x1B, 0x4D, 1, 0x1B, 0x45, 1, 0x1B, 0x2D, 1, 0x1D, 0x21, 0x11, 'H', 'i', 0x0A,
                        0x1D, 0x21, 0, 0x1B, 0x2D, 0, 0x1B, 0x45, 0, 0x1B, 0x4D, 0),
                "A   B   C\n".getBytes(StandardCharsets.US_ASCII), gsv0, gsv0,
                bytes(0x1D, 0x76, 0x30, 0, 2, 0, 200, 0), bytes(0x1D, 0x56, 1));
    }

    @Test
    public void tsplSendsAnImageAsBitmap() throws Exception {
        byte[] sent = print(connect(), "tspl", "[{type:'image',x:8,y:16,content:'" + HALF + "',width:16,height:2}]");
        // Here 0 bits are dark: each row of 8 dark and then 8 white dots is 0x00 0xFF, with 2
        // bytes a row, 2 rows and mode 0.
        assertInOrder(sent, "BITMAP 8, 16, 2, 2, 0,".getBytes(StandardCharsets.US_ASCII), bytes(0x00, 0xFF, 0x00, 0xFF, '\r', '\n'));
        // The 22 characters of the BITMAP prefix, 4 data bytes and CR LF, so nothing else is sent.
        assertEquals(22 + 6, sent.length);
    }

    @Test
    public void zplSendsAnImageAsGraphicField() throws Exception {
        byte[] sent = print(connect(), "zpl", "[{type:'image',x:8,y:16,content:'" + HALF + "',width:16,height:2}]");
        // Unlike TSPL, the graphic field marks dark dots with 1 bits: each row is FF00, 4 bytes in
        // all and 2 a row.
        assertEquals("^XA\n^FO8,16\n^GFA,4,4,2,FF00FF00^FS\n^XZ\n", new String(sent, StandardCharsets.US_ASCII));
    }

    @Test
    public void aJsonLayoutPrintsWhereItDrew() throws Exception {
        String layout = "{pageData:{width:16,height:8},items:[{name:'LineItem',options:{left:0,top:4,width:16,height:2}}]}";
        String sent = new String(print(connect(), "cpcl", "[{type:'image',json:\"" + layout + "\"}]"), StandardCharsets.US_ASCII);
        // Each bitmap row goes out as its own EG line, 2 bytes wide and 1 tall: row 0 is blank,
        // and row 4, where the line was drawn, holds all 16 dots.
        assertTrue(sent, sent.contains("EG 2 1 0 0 0000\r\n"));
        assertTrue(sent, sent.contains("EG 2 1 0 4 FFFF\r\n"));
    }

    @Test
    public void sunmiLabelAndTicketAskThePrinterForTheItems() throws Exception {
        String label = stdout(() -> call("print", "{cmdType:'sunmi_label',data:[{type:'setup',width:400,height:240},"
                + "{type:'text',text:'Parcel 42',posX:10,bold:1},{type:'barcode',text:'123456'},{type:'print',value:1}]}"));
        assertTrue(label, label.contains("initCanvas width=400 height=240"));
        assertTrue(label, label.contains("renderText \"Parcel 42\" textSize=24"));
        assertTrue(label, label.contains(" bold posX=10"));
        assertTrue(label, label.contains("renderBarCode \"123456\" dotWidth=2 barHeight=162 readable=HIDE symbology=code128"));
        assertTrue(label, label.contains("printCanvas 1"));
        // Align 3 comes out as RIGHT, the fourth value of Align, and the print item ends the
        // ticket with autoOut.
        String ticket = stdout(() -> call("print", "{cmdType:'sunmi_ticket',data:[{type:'printText',text:'Total 12.00',align:3},"
                + "{type:'printTexts',columnWidthArr:[2,1],texts:[{text:'Tea'},{text:'3'}]},{type:'print'}]}"));
        assertTrue(ticket, ticket.contains("printText \"Total 12.00\""));
        assertTrue(ticket, ticket.contains("align=RIGHT"));
        assertTrue(ticket, ticket.contains("printTexts widths=[2, 1] | \"Tea\""));
        assertTrue(ticket, ticket.contains("autoOut"));
    }
}
