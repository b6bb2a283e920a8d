/*
 * Shows one of two full-screen modes chosen by the "BROWSER" intent extra: an in-app browser that
 * loads the "URL" extra in a WebView with a downloaded toolbar, or an interstitial ad prepared
 * earlier by preRenderAd. The interstitial's ad view and container live in static fields, so
 * preRenderAd must run before the activity starts, and cleanInterstitialAd empties them again. Ad
 * events reach this activity through IaInternalListener and are passed on to static app listeners,
 * while isReady records whether an interstitial has loaded. An inner WebChromeClient swaps HTML5
 * video full-screen views over the browser's WebView, and the JavaScript bridge callback later
 * hides them.
 */
package com.miterix.api.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

/**
 * Acts as both the JavaScript bridge target, for closing HTML5 video full screen, and the internal
 * ad listener, whose callbacks are relayed to the static listeners below.
 */
public class MiterixFullScreenView extends Activity implements
		IaGeneralJavascriptBridge.GeneralJavascriptBridgeInterface, IaInternalListener {

	RelativeLayout internalBrowserContainer;
	private String baseURL;
	private String clickUrl;
	WebView webview;
	private Intent intent;
	private boolean isBrowser;
	IaFullScreenWebChromeClient mFullScreenWebChromeClient;
	/**
	 * Written by preRenderAd before any instance exists and read by onCreate, so only one
	 * pre-rendered interstitial can be held at a time.
	 */
	static RelativeLayout mWebViewContainer;
	static MiterixAdView adView;
	static MiterixAdListener iaAdListener;
	static MiterixInterstitialAdListener iaAdInterstitialListener;
	IaGeneralJavascriptBridge mGeneralJSInterface;
	private MiterixAdView internalBrowserView;
    /**
     * Set true by the two loaded callbacks, but only when an interstitial listener is registered;
     * cleared by the failure callback, setReady and cleanInterstitialAd.
     */
    static boolean isReady = false;

	static MiterixAdListener getIaAdListener() {
		return iaAdListener;
	}

	static MiterixInterstitialAdListener getIaInterstitialListener() {
		return iaAdInterstitialListener;
	}

	protected static void setIaInterstitialAdListener(
			MiterixInterstitialAdListener iaAdListener) {
		iaAdInterstitialListener = iaAdListener;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_HARDWARE_ACCELERATED exists only from API 11, so older devices skip the request.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		intent = getIntent();
		// A missing extra defaults to false, which selects the interstitial branch.
		isBrowser = intent.getBooleanExtra("BROWSER", false);
		baseURL = intent.getStringExtra("BASE_URL");
		if (isBrowser) {	
			internalBrowserContainer = new RelativeLayout(this);
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
			webview = new WebView(this);
			// Kept in a field so closeFullScreen and the bridge callback can hide a video that is
			// showing full screen.
			mFullScreenWebChromeClient = new IaFullScreenWebChromeClient();
			mGeneralJSInterface = new IaGeneralJavascriptBridge(this);
			// The browser loads any page, so the bridge is added only from API 17, where a page
			// reaches just the bridge's annotated methods and not the app through reflection.
			if (android.os.Build.VERSION.SDK_INT >= 17) {
				webview.addJavascriptInterface(mGeneralJSInterface,
						"GeneralControllerBridge");
			}
			internalBrowserContainer.addView(webview, params);

			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			if (android.os.Build.VERSION.SDK_INT >= 8) {
				IaSettings.setPlugins(webSettings);
			}
			
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setSaveFormData(false);
			webSettings.setSavePassword(false);
			clickUrl = intent.getStringExtra("URL");
			webview.loadUrl(clickUrl);
			webview.setWebViewClient(new WebViewClient() {
		
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Only http and https links stay in this WebView; any other scheme, for
					// example "tel:123", goes to openUrlInBrowser so the system can pick a
					// handler. Returning false lets the WebView load the link itself.
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						openUrlInBrowser(url);
						return true;
					}
					return false;
				}
			});
			

			webview.setDownloadListener(new DownloadListener() {

				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// Downloads are never handled in the WebView; the URL is passed to an outside
					// app instead.
					openUrlInBrowser(url);
				}

			});
			webview.setWebChromeClient(mFullScreenWebChromeClient);
			// The toolbar is built asynchronously, so the page is shown at once and the toolbar is
			// added on top once its images arrive.
			buildToolbar();	
			setContentView(internalBrowserContainer);
		} else {
			// Nothing to show when pre-rendering failed or the ad was cleaned up.
			if (adView == null || mWebViewContainer == null) {
				finish();
				return;
			}
			// Replaces the listener given to preRenderAd, so events raised while the ad is on
			// screen come here and are relayed to the static listeners.
			adView.setInternalListener(this);
			// The container was left INVISIBLE by preRenderAd while the ad loaded off screen.
			mWebViewContainer.setVisibility(View.VISIBLE);
			// The page's showInterstitial runs only if the page defines it, so a page without it
			// raises no script error.
			adView.loadUrl("javascript:if (typeof window.showInterstitial === 'function') {window.showInterstitial.apply();}");
			setContentView(mWebViewContainer);

		}
	}

	/**
	 * Downloads five images on a background thread and builds the toolbar on the UI thread. The
	 * toolbar is all or nothing: any MalformedURLException or IOException returns false, and no
	 * toolbar is added.
	 */
	private void buildToolbar() {
		new AsyncTask<Void, Void, Boolean>() {

			Bitmap barBg;
			Bitmap backBmp;
			Bitmap forwardBmp;
			Bitmap refreshBmp;
			Bitmap closeBmp;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					barBg = BitmapFactory.decodeStream((InputStream) new URL(
							"http://cdn2.example/m2m-statics/ia_bar_bg.png").getContent());
					backBmp = BitmapFactory.decodeStream((InputStream) new URL(
							"http://cdn2.example/m2m-statics/ia_back.png").getContent());
					forwardBmp = BitmapFactory
							.decodeStream((InputStream) new URL(
									"http://cdn2.example/m2m-statics/ia_forward.png").getContent());
					refreshBmp = BitmapFactory
							.decodeStream((InputStream) new URL(
									"http://cdn2.example/m2m-statics/ia_refresh.png").getContent());
					closeBmp = BitmapFactory.decodeStream((InputStream) new URL(
							"http://cdn2.example/m2m-statics/ia_close.png").getContent());
				} catch (MalformedURLException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A false result leaves the browser without any navigation controls.
				if (result) {

					RelativeLayout toolbar = new RelativeLayout(
							MiterixFullScreenView.this);
					RelativeLayout.LayoutParams tbParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, 50);
					tbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					toolbar.setLayoutParams(tbParams);

					BitmapDrawable background = new BitmapDrawable(barBg);
					// Tiling repeats the background image across the full bar width.
					background.setTileModeX(TileMode.REPEAT);
					toolbar.setBackgroundDrawable(background);

					Button back = new Button(MiterixFullScreenView.this);
					BitmapDrawable bd = new BitmapDrawable(backBmp);
					bd.setGravity(Gravity.CENTER);
					back.setBackgroundDrawable(bd);
					RelativeLayout.LayoutParams nbParams = new RelativeLayout.LayoutParams(
							50, 50);
					// The three left-hand buttons are 50 pixels wide and sit at left margins of 0,
					// 50 and 100, so they touch without overlapping.
					nbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					back.setLayoutParams(nbParams);
					back.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (webview.canGoBack()) {
								webview.goBack();
							}
						}
					});

					Button forward = new Button(
							MiterixFullScreenView.this);
					BitmapDrawable bdforward = new BitmapDrawable(forwardBmp);
					bdforward.setGravity(Gravity.CENTER);
					forward.setBackgroundDrawable(bdforward);
					RelativeLayout.LayoutParams nfParams = new RelativeLayout.LayoutParams(
							50, 50);
					nfParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					nfParams.leftMargin = 50;
					forward.setLayoutParams(nfParams);
					forward.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (webview.canGoForward()) {
								webview.goForward();
							}
						}
					});

					Button refresh = new Button(
							MiterixFullScreenView.this);
					BitmapDrawable bdrefresh = new BitmapDrawable(refreshBmp);
					bdrefresh.setGravity(Gravity.CENTER);
					refresh.setBackgroundDrawable(bdrefresh);
					RelativeLayout.LayoutParams nrParams = new RelativeLayout.LayoutParams(
							50, 50);
					nrParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					nrParams.leftMargin = 100;
					refresh.setLayoutParams(nrParams);
					refresh.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							webview.reload();
						}
					});

					Button close = new Button(MiterixFullScreenView.this);
					BitmapDrawable bdclose = new BitmapDrawable(closeBmp);
					bdclose.setGravity(Gravity.CENTER);
					close.setBackgroundDrawable(bdclose);
					RelativeLayout.LayoutParams ncParams = new RelativeLayout.LayoutParams(
							50, 50);
					// Close is pinned to the right edge, away from the navigation buttons.
					ncParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					close.setLayoutParams(ncParams);
					close.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// From API 11 the page is replaced with about:blank before the
							// activity finishes.
							if (android.os.Build.VERSION.SDK_INT >= 11) {
								if (webview != null) {
								
									runOnUiThread(new Runnable() {
									  @Override
									  public void run() {
									     webview.loadUrl("about:blank");
									  }
									});
								}
							}
							finish();
						}
					});

					toolbar.addView(back);
					toolbar.addView(forward);
					toolbar.addView(refresh);
					toolbar.addView(close);
					internalBrowserContainer.addView(toolbar);
				}

			}

		}.execute();

	}

	/**
	 * Passes a URL to an outside activity; a null or empty URL becomes "about:blank". Nothing
	 * starts when no activity resolves the intent.
	 */
	final void openUrlInBrowser(String url) {

		if (url == null || url.equals("")) {
			url = "about:blank";
		}

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		// A null component leaves the choice of handler to the system, limited to activities that
		// accept CATEGORY_BROWSABLE.
		i.setComponent(null);
		// Needed because the outside app is started in its own task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			if (i.resolveActivity(getPackageManager()) != null) {

				startActivity(i);
			}
		} catch (ActivityNotFoundException e) {
			String action = i.getAction();
			StringBuilder buffer = new StringBuilder();
			buffer.append("Failed to handle intent action: ").append(action)
					.append(". Perhaps you forgot to MiterixFullScreenView "
							+ "in your Android manifest file?");
			Intent blankIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("about:blank"));
			blankIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (blankIntent.resolveActivity(getPackageManager()) != null) {

				startActivity(blankIntent);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a held Back key acts. In browser mode it closes the
		// activity; in interstitial mode it is consumed and does nothing, so the ad must be closed
		// through its own page.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isBrowser) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Places a video's full-screen custom view in a FrameLayout over the browser, hiding the
	 * WebView, and onHideCustomView undoes this. At most one custom view is shown at a time.
	 */
	final class IaFullScreenWebChromeClient extends WebChromeClient {
		View mCustomView;
		View mVideoDisplayView;
		CustomViewCallback mCustomViewCallback;
		FrameLayout mFullScreenLayout;

		@Override
		public final void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// A second request while one is showing is turned down at once through its own
			// callback.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomView = view;
			mCustomViewCallback = callback;
			// Keys go to the frame's focused child, or to the custom view itself when it has none.
			View focused = mCustomView instanceof FrameLayout
					? ((FrameLayout) mCustomView).getFocusedChild() : null;
			mVideoDisplayView = focused != null ? focused : mCustomView;
			webview.setVisibility(View.GONE);
			mFullScreenLayout = new FrameLayout(
					MiterixFullScreenView.this);
			mFullScreenLayout.addView(view);
		
			internalBrowserContainer.addView(mFullScreenLayout,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
			mFullScreenLayout.setVisibility(View.VISIBLE);

				// The close button works before its image arrives; tapping it pauses the page's
				// video through JavaScript, which in turn leads to onHideCustomView.
				final ImageView closeBtn = new ImageView(
						MiterixFullScreenView.this);
				closeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
				
						closeHTML5VideoFullScreenViaJS();
					}
				});

				new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap closeButton = null;
						InputStream in = null;
						IaHTTPGetDataTask dt = new IaHTTPGetDataTask(
								ConstantValues.videoFullScreenCloseButton, false);
						try {
							// dt.get() waits for that task's result, and any of the three caught
							// exceptions leaves closeButton null.
							dt.execute();
							in = dt.get();

							closeButton = BitmapFactory.decodeStream(in);

						} catch (InterruptedException e) {

						} catch (ExecutionException e) {

						} catch (NullPointerException e) {

						}
						return closeButton;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						// No image when the download failed; the button stays without one.
						if (result == null) {
							return;
						}
						// DENSITY_NONE shows the bitmap at its pixel size, with no scaling for
						// screen density.
						result.setDensity(Bitmap.DENSITY_NONE);
						closeBtn.setImageBitmap(result);

					}
				}.execute();
				// A 50 by 50 pixel button in the top-right corner, above the video because it is
				// added after it.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(50, 50,
						Gravity.RIGHT | Gravity.TOP);

				mFullScreenLayout.addView(closeBtn, lp);

				// On key release, Back closes the video through JavaScript and Menu taps the close
				// button, which does the same; other keys return false and go on to normal
				// handling.
				mVideoDisplayView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								closeHTML5VideoFullScreenViaJS();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_MENU) {

								closeBtn.performClick();
								return true;
							}

						}
						return false;
					}

				});

		}

		@Override
		public final void onHideCustomView() {
			super.onHideCustomView();
			// The early return lets closeFullScreen and the delayed bridge callback call this even
			// when no video is full screen.
			if (mCustomView == null) {
				return;
			}
			mCustomView.setVisibility(View.GONE);
			mFullScreenLayout.setVisibility(View.GONE);
			mFullScreenLayout.removeAllViews();
			internalBrowserContainer.removeView(mFullScreenLayout);
			mCustomView = null;
			mFullScreenLayout = null;
			// The WebView is told that the view was hidden only after the layout is removed and
			// the fields are cleared, so a new onShowCustomView from that call is accepted.
			mCustomViewCallback.onCustomViewHidden();
			webview.setVisibility(View.VISIBLE);
		}

		/**
		 * The script pauses only the first video element on the page, then calls the bridge
		 * registered as "GeneralControllerBridge", which reaches
		 * GeneralJSI_closeHTML5VideoFullScreen.
		 */
		final void closeHTML5VideoFullScreenViaJS() {
			webview.loadUrl("javascript:(function() { \n"
					+ "\tvar videos = document.getElementsByTagName('video'); \n"
					+ "\tvar removeListreners = function(video) { \n"
					+ "\t\tvideo.removeEventListener('ended'); \n"
					+ "\t}; \n"
					+ "\t \n"
					+ "\tif (videos.length > 0) { \n"
					+ "\t\tvar video = videos[0]; \n"
					+ "\t\tif (video != null) { \n"
					+ "\t\t\tvideo.pause(); \n"
					+ "\t\t} else { \n"
					+ "\t\t} \n"
					+ "\t} \n"
					+ "\tGeneralControllerBridge.closeHTML5VideoFullScreen(); \n"
					+ "})();");
		}

		@Override
		public final boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true marks every console message as handled, so WebChromeClient's default
			// handling does not run.
			return true;
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
	
		super.onDestroy();
			finish();
	}

	@Override
	protected void onStart() {

		// In interstitial mode the ad view resumes when the activity becomes visible, and video
		// ads also toggle their player through the page's iaVideoPlayer.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			if (isBrowser == false) {
				if (adView != null) {
					adView.onResume();
					// video ad type
					if (adView.getGetterAdType() == 9) {
						adView.loadUrl("javascript:(function() { iaVideoPlayer.setPlayPause();})();");
					}

				}
			}
			// The browser's webview resumes here and pauses in onStop.
			if (webview != null) {
				webview.onResume();
			}

		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		// Mirrors onStart: from API 11 the ad view and the browser WebView pause when the activity
		// is no longer visible.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			if (isBrowser == false) {
				if (adView != null) {
					adView.onPause();
				}
			}
			if (webview != null) {
				webview.onPause();
			}
		}

		super.onStop();
	}

	@Override
	public void closeFullScreen() {
		if (mFullScreenWebChromeClient != null) {
			mFullScreenWebChromeClient.onHideCustomView();
		}
		if (adView != null) {
			if (android.os.Build.VERSION.SDK_INT >= 11) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adView.loadUrl("about:blank");
						finish();
					}
				});
			} else {
				finish();
			}
		}
	}

	@Override
	public void onIaAdReceived() {
		// Each relay forwards to a static listener only when one is set; events with no listener
		// are dropped.
		if (iaAdListener != null) {
			iaAdListener.onIaAdReceived();
		}

	}

	@Override
	public void onIaDefaultAdReceived() {
		if (iaAdListener != null) {
			iaAdListener.onIaDefaultAdReceived();
		}

	}

	@Override
	public void onIaAdFailed() {
		if (iaAdListener != null) {
			iaAdListener.onIaAdFailed();
		}
	}

	@Override
	public void onIaAdClicked() {
		// Clicks go to the interstitial listener's clicked callback, not to the general listener.
		if (iaAdInterstitialListener != null) {
			iaAdInterstitialListener.onIaInterstitialAdClicked();
			

		}

	}

	@Override
	public void onIaAdResize() {
		if (iaAdListener != null) {
			iaAdListener.onIaAdResize();
		}

	}

	@Override
	public void onIaAdResizeClosed() {
		if (iaAdListener != null) {
			iaAdListener.onIaAdResizeClosed();
		}

	}

	@Override
	public void onIaAdExpand() {
		if (iaAdListener != null) {
			iaAdListener.onIaAdExpand();
		}

	}

	@Override
	public void onIaAdExpandClosed() {
		if (iaAdListener != null) {
			iaAdListener.onIaAdExpandClosed();
		}

	}

	@Override
	public void onIaDismissScreen() {
		if (iaAdInterstitialListener != null) {
			
			iaAdInterstitialListener.onIaDismissScreen();
		}

	}

	@Override
	public void onIaInterstitialAdLoaded() {
		if (iaAdInterstitialListener != null) {
			// Readiness is marked before the app is notified, so the app's callback already sees
			// isReady() as true.
			isReady = true;
			iaAdInterstitialListener.onIaInterstitialAdLoaded();
		}
		
	}

	@Override
	public void onIaDefaultInterstitialAdLoaded() {
		if (iaAdInterstitialListener != null) {
			iaAdInterstitialListener.onIaDefaultInterstitialAdLoaded();
			// Here readiness is set only after the app's callback returns.
			isReady = true;
		}
	}

	@Override
	public void onIaFailedToLoadInterstitialAd() {
		if (iaAdInterstitialListener != null) {
			iaAdInterstitialListener.onIaFailedToLoadInterstitialAd();
			// A failed load clears readiness so the app will not try to show the previous state.
			isReady = false;
		}
	}

	static void setMiterixListener(MiterixAdListener adListener) {
		iaAdListener = adListener;
	}

	@Override
	public void GeneralJSI_closeHTML5VideoFullScreen() {

		// Bridge calls arrive off the UI thread; posting to the WebView runs the hide on the UI
		// thread, 1000 ms later, after the script has paused the video.
		webview.postDelayed(new Runnable()
	    {
	        public void run()
	        {
	        	if (mFullScreenWebChromeClient != null) {
					mFullScreenWebChromeClient.onHideCustomView();
				}
	        }
	    }, 1000 );

		
	}

	protected static void setIaAdListener(MiterixAdListener iaAdListener) {
		MiterixFullScreenView.iaAdListener = iaAdListener;
	}


	/**
	 * Clears readiness, the ad view, its container and the general listener, but keeps the
	 * interstitial listener. After this, onCreate in interstitial mode finishes at once.
	 */
	static void cleanInterstitialAd() {
		isReady=false;
		adView=null;
		mWebViewContainer=null;
		iaAdListener=null;
	}

	

	static boolean isReady() {
		return isReady;
	}

	static void setReady(boolean isReady) {
		MiterixFullScreenView.isReady = isReady;
	}

	/**
	 * Builds the ad view inside an invisible container before the activity starts, so the ad can
	 * load off screen. From API 11 the context is cast to Activity for the acceleration flag. Any
	 * exception is swallowed, and fields set before the failure keep their new values.
	 */
	static void preRenderAd(Context context, String appId, MiterixAd.IaAdType adType, int animationType, String ageStr, String textBackgroundColor, byte gender, IaInternalListener listener) {
		try {

			mWebViewContainer = new RelativeLayout(context);

			mWebViewContainer.setVisibility(View.INVISIBLE);

			if (android.os.Build.VERSION.SDK_INT >= 11) {
				((Activity) context).getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}


			adView = new MiterixAdView(context, appId,
					adType, animationType, textBackgroundColor, ageStr, gender, null);
			adView.setInternalListener(listener);
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
			mWebViewContainer.addView(adView, params);
			
		
		} catch (Exception e) {
			
		}
	}

	/**
	 * Instance accessors over the static field, so a value set through any instance is shared by
	 * all.
	 */
	RelativeLayout getmWebViewContainer() {
		return mWebViewContainer;
	}

	void setmWebViewContainer(RelativeLayout mWebViewContainer) {
		MiterixFullScreenView.mWebViewContainer = mWebViewContainer;
	}
}
