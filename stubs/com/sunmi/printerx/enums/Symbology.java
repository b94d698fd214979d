// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.enums;

public enum Symbology {
    UPCA, UPCE, EAN13, EAN8, code39, code93, code128, I2OF5, CODEBAR
}
