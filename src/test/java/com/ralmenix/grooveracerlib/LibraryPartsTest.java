/*
 * Exercises separate library classes under Robolectric: the install referrer receiver, the grid
 * activity, device location, the diagnostics buffer, the SSL HTTP client factory, the speech
 * recognizer and the unique id helper. Each test sets up Android state through shadows, such as
 * package manager receivers, last known locations, an audio source and telephony values, and then
 * checks only outputs. The recognizer test runs real threads and polls its callback list, so its
 * waits bound how long a slow capture may take.
 */
package com.ralmenix.grooveracerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixtenix.funnetworks.InstallReferrer;
import com.ixtenix.funnetworks.util.Utils;
import com.nativex.monetization.communication.SSLHttpClientFactory;
import com.priveno.speech.recognition.SpeechRecognizer;
import com.priveno.speech.util.UUIDHelper;
import com.ralmenix.grooveracerlib.grid.GridActivity;
import com.torroza.android.DefaultDeviceLocationImplementation;
import com.torroza.android.internal.Diagnostics;
import com.torroza.android.internal.TorrozaLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Static because Forwarded receivers are built from their class names, so shared state is the
     * only place they can report to; synchronized in case a receiver runs on another thread.
     */
    static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records the referrer each time it receives one; it is listed twice in the metadata, so two
     * entries are expected.
     */
    public static class Forwarded extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getStringExtra("referrer"));
        }
    }

    /**
     * Throws on receive, so the test can check that one broken receiver does not stop the rest.
     */
    public static class Failing extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            throw new IllegalStateException("broken receiver");
        }
    }

    @Test
    public void installReferrerKeepsTheReferrerAndForwardsPastFailures() {
        ActivityInfo info = new ActivityInfo();
        info.name = InstallReferrer.class.getName();
        info.packageName = app.getPackageName();
        info.metaData = new Bundle();
        // The metadata values name the receivers to forward to: a throwing one, a class that does
        // not exist, and Forwarded twice.
        info.metaData.putString("a", Failing.class.getName());
        info.metaData.putString("b", "no.such.Receiver");
        info.metaData.putString("c", Forwarded.class.getName());
        info.metaData.putString("d", Forwarded.class.getName());
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
        received.clear();
        new InstallReferrer().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=mail"));
        // The referrer is stored in the library's preferences and still reaches both Forwarded
        // entries despite the two failures listed before them.
        assertEquals("utm_source=mail", app.getSharedPreferences(Utils.PREFS, Context.MODE_PRIVATE).getString("referrer", null));
        assertEquals(Arrays.asList("utm_source=mail", "utm_source=mail"), received);
    }

    @Test
    public void gridActivityShowsTheLayoutAndClosesOnItsButtonOrAnyResult() {
        // The activity takes its layout and the id of its close button from the intent extras.
        Intent show = new Intent(app, GridActivity.class).putExtra("layoutID", R.layout.grid).putExtra("closeButtonID", R.id.gridCloseButton);
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, show).setup().get();
        assertFalse(grid.isFinishing());
        grid.findViewById(R.id.gridCloseButton).performClick();
        assertTrue(grid.isFinishing());
        grid = Robolectric.buildActivity(GridActivity.class, show).setup().get();
        // Any activity result finishes it, here a cancelled one with request code 1.
        shadowOf(grid).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(grid.isFinishing());
    }

    /**
     * Makes a location with the given accuracy and time and sets it as that provider's last known
     * location.
     */
    Location fix(String provider, float accuracy, long time) {
        Location location = new Location(provider);
        location.setAccuracy(accuracy);
        location.setTime(time);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
        return location;
    }

    @Test
    public void deviceLocationPrefersTheMostAccurateFix() {
        DefaultDeviceLocationImplementation device = new DefaultDeviceLocationImplementation(app);
        // With no provider location at all, there is no result.
        assertNull(device.getLocation());
        long now = System.currentTimeMillis();
        fix(LocationManager.GPS_PROVIDER, 50, now);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 8, now - 60000);
        // Accuracy is a radius, so 8 beats 50: the network location wins even though it is a
        // minute older.
        assertEquals(network, device.getLocation());
    }

    @Test
    public void withoutAccuracyTheNewestFixWinsAndAFutureGpsFixIsMovedBackADay() {
        long now = System.currentTimeMillis();
        // Float.MAX_VALUE accuracy makes both locations equally inaccurate, leaving their times to
        // decide.
        Location network = fix(LocationManager.NETWORK_PROVIDER, Float.MAX_VALUE, now - 2 * 3600000L);
        fix(LocationManager.GPS_PROVIDER, Float.MAX_VALUE, now + 3600000L);
        // The GPS time an hour ahead is moved back a day, to 23 hours ago, so the network location
        // from 2 hours ago is newer and wins.
        assertEquals(network, new DefaultDeviceLocationImplementation(app).getLocation());
        Location gps = fix(LocationManager.GPS_PROVIDER, Float.MAX_VALUE, now - 3600000L);
        // A GPS location an hour old is newer than the network one and wins.
        assertEquals(gps, new DefaultDeviceLocationImplementation(app).getLocation());
    }

    @Test
    public void diagnosticsKeepTenWarningsAndErrorsAndGiveThemOnce() throws Exception {
        // Flushing first empties whatever earlier code left in the shared buffer.
        Diagnostics.flushToJsonArray();
        // Debug lines are not kept; warnings and errors are, with a level letter and, when given,
        // a [tag].
        TorrozaLog.d("Net", "not kept");
        TorrozaLog.w("Net", "slow");
        TorrozaLog.e("disk full");
        Diagnostics.addDiagnosticMessage("info");
        // In the expected output, level 9 shows as X.
        Diagnostics.addDiagnosticMessage(9, "odd");
        // Twelve messages are offered in all. The buffer keeps the first ten, so "more 5" comes
        // last and "more 6" and "more 7" are dropped.
        for (int i = 0; i < 8; i++)
            TorrozaLog.w("more " + i);
        org.json.JSONArray flushed = Diagnostics.flushToJsonArray();
        assertEquals(10, flushed.length());
        assertEquals(Arrays.asList("W:[Net] slow", "E:disk full", "I:info", "X:odd"),
                Arrays.asList(flushed.get(0), flushed.get(1), flushed.get(2), flushed.get(3)));
        assertEquals("W:more 5", flushed.get(9));
        // Flushing an emptied buffer gives null, not an empty array.
        assertNull(Diagnostics.flushToJsonArray());
    }

    @Test
    public void sslClientRegistersTheUrlSchemeOnPort443() {
        // Each scheme gets only its own registration, on port 443, even plain http.
        for (String scheme : new String[] { "https", "http" }) {
            HttpClient client = SSLHttpClientFactory.getSSLHttpClient(scheme + "://example.com/offers");
            SchemeRegistry registry = client.getConnectionManager().getSchemeRegistry();
            assertEquals(Arrays.asList(scheme), registry.getSchemeNames());
            assertEquals(443, registry.getScheme(scheme).getDefaultPort());
        }
        // Any other scheme gets no client.
        assertNull(SSLHttpClientFactory.getSSLHttpClient("ftp://example.com"));
    }

    @Test
    public void speechRecognizerCapturesFramesAndEndsWithNoResult() throws Exception {
        // Every read returns the full requested size, with samples alternating between +300 and
        // -300; the energy the listener is then expected to see is 300.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++)
                    buffer[offset + i] = (short) (i % 2 == 0 ? 300 : -300);
                return size;
            }
        });
        SpeechRecognizer recognizer = new SpeechRecognizer(app);
        // The first recognizer leaves the native library file in the cache directory. The second
        // leaves its time at 1000, and once the package update time is raised to 2000, a third
        // rewrites the file.
        File library = new File(app.getCacheDir(), "libdialoid-apklib.so");
        assertTrue(library.setLastModified(1000));
        new SpeechRecognizer(app);
        assertEquals(1000, library.lastModified());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 2000;
        new SpeechRecognizer(app);
        assertTrue(library.lastModified() > 2000);

        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        recognizer.setListener(new SpeechRecognizer.Listener() {
            public void onReady(String message) { calls.add("ready"); }
            public void onInactive() { calls.add("inactive"); }
            // Energy is recorded once per distinct value, since it can be reported many times in
            // one session.
            public void onEnergyChanged(int energy) { if (!calls.contains("energy " + energy)) calls.add("energy " + energy); }
            public void onPartialResult(String text) { calls.add("partial"); }
            public void onEPD() { calls.add("epd"); }
            public void onFinalResult(String[] results) { calls.add("final"); }
            public void onError(int code) { calls.add("error " + code); }
        });
        assertTrue(recognizer.startListening());
        // Polls up to 400 times at 5 ms, about two seconds, for the first energy report.
        for (int wait = 0; wait < 400 && !calls.contains("energy 300"); wait++)
            Thread.sleep(5);
        // Ending speech by hand on this capture gives epd and then error 3901, with no partial or
        // final result.
        recognizer.setUserEPD();
        assertEquals(Arrays.asList("ready", "energy 300", "epd", "error 3901"), calls);

        calls.clear();
        recognizer.startListening();
        for (int wait = 0; wait < 400 && !calls.contains("energy 300"); wait++)
            Thread.sleep(5);
        // Starting while a session runs reports 2007, ends that session with inactive and begins a
        // new one with ready; cancel then ends the new one.
        recognizer.startListening();
        recognizer.cancel();
        // Whether the second session reports energy before the cancel depends on timing, so that
        // entry is dropped before comparing.
        calls.remove("energy 300");
        assertEquals(Arrays.asList("ready", "error 2007", "inactive", "ready", "inactive"), calls);

        // A cancel right after the start ends the capture.
        for (int i = 0; i < 20; i++) {
            // Each start and cancel pair runs on a fresh thread; if either call blocked, the
            // thread would still be alive after the two-second join.
            Thread session = new Thread(() -> { recognizer.startListening(); recognizer.cancel(); });
            session.start();
            session.join(2000);
            assertFalse(session.isAlive());
        }

        // A recording that fails reports the error and ends the session from the capture thread.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                throw new IllegalStateException("microphone gone");
            }
        });
        calls.clear();
        recognizer.startListening();
        for (int wait = 0; wait < 400 && !calls.contains("inactive"); wait++)
            Thread.sleep(5);
        // Compared as sets, so the order in which the capture thread and the starting call report
        // does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("ready", "error 2008", "inactive")), new HashSet<String>(calls));
    }

    @Test
    public void uniqueIdIsStableAndDiffersBetweenDevices() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Fixed settings and telephony values make the id repeatable; changing only the device id
        // must change it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(phone).setDeviceId("356938035643809");
        shadowOf(phone).setSimSerialNumber("8914800000000000000");
        String id = UUIDHelper.getUniqueID(app);
        assertEquals(id, UUIDHelper.getUniqueID(app));
        shadowOf(phone).setDeviceId("356938035643810");
        assertNotEquals(id, UUIDHelper.getUniqueID(app));
    }
}
