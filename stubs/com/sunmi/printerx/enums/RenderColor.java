// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.enums;

public enum RenderColor {
    BLACK, RED
}
