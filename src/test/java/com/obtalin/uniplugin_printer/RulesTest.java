/*
 * Pins the error messages of print and connect. Through assemble, with no printer, it also pins
 * the exact output each command language gives for less common item options. It checks how
 * ImageUtil grows a label when text overflows, and that CodeUtils makes no barcode for an unknown
 * type.
 */
package com.obtalin.uniplugin_printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Pair;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends PluginTest {

    @Test
    public void printAndConnectRefuseWhatTheyCannotDo() throws Exception {
        // With no connection, the missing-data message still comes first, so print checks data
        // before the link; once Bluetooth is closed, that check wins over both.
        assertEquals("不存在data属性", call("print", "{cmdType:'cpcl'}").getString("msg"));
        assertEquals("设备尚未连接", call("print", "{data:[]}").getString("msg"));
        assertEquals("地址为空", call("connect", "{address:''}").getString("msg"));
        call("closeBluetooth", "{}");
        assertEquals("蓝牙尚未打开", call("print", "{data:[]}").getString("msg"));
        assertEquals("蓝牙尚未打开", call("connect", "{address:'" + ADDRESS + "'}").getString("msg"));
    }

    @Test
    public void cpclStylesCodesAndVendor() throws Exception {
        String sent = new String(assemble("cpcl", "[{type:'text',content:'T',bold:2,underline:1,height:30,widthScale:1,x:1,y:2},"
                + "{type:'barcode',content:'12',textPos:1,font:7,value:1,offset:5,width:1,height:50},"
                + "{type:'qrcode',content:'q',tolerant:2},{type:'qrcode',content:'q',tolerant:3,qrVersion:7,vendor:'xinye'}]"), "gbk");
        // Width scale 1 gives SETMAG 1 0, and height 30 wraps the TEXT in ML 30 and ENDML. The
        // barcode's textPos 1 brackets it with BARCODE-TEXT font 7, value 1, offset 5. Tolerant 2
        // gives QA and M 0; tolerant 3 with vendor xinye gives MA and M 2; qrVersion 7 appears
        // nowhere.
        assertEquals("SETMAG 1 0\r\nUNDERLINE ON\r\nSETBOLD 2\r\nML 30\r\nTEXT 0 0 1 2 T\r\nENDML\r\nUNDERLINE OFF\r\nSETBOLD 0\r\nSETMAG 0 0\r\n"
                + "BARCODE-TEXT 7 1 5\r\nBARCODE 128 1 0 50 0 0 12\r\nBARCODE-TEXT OFF\r\n"
                + "BARCODE QR 0 0 M 0 U 6\r\nQA,q\r\nENDQR\r\n"
                + "BARCODE QR 0 0 M 2 U 6\r\nMA,q\r\nENDQR\r\n", sent);
    }

    @Test
    public void tsplGapBlockAndEmptyQrFields() throws Exception {
        String sent = new String(assemble("tspl", "[{type:'gap'},{type:'gap',x:2,y:1},{type:'qrcode',content:'q',cellWidth:4},"
                + "{type:'qrcode',content:'q',cellWidth:4,justification:'J1',model:'M2',area:'S7'},"
                + "{type:'block',width:300,height:100,space:4,align:1,fit:1,content:'b'}]"), "gbk");
        // GAP with no values is a bare 0,0, and with values it takes mm units. The optional QR
        // fields follow A,0, as justification, model, area. In BLOCK, align 1 comes out as 2.
        assertEquals("GAP 0,0\r\nGAP 2 mm,1 mm\r\nQRCODE 0,0,M,4,A,0,\"q\"\r\nQRCODE 0,0,M,4,A,0,J1,M2,S7,\"q\"\r\n"
                + "BLOCK 0, 0, 300, 100, \"TSS24.BF2\", 0, 1, 1, 4, 2, 1, \"b\"\r\n", sent);
    }

    @Test
    public void zplCustomFontAndTextBlock() throws Exception {
        String sent = new String(assemble("zpl", "[{type:'customFont',customFont:'E:SIMSUN.TTF',fontAlias:'AB'},"
                + "{type:'text',content:'t',customFont:'E:SIMSUN.TTF',widthScale:20,heightScale:30,reverse:true},"
                + "{type:'textBlock',content:'b',width:200,height:3,rotate:90,widthScale:20,heightScale:30}]"), "gbk");
        // The alias AB is cut to A, heightScale and widthScale become the ^A sizes 30 and 20,
        // reverse adds ^FR, and rotate 90 gives R.
        assertEquals("^XA\n^CWA,E:SIMSUN.TTF^CI28\n^CI28\n^FO0,0\n^A@N,30,20,E:SIMSUN.TTF\n^FR^FDt^FS\n"
                + "^FO0,0\n^A0R,30,20\n^TBR,200,3\r\n^FDb^FS\n^XZ\n", sent);
    }

    @Test
    public void escColumnsImagesAndMissingCodes() throws Exception {
        byte[] sent = assemble("esc", "[{type:'text',content:'总计',rightContent:'9.50',maxCharCount:12},"
                + "{type:'text',content:'long left',midContent:'mid',maxCharCount:8},"
                + "{type:'barcode',content:'12',barcodeType:'none',width:50,height:10},"
                + "{type:'image',imageCmd:1,content:'" + png("#") + "',width:2,height:30}]");
        // ESC * 33 with 2 columns of 3 bytes each: the 1×1 PNG, scaled to 2×30, fills the whole
        // first 24-dot band.
        byte[] band = bytes(0x1B, 0x2A, 33, 2, 0, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x0A);
        byte[] lastBand = bytes(0x1B, 0x2A, 33, 2, 0, 0xFC, 0, 0, 0xFC, 0, 0, 0x0A);
        // 总计 is 4 bytes in gbk, so widths count bytes: 4 bytes, 4 spaces and 9.50 make 12. A left
        // part and mid part wider than 8 are joined with no space.
        assertInOrder(sent, "总计    9.50\n".getBytes("gbk"), "long leftmid\n".getBytes(StandardCharsets.US_ASCII),
                bytes(0x1B, 0x33, 24), band, lastBand, bytes(0x1B, 0x32));
        // 13 + 13 + 3 + 12 + 12 + 2 = 55, so the 'none' barcode adds no bytes.
        assertEquals(12 + 1 + 13 + 3 + 12 + 12 + 2, sent.length);
    }

    @Test
    public void textOverflowGrowsTheLabelAndMovesLaterItems() throws Exception {
        Pair<Bitmap, Integer> image = ImageUtil.createImage("{pageData:{width:100,height:40},items:["
                + "{name:'TextItem',options:{width:40,height:20,fontSize:16,content:'WWWWWWWWWWWW',effectLater:'yes'}},"
                + "{name:'LineItem',options:{left:50,top:30,width:40,height:4}}]}");
        int overflow = image.first.getHeight() - 40;
        // The overflow exceeds the line's 4 dots, so the moved line no longer covers row 30.
        assertTrue(overflow > 4);
        assertEquals(40 + overflow, (int) image.second);
        // Later items shift down by the overflow, so the old top row is white and the new one is
        // dark.
        assertEquals(0xFFFFFFFF, image.first.getPixel(70, 30));
        assertEquals(0xFF000000, image.first.getPixel(70, 30 + overflow));

        Pair<Bitmap, Integer> fixed = ImageUtil.createImage("{pageData:{width:100,height:40},items:["
                + "{name:'TextItem',options:{width:40,height:20,fontSize:16,content:'WWWW',autoHeight:'no'}}]}");
        assertEquals(40, fixed.first.getHeight());
        assertEquals(40, (int) fixed.second);
        // autoHeight 'no' keeps the page at 40 and leaves the box's column blank from row 24 down.
        for (int y = 24; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                assertEquals(0xFFFFFFFF, fixed.first.getPixel(x, y));
            }
        }
    }

    @Test
    public void anUnknownBarcodeTypeMakesNoCode() {
        assertNull(CodeUtils.createBarCode("12", "none", 50, 10));
    }
}
