/*
 * Records 16 kHz mono 16-bit PCM from the voice-recognition source on its own thread and passes it
 * to a listener in 320-sample frames. start launches the thread, stop clears a volatile flag that
 * the read loop checks, and join waits for the thread to end. The listener gets onStart, then
 * onRecord per frame, onError if recording throws, and onStop as run finishes.
 */
package com.priveno.speech.recognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioCapture implements Runnable
{
    private static final String TAG = "AudioCapture";

    private static final int SAMPLING_FREQ = 16000;
    private static final int SAMPLING_MAX_SECS = 5;
    /**
     * 16000 samples/s x 5 s x 2 bytes = 160,000 bytes for the AudioRecord buffer.
     */
    private static final int SAMPLING_BUFFER_SIZE_IN_BYTES = SAMPLING_FREQ * SAMPLING_MAX_SECS * 2;

    private static final int FRAME_SIZE = 320; // 20 msec

    public static interface Listener
    {
        void onStart();
        void onRecord(short[] buffer);
        void onError(int err);
        void onStop();
    }

    private AudioRecord audioRecord;
    private Thread thread;
    private Listener listener;
    /**
     * The same array is passed to every onRecord, so a listener that keeps it sees it overwritten
     * by the next frame.
     */
    private short[] speech = new short[FRAME_SIZE];
    private volatile boolean runFlag;

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void start()
    {
        // A second start while a capture thread exists reports ERROR_AUDIO_INITIALIZE and starts
        // nothing.
        if (thread != null)
        {
            if (listener != null) listener.onError(SpeechRecognizer.ERROR_AUDIO_INITIALIZE);
            return;
        }

        // Audio capture thread; the flag is set before it runs, so a stop() right after start()
        // is kept.
        runFlag = true;
        thread =  new Thread(this);
        thread.setName(TAG);
        thread.start();
    }

    public void stop()
    {
        // Only the flag is cleared; the loop ends after its current blocking read returns.
        if (thread != null) runFlag = false;
    }

    public void join()
    {
        // The capture thread itself (an onError listener) cannot wait for its own end.
        if (thread != null && thread != Thread.currentThread())
        {
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    @Override
    public void run()
    {
        if (listener != null) listener.onStart();

        // Any exception from construction, startRecording, read or the onRecord listener ends the
        // loop and is reported as ERROR_AUDIO_RECORD.
        try
        {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    SAMPLING_FREQ,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    SAMPLING_BUFFER_SIZE_IN_BYTES);

            audioRecord.startRecording();

            while (runFlag)
            {
                audioRecord.read(speech, 0, FRAME_SIZE);
                if (listener != null) listener.onRecord(speech);
            }
        }
        catch (Exception e)
        {
            if (listener != null) listener.onError(SpeechRecognizer.ERROR_AUDIO_RECORD);
        }
        finally
        {
            if (audioRecord != null)
            {
                // stop is called only while recording, and release only for a recorder that
                // reached the initialized state.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                {
                    audioRecord.stop();
                }

                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
                {
                    audioRecord.release();
                }
            }
        }

        // Cleared before onStop, so start can be called again from that callback or later.
        thread = null;

        if (listener != null) listener.onStop();
    }
}
