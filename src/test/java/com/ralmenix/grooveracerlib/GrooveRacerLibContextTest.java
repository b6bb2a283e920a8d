/*
 * Drives GrooveRacerLibContext through its named functions as the AIR side would. It checks the
 * effects on the host activity, its preferences, the tracker's recorded hits, the "Ads" log and
 * the status events collected by AirTestCase. Each test starts from a context made by the
 * extension and set up with GR_init, whose last two arguments become the ad id shown in the ad log
 * and the tracking id. Private engine state is read by reflection and ad loads are counted from
 * log lines, so renaming those fields or changing those log messages breaks these tests.
 */
package com.ralmenix.grooveracerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.ralmenix.grooveracerlib.ads.AdAdMob;
import com.ralmenix.grooveracerlib.ads.AdManager;
import com.ralmenix.grooveracerlib.settings.SettingsActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

public class GrooveRacerLibContextTest extends AirTestCase {
    GrooveRacerLibContext context;

    @Before
    public void init() {
        // The context type string is empty here; the first test shows that any type gives the same
        // context class.
        context = (GrooveRacerLibContext) new GrooveRacerLibExtension().createContext("");
        call(context, "GR_init", false, "ca-app-pub-1", "UA-1");
    }

    /**
     * The layout the context adds its own views to; the loader test counts its children.
     */
    ViewGroup root() {
        return (ViewGroup) activity.findViewById(R.id.rootViewLayout);
    }

    List<Map<String, String>> hits() {
        return context.trackerApp.hits;
    }

    /**
     * True only when the shadow vibrator is running for exactly ms milliseconds, so both a skipped
     * call and a wrong duration fail.
     */
    boolean vibrated(long ms) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        return shadowOf(vibrator).isVibrating() && shadowOf(vibrator).getMilliseconds() == ms;
    }

    /**
     * Reads a private field of the context by name, letting the engine tests see pool, pitch and
     * volume without accessors.
     */
    Object field(String name) throws Exception {
        Field field = GrooveRacerLibContext.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(context);
    }

    /**
     * Counts every "Ads" log message that starts with "load ", one per load attempt logged in the
     * current test.
     */
    int adLoads() {
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
            if (item.msg.startsWith("load "))
                loads++;
        return loads;
    }

    @Test
    public void otherContextTypesGiveTheGeneralContext() {
        assertTrue(new GrooveRacerLibExtension().createContext("anything") instanceof GrooveRacerLibContext);
    }

    @Test
    public void initBuildsTheRootViewTheScreenAndTheListeners() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The root layout sits one level below the activity's content view: it is the first child
        // of the content's first child.
        assertEquals(root(), ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        // Init must also keep the screen on, lock landscape orientation, and give the context its
        // tracker with the tracking id and an ad manager.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("UA-1", context.trackerApp.trackingId);
        assertNotNull(context.adManager);
    }

    @Test
    public void initWithoutArgumentsDoesNothing() {
        GrooveRacerLibContext other = (GrooveRacerLibContext) new GrooveRacerLibExtension().createContext("");
        // With no arguments GR_init returns null and creates neither the ad manager nor the
        // tracker.
        assertNull(call(other, "GR_init"));
        assertNull(other.adManager);
        assertNull(other.trackerApp);
    }

    @Test
    public void vibrateLastsTheGivenTimeOr200AndObeysThePreference() {
        call(context, "GR_vibrate", 300);
        assertTrue(vibrated(300));
        // With no duration argument the vibration lasts 200 ms.
        call(context, "GR_vibrate");
        assertTrue(vibrated(200));
        // Turning the "vibrate" preference off makes later calls do nothing.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("vibrate", false).commit();
        call(context, "GR_vibrate", 500);
        assertFalse(vibrated(500));
    }

    @Test
    public void showLoaderAddsAndRemovesATurningSpinner() {
        call(context, "GR_showLoader", true);
        LinearLayout loader = (LinearLayout) root().getChildAt(0);
        // The spinner is the loader's first child and carries an animation.
        assertNotNull(loader.getChildAt(0).getAnimation());
        call(context, "GR_showLoader", false);
        assertEquals(0, root().getChildCount());
        // Showing again after hiding leaves exactly one loader, so hiding removed the first one
        // fully.
        call(context, "GR_showLoader", true);
        assertEquals(1, root().getChildCount());
    }

    @Test
    public void setPageSendsAScreenHitOncePerPageAndData() {
        call(context, "GR_setPage", "menu", "shop");
        call(context, "GR_setPage", "MENU", "Shop");
        call(context, "GR_setPage", "race");
        call(context, "GR_setPage", "race", null);
        call(context, "GR_setPage", "race", "2");
        // Five calls give three hits. The page name is upper-cased, and the second call matches
        // the first apart from letter case, so it sends nothing. A null data counts as none, so
        // the fourth call repeats the third. "2" is new data and gives "RACE 2".
        assertEquals(3, hits().size());
        assertEquals("MENU shop", hits().get(0).get("screenName"));
        assertEquals("RACE", hits().get(1).get("screenName"));
        assertEquals("RACE 2", hits().get(2).get("screenName"));
    }

    @Test
    public void trackEventLeavesOffANullLabelAndValueMinusOne() {
        call(context, "GR_trackEvent", "race", "start", "easy", 5);
        // A null label and a value of -1 are left out of the hit entirely rather than sent.
        call(context, "GR_trackEvent", "race", "quit", null, -1);
        assertEquals("event", hits().get(0).get("type"));
        assertEquals(Arrays.asList("race", "start", "easy", "5"), Arrays.asList(hits().get(0).get("category"),
                hits().get(0).get("action"), hits().get(0).get("label"), hits().get(0).get("value")));
        assertFalse(hits().get(1).containsKey("label"));
        assertFalse(hits().get(1).containsKey("value"));
    }

    @Test
    public void requestedSalesAreDispatchedWhenSet() {
        // Sales set before any request are held back: there is no event until GR_requestSales.
        context.setSales("[1]", null);
        assertTrue(events.isEmpty());
        call(context, "GR_requestSales");
        assertEquals(Arrays.asList("setSales [1]"), events);
        // Once sales are requested, a new setting is sent at once with both JSON arrays joined
        // into one, here [1] and [2,3] into [1,2,3].
        context.setSales("[1]", "[2,3]");
        assertEquals("setSales [1,2,3]", events.get(1));
        // An unparsable second array sends nothing, even after a fresh request, so the count stays
        // at two.
        context.setSales("[1]", "not json");
        call(context, "GR_requestSales");
        assertEquals(2, events.size());
    }

    @Test
    public void deactivatedReportsALostActivityOnlyWhenFinishing() {
        call(context, "GR_activated");
        call(context, "GR_deactivated");
        assertTrue(events.isEmpty());
        // Deactivating while the activity keeps running reports nothing; only after finish() does
        // it send lostActivity, with an empty level.
        activity.finish();
        call(context, "GR_deactivated");
        assertEquals(Arrays.asList("lostActivity "), events);
    }

    @Test
    public void startAndResumeUnpauseTheScript() {
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        // Every activity state is fed to the wrapper. The expected list holds three unpause events
        // and nothing else, so the remaining states send no event.
        for (ActivityState state : ActivityState.values())
            wrapper.onActivityStateChanged(state);
        assertEquals(Arrays.asList("pauseApp false", "pauseApp false", "pauseApp false"), events);
    }

    @Test
    public void shareOffersAChallengeWithTheScore() {
        call(context, "GR_share", "1200");
        // The share is started as a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Groove Racer Challenge", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Try to beat me! - 1200", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showRatingCountsCallsAndNeverShows() {
        // All seven calls answer false, and each is counted in the "apprating" preferences under
        // event_count.
        for (int i = 0; i < 7; i++)
            assertEquals(false, call(context, "GR_showRating").getAsBool());
        assertEquals(7, activity.getSharedPreferences("apprating", Context.MODE_PRIVATE).getLong("event_count", 0));
    }

    @Test
    public void settingsReportFacebookChangesAndTurnVibrationOff() {
        call(context, "GR_showSettings", true);
        // With true, the settings screen is started for a result with request code 2010.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2010, started.requestCode);
        // The settings activity is built from the intent the context started, so it shows the same
        // preferences the context would.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
        CheckBoxPreference facebook = (CheckBoxPreference) settings.get().findPreference("facebook");
        CheckBoxPreference vibrate = (CheckBoxPreference) settings.get().findPreference("vibrate");
        assertTrue(facebook.isChecked());
        assertTrue(vibrate.isChecked());
        facebook.setChecked(false);
        vibrate.setChecked(false);
        // Closing the screen after unchecking both boxes sends fbLogout and leaves vibration off
        // for the context.
        settings.pause().stop().destroy();
        assertEquals(Arrays.asList("fbLogout "), events);
        call(context, "GR_vibrate", 300);
        assertFalse(vibrated(300));

        // With false, the screen is started without a result, and closing it sends no further
        // event.
        call(context, "GR_showSettings", false);
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        settings.pause().stop().destroy();
        assertEquals(1, events.size());
    }

    @Test
    public void enginePlaysTheRawSoundInALoopAtTheClampedPitch() throws Exception {
        // The sound named "Engine.AIF" ends up as engine.wav in the cache directory and is loaded
        // into the SoundPool kept in enginePool.
        call(context, "GR_enginePlay", "Engine.AIF");
        SoundPool pool = (SoundPool) field("enginePool");
        String path = new File(activity.getCacheDir(), "engine.wav").getPath();
        assertTrue(new File(path).length() > 46);
        // Pitch and volume set before loading finishes are kept: pitch 300 comes out as the
        // SoundPool maximum rate 2.0, volume 150 as 1.0 and volume -20 as 0.0.
        call(context, "GR_enginePitch", 300.0);
        call(context, "GR_engineVolume", 150);
        assertEquals(1.0f, field("engineVolume"));
        call(context, "GR_engineVolume", -20);
        assertEquals(0.0f, field("engineVolume"));
        // Playback starts only once the pool reports the file loaded, looping forever (-1) at the
        // clamped rate.
        shadowOf(pool).notifyPathLoaded(path, true);
        ShadowSoundPool.Playback playback = shadowOf(pool).getPathPlaybacks(path).get(0);
        assertEquals(-1, playback.loop);
        assertEquals(2.0f, playback.rate, 0);
        // Stopping releases the pool and resets the pitch to 1.0.
        call(context, "GR_engineStop");
        assertNull(field("enginePool"));
        assertEquals(1.0f, field("enginePitch"));
    }

    @Test
    public void enginePlayOfAMissingSoundLeavesNothingPlaying() throws Exception {
        call(context, "GR_enginePlay", "Engine.AIF");
        // A sound that cannot be found also drops the engine that was already playing, leaving no
        // pool.
        call(context, "GR_enginePlay", "horn");
        assertNull(field("enginePool"));
    }

    @Test
    public void interstitialCachesShowsAndCachesTheNext() {
        call(context, "GR_interstitialCache");
        assertTrue(context.adManager.isReady());
        // A second cache while an ad is ready does not load again.
        call(context, "GR_interstitialCache");
        assertEquals(1, adLoads());
        // Showing closes the ad, logged with its id three lines before the end, and then caches
        // the next ad.
        call(context, "GR_interstitialShow", false);
        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("Ads");
        assertEquals("closed ca-app-pub-1", ads.get(ads.size() - 3).msg);
        assertEquals(2, adLoads());
        assertTrue(context.adManager.isReady());
    }

    @Test
    public void failedInterstitialLoadsAreRetriedThreeTimesInARow() {
        GrooveRacerLibContext noAds = (GrooveRacerLibContext) new GrooveRacerLibExtension().createContext("");
        // With an empty ad id, every load fails.
        call(noAds, "GR_init", false, "", "UA-2");
        // Each show with nothing cached tries three loads in a row before giving up, and a second
        // show starts three more, still with no ready ad.
        call(noAds, "GR_interstitialShow", true);
        assertEquals(3, adLoads());
        call(noAds, "GR_interstitialShow", true);
        assertEquals(6, adLoads());
        assertFalse(noAds.adManager.isReady());
    }

    @Test
    public void adItemsArePickedByRateAndADisposedItemIgnoresItsLateFailure() {
        // Of the two items, the one with rate 0 is never picked: the only load is the failing
        // item's, with its empty id.
        AdManager manager = new AdManager(activity);
        manager.AddAdItem(new AdAdMob(0, "ca-app-pub-off"));
        AdAdMob failing = new AdAdMob(1, "");
        manager.AddAdItem(failing);
        manager.cache();
        // The item is disposed before the looper delivers its failure; the failure is still
        // logged, but no retry load follows.
        failing.dispose();
        idle();
        List<String> ads = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
            ads.add(item.msg);
        assertEquals(Arrays.asList("load ", "failed to load: 1"), ads);
    }

    @Test
    public void alertReportsItsButtonsThenDismiss() {
        // The arguments are title, message and two button texts; an empty fourth text leaves the
        // neutral button hidden.
        call(context, "GR_showAlert", "Quit?", "Leave the race", "Yes", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getTitle());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() != android.view.View.VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A click reports its button first and then dismiss.
        assertEquals(Arrays.asList("alertClick positive", "alertClick dismiss"), events);

        events.clear();
        call(context, "GR_showAlert", "Quit?", "Leave", "", "Later");
        // The back key reports cancel before dismiss.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        assertEquals(Arrays.asList("alertClick cancel", "alertClick dismiss"), events);
    }

    @Test
    public void debugLogsTheText() {
        call(context, "GR_debug", "lap 3");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(GrooveRacerLibContext.TAG);
        // The text is logged under the context's TAG with an "AIR Debug: " prefix, as the most
        // recent entry.
        assertEquals("AIR Debug: lap 3", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void disposeStopsTheEngineAndRemovesTheListeners() throws Exception {
        call(context, "GR_enginePlay", "engine");
        // dispose stops the engine and also unregisters the activity-state listener, so a later
        // RESUMED state sends no pauseApp event.
        context.dispose();
        assertNull(field("enginePool"));
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityStateChanged(ActivityState.RESUMED);
        assertTrue(events.isEmpty());
    }
}
