// Stand-in for the uni-app runtime (io.dcloud), which no registry serves: only what the plug-in calls.
package io.dcloud.feature.uniapp;

import android.content.Context;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

/**
 * One uni-app page: it holds the Android context, creates the page's modules and hands the events
 * they fire to the page's listener.
 */
public class UniSDKInstance {

    /** What the page does with a module event. */
    public interface EventListener {
        void onEvent(String eventName, Map<String, Object> params);
    }

    private static final ThreadLocal<UniSDKInstance> CREATING = new ThreadLocal<>();

    private final Context context;
    private EventListener listener;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /** The instance whose module is being created on this thread; UniModule reads it. */
    public static UniSDKInstance creating() {
        return CREATING.get();
    }

    /** Creates a module the way uni-app does, by its no-argument constructor, bound to this instance. */
    public <T extends UniModule> T createModule(Class<T> type) throws ReflectiveOperationException {
        CREATING.set(this);
        try {
            return type.getDeclaredConstructor().newInstance();
        } finally {
            CREATING.remove();
        }
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void fireModuleEvent(String eventName, UniModule module, Map<String, Object> params) {
        if (listener != null) {
            listener.onEvent(eventName, params);
        }
    }
}
