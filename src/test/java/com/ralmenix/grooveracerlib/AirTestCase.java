/*
 * Base for tests of the extension's context under Robolectric. Before each test it starts the
 * example's host activity, registers that activity with the AIR activity wrapper and points the
 * status-event listener at events, so every dispatched event lands there as "code level". call
 * then runs a context function by name with converted arguments and drains the main looper, so
 * work the function posted has run before a test asserts.
 */
package com.ralmenix.grooveracerlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.ralmenix.example.AirHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AIR runtime's part, as the example plays it: a host activity, its wrapper and the status events. */
@RunWith(RobolectricTestRunner.class)
public abstract class AirTestCase {
    protected Activity activity;
    protected final List<String> events = new ArrayList<String>();

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(AirHost.HostActivity.class).setup().get();
        AndroidActivityWrapper.CreateAndroidActivityWrapper(activity);
        FREContext.statusEventListener = (context, code, level) -> events.add(code + " " + level);
    }

    /** Calls a context function by name with ActionScript values made from Java ones. */
    protected static FREObject call(FREContext context, String function, Object... args) {
        FREObject[] values = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Boolean, Integer, Double and String become ActionScript values; anything else, null
            // included, is passed on as an FREObject unchanged, so a null label reaches the
            // function as null.
            values[i] = arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
                    : arg instanceof Integer ? FREObject.newObject((Integer) arg)
                    : arg instanceof Double ? FREObject.newObject((Double) arg)
                    : arg instanceof String ? FREObject.newObject((String) arg) : (FREObject) arg;
        }
        FREObject result = context.getFunctions().get(function).call(context, values);
        idle();
        return result;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
