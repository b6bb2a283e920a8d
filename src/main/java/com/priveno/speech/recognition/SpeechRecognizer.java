/*
 * Wraps a native speech recognizer: the constructor extracts and loads a bundled native library,
 * and an AudioCapture feeds every recorded frame into the native addSpeech, whose return value is
 * reported as an energy level. The private handleOn methods relay events to the Listener.
 * handleOnReady starts capture, and handleOnInactive and handleOnError stop it and wait for its
 * thread, so capture runs from a ready event until an inactive or error event. cancel shuts down
 * both the native side and capture.
 */
package com.priveno.speech.recognition;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.priveno.speech.util.NativeHelper;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizer
{
    private static final String TAG = "SpeechRecognizer";

    private static final int SAMPLING_FREQ = 16000;
    private static final int SAMPLING_MAX_SECS = 10;
    private static final int FRAME_SIZE = 320;

    /**
     * 16000 samples/s x 10 s x 2 bytes = 320,000.
     */
    private static final int SPEECH_BUFFER_SIZE = SAMPLING_FREQ * SAMPLING_MAX_SECS * 2;

    public static final String SERVICE_WEB = "WEB";
    public static final String SERVICE_DICTATION = "DICTATION";
    public static final String SERVICE_LOCAL = "LOCAL";
    public static final String SERVICE_ISOLATION = "ISOLATION";

    public static final String SPEECH_ADPCM = "ADPCM";
    public static final String SPEECH_SPEEX = "SPEEX";

    public static final String LANGUAGE_EN = "en_US";
    public static final String LANGUAGE_KO = "ko_KR";
    public static final String LANGUAGE_JA = "ja_JP";

    public static final int ERROR_INVALID_STATUS = 2000;
    public static final int ERROR_UNKOWN_PACKET = 2001;
    public static final int ERROR_INVALID_HEADER = 2002;
    public static final int ERROR_INVALID_PAYLOAD = 2003;
    public static final int ERROR_SOCKET = 2004;
    public static final int ERROR_CONNECT = 2005;
    public static final int ERROR_TIMEOUT = 2006;
    public static final int ERROR_AUDIO_INITIALIZE = 2007;
    public static final int ERROR_AUDIO_RECORD = 2008;
    public static final int ERROR_AUDIO_FINALIZE = 2009;
    public static final int ERROR_SERVER_INTERNAL = 2010;
    public static final int ERROR_NO_RESULT = 3901;

    public static interface Listener
    {
        public void onReady(String message);
        public void onInactive();

        public void onEnergyChanged(int energy);

        public void onPartialResult(String text);

        public void onEPD();

        public void onFinalResult(String results[]);

        public void onError(int code);
    }

    /**
     * Of these session settings, only server, port, user dictionary and UUID have setters in this
     * class.
     */
    private String mServer = "recognizer-test.example";
    private int mPort = 30001;
    private String mApiKey = "";
    private String mLanguage = LANGUAGE_KO;
    private String mSpeech = SPEECH_ADPCM;
    private String mService = SERVICE_DICTATION;
    private String mUUID = "";
    private String mModel = Build.HARDWARE;
    private String mOS = "Android-" +  Build.VERSION.RELEASE;
    private String mUserDict = "";
    private int mSendSpeechInterval = 200;

    private Context mContext = null;
    /**
     * Read both by the capture thread's callbacks and by the thread that calls into this object.
     */
    Listener mListener = null;

    private AudioCapture mAudioCapture = null;

    public SpeechRecognizer(Context ctx)
    {
        String nativeLibName = "libdialoid-apklib.so";
        String abiName = "armeabi";

        // For example, the resource read is /libs/armeabi/libdialoid-apklib, with the .so suffix
        // dropped, and it is written to the cache directory as libdialoid-apklib.so.
        String libFilePath = "/libs/" + abiName + "/" + nativeLibName.replace(".so", "");
        String outputPath = ctx.getCacheDir().getAbsolutePath() + "/" + nativeLibName;

        // Extract the bundled native library into the cache directory on first use
        try
        {
            File lib = new File(outputPath);
            // An existing file in the cache directory is reused unless the app was installed or
            // updated after it was extracted.
            long installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).lastUpdateTime;
            if (!lib.exists() || lib.lastModified() < installed)
            {
                NativeHelper.installLibrary(libFilePath, outputPath);
            }
        }
        catch (IOException | PackageManager.NameNotFoundException e)
        {
            // A failed extraction or package lookup is rethrown unchecked, so construction fails
            // instead of going on without the library.
            throw new RuntimeException("Can not install library to " + outputPath);
        }

        try
        {
            // System.load needs an absolute path, which getAbsolutePath provides.
            System.load(outputPath);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Can not load library from " + outputPath);
        }

        mAudioCapture = new AudioCapture();
        mAudioCapture.setListener(new AudioCapture.Listener()
        {
            @Override
            public void onStart()
            {
                // do nothing
            }

            @Override
            public void onRecord(short[] buf)
            {
                // Runs on the capture thread for each 320-sample frame: the frame goes to the
                // native side first, then the energy it returns goes to the listener.
                int energy = addSpeech(buf);
                if (mListener != null) mListener.onEnergyChanged(energy);
            }

            @Override
            public void onStop()
            {
                // do nothing
            }

            @Override
            public void onError(int err)
            {
                // cancel runs on the capture thread here, and AudioCapture.join returns at once on
                // that thread instead of waiting for itself.
                if (mListener != null) mListener.onError(err);
                cancel();
            }
        });
    }

    public void setServer(String server, int port)
    {
        mServer = server;
        mPort = port;
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }

    public void setUserDict(String dict)
    {
        mUserDict = dict;
    }

    public void setUUID(String uuid)
    {
        mUUID = uuid;
    }

    private void handleOnInactive()
    {
        mAudioCapture.stop();
        mAudioCapture.join();
        if (mListener != null) mListener.onInactive();
    }

    private void handleOnReady(String info)
    {
        // Capture starts before the listener is told, so frames may arrive as soon as onReady
        // runs.
        mAudioCapture.start();
        if (mListener != null) mListener.onReady(info);
    }

    private void handleOnEnergyChanged(int energy)
    {
        if (mListener != null) mListener.onEnergyChanged(energy);
    }

    private void handleOnPartialResult(String result)
    {
        if (mListener != null) mListener.onPartialResult(result);
    }

    private void handleOnEPD()
    {
        if (mListener != null) mListener.onEPD();
    }

    private void handleOnFinalResult(String results[])
    {
        if (mListener != null) mListener.onFinalResult(results);
    }

    private void handleOnError(int code)
    {
        // When called from another thread, the capture thread has ended before the error is
        // reported, so no onEnergyChanged follows onError.
        mAudioCapture.stop();
        mAudioCapture.join();
        if (mListener != null) mListener.onError(code);
    }

    public native boolean startListening();

    public native void setUserEPD();

    public void cancel()
    {
        // The native side is stopped before capture is joined, and it is joined only after capture
        // has ended; onInactive comes last.
        stop();
        mAudioCapture.stop();
        mAudioCapture.join();
        join();
        if (mListener != null) mListener.onInactive();
    }

    private native void stop();
    private native void join();

    /**
     * Called from the capture listener with each frame; its return value is passed on as the
     * energy.
     */
    final native int addSpeech(short[] buffer);
}
