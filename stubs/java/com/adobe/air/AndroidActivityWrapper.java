// Stand-in for the AIR runtime's AndroidActivityWrapper (com.adobe.air), which no registry serves.
// One per host: the host makes it for its activity and forwards activity results and state
// changes to the listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
    public enum ActivityState { STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

    private static AndroidActivityWrapper wrapper;
    private final Activity activity;
    private final List<ActivityResultCallback> resultListeners = new ArrayList<ActivityResultCallback>();
    private final List<StateChangeCallback> stateListeners = new ArrayList<StateChangeCallback>();

    private AndroidActivityWrapper(Activity activity) {
        this.activity = activity;
    }

    /** Called by the host for its activity; null ends the host. */
    public static AndroidActivityWrapper CreateAndroidActivityWrapper(Activity activity) {
        wrapper = activity == null ? null : new AndroidActivityWrapper(activity);
        return wrapper;
    }

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return wrapper;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(ActivityResultCallback listener) {
        if (!resultListeners.contains(listener))
            resultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultCallback listener) {
        resultListeners.remove(listener);
    }

    public void addActivityStateChangeListner(StateChangeCallback listener) {
        if (!stateListeners.contains(listener))
            stateListeners.add(listener);
    }

    public void removeActivityStateChangeListner(StateChangeCallback listener) {
        stateListeners.remove(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultCallback listener : new ArrayList<ActivityResultCallback>(resultListeners))
            listener.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nothing here forwards onConfigurationChanged to listeners, which the AIR runtime's wrapper
     * does.
     */
    public void onActivityStateChanged(ActivityState state) {
        for (StateChangeCallback listener : new ArrayList<StateChangeCallback>(stateListeners))
            listener.onActivityStateChanged(state);
    }
}
