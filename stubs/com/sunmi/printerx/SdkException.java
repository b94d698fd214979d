// Stand-in for the Sunmi printerx SDK and its device printer, which no registry serves: only what the plug-in calls.
package com.sunmi.printerx;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
