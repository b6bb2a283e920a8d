// Stand-in for Google Play services (com.google.android.gms.common.api), which is only on Google's
// own repository. Connecting fails with a resolution (AccountPickerActivity) until an account has
// been picked there; the picked account is kept in the app's private preferences.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

/**
 * Unlike the real client, connect never contacts Play services: on the main thread it reads a
 * picked account from private preferences and connects as it, or fails with SIGN_IN_REQUIRED,
 * whose resolution opens AccountPickerActivity. accountData and account have no real counterpart,
 * and onConnectionSuspended is never called.
 */
public class GoogleApiClient {
    static final String TAG = "Games";
    static final String PREFS = "gms_stand_in";

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String account;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void connect() {
        handler.post(new Runnable() {
            public void run() {
                String picked = preferences(context).getString("account", null);
                if (picked == null) {
                    Log.i(TAG, "connect failed: sign-in required");
                    Intent picker = new Intent(context, AccountPickerActivity.class);
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            PendingIntent.getActivity(context, 0, picker, PendingIntent.FLAG_IMMUTABLE)));
                } else {
                    account = picked;
                    Log.i(TAG, "connected as " + account);
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    /** Forgets the picked account, so the next connect needs the picker again. */
    public void clearDefaultAccount() {
        preferences(context).edit().remove("account").commit();
    }

    /** The signed-in account's own store of game data. */
    public SharedPreferences accountData() {
        if (account == null)
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return context.getApplicationContext().getSharedPreferences(PREFS + "_" + account, Context.MODE_PRIVATE);
    }

    public String account() {
        return account;
    }
}
