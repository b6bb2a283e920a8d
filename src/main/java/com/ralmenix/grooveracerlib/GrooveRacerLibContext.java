/*
 * Bridges an Adobe AIR native extension to Android: each GR_ function in the map from getFunctions
 * runs a small BaseFunction subclass, and most of them forward to a method on this context. init
 * must run first, because it stores the activity, resources, preferences, root view, ad manager
 * and analytics tracker that the other methods read. Results reach the AIR side through
 * dispatchStatusEventAsync events such as setSales, pauseApp, lostActivity and alertClick. The
 * looping engine sound is held in the enginePool or engineSound fields, and engineStop clears both
 * and resets pitch and volume to 1.
 */
package com.ralmenix.grooveracerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralmenix.grooveracerlib.ads.AdAdMob;
import com.ralmenix.grooveracerlib.ads.AdManager;
import com.ralmenix.grooveracerlib.settings.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GrooveRacerLibContext extends FREContext implements ActivityResultCallback, StateChangeCallback {
	public final static String TAG = "GRLib_GrooveRacerLib";
	/**
	 * Holds the most recently constructed context for getInstance; dispose does not clear it.
	 */
	private static GrooveRacerLibContext _instance;
	protected Activity _activity;
	protected ViewGroup _viewGroupRoot;
	public Resources resources;
	private AndroidActivityWrapper androidActivityWrapper;
	public SharedPreferences preferences;
	/**
	 * _page and _pageData hold the last screen sent to the tracker, so setPage can skip repeats.
	 */
	protected String _page = "";
	protected String _pageData = "";
	private LinearLayout _loaderLayout;
	private ProgressBar _loader;
	private Vibrator vibrator;
	private SoundPool enginePool;
	private AudioTrack engineSound;
	/**
	 * -1 means no SoundPool sample has finished loading yet; engineStop, enginePitch and
	 * engineVolume check it before touching the pool.
	 */
	private int enginePoolId = -1;
	private float engineVolume = 1;
	private float enginePitch = 1;
	/**
	 * Sales JSON built by setSales; it is sent only after requestSales has set _salesRequested,
	 * whichever of the two runs first.
	 */
	private String _sales = null;
	private boolean _salesRequested = false;
	public boolean mIsPurchased;
	public AdManager adManager;
	public Tracker trackerApp;

	/**
	 * Catches any exception from a subclass, including a missing argument or a call before init,
	 * logs its message and returns null to AIR instead of throwing.
	 */
	abstract class BaseFunction implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] argv) {
			FREObject ret;
			try {
				ret = BaseFunction.this.call((GrooveRacerLibContext) ctx, argv);
			} catch (Exception e) {
				Log.w(TAG, "BaseFunction exception: " + e.getMessage());
				ret = null;
			}
			return ret;
		}
		abstract FREObject call(GrooveRacerLibContext ctx, FREObject[] argv) throws Exception;
	}

	/**
	 * Each new context replaces the static instance.
	 */
	public GrooveRacerLibContext() {
		_instance = this;
	}

	@Override
	public void dispose() {
		// Stops and releases the engine players before the fields they depend on are cleared.
		engineStop();
		
		// Must run before _loader, _loaderLayout and _viewGroupRoot are nulled, because hiding the
		// loader removes it from the root view.
		showLoader(false);
		_loader = null;
		_loaderLayout = null;
		vibrator = null;
		_viewGroupRoot = null;
		engineSound = null;

		_page = null;
		resources = null;
		_activity = null;

		if (androidActivityWrapper != null) {
			androidActivityWrapper.removeActivityResultListener(this);
			androidActivityWrapper.removeActivityStateChangeListner(this);
			androidActivityWrapper = null;
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Builds a new map on every call, keyed by the function names the AIR side invokes.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("GR_init", new InitFunction());
		functionMap.put("GR_vibrate", new VibrateFunction());
		functionMap.put("GR_showLoader", new ShowLoaderFunction());
		functionMap.put("GR_requestSales", new RequestSalesFunction());
		functionMap.put("GR_setPage", new SetPageFunction());
		functionMap.put("GR_activated", new ActivatedFunction());
		functionMap.put("GR_deactivated", new DeactivatedFunction());
		functionMap.put("GR_backButtonPressed", new BackButtonPressedFunction());
		functionMap.put("GR_share", new ShareFunction());
		functionMap.put("GR_showRating", new ShowRatingFunction());
		functionMap.put("GR_registerPush", new RegisterPushFunction());
		functionMap.put("GR_showSettings", new ShowSettingsFunction());
		functionMap.put("GR_trackEvent", new TrackEventFunction());
		functionMap.put("GR_trackPurchase", new TrackPurchaseFunction());
		functionMap.put("GR_enginePlay", new EnginePlayFunction());
		functionMap.put("GR_engineStop", new EngineStopFunction());
		functionMap.put("GR_enginePitch", new EnginePitchFunction());
		functionMap.put("GR_engineVolume", new EngineVolumeFunction());
		functionMap.put("GR_debug", new DebugFunction());
		functionMap.put("GR_interstitialShow", new InterstitialShowFunction());
		functionMap.put("GR_interstitialCache", new InterstitialCacheFunction());
		functionMap.put("GR_bannerShow", new BannerShowFunction());
		functionMap.put("GR_bannerHide", new BannerHideFunction());
		functionMap.put("GR_showAlert", new ShowAlertFunction());

		return functionMap;
	}

	class InitFunction extends BaseFunction {

		@Override
		public FREObject call(GrooveRacerLibContext ctx, FREObject[] args)
		throws Exception {
			// Only the purchase flag is required; the ad and tracker IDs become null when absent
			// or null.
			ctx.init(
				args[0].getAsBool(),	// pIsPurchased
				args.length >= 2 && args[1] != null ? args[1].getAsString() : null,	// pAdmob ID
				args.length >= 3 && args[2] != null ? args[2].getAsString() : null		// pTracker
				);
			return null;
		}
	}

	/**
	 * Order matters: the activity and resources must be stored before the root layout is inflated,
	 * and adManager and trackerApp are created here, so ad, tracking and rating calls need init
	 * first.
	 */
	public void init(boolean pIsPurchased, String pAdMobId, String pTrackerId) {
		_activity = getActivity();
		resources = _activity.getResources();
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		// Keep screen on
		_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Landscape mode
		_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Create root layout
		ViewGroup decorView = (ViewGroup)_activity.findViewById(android.R.id.content);
		ViewGroup mainView = (ViewGroup) decorView.getChildAt(0);
		// Inflates root_view into the first child of the content view, and _viewGroupRoot is found
		// inside it; the loader overlay is added to that view.
		View inflateView = View.inflate(_activity.getBaseContext(), getResourceId("layout.root_view"), mainView);
		_viewGroupRoot = (ViewGroup)inflateView.findViewById(getResourceId("id.rootViewLayout"));
		// Preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// Listeners
		androidActivityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
		if (androidActivityWrapper != null) {
			androidActivityWrapper.addActivityStateChangeListner(this);
			androidActivityWrapper.addActivityResultListener(this);
		}

		// The tracker block swallows any failure and leaves trackerApp null, so setPage and
		// TrackEvent then send nothing.
		mIsPurchased = pIsPurchased;
		// AdMob
		adManager = new AdManager(getActivity());
		adManager.AddAdItem(new AdAdMob(1, pAdMobId));

		// Create Tracker
		try {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity().getApplication());
			analytics.enableAutoActivityReports(getActivity().getApplication());
			
			trackerApp = analytics.newTracker(pTrackerId);
			trackerApp.enableAdvertisingIdCollection(true);
			trackerApp.enableAutoActivityTracking(false);
			trackerApp.setUseSecure(true);
		}
		catch (Exception e) { }

		// Call onResume manually
		onResume();
	}

	class VibrateFunction extends BaseFunction {

		@Override
		public FREObject call(GrooveRacerLibContext ctx, FREObject[] args)
		throws Exception {
			// Vibrates only if the vibrate preference is true, which it is when unset, for the
			// given milliseconds or 200 when no argument is passed.
			if (ctx.preferences != null && ctx.vibrator != null) {
				if (ctx.preferences.getBoolean("vibrate", true))
					ctx.vibrator.vibrate(args.length > 0 ? args[0].getAsInt() : 200);
			}
			return null;
		}
	}

	class ShowLoaderFunction extends BaseFunction {

		@Override
		public FREObject call(GrooveRacerLibContext ctx, FREObject[] args)
		throws Exception {
			ctx.showLoader(args[0].getAsBool());
			return null;
		}
	}

	/**
	 * The overlay and progress bar are built once and reused; each show adds the layout to the
	 * root and starts a fresh endless 1.2 s spin around its centre.
	 */
	public void showLoader(Boolean show) {
		if (show) {
			if (_loaderLayout == null) {
				_loaderLayout = new LinearLayout(getActivity());
				_loaderLayout.setGravity(Gravity.CENTER);
				_loaderLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				_loader = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
				_loaderLayout.addView(_loader);
				android.graphics.drawable.Drawable icon = resources.getDrawable(getResourceId("drawable.ic_loading"));
				_loader.setIndeterminateDrawable(icon);
			}
			_viewGroupRoot.addView(_loaderLayout);

			RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(1200);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(RotateAnimation.INFINITE);
			_loader.setAnimation(anim);
		} else if (_loaderLayout != null) {
			// Hiding removes the overlay and cancels the spin but keeps the views for the next
			// show.
			_viewGroupRoot.removeView(_loaderLayout);
			if (_loader.getAnimation() != null)
				_loader.getAnimation().cancel();
			_loader.setAnimation(null);
		}
	}

	class RequestSalesFunction extends BaseFunction {

		@Override
		public FREObject call(GrooveRacerLibContext ctx, FREObject[] args)
		throws Exception {
			ctx.requestSales();
			return null;
		}
	}

	/**
	 * Sets the flag even when no sales are known yet, so a later setSales dispatches them.
	 */
	public void requestSales() {
		_salesRequested = true;
		if (_sales != null)
			dispatchStatusEventAsync("setSales", _sales);
	}

	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Sends the flag to AIR as the string "true" or "false".
	 */
	public void pauseApp(Boolean pause) {
		dispatchStatusEventAsync("pauseApp", (pause ? "true" : "false"));
	}

	public boolean showRate() {
		return false;
	}

	@SuppressLint("DefaultLocale")
	public void setPage(String page, String data) {
		// Page and data are compared ignoring case, so a repeat of the same screen sends no hit.
		// _pageData keeps a leading space (empty for null data), so data is compared in that form.
		String pageData = (data == null ? "" : " " + data);
		if(!_page.equalsIgnoreCase(page) || !_pageData.equalsIgnoreCase(pageData)) {
			_page = page;
			_pageData = pageData;
			if (trackerApp != null) {
				// Example: setPage("race", "3") names the screen "RACE 3", and setPage("menu",
				// null) names it "MENU".
				trackerApp.setScreenName(page.toUpperCase() + _pageData);
				trackerApp.send(new HitBuilders.AppViewBuilder().build());
			}
		}
	}

	/**
	 * Either list may be null; when both are given, their items are joined in order, so "[1,2]"
	 * and "[3]" give "[1,2,3]", and a parse error in either clears the sales.
	 */
	protected void setSales(String pSales, String pOfferwallSales) {
		if (pSales != null && pOfferwallSales != null) {
			try {
				JSONArray aSales = new JSONArray(pSales);
				JSONArray aOfferwallSales = new JSONArray(pOfferwallSales);
				JSONArray aSalesMerged = new JSONArray();
				for (int i = 0; i < aSales.length(); i++)
					aSalesMerged.put(aSales.get(i));
				for (int i = 0; i < aOfferwallSales.length(); i++)
					aSalesMerged.put(aOfferwallSales.get(i));
				_sales = aSalesMerged.toString();
			} catch (JSONException e) {
				_sales = null;
			}
		} else if (pSales != null) {
			_sales = pSales;
		} else if (pOfferwallSales != null) {
			_sales = pOfferwallSales;
		} else {
			_sales = null;
		}
		// Resends the new value at once if AIR already asked for it.
		if (_salesRequested)
			requestSales();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Hands every activity result, including the settings screen's, to the ad manager.
		if (adManager != null)
			adManager.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Called through GR_deactivated; AIR is told the activity is lost only when it is finishing.
	 */
	public void onPause() {
		if (_activity.isFinishing()) {
			dispatchStatusEventAsync("lostActivity", "");
		}
	}
	public static GrooveRacerLibContext getInstance() {
		return _instance;
	}
	public void d(String aMsg) {
		Log.d(TAG, aMsg);
	}
	public void e(String aMsg) {
		Log.e(TAG, aMsg);
	}
	public void onResume() {
	}

	@Override
	public void onActivityStateChanged(ActivityState state) {
		// Only the start, restart and resume states tell AIR to unpause; pause, stop and destroy
		// send nothing.
		switch (state) {
		case PAUSED:
		case STOPPED:
			break;
		case STARTED:
		case RESTARTED:
		case RESUMED:
			pauseApp(false);
			break;
		case DESTROYED:
			break;
		}
	}

	/**
	 * SoundPool loads from a file path, so the raw resource is first copied into engine.wav in the
	 * cache directory, overwriting any earlier copy.
	 */
	private void enginePlaySoundPool(String aName) throws Exception {
		InputStream inputStream = resources.openRawResource(getResourceId("raw." + aName));
		FileOutputStream fileOutputStream = new FileOutputStream(new File(getActivity().getCacheDir(), "engine.wav"));
		byte[] buffer = new byte[1024];
		int size = 0;
		while ((size = inputStream.read(buffer)) != -1)
			fileOutputStream.write(buffer, 0, size);
		inputStream.close();
	    fileOutputStream.flush();
		fileOutputStream.close();

		// One stream at a time, on the music stream.
		enginePool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		if (enginePool != null) {
			enginePool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Loading is asynchronous; status 0 is success, and the loop starts at the
					// pitch current when loading ends at volume 1, while a pool released by
					// engineStop meanwhile is skipped.
					if (enginePool != null && status == 0) {
						enginePoolId = sampleId;
						enginePool.play(enginePoolId, 1, 1, 0, -1, enginePitch);	// play LOOP
					}
				}
			});
			enginePool.load(getActivity().getCacheDir().getAbsolutePath() + "/engine.wav", 0);
		}
	}

	/**
	 * Reads the whole raw resource into memory and plays it as 22050 Hz mono 8-bit PCM from a
	 * static buffer.
	 */
	private void enginePlayAudioTrack(String aName) throws Exception {
		InputStream inputStream = resources.openRawResource(getResourceId("raw." + aName));
		int size = inputStream.available();
		byte[] buffer = new byte[size];
		inputStream.read(buffer, 0, size);
		inputStream.close();

		// Open file as AudioTrack
		engineSound = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_MONO,
									AudioFormat.ENCODING_PCM_8BIT, buffer.length, AudioTrack.MODE_STATIC);
		// The first 46 bytes of the resource are not written, and the loop covers the rest,
		// repeating without end.
		engineSound.write(buffer, 46, buffer.length - 46);
		engineSound.setLoopPoints(0, buffer.length - 46, -1);
		engineSound.play();

		// Sets the playback rate to the track's sample rate times 1.
		enginePitch(1);
	}

	/**
	 * Stopping first releases any earlier player and resets pitch and volume, so each play starts
	 * clean.
	 */
	public void enginePlay(String aName) {
		engineStop();
		
		// AudioTrack is used only at API level JELLY_BEAN_MR2; every other level uses SoundPool.
		boolean isJB43 = (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2);

		try {
			if (isJB43) {	// Only for Android 4.3
				enginePlayAudioTrack(aName);
			} else {
				enginePlaySoundPool(aName);
			}
		}
		catch (Exception e) {
			// A failed load is logged and any partly built player is released.
			e(Log.getStackTraceString(e));
			engineStop();
		}
	}

	public void engineStop() {
		if (enginePool != null) {
			if (enginePoolId != -1)
				enginePool.stop(enginePoolId);
			// Removing the listener keeps a load still in progress from starting playback after
			// release.
			enginePool.setOnLoadCompleteListener(null);
			enginePool.release();
			enginePool = null;
		}
		if (engineSound != null) {
			engineSound.stop();
			engineSound.release();
			engineSound = null;
		}
		// Resets pitch and volume so the next play starts at 1.
		engineVolume = 1;
		enginePitch = 1;
		enginePoolId = -1;
	}

	/**
	 * The pitch is stored even when nothing plays, so a SoundPool load still in progress starts at
	 * that rate.
	 */
	public void enginePitch(float aPitch) {
		enginePitch = aPitch;
		if (enginePool != null && enginePoolId != -1)
			enginePool.setRate(enginePoolId, enginePitch);
		else if (engineSound != null) {
			// For AudioTrack the rate is scaled from the sample rate; pitch 1.5 on a 22050 Hz
			// track gives 33075.
			engineSound.setPlaybackRate((int)(engineSound.getSampleRate() * enginePitch));
		}
	}

	/**
	 * While a SoundPool sample is still loading, enginePoolId is -1 and only the field changes.
	 */
	public void engineVolume(float aVolume) {
		engineVolume = aVolume;
		if (enginePool != null && enginePoolId != -1)
			enginePool.setVolume(enginePoolId, engineVolume, engineVolume);
		else if (engineSound != null)
			engineSound.setStereoVolume(engineVolume, engineVolume);
	}

	/**
	 * Needs adManager from init; it decides whether to show the interstitial or load one.
	 */
	public void interstitialShow()
	{
		adManager.showOrCache();
	}

	public void interstitialCache()
	{
		// Loads an interstitial only when the ad manager reports it should.
		if (adManager.shouldCache())
			adManager.cache();
	}

	public void bannerShow()
	{
		
	}

	public void bannerHide()
	{
		
	}

	public void facebookLogin() {
		dispatchStatusEventAsync("fbLogin", "");
	}
	public void facebookLogout() {
		dispatchStatusEventAsync("fbLogout", "");
	}

	class BackButtonPressedFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
				throws Exception {
			return FREObject.newObject(ctx.onBackPressed());
		}
	}
	
	class ActivatedFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
				throws Exception {
			ctx.onResume();
			return null;
		}
	}
	
	class DeactivatedFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
				throws Exception {
			ctx.onPause();
			return null;
		}
	}
	
	class SetPageFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			// Page data is read only when exactly two arguments are passed; otherwise it is null.
			ctx.setPage(argv[0].getAsString(), (argv.length == 2 && argv[1] != null ? argv[1].getAsString() : null));
			return null;
		}
	}
	
	class ShareFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			ctx.share(argv[0].getAsString());
			return null;
		}
	}
	
	/**
	 * Opens a chooser for a plain-text send intent whose text ends with the given score.
	 */
	public void share(String score) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Groove Racer Challenge");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Try to beat me! - " + score);
		getActivity().startActivity(Intent.createChooser(sendIntent, "Challenge via"));
	}
	
	class ShowRatingFunction extends BaseFunction {
		/**
		 * Number of calls needed before a rating prompt is attempted.
		 */
		private int EVENTS = 7;
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			Context context = ctx.getActivity().getApplicationContext();
			SharedPreferences prefs = context.getSharedPreferences("apprating", Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			// The count lives in the private "apprating" preferences and rises by one on every
			// call.
			long evcnt = prefs.getLong("event_count", 0) + 1;
			editor.putLong("event_count", evcnt);
			boolean showed = false;
			if (evcnt >= EVENTS){
				showed = ctx.showRate();
				// The count resets only when showRate reports that the prompt was shown; otherwise
				// it keeps growing and each later call tries again.
				if (showed) editor.putLong("event_count", 0);
			}
			editor.commit();
			return FREObject.newObject(showed);
		}
	}
	
	class RegisterPushFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			ctx.registerPush();
			return null;
		}
	}
	
	public void registerPush() {
	}
	
	class ShowSettingsFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			// Passes the settings XML resource ID and the login flag to the settings screen.
			Intent intent = new Intent(ctx.getActivity().getApplicationContext(), SettingsActivity.class);
			intent.putExtra("resId", ctx.getResourceId("xml.settings"));
			intent.putExtra("facebookLogged", argv[0].getAsBool());
			// The result comes back through onActivityResult to adManager.
			ctx.getActivity().startActivityForResult(intent, SettingsActivity.RC_ACTIVITY);
			return null;
		}
	}

	class TrackEventFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			// Category, action and value arguments are required; the label may be null.
			ctx.TrackEvent(argv[0].getAsString(), argv[1].getAsString(), (argv[2] != null ? argv[2].getAsString() : null), argv[3].getAsInt());
			return null;
		}
	}
	public void TrackEvent(String cat, String act, String lbl, int val)
	{
		if (trackerApp != null) {
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			if (cat != null)
				builder.setCategory(cat);
			if (act != null)
				builder.setAction(act);
			if (lbl != null)
				builder.setLabel(lbl);
			// A value of -1 means the event carries no value.
			if (val != -1)
				builder.setValue(val);
			trackerApp.send(builder.build());
		}
	}
	class TrackPurchaseFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			return null;
		}
	}

	class EnginePlayFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			// Example: "Engine1.AIF" becomes "engine1", which enginePlay looks up as raw resource
			// "raw.engine1".
			String sound = argv[0].getAsString().toLowerCase(Locale.ENGLISH).replace(".aif", "");
			ctx.enginePlay(sound);
			return null;
		}
	}
	class EngineStopFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			ctx.engineStop();
			return null;
		}
	}
	class EnginePitchFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			// The argument is in hundredths of an octave: 100 gives 2.0, -100 gives 0.5, 50 gives
			// about 1.41, and 200 would give 4 but is clamped to 2.
			float pitch = (float)Math.pow(2, argv[0].getAsDouble() / 100);
			ctx.enginePitch(Math.max(0.5f, Math.min(2.0f, pitch)));
			return null;
		}
	}
	class EngineVolumeFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			// The argument is a percentage: 40 gives 0.4, and 150 is clamped to 1.0.
			float volume = (float)argv[0].getAsDouble() / 100;
			ctx.engineVolume(Math.max(0.0f, Math.min(1.0f, volume)));
			return null;
		}
	}

	class DebugFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			ctx.d("AIR Debug: " + argv[0].getAsString());
			return null;
		}
	}

	class InterstitialShowFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			ctx.interstitialShow();
			return null;
		}
	}

	class InterstitialCacheFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
				throws Exception {
			ctx.interstitialCache();
			return null;
		}
	}

	class BannerShowFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			ctx.bannerShow();
			return null;
		}
	}

	class BannerHideFunction extends BaseFunction {
		@Override
		FREObject call(GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			ctx.bannerHide();
			return null;
		}
	}

	@SuppressLint("NewApi")
	class ShowAlertFunction extends BaseFunction {
		@Override
		FREObject call(final GrooveRacerLibContext ctx, FREObject[] argv)
		throws Exception {
			String title = argv[0].getAsString();
			String message = argv[1].getAsString();
			String btnPositive = argv[2].getAsString();
			String btnNeutral = argv[3].getAsString();
			// An empty button label means that button is left off.
			if (btnPositive.equals("")) btnPositive = null;
			if (btnNeutral.equals("")) btnNeutral = null;
			
			Builder dialogBuilder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				// The theme is chosen by API level.
				dialogBuilder = new AlertDialog.Builder(ctx.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					dialogBuilder = new AlertDialog.Builder(ctx.getActivity(), AlertDialog.THEME_HOLO_DARK);
				else
					dialogBuilder = new AlertDialog.Builder(ctx.getActivity());
			}
			dialogBuilder.setTitle(title).setMessage(message);
	
			if (btnNeutral != null) {
				dialogBuilder.setNeutralButton(btnNeutral, new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ctx.dispatchStatusEventAsync("alertClick", "neutral");
					}
				});
			}
			
			// Back press cancels the dialog and reports "cancel"; touching outside does not,
			// because of setCanceledOnTouchOutside below.
			dialogBuilder.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					ctx.dispatchStatusEventAsync("alertClick", "cancel");
				}
			});
			
			if (btnPositive != null) {
				dialogBuilder.setPositiveButton(btnPositive, new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ctx.dispatchStatusEventAsync("alertClick", "positive");
					}
				});
			}
			
			// On API 17 and up every close also reports "dismiss", so a button click or cancel
			// sends two alertClick events.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				dialogBuilder.setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						ctx.dispatchStatusEventAsync("alertClick", "dismiss");
					}
				});
			}
			
			AlertDialog alert = dialogBuilder.create();
	
			alert.setCanceledOnTouchOutside(false);
			alert.show();
			return null;
		}
	}


}
