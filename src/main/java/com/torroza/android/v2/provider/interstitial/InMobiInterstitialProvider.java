/*
 * Adapts the SDK's IMAdInterstitial class to the InterstitialProvider calls through reflection, so
 * an absent SDK jar disables the provider. The constructor runs the base init, then resolves the
 * listener interface, the ad class, its constructor and five methods. getAd stores the context and
 * task, then on the UI thread builds the ad and registers an IMAdInterstitialListenerHandler
 * proxy. It then either reports an ad already in the READY state or starts a new load. The handler
 * reports load results for the stored task and toggles global ad serving as the ad screen opens
 * and closes; display and cancel act on the stored ad.
 */
package com.torroza.android.v2.provider.interstitial;

import android.app.Activity;
import android.content.Context;

import com.torroza.android.internal.TorrozaGlobalHandler;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.reports2.ReportManager;
import com.torroza.android.v2.Task;
import com.torroza.android.v2.provider.InMobiBaseProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class InMobiInterstitialProvider extends InMobiBaseProvider implements InterstitialProvider {

	private static final String TAG = "InMobiIntProvider";

	Class<?> IMAdInterstitialListenerClass;
	
	private Class<?> IMAdInterstitialClass;	
	Constructor<?> IMAdInterstitialConstructor;	
	
	Method getStateMethod;
	Method loadNewAdMethod;		
	Method setIMAdInterstitialListenerMethod;		
	Method showMethod;		
	private Method stopLoadingMethod;

	Object imAdInterstitial;
	Object imAdInterstitialListenerProxy;
	
	private Context context;
	
	/**
	 * Written by getAd and read by the listener handler, so callbacks report against the most
	 * recently stored task.
	 */
	Task task;

	/**
	 * invoke matches listener calls by method name, ignores any name not listed and returns null
	 * for every call.
	 */
	static class IMAdInterstitialListenerHandler implements InvocationHandler {

		final InMobiInterstitialProvider provider;

		IMAdInterstitialListenerHandler(InMobiInterstitialProvider provider) {
			this.provider = provider;
		}
		
		public Object invoke(Object proxy, Method method, Object[] args)   {
			
			if (provider.isSdkInitialized) {
				try {
					// getAd is synchronized on this same provider, so a callback cannot run its
					// branch while getAd is storing the context and task.
					synchronized (provider) {
						if (method.getName().equals("onAdRequestFailed")) {
							TorrozaLog.i(TAG, "proxy --> onAdRequestFailed");
							provider.fireAdFailed(provider.task);
						} 
						else if (method.getName().equals("onAdRequestLoaded")) {
							TorrozaLog.i(TAG, "proxy --> onAdRequestLoaded");
							provider.fireAdReceived(provider.task);
						} 
						else if (method.getName().equals("onDismissAdScreen")) {
							TorrozaLog.i(TAG, "proxy --> onDismissAdScreen");
							// Turns global serving back on after onShowAdScreen turned it off; in
							// this class, display itself never changes the setting.
							TorrozaGlobalHandler.setGlobalAdServingEnabled(true);
						} 
						else if (method.getName().equals("onLeaveApplication")) {
							TorrozaLog.i(TAG, "proxy --> onLeaveApplication");
						} 
						else if (method.getName().equals("onShowAdScreen")) {
							TorrozaLog.i(TAG, "proxy --> onShowAdScreen");
							TorrozaGlobalHandler.setGlobalAdServingEnabled(false);
						}
					}
				}
				catch (Exception e) {
					String errorStr = "InterstitialListener invoke Exception: " + e;
					TorrozaLog.w(errorStr);
				}
			}
			return null;
		}
	}

	public InMobiInterstitialProvider() {
		
		TorrozaLog.i(TAG, "entering constructor");
		
		try {
			// init runs before the lookups because loadNewAd is resolved with IMAdRequestClass as
			// its parameter type.
			init(); // init and store any InMobi SDK getAd member objects
			
			IMAdInterstitialListenerClass = Class.forName("com.inmobi.androidsdk.IMAdInterstitialListener");
			IMAdInterstitialClass = Class.forName("com.inmobi.androidsdk.IMAdInterstitial");	
			// A missing class or signature throws into the catch, leaving isSdkInitialized false
			// so that getAd fails immediately.
			IMAdInterstitialConstructor = IMAdInterstitialClass.getConstructor(Activity.class, String.class);		
			getStateMethod = IMAdInterstitialClass.getDeclaredMethod("getState");
			loadNewAdMethod = IMAdInterstitialClass.getDeclaredMethod("loadNewAd", IMAdRequestClass);		
			setIMAdInterstitialListenerMethod = IMAdInterstitialClass.getDeclaredMethod("setIMAdInterstitialListener", IMAdInterstitialListenerClass);		
			showMethod = IMAdInterstitialClass.getDeclaredMethod("show");		
			stopLoadingMethod = IMAdInterstitialClass.getDeclaredMethod("stopLoading");
			
			isSdkInitialized = true;

			TorrozaLog.i(TAG, "initialization succeeded, exiting constructor");
		}
		catch (Exception e) {
			TorrozaLog.e(TAG, "Failed to initialize InMobi SDK.");
			TorrozaLog.e(TAG, "Make sure that the InMobi SDK JAR is in your classpath.");
			TorrozaLog.e(TAG, "Failed here:", e);
		}
	}

	@Override
	public synchronized void getAd(final Context context, final Task task) {

		TorrozaLog.i(TAG, "entering getAd");

		// Without the SDK, or with a null argument, failure is reported synchronously and no
		// context or task is stored.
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
						String siteId = task.adTag.siteId;
						imAdInterstitial = IMAdInterstitialConstructor.newInstance(context, siteId);
						imAdInterstitialListenerProxy = Proxy.newProxyInstance(IMAdInterstitialListenerClass.getClassLoader(), new Class[] { IMAdInterstitialListenerClass }, new IMAdInterstitialListenerHandler(InMobiInterstitialProvider.this));
						setIMAdInterstitialListenerMethod.invoke(imAdInterstitial, imAdInterstitialListenerProxy);
						// The state is compared by its string form. If it prints as READY,
						// received is fired at once and no request is created; any other state
						// creates a request and loads.
						if (getStateMethod.invoke(imAdInterstitial).toString().equals("READY")) {
							TorrozaLog.i(TAG, "ad is already available");
							fireAdReceived(task);
						}
						else {
							createIMAdRequest();
							// The load result arrives later through onAdRequestLoaded or
							// onAdRequestFailed on the proxy; only exceptions here reach the
							// catch.
							loadNewAdMethod.invoke(imAdInterstitial, imAdRequest);
							TorrozaLog.i(TAG, "loading ad...");
						}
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

		TorrozaLog.i(TAG, "entering display");

		if (!isSdkInitialized || context == null) {
			TorrozaLog.e(TAG, "display failed");
		}
		else {
			((Activity) context).runOnUiThread( new Runnable() {
				public void run() {
					try {
						// Uses the same READY test as getAd; in any other state nothing is shown
						// and the caller gets no failure callback.
						if (getStateMethod.invoke(imAdInterstitial).toString().equals("READY")) {
							showMethod.invoke(imAdInterstitial);
							// The display is recorded only after show returns normally, and it
							// marks the task passed in rather than the stored one.
							ReportManager.addDisplayEvent(task.adService, task);
							task.displayed = true;
							TorrozaLog.i(TAG, "displaying...");
						}
						else {
							TorrozaLog.i(TAG, "not ready to display");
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

		// Runs on the calling thread. Before getAd sets imAdInterstitial, invoking on null throws
		// NullPointerException, which the catch only logs.
		if (isSdkInitialized) {
			try {
				stopLoadingMethod.invoke(imAdInterstitial);
			} 
			catch (Exception e) {
				TorrozaLog.e(TAG, "cancel failed", e);
			}
		}
	}

	@Override 
    public String getProviderId() { 
		return "INMOBI";
	}
}
