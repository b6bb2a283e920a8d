package com.torroza.android.v2.provider;

import com.torroza.android.internal.TorrozaGlobalHandler;
import com.torroza.android.internal.TorrozaLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Dynamic-proxy body for the SDK's AdListener. It maps callback names to provider events.
 */
public class GoogleAdMobBaseProvider$AdListenerHandler
implements InvocationHandler {
    final GoogleAdMobBaseProvider provider;

    public GoogleAdMobBaseProvider$AdListenerHandler(GoogleAdMobBaseProvider googleAdMobBaseProvider) {
        this.provider = googleAdMobBaseProvider;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Callbacks that arrive before the SDK is marked initialised are ignored.
        if (this.provider.isSdkInitialized) {
            try {
                Object lock = this.provider;
                // Locks on the provider so that the task read here stays consistent with other
                // code that synchronises on the provider.
                synchronized (lock) {
                    if (method.getName().equals("onDismissScreen")) {
                        TorrozaLog.i("GAdMobBaseProvider", "proxy --> onDismissScreen");
                        TorrozaGlobalHandler.setGlobalAdServingEnabled(true);
                    } else if (method.getName().equals("onFailedToReceiveAd")) {
                        TorrozaLog.i("GAdMobBaseProvider", "proxy --> onFailedToReceiveAd");
                        this.provider.fireAdFailed(this.provider.task);
                    } else if (method.getName().equals("onLeaveApplication")) {
                        TorrozaLog.i("GAdMobBaseProvider", "proxy --> onLeaveApplication");
                    } else if (method.getName().equals("onPresentScreen")) {
                        TorrozaLog.i("GAdMobBaseProvider", "proxy --> onPresentScreen");
                        // Global ad serving is paused while the SDK's full-screen view is shown,
                        // and re-enabled on onDismissScreen.
                        TorrozaGlobalHandler.setGlobalAdServingEnabled(false);
                    } else if (method.getName().equals("onReceiveAd")) {
                        TorrozaLog.i("GAdMobBaseProvider", "proxy --> onReceiveAd");
                        this.provider.fireAdReceived(this.provider.task);
                    }
                }
            }
            catch (Exception e) {
                TorrozaLog.w("InterstitialListener invoke Exception: " + e);
            }
        }
        // Null is returned for every method, which suits the listener's void callbacks.
        return null;
    }
}
