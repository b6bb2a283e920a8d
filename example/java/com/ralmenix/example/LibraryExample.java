package com.ralmenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import com.ralmenix.grooveracerlib.R;
import com.ralmenix.grooveracerlib.grid.GridActivity;
import com.torroza.android.DefaultDeviceLocationImplementation;
import com.torroza.android.internal.Diagnostics;
import com.torroza.android.internal.TorrozaLog;

import java.util.Arrays;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Calls one library part in the build with arguments from the command line and prints what comes back:
 * <pre>
 *   referrer REFERRER [RECEIVER_CLASS...] | grid | location PROVIDER,ACCURACY,AGE_SECONDS... | diagnostics W:TAG:MSG|E:MSG...
 *   ssl URL... | speech AMPLITUDE FRAMES | uuid ANDROID_ID DEVICE_ID SIM_SERIAL
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /** A receiver named in InstallReferrer's meta-data: prints what reaches it. */
    public static class PrintingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("PrintingReceiver got referrer " + intent.getStringExtra("referrer"));
        }
    }

    public static void main(String[] args) {
        AirHost.runInSandbox(LibraryExample.class, "job", String.join("\u0001", args));
    }

    @Test
    public void run() throws Exception {
        List<String> args = Arrays.asList(System.getProperty("job").split("\u0001"));
        List<String> rest = args.subList(1, args.size());
        Application app = RuntimeEnvironment.getApplication();
        switch (args.get(0)) {
        case "referrer":
            ActivityInfo info = new ActivityInfo();
            info.name = InstallReferrer.class.getName();
            info.packageName = app.getPackageName();
            info.metaData = new Bundle();
            for (String receiver : rest.subList(1, rest.size()))
                info.metaData.putString("forward." + receiver, receiver);
            shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
            new InstallReferrer().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", rest.get(0)));
            System.out.println("stored referrer: " + app.getSharedPreferences(Utils.PREFS, Context.MODE_PRIVATE).getString("referrer", null));
            break;
        case "grid":
            Intent show = new Intent(app, GridActivity.class).putExtra("layoutID", R.layout.grid).putExtra("closeButtonID", R.id.gridCloseButton);
            GridActivity grid = Robolectric.buildActivity(GridActivity.class, show).setup().get();
            System.out.println("showing: " + grid.getResources().getResourceEntryName(R.layout.grid) + ", finishing: " + grid.isFinishing());
            grid.findViewById(R.id.gridCloseButton).performClick();
            System.out.println("close clicked, finishing: " + grid.isFinishing());
            break;
        case "location":
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (String fix : rest) {
                String[] parts = fix.split(",");
                Location location = new Location(parts[0]);
                location.setAccuracy(Float.parseFloat(parts[1]));
                location.setTime(System.currentTimeMillis() - 1000L * Long.parseLong(parts[2]));
                shadowOf(locations).setLastKnownLocation(parts[0], location);
            }
            System.out.println("location: " + new DefaultDeviceLocationImplementation(app).getLocation());
            break;
        case "diagnostics":
            for (String message : rest) {
                String[] parts = message.split(":", 3);
                if (parts[0].equals("W"))
                    TorrozaLog.w(parts[1], parts[2]);
                else
                    TorrozaLog.e(parts[1]);
            }
            System.out.println("flushed: " + Diagnostics.flushToJsonArray());
            System.out.println("flushed again: " + Diagnostics.flushToJsonArray());
            break;
        case "ssl":
            for (String url : rest) {
                HttpClient client = SSLHttpClientFactory.getSSLHttpClient(url);
                if (client == null) {
                    System.out.println(url + ": null");
                    continue;
                }
                for (String name : client.getConnectionManager().getSchemeRegistry().getSchemeNames()) {
                    Scheme scheme = client.getConnectionManager().getSchemeRegistry().getScheme(name);
                    System.out.println(url + ": " + client.getClass().getSimpleName() + " scheme " + name + " port " + scheme.getDefaultPort());
                }
            }
            break;
        case "speech":
            short amplitude = Short.parseShort(rest.get(0));
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                int frame;

                @Override
                public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                    for (int i = 0; i < size; i++)
                        buffer[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
                    return size;
                }
            });
            int frames = Integer.parseInt(rest.get(1));
            SpeechRecognizer recognizer = new SpeechRecognizer(app);
            final int[] energies = new int[2];
            recognizer.setListener(new SpeechRecognizer.Listener() {
                public void onReady(String message) { System.out.println("onReady " + message); }
                public void onInactive() { System.out.println("onInactive"); }
                public synchronized void onEnergyChanged(int energy) { energies[0]++; energies[1] = energy; }
                public void onPartialResult(String text) { System.out.println("onPartialResult " + text); }
                public void onEPD() { System.out.println("onEPD"); }
                public void onFinalResult(String[] results) { System.out.println("onFinalResult " + Arrays.toString(results)); }
                public void onError(int code) { System.out.println("onError " + code); }
            });
            System.out.println("startListening: " + recognizer.startListening());
            while (energies[0] < frames)
                Thread.sleep(5);
            System.out.println("onEnergyChanged " + energies[1] + " (" + frames + "+ frames)");
            recognizer.setUserEPD();
            break;
        case "uuid":
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, rest.get(0));
            TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(phone).setDeviceId(rest.get(1));
            shadowOf(phone).setSimSerialNumber(rest.get(2));
            System.out.println("id: " + UUIDHelper.getUniqueID(app));
            break;
        default:
            System.out.println("unknown job " + args.get(0));
        }
    }
}
