// Stand-in for the uni-app runtime (io.dcloud), which no registry serves: only what the plug-in calls.
package io.dcloud.feature.uniapp.bridge;

/** The JavaScript callback a module method answers through. */
public interface UniJSCallback {
    void invoke(Object data);
}
