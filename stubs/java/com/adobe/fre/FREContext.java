// Stand-in for the AIR runtime's FREContext (com.adobe.fre), which no registry serves.
// The host (the example or a test) plays the runtime: it sets the status event listener and
// makes the activity wrapper whose activity getActivity returns.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

public abstract class FREContext {
    /** Receives what dispatchStatusEventAsync sends, as ActionScript's StatusEvent listener would. */
    public interface StatusEventListener {
        void onStatusEvent(FREContext context, String code, String level);
    }

    public static StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        return wrapper == null ? null : wrapper.getActivity();
    }

    /** "type.name", such as "layout.root_view", looked up in the application's resources. */
    public int getResourceId(String name) {
        Activity activity = getActivity();
        int dot = name.indexOf('.');
        return activity.getResources().getIdentifier(name.substring(dot + 1), name.substring(0, dot),
                activity.getPackageName());
    }

    /**
     * Calls the listener at once, whereas the AIR runtime queues the event for ActionScript.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        if (statusEventListener != null)
            statusEventListener.onStatusEvent(this, code, level);
    }
}
