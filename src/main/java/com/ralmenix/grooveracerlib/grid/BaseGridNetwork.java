/*
 * Extension context that builds the grid button, a hidden placeholder view, the rate, news and
 * grid panels, ads, push and reporting inside the activity's container, then exposes methods that
 * show or hide these overlays. onCreate must run first, after activity and container are set,
 * because it creates ads, newsView, rateView, gridPanel, gridManager, handler and softNewsManager,
 * which the other methods use without null checks. Showing news or rating hides the banner and
 * dispatches a "pauseApp" status event; the update pop-up fades in and hides itself after a delay.
 */
package com.ralmenix.grooveracerlib.grid;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.ixtenix.funnetworks.ReportingAPI;
import com.ixtenix.funnetworks.grid.p;
import com.ixtenix.funnetworks.news.SoftNewsManager;
import com.ralmenix.grooveracerlib.ads.AdManagerFactory;
import com.ralmenix.grooveracerlib.ads.IAds;

public abstract class BaseGridNetwork extends FREContext implements com.ixtenix.funnetworks.news.m 
{
	protected ReportingAPI reporting;
	protected ViewGroup container;
	protected Activity activity;
	IAds ads;
	SoftNewsManager softNewsManager;
	com.ixtenix.funnetworks.push.f pushManager;
	p gridPanel;
	com.ixtenix.funnetworks.grid.e gridManager;
	private com.ixtenix.funnetworks.ui.c_2 rateView;
	private com.ixtenix.funnetworks.news.c_2 newsView;
	Handler handler;
	
	/**
	 * Read only in onCreate: when true the ad layout is not inflated and the factory is told ads
	 * are off, so changing it afterwards does not affect ads.
	 */
	public boolean mIsPurchased;

	/**
	 * Compared case-insensitively with "main" by isMainMode; with the empty default that check is
	 * false.
	 */
	protected String mode = "";
	
	public boolean mBannerShouldShow = false;
	
	/**
	 * Cleared the first time checkAndShowUpdateAppPopUp shows the pop-up, so that path shows it at
	 * most once per instance; direct calls to showUpdateApp are not gated by it.
	 */
	private boolean canShowUpdateApp = true;
	
	private View updateAppView;
	/**
	 * The delayed auto-hide posted by showUpdateApp, kept so hideUpdateApp can cancel it.
	 */
	private Runnable hideUpdateAppRunnable;
	
	public BaseGridNetwork()
	{
		//FunNetworks nacinjen
		com.ixtenix.funnetworks.util.f.a = "grid";
	}
	
	protected static void logMessage(String message)
	{
		
	}
	
	// true when the mode is "main" (case-insensitive)
	static boolean isMainMode(BaseGridNetwork network)
	{
		boolean isMain = network.mode.equalsIgnoreCase("main");
		logMessage(":" + isMain);
		return isMain;
	}
	
	protected void handleMessage(String message)
	{

	}

	/**
	 * The button exists only if layout.button_grid, inflated in onCreate, contains it; every call
	 * also re-checks whether the update pop-up may appear.
	 */
	public void addGridButton()
	{
		View b = activity.findViewById(getResourceId("id.gridButton"));
		
		if (b != null)
		{
			b.setVisibility(View.VISIBLE);
		}
		
		checkAndShowUpdateAppPopUp();
	}

	public void bannerHide()
	{
		ads.hideAds();
	}
	
	public void bannerShow()
	{
		// The banner is shown only while newsView.f is false.
		if(!newsView.f)
		{
			ads.showAds();
		}
	}

	public void checkAndShowUpdateAppPopUp()
	{
		// All four conditions must hold; the first is the same softNewsManager.a(true) call
		// showNews uses, so the pop-up is considered only when that returns false.
		if (!softNewsManager.a(true) && com.ixtenix.funnetworks.grid.e.b(activity, false) != null && 
				canShowUpdateApp && com.ixtenix.funnetworks.util.j.e(activity))
		{
			canShowUpdateApp = false;
			showUpdateApp();
		}
	}
	
	public void flurryEvent(String id, String[] params)
	{
		logMessage("flurry ID: " + id + ", keys: " + params);
		com.ixtenix.funnetworks.a_2.a(id, (Object[])params);
	}
	
	@Override
	public ReportingAPI getReport()
	{
		return reporting;
	}

	public void hideUpdateApp()
	{
		// Does nothing unless the view has been created and is VISIBLE; the fade-out is attached
		// only when the view is actually on screen, since isShown also checks its ancestors.
		if (updateAppView != null && updateAppView.getVisibility() == View.VISIBLE)
		{
			if (updateAppView.isShown())
			{
	        	updateAppView.setAnimation(AnimationUtils.loadAnimation(activity, getResourceId("anim.fade_out")));
			}
        	updateAppView.setVisibility(View.GONE);
        	
        	// Cancelling the pending runnable stops the 10-second timer from firing after the view
        	// has already been hidden.
        	if (hideUpdateAppRunnable != null)
        	{
	        	updateAppView.removeCallbacks(hideUpdateAppRunnable);
	        	hideUpdateAppRunnable = null;
        	}
		}
	}
	
	public void interstitialShow()
	{
		ads.showInterstitialAds();
	}

	/**
	 * Overlays are asked in a fixed order (news, grid panel, rate view, ads); the first that
	 * returns true consumes the press and the rest are not asked. The result is true only when one
	 * of them consumed it.
	 */
	public boolean onBackPressed()
	{
		String caller = null;
		if (newsView.m())
		{
			caller = newsView.getClass().getName();
		}
		else if (gridPanel.m())
		{
			caller = gridPanel.getClass().getName();
		}
		else if (rateView.m())
		{
			caller = rateView.getClass().getName();
		}
		else if (ads.onBackPressed())
		{
			caller = ads.getClass().getName();
		}

		logMessage("onBackPressed is consumed by: " + caller);

		return caller != null;
	}
	
	/**
	 * Order matters here: the placeholder's id is given to the rate, news and grid panels; the
	 * button layout must be inflated before its id is looked up at the end; and ads.onStart runs
	 * only after ads is created.
	 */
	public final void onCreate()
	{
		com.ixtenix.funnetworks.a_2.b(activity);
		
		dispatchStatusEventAsync("gridButtonLoaded", "");
		
		// Passing container as the root attaches the inflated button layout to it directly.
		View.inflate(activity.getBaseContext(), getResourceId("layout.button_grid"), container);
		
		View softViewPlaceholder = View.inflate(activity, getResourceId("layout.soft_view_placeholder"), null);
		container.addView(softViewPlaceholder);
		softViewPlaceholder.setVisibility(View.GONE);

		// The no-argument Handler binds to the calling thread's Looper; registerPush posts its
		// dialog through it.
		handler = new Handler();

		// GLOBAL
		com.ixtenix.funnetworks.util.j.a = Thread.currentThread();
		com.ixtenix.funnetworks.c_2.d(activity.getPackageName());
        logMessage("fun: " + activity.getPackageName());
		com.ixtenix.funnetworks.c_2.a(com.ixtenix.funnetworks.util.j.b(activity, "GrooveRacer", ""));
        logMessage("fun: " + com.ixtenix.funnetworks.util.j.b(activity, "GrooveRacer", ""));
		com.ixtenix.funnetworks.c_2.a(true);
		com.ixtenix.funnetworks.c_2.b(com.ixtenix.funnetworks.util.j.g(activity));
        logMessage("fun: " + com.ixtenix.funnetworks.util.j.g(activity));
		com.ixtenix.funnetworks.c_2.c(com.ixtenix.funnetworks.util.j.i(activity));
        logMessage("fun: " + com.ixtenix.funnetworks.util.j.i(activity));

		//funNetworks urls nastaveni:
		com.ixtenix.funnetworks.c_2.e("http://apps.ixtenix.com/rest/talkingFriends/v2/Android");
		com.ixtenix.funnetworks.c_2.f("http://apps.ixtenix.com/rest/talkingFriends/v1/ping");

		String rateText = activity.getString(getResourceId("string.rate_can_you_also_rate_it"));
		rateView = new RateView(this, activity, softViewPlaceholder.getId(), rateText);

		reporting = new ReportingAPI(activity);
		reporting.a();
		reporting.a(false);
		
		// When purchased, no ad view is added, but an ads object is still created, so later calls
		// on ads remain valid.
		boolean adsOn = !mIsPurchased;
		if (adsOn)
		{
			View adView = View.inflate(activity, getResourceId("layout.ads"), null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
			container.addView(adView, params);
		}
		ads = AdManagerFactory.create(adsOn, activity, this);

		pushManager = new com.ixtenix.funnetworks.push.f(activity);

		newsView = new NewsView(this, activity, this, softViewPlaceholder.getId());
		softNewsManager = new SoftNewsManager(activity, this, newsView);
		softNewsManager.a();
		softNewsManager.a(new SoftNewsListener(this));

		gridPanel = new GridPanel(this, activity, softViewPlaceholder.getId());
        gridPanel.a(2);
        gridPanel.b(4);

        int gridButtonId = getResourceId("id.gridButton");
		gridManager = new com.ixtenix.funnetworks.grid.e(activity, gridButtonId, gridPanel);
		gridManager.a(new GridOpenListener(this));
		gridManager.a(new GridCloseListener(this));
		gridManager.a(new GridErrorListener(this));
		// Assumes layout.button_grid contains id.gridButton; otherwise findViewById returns null
		// and setOnTouchListener throws.
		activity.findViewById(gridButtonId).setOnTouchListener(new GridTouchListener(this));
		
		ads.onStart();
	}
	
	public void onPause()
	{
		com.ixtenix.funnetworks.a_2.a(activity);
		
		// The ads are paused and then stopped, mirroring onStart in onCreate and onResume below.
		ads.onPause();
		ads.onStop();
	}

	public void onResume()
	{
		com.ixtenix.funnetworks.a_2.a(activity, "YOUR_FLURRY_API_KEY");
		
		SharedPreferences prefs = activity.getSharedPreferences("prefs", Activity.MODE_PRIVATE);

		// The flag is reset as soon as it is read, so each stored notification is passed to
		// gridManager.a as true only once.
		boolean review = prefs.getBoolean("gotNotification", false);
		if (review)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("gotNotification", false);
			editor.commit();
		}

		logMessage("we have push notification: " + review);

		gridManager.a(review);

		softNewsManager.c();

		boolean consumedBySomeOtherActivity = false;
		// Always false here.
		ads.onResume(consumedBySomeOtherActivity);
	}

	/**
	 * The flag must not be null, because unboxing a null Boolean throws; true becomes the string
	 * "true", anything else "false".
	 */
	public void pauseApp(Boolean flag)
	{
        logMessage("Pause engine: " + flag);
		dispatchStatusEventAsync("pauseApp", flag ? "true" : "false");
	}
	
	public void registerPush()
	{
		// A null dialog means there is nothing to show; otherwise it is configured and then posted
		// through handler, which exists only after onCreate.
		Dialog d = pushManager.a(null);
        logMessage("is dialog null: " + (d == null));
		if (d != null)
		{
			d.setCanceledOnTouchOutside(false);
			d.setOnDismissListener(new RegisterDismissListener(this));
			d.setOnShowListener(new RegisterShowListener(this));
			
			handler.post(new RegisterDialogRunnable(this, d));
		}
	}

	public void removeGridButton()
	{
		View b = activity.findViewById(getResourceId("id.gridButton"));
		
		if (b != null)
		{
			b.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setNewsShownTime(long timeMilis)
	{
	}
	
	public boolean showNews()
	{
		// The news view is opened only when softNewsManager reports it was shown; the banner is
		// hidden and the app paused first.
		boolean showed = softNewsManager.a(true);
		if (newsView != null && showed)
		{
			bannerHide();
			newsView.k();
			pauseApp(true);
		}

        logMessage("News shown: " + showed);

		return showed;
	}

	public boolean showRate()
	{
		boolean showed = false;
		if (rateView != null)
		{
			// rateView.j decides whether rating is shown; only then is the banner hidden, the app
			// paused and rateView.k called.
			showed = rateView.j();
			if (showed)
			{
				bannerHide();
				pauseApp(true);
				rateView.k();
			}
		}

        logMessage("rating was shown: " + showed);

		return showed;
	}

	public void showUpdateApp()
	{
		// The pop-up view is created and added to container once, then reused on later calls.
		if (updateAppView == null)
		{
			updateAppView = View.inflate(activity, getResourceId("layout.update_app"), null);

	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
	        container.addView(updateAppView, params);
	        
	        updateAppView.setOnClickListener(new UpdateAppClickListener(this));
		}

        updateAppView.setAnimation(AnimationUtils.loadAnimation(activity, getResourceId("anim.fade_in")));
        updateAppView.setVisibility(View.VISIBLE);
        
        hideUpdateAppRunnable = new HideUpdateAppRunnable(this);
        // Each call restarts the fade-in and schedules a new hide after 10000 ms, that is 10
        // seconds.
        updateAppView.postDelayed(hideUpdateAppRunnable, 10000);
	}
}
