/*
 * Wraps the SDK's InterstitialAd class behind the InterstitialProvider calls. Every SDK class and
 * method is reached through reflection, so the SDK jar is needed only at run time. The constructor
 * resolves the class, its constructor and five methods once, and sets isSdkInitialized only if
 * every lookup succeeds. getAd must run first: it stores the context and task, then on the UI
 * thread builds the ad, attaches a listener proxy and starts loading. display and cancel reuse the
 * stored context and ad instance, so before getAd they only log.
 */
package com.torroza.android.v2.provider.interstitial;

import android.app.Activity;
import android.content.Context;

import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.reports2.ReportManager;
import com.torroza.android.v2.Task;
import com.torroza.android.v2.provider.GoogleAdMobBaseProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GoogleAdMobInterstitialProvider extends GoogleAdMobBaseProvider implements InterstitialProvider {

	private static final String TAG = "GAdMobIntProvider";
	
	private Class<?> InterstitialAdClass;
	Constructor<?> InterstitialAdConstructor;	
	Method isReadyMethod;
	Method loadAdMethod;
	Method setAdListenerMethod;
	Method showMethod;
	Method stopLoadingMethod;

	Object interstitialAd;
	
	private Context context;

	public GoogleAdMobInterstitialProvider() {

		TorrozaLog.i(TAG, "entering constructor");
		
		try {
			// init runs before the lookups below because loadAd and setAdListener are resolved
			// with AdRequestClass and AdListenerClass as their parameter types.
			init();		// init and store any Google AdMob SDK getAd member objects
			
			InterstitialAdClass = Class.forName("com.google.ads.InterstitialAd");
			InterstitialAdConstructor = InterstitialAdClass.getConstructor(Activity.class, String.class);
			// getDeclaredMethod finds only methods declared by InterstitialAd itself. If any
			// lookup throws, the flag below is never set and the provider stays disabled.
			isReadyMethod = InterstitialAdClass.getDeclaredMethod("isReady");	
			loadAdMethod = InterstitialAdClass.getDeclaredMethod("loadAd", AdRequestClass);	
			setAdListenerMethod = InterstitialAdClass.getDeclaredMethod("setAdListener", AdListenerClass);	
			showMethod = InterstitialAdClass.getDeclaredMethod("show");	
			stopLoadingMethod = InterstitialAdClass.getDeclaredMethod("stopLoading");	
			
			isSdkInitialized = true;

			TorrozaLog.i(TAG, "initialization succeeded, exiting constructor");
		}
		catch (Exception e) {
			// The failure is only logged, so construction always completes; with isSdkInitialized
			// still false, getAd then reports failure at once.
			TorrozaLog.e(TAG, "Failed to initialize Google AdMob SDK.");
			TorrozaLog.e(TAG, "Make sure that the Google AdMob SDK JAR is in your classpath.");
			TorrozaLog.e(TAG, "Failed here:", e);
		}
	}

	@Override
	public synchronized void getAd(final Context context, final Task task) {

		TorrozaLog.i(TAG, "entering getAd");

		// A missing SDK or a null argument reports failure synchronously on the calling thread;
		// with a null task, fireAdFailed receives null.
		if (!isSdkInitialized || context == null || task == null) {
			fireAdFailed(task);
		}
		else {
			this.context = context;
			this.task = task;

			((Activity) context).runOnUiThread( new Runnable() {
				public void run() {
					try {
						createAdRequest();	// create a Google AdMob AdRequest object
						String siteId = task.adTag.siteId;
						interstitialAd = InterstitialAdConstructor.newInstance(context, siteId);
						// The proxy implements the SDK listener interface and routes each callback
						// to an AdListenerHandler given this provider.
						Object adListenerProxy = Proxy.newProxyInstance(AdListenerClass.getClassLoader(), new Class[] { AdListenerClass }, new AdListenerHandler(GoogleAdMobInterstitialProvider.this));
						setAdListenerMethod.invoke(interstitialAd, adListenerProxy);
						// The load result comes back later through the listener proxy. The catch
						// reports failure only for exceptions thrown while building the ad or
						// starting the request.
						loadAdMethod.invoke(interstitialAd, adRequest);
						TorrozaLog.i(TAG, "exiting getAd -- loading ad...");
					}
					catch (Exception e) {
						TorrozaLog.w(TAG, "getAd failed", e);
						fireAdFailed(task);
					}
				}
			});
		}
	}

	@Override
	public void display(final Task task) {

		TorrozaLog.i(TAG, "entering display");

		if (!isSdkInitialized || context == null) {
			TorrozaLog.w(TAG, "display failed");
		}
		else {
			((Activity) context).runOnUiThread( new Runnable() {
				public void run() {
					try {
						// When isReady is false, nothing is shown or recorded, and the caller gets
						// no failure callback, only a log line.
						if ((Boolean) isReadyMethod.invoke(interstitialAd)) {
							showMethod.invoke(interstitialAd);
							// The display event and the displayed flag are recorded only after
							// show returns without throwing.
							ReportManager.addDisplayEvent(task.adService, task);
							task.displayed = true;
							TorrozaLog.i(TAG, "displaying...");
						}
						else {
							TorrozaLog.i(TAG, "not ready to display");
						}
					}
					catch (Exception e) {
						TorrozaLog.w(TAG, "display failed", e);
					}
				}
			});
		}
	}

	@Override
	public void cancel() {

		TorrozaLog.i(TAG, "entering cancel");

		if (!isSdkInitialized || context == null) {
			TorrozaLog.w(TAG, "stoppping load failed");
		}
		else {
			((Activity) context).runOnUiThread( new Runnable() {
				public void run() {
					try {
						// Runs on the UI thread like the other SDK calls; a failure here is logged
						// but not reported through fireAdFailed.
						stopLoadingMethod.invoke(interstitialAd);
						TorrozaLog.i(TAG, "stoppping load...");
					}
					catch (Exception e) {
						TorrozaLog.w(TAG, "stoppping load failed", e);
					}
				}
			});
		}
	}
	
	@Override 
    public String getProviderId() { 
		return "ADMOB";
	}
}
