/*
 * Adapts the SDK's GSFullscreenAd class to the InterstitialProvider calls, reaching the SDK only
 * through reflection so a missing jar disables the provider. The constructor resolves the listener
 * interface, the ad class, its constructor and five methods. getAd then builds an ad on the UI
 * thread, registers a GSAdListenerHandler proxy and calls fetch. The handler turns fetch callbacks
 * into fireAdReceived or fireAdFailed for the stored task. It also turns global ad serving back on
 * after dismissal or clickthrough, which display turns off when it shows the ad. cancel detaches
 * the proxy from the stored ad.
 */
package com.torroza.android.v2.provider.interstitial;

import android.app.Activity;
import android.content.Context;

import com.torroza.android.internal.TorrozaGlobalHandler;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.reports2.ReportManager;
import com.torroza.android.v2.Task;
import com.torroza.android.v2.provider.BaseProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GreystripeInterstitialProvider extends BaseProvider implements InterstitialProvider {

	public final static String TAG = "GreystripeIntProvider";

	Class<?> GSAdListenerClass;
	
	private Class<?> GSFullscreenAdClass; 	
	Constructor<?> GSFullscreenAdConstructor; 
	
	Method addListenerMethod; 
	Method fetchMethod; 

	Method displayMethod; 
	private Method removeListenerMethod;
	Method isAdReadyMethod; 

	Object gsFullscreenAd;
	Object gsAdListenerProxy;

	private Context context;

	// keep track of the task
	Task task;

	/**
	 * Every listener call on the proxy lands in invoke and is matched by method name; names not
	 * listed are ignored, and invoke always returns null.
	 */
	static class GSAdListenerHandler implements InvocationHandler {

		final GreystripeInterstitialProvider provider;

		GSAdListenerHandler (GreystripeInterstitialProvider provider) {
			this.provider = provider;
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args){

			// Callbacks are dropped when the SDK failed to initialise. Locking on the provider
			// keeps two callbacks from running their branches at the same time.
			if (provider.isSdkInitialized) {
				try {
					synchronized(provider) {
						if (method.getName().equals("onAdClickthrough")) {
							TorrozaLog.i(TAG, "proxy --> onAdClickthrough");
							// Pairs with display, which turns global serving off when the ad is
							// shown; clickthrough and dismissal both turn it back on.
							TorrozaGlobalHandler.setGlobalAdServingEnabled(true);
						}
						else if (method.getName().equals("onAdCollapse")) {
							TorrozaLog.i(TAG, "proxy --> onAdCollapse");
						}
						else if (method.getName().equals("onAdDismissal")) {
							TorrozaLog.i(TAG, "proxy --> onAdDismissal");
							TorrozaGlobalHandler.setGlobalAdServingEnabled(true);
						}
						else if (method.getName().equals("onAdExpansion")) {
							TorrozaLog.i(TAG, "proxy --> onAdExpansion");
						}
						else if (method.getName().equals("onFailedToFetchAd")) {
							TorrozaLog.i(TAG, "proxy --> onFailedToFetchAd");
							provider.fireAdFailed(provider.task);
						}
						else if (method.getName().equals("onFetchedAd")) {
							TorrozaLog.i(TAG, "proxy --> onFetchedAd");
							provider.fireAdReceived(provider.task);
						}
					}
				}
				catch (Exception e) {
					 // The exception is logged and swallowed, so it never propagates back into the
					 // SDK's callback.
					 String errorStr = "AdListenerHandler failed with: " + e;
					 TorrozaLog.w(TAG, errorStr);
				}
			}
			return null;
		}
	}

	public GreystripeInterstitialProvider() {
		TorrozaLog.d(TAG, "entering constructor");
		
		try {
			GSAdListenerClass = Class.forName("com.greystripe.sdk.GSAdListener");
			GSFullscreenAdClass = Class.forName("com.greystripe.sdk.GSFullscreenAd");
			// getConstructor and getDeclaredMethod throw if a signature differs; that lands in the
			// catch and leaves isSdkInitialized false.
			GSFullscreenAdConstructor = GSFullscreenAdClass.getConstructor(Context.class, String.class);
			addListenerMethod = GSFullscreenAdClass.getDeclaredMethod("addListener", GSAdListenerClass);
			displayMethod = GSFullscreenAdClass.getDeclaredMethod("display");
			fetchMethod = GSFullscreenAdClass.getDeclaredMethod("fetch");
			isAdReadyMethod = GSFullscreenAdClass.getDeclaredMethod("isAdReady");
			removeListenerMethod = GSFullscreenAdClass.getDeclaredMethod("removeListener", GSAdListenerClass);
			
			isSdkInitialized = true;
			TorrozaLog.d(TAG, "initialization succeeded, exiting constructor");
		}
		catch (Exception e) {
			TorrozaLog.e(TAG, "Failed to initialize Greystripe SDK.");
			TorrozaLog.e(TAG, "Make sure that the Greystripe SDK JAR is in your classpath.");
			TorrozaLog.e(TAG, "Failed here:", e);
		}
		
	}

	@Override
	public void getAd(final Context context, final Task task) {

		TorrozaLog.i(TAG, "entering getAd");

		// Without the SDK, or with a null argument, failure is reported at once on the calling
		// thread, and nothing is stored.
		if (!isSdkInitialized || context == null || task == null) {
			fireAdFailed(task);
		}
		else {
			this.context = context;
			this.task = task;
		
			((Activity) context).runOnUiThread( new Runnable() {
				public void run() {
					try {
						TorrozaLog.i(TAG, "starting getAd thread");
						gsFullscreenAd = GSFullscreenAdConstructor.newInstance(context, "YOUR_GREYSTRIPE_APP_ID");
						// The proxy is kept in a field so that cancel can pass the very same
						// instance to removeListener.
						gsAdListenerProxy = Proxy.newProxyInstance(GSAdListenerClass.getClassLoader(), new Class[] { GSAdListenerClass }, new GSAdListenerHandler(GreystripeInterstitialProvider.this));
						addListenerMethod.invoke(gsFullscreenAd, gsAdListenerProxy);
						// fetch only starts the request; success or failure arrives later through
						// onFetchedAd or onFailedToFetchAd on the proxy.
						fetchMethod.invoke(gsFullscreenAd);
						TorrozaLog.i(TAG, "exiting getAd");
					}
					catch (Exception e) {
						TorrozaLog.e(TAG, "getAd failed", e);
						fireAdFailed(task);
					}
				}
			});
		}		
	}

	@Override
	public void display(final Task task) {

		if (!isSdkInitialized || context == null) {
			TorrozaLog.e(TAG, "display failed");
		}
		else {
			((Activity) context).runOnUiThread( new Runnable() {
				public void run() {
					try {
						// If isAdReady returns false, nothing changes and the caller receives no
						// failure callback.
						if ((Boolean) isAdReadyMethod.invoke(gsFullscreenAd)) {
							displayMethod.invoke(gsFullscreenAd);
							// Serving is switched off only after display returns normally, and the
							// handler switches it back on.
							TorrozaGlobalHandler.setGlobalAdServingEnabled(false);
							ReportManager.addDisplayEvent(task.adService, task);
							task.displayed = true;
							TorrozaLog.i(TAG, "showing...");
						}
						else {
							TorrozaLog.d(TAG, "not ready to show");
						}
					}
					catch (Exception e) {
						TorrozaLog.e(TAG, "display failed", e);
					}
				}
			});
		}	
	}

	@Override
	public void cancel() {

		TorrozaLog.i(TAG, "entering cancel");

		// Runs on the calling thread rather than the UI thread. Before getAd has created the ad
		// and proxy, both fields are null and nothing is removed. Afterwards the handler is
		// unregistered from the ad.
		if (isSdkInitialized) {
			try {
				if (gsFullscreenAd != null && gsAdListenerProxy != null)
					removeListenerMethod.invoke(gsFullscreenAd, gsAdListenerProxy);
			} 
			catch (Exception e) {
				TorrozaLog.w(TAG, "cancel failed " + e.getLocalizedMessage());
			}
		}
	}
	
	@Override 
    public synchronized String getProviderId() { 
		return "GREYSTRIPE";
	}
}
