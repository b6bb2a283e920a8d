// Stand-in for Google Play services ads (com.google.android.gms.ads): an interstitial that loads
// for a non-empty ad unit id and fails with ERROR_CODE_INVALID_REQUEST otherwise; show opens and
// then closes it. Listener calls come later on the main thread, as the real ones do.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "Ads";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener = new AdListener() { };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Unlike the real interstitial, which allows its ad unit id to be set only once, this stub
     * lets it be replaced.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "load " + adUnitId);
        handler.post(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.length() == 0) {
                    Log.i(TAG, "failed to load: " + AdRequest.ERROR_CODE_INVALID_REQUEST);
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    loaded = true;
                    Log.i(TAG, "loaded " + adUnitId);
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        handler.post(new Runnable() {
            public void run() {
                Log.i(TAG, "opened " + adUnitId);
                listener.onAdOpened();
                Log.i(TAG, "closed " + adUnitId);
                listener.onAdClosed();
            }
        });
    }
}
