/*
 * Drives the GrooveRacerLib extension from a text script inside a Robolectric sandbox, playing
 * both the AIR runtime and its ActionScript caller. main puts the script path in a system
 * property, and runInSandbox runs the run test through JUnit. run sets up the host activity and
 * the activity wrapper, initializes the extension, then runs each line either as an extension
 * function call or as a host command, calling settle after every line. settle drains the main
 * looper and keeps the activity stack in step: a started intent waits as pending until an !open,
 * and a finishing activity is popped with its result sent to the activity below. The stack,
 * requestCodes, pending and dialog fields carry state from one line to the next, so !open and
 * !click act only on what an earlier settle recorded.
 */
package com.ralmenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.ralmenix.grooveracerlib.GrooveRacerLibExtension;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Plays the AIR runtime and the ActionScript caller under Robolectric: a host activity whose content
 * holds one ViewGroup, the extension and its contexts, and a script of calls, one a line:
 * <pre>
 *   CONTEXT FUNCTION ARG...   args: true false 12 1.5 "text" null [a, b]; CONTEXT is the type
 *   !open | !click TEXT | !back | !pref KEY | !close | !result REQUEST CODE | !state NAME
 *   !store SKU TYPE PRICE TITLE DESCRIPTION | !dispose CONTEXT | !views
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {
    /** The AIR activity: its results reach the wrapper's listeners. */
    public static class HostActivity extends Activity {
        /**
         * The content view is a single empty FrameLayout, which !views later walks from
         * android.R.id.content.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }

        /**
         * Every result goes to the AndroidActivityWrapper singleton that run creates for this
         * activity.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Splits a line into words: a quoted string with its quotes, a bracketed list with its
     * brackets, or a run of non-space characters. Example: f "a b" [1, 2] x gives the four words
     * f, "a b", [1, 2] and x.
     */
    static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|\\[([^\\]]*)\\]|(\\S+)");
    /**
     * matches() needs the whole tag to match, so GRLib_GoogleBilling passes through GRLib.*, but a
     * tag such as GameHelperX would not.
     */
    static final Pattern TAGS = Pattern.compile("GRLib.*|GAv4|Ads|Games|GameHelper|Vending");

    final FREExtension extension = new GrooveRacerLibExtension();
    /**
     * Keyed by the context type word from the script; context() fills it on first use.
     */
    final Map<String, FREContext> contexts = new HashMap<String, FREContext>();
    /**
     * Index 0 is the HostActivity and is never popped; settle pops from the end.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Runs parallel to stack: -1 for the root and for any activity not started for a result.
     */
    final List<Integer> requestCodes = new ArrayList<Integer>();
    /**
     * The intent the top activity started most recently; it waits here until !open builds it.
     */
    Intent pending;
    int pendingRequest;
    /**
     * The dialog showing after the last settle, or null; !click and !back act on it before any
     * activity.
     */
    AlertDialog dialog;
    InAppBillingServiceStandIn store;
    /**
     * The IntentSender request already matched to a started intent, so one request is never
     * matched twice.
     */
    Object usedSender;
    /**
     * An identity set, so each SoundPool object has its load reported once, whatever its equals
     * does.
     */
    final Set<SoundPool> loaded = Collections.newSetFromMap(new IdentityHashMap<SoundPool, Boolean>());
    /**
     * Index of the first ShadowLog entry not yet printed.
     */
    int logs;

    public static void main(String[] args) {
        // args[0] is the path of the script file.
        runInSandbox(AirHost.class, "script", args[0]);
    }

    /** Runs a host's @Test method under Robolectric, with its input in a system property. */
    static void runInSandbox(Class<?> host, String property, String value) {
        System.setProperty(property, value);
        // JUnitCore constructs the test class itself, so the system property is how the value
        // reaches it.
        Result result = new JUnitCore().run(host);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // Exits with 1 when any test failure was reported.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Makes GameHelper's debug messages reach ShadowLog, where settle can echo them.
        ShadowLog.setLoggable("GameHelper", android.util.Log.DEBUG);
        stack.add(Robolectric.buildActivity(HostActivity.class).setup());
        // Keeps requestCodes the same length as stack.
        requestCodes.add(-1);
        // Created before the extension is initialized and before any line runs; HostActivity
        // forwards its results to this same wrapper.
        AndroidActivityWrapper.CreateAndroidActivityWrapper(stack.get(0).get());
        // Prints every status event, naming the context by its script type through typeOf.
        FREContext.statusEventListener = (context, code, level) ->
                System.out.println("  event " + typeOf(context) + " " + code + " \"" + level + "\"");
        extension.initialize();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            // Blank lines and # comments are skipped without being echoed.
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            try {
                if (line.startsWith("!"))
                    host(line.substring(1));
                else
                    call(line);
            } catch (Exception e) {
                // A failing line is printed and the script goes on with the next one.
                System.out.println("  host error: " + e);
            }
            // Runs after failed lines too, so queued work and started activities are still picked
            // up.
            settle();
        }
        // Contexts that !dispose did not remove are disposed before the extension itself.
        for (FREContext context : contexts.values())
            context.dispose();
        extension.dispose();
    }

    /**
     * Runs CONTEXT FUNCTION ARG...: for ctx fn 3 "x", the context of type ctx is found or created,
     * args holds the int 3 and the string x, and the function named fn is called. A line with one
     * word, or an unknown function name, throws and is reported as a host error.
     */
    void call(String line) {
        List<String> words = words(line);
        FREContext context = context(words.get(0));
        FREObject[] args = new FREObject[words.size() - 2];
        for (int i = 0; i < args.length; i++)
            args[i] = value(words.get(i + 2));
        FREObject result = context.getFunctions().get(words.get(1)).call(context, args);
        System.out.println("  returns " + result);
    }

    void host(String line) throws Exception {
        List<String> words = new ArrayList<String>();
        // Strips one leading and one trailing quote, so !click "Buy now" compares against Buy now.
        for (String word : words(line))
            words.add(word.replaceAll("^\"|\"$", ""));
        String command = words.get(0);
        // Taken before the command runs; after an !open, top() is read again to name the new
        // activity.
        Activity top = top();
        if (command.equals("open")) {
            // If nothing has been started, intent is null and the command fails as a host error.
            Intent intent = pending;
            pending = null;
            // The request code goes in alongside the new activity, so when it closes, settle knows
            // whether to deliver a result.
            requestCodes.add(pendingRequest);
            // Only an intent with an explicit component can be opened, because its class name is
            // loaded directly.
            stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
            System.out.println("  opened " + top().getClass().getSimpleName());
        } else if (command.equals("click") && dialog != null) {
            // Every button whose text matches is clicked, in positive, neutral, negative order.
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
                Button button = dialog.getButton(which);
                if (button != null && button.getText().toString().equals(words.get(1)))
                    button.performClick();
            }
        } else if (command.equals("click")) {
            // A breadth-first walk of the top window: children are appended while the list is
            // being read, and every view whose text matches is clicked. A view that is not a
            // TextView is matched by its content description, which becomes "null" when unset.
            List<View> views = new ArrayList<View>();
            views.add(top.getWindow().getDecorView());
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                if (view instanceof ViewGroup)
                    for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++)
                        views.add(((ViewGroup) view).getChildAt(c));
                String text = view instanceof TextView ? ((TextView) view).getText().toString() : String.valueOf(view.getContentDescription());
                if (text.equals(words.get(1)))
                    view.performClick();
            }
        } else if (command.equals("back")) {
            if (dialog != null)
                dialog.onBackPressed();
            else
                top.onBackPressed();
        } else if (command.equals("pref")) {
            // The top activity must be a PreferenceActivity and KEY a TwoStatePreference, or the
            // cast throws a host error; each call flips the value.
            TwoStatePreference preference = (TwoStatePreference) ((PreferenceActivity) top).findPreference(words.get(1));
            preference.setChecked(!preference.isChecked());
            System.out.println("  " + words.get(1) + " = " + preference.isChecked());
        } else if (command.equals("close")) {
            // Only marks the activity as finishing; settle pops it and delivers its result.
            top.finish();
        } else if (command.equals("result")) {
            // Delivers REQUEST and CODE straight to the top activity, with no data intent.
            shadowOf(top).callOnActivityResult(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)), null);
        } else if (command.equals("state")) {
            // NAME must be the exact name of an ActivityState constant.
            AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityStateChanged(ActivityState.valueOf(words.get(1)));
        } else if (command.equals("store")) {
            // The store is created and bound once; later !store lines only add products to it.
            if (store == null) {
                Context app = top.getApplicationContext();
                store = new InAppBillingServiceStandIn(app);
                // The same action and package Billing.init binds to, so that bind reaches this
                // store.
                Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
                shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(bind,
                        new ComponentName("com.android.vending", "InAppBillingService"), store);
            }
            store.addProduct(words.get(1), words.get(2), words.get(3), words.get(4), words.get(5));
        } else if (command.equals("dispose")) {
            // An unknown type throws a host error; a later line of the same type creates a fresh
            // context.
            contexts.remove(words.get(1)).dispose();
        } else if (command.equals("views")) {
            // Prints from the root activity's content, even when another activity is on top.
            printViews(stack.get(0).get().findViewById(android.R.id.content), "  ");
        }
    }

    /** Runs what the main thread has queued, then shows what the host sees. */
    void settle() throws Exception {
        // Each round handles at most one started intent or one finished activity, then idles
        // again, because either can queue more work; at most 10 rounds run.
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            loadSounds();
            Activity top = top();
            ShadowActivity shadow = shadowOf(top);
            // Taking the next started intent also removes it, so each start is reported once.
            Intent started = shadow.getNextStartedActivity();
            if (started != null) {
                // Only peeked, so the for-result entry is taken only when it belongs to this same
                // intent object.
                ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
                pendingRequest = -1;
                if (forResult != null && forResult.intent == started)
                    pendingRequest = shadow.getNextStartedActivityForResult().requestCode;
                else if (shadow.getLastIntentSenderRequest() != null && shadow.getLastIntentSenderRequest() != usedSender)
                    pendingRequest = shadow.getLastIntentSenderRequest().requestCode;
                usedSender = shadow.getLastIntentSenderRequest();
                pending = started;
                System.out.println("  started " + describe(started) + (pendingRequest >= 0 ? " for request " + pendingRequest : ""));
                continue;
            }
            // The root activity is never popped, even when it is finishing.
            if (stack.size() > 1 && top.isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                // -1 means the activity was not started for a result, so nothing is delivered;
                // otherwise its result code and intent go to the new top activity.
                int request = requestCodes.remove(requestCodes.size() - 1);
                System.out.println("  closed " + top.getClass().getSimpleName() + " with result " + shadow.getResultCode());
                if (request >= 0)
                    shadowOf(top()).callOnActivityResult(request, shadow.getResultCode(), shadow.getResultIntent());
                continue;
            }
            break;
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed only once, when it first shows, because it is compared with the one
        // stored last time.
        if (latest != null && latest != dialog && latest.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(latest);
            System.out.print("  dialog \"" + shadow.getTitle() + "\" \"" + shadow.getMessage() + "\" buttons");
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
                Button button = latest.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE)
                    System.out.print(" [" + button.getText() + "]");
            }
            System.out.println();
        }
        // Cleared once the dialog is dismissed, so !click and !back fall back to the activity.
        dialog = latest != null && latest.isShowing() ? latest : null;
        Vibrator vibrator = (Vibrator) top().getSystemService(Context.VIBRATOR_SERVICE);
        if (shadowOf(vibrator).isVibrating())
            System.out.println("  vibrating " + shadowOf(vibrator).getMilliseconds() + " ms");
        // The static vibrator shadow state is reset after each check.
        ShadowVibrator.reset();
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        // Prints only the entries added since the last settle, and only the first line of each
        // trimmed message.
        for (; logs < items.size(); logs++)
            if (TAGS.matcher(items.get(logs).tag).matches())
                System.out.println("  log " + items.get(logs).tag + ": " + items.get(logs).msg.trim().split("\n")[0]);
    }

    /** The device's sound system: loads the file a SoundPool of a context was given, and reports playback. */
    void loadSounds() throws Exception {
        // Uses reflection on every context's class and its superclasses, so a SoundPool field
        // declared in a base class is found too.
        for (FREContext context : contexts.values()) {
            for (Class<?> type = context.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() != SoundPool.class)
                        continue;
                    field.setAccessible(true);
                    SoundPool pool = (SoundPool) field.get(context);
                    if (pool == null)
                        continue;
                    ShadowSoundPool shadow = shadowOf(pool);
                    // Every pool's load is reported for the one path cacheDir/engine.wav, so only
                    // playbacks of that path are printed.
                    String path = new File(top().getCacheDir(), "engine.wav").getAbsolutePath();
                    if (loaded.add(pool))
                        shadow.notifyPathLoaded(path, true);
                    for (ShadowSoundPool.Playback playback : shadow.getPathPlaybacks(path))
                        System.out.println("  sound playing engine.wav loop " + playback.loop + " rate " + playback.rate);
                    // Cleared so that each playback is printed once.
                    shadow.clearPlayed();
                }
            }
        }
    }

    Activity top() {
        // The activity of the last controller, which is the one the script is acting on.
        return stack.get(stack.size() - 1).get();
    }

    FREContext context(String type) {
        // Created on the first line that names the type; later lines reuse the same context.
        if (!contexts.containsKey(type))
            contexts.put(type, extension.createContext(type));
        return contexts.get(type);
    }

    String typeOf(FREContext context) {
        // Found by identity; a context not created through the script falls back to its class
        // name.
        for (Map.Entry<String, FREContext> entry : contexts.entrySet())
            if (entry.getValue() == context)
                return entry.getKey();
        return context.getClass().getSimpleName();
    }

    static List<String> words(String line) {
        List<String> words = new ArrayList<String>();
        Matcher matcher = TOKEN.matcher(line);
        while (matcher.find())
            words.add(matcher.group(3) != null ? matcher.group(3) : matcher.group(0));
        return words;
    }

    /** A script argument as the ActionScript value it stands for. */
    static FREObject value(String word) {
        // Checked first, so a quoted "true" or "12" stays a string.
        if (word.startsWith("\""))
            return FREObject.newObject(word.substring(1, word.length() - 1));
        if (word.equals("null"))
            return null;
        if (word.equals("true") || word.equals("false"))
            return FREObject.newObject(Boolean.parseBoolean(word));
        if (word.startsWith("[")) {
            List<FREObject> elements = new ArrayList<FREObject>();
            // Elements are split on commas and trimmed, so an element cannot hold a comma or a
            // nested list; [] gives an empty array.
            for (String element : word.substring(1, word.length() - 1).split(","))
                if (!element.trim().isEmpty())
                    elements.add(value(element.trim()));
            return new FREArray(elements.toArray(new FREObject[0]));
        }
        // Too large a value, such as 3000000000, throws NumberFormatException and becomes a host
        // error.
        if (word.matches("-?\\d+"))
            return FREObject.newObject(Integer.parseInt(word));
        // A double needs a dot followed by digits: .5 and -1.5 match, but 1. falls through to a
        // string.
        if (word.matches("-?\\d*\\.\\d+"))
            return FREObject.newObject(Double.parseDouble(word));
        // Any other word, such as abc, is passed as a plain string.
        return FREObject.newObject(word);
    }

    static String describe(Intent intent) {
        // Starts from the component's short class name, or the action when there is no component.
        StringBuilder text = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getShortClassName() : String.valueOf(intent.getAction()));
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
            return text + " of " + describe((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)) + " title \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\"";
        if (intent.getType() != null)
            text.append(" type ").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null)
            for (String key : extras.keySet())
                text.append(" ").append(key).append("=").append(extras.get(key));
        return text.toString();
    }

    static void printViews(View view, String indent) {
        // Prints depth-first with two more spaces per level. Only ids in the app's 0x7f resource
        // package are named, and a view with an animation set is marked "(turning)".
        System.out.println(indent + view.getClass().getSimpleName() + (view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " " + view.getResources().getResourceEntryName(view.getId()) : "") + (view.getAnimation() != null ? " (turning)" : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
