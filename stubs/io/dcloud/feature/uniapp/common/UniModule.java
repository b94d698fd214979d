// Stand-in for the uni-app runtime (io.dcloud), which no registry serves: only what the plug-in calls.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Base of a uni-app module. The instance is taken from the host while it creates the module, so it
 * is already set when the module's own constructor body runs.
 */
public abstract class UniModule {

    /**
     * Set before the module's constructor body runs here; uni-app assigns it only after the module
     * is constructed.
     */
    public UniSDKInstance mUniSDKInstance = UniSDKInstance.creating();

    public void onActivityDestroy() {
    }
}
