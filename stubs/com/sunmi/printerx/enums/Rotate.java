// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx.enums;

public enum Rotate {
    ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270
}
