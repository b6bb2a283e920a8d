package com.ixtenix.funnetworks.news;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.ixtenix.funnetworks.ReportingAPI;
import com.ixtenix.funnetworks.grid.GridUtils;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Controls presentation of the interstitial news.
 * 
 */
@SuppressWarnings("null")
public class SoftNewsManager {

	final static String TAG = SoftNewsManager.class.getName();

	final Activity activity;
	final SessionHost gameHost;

	private NewsState newsState;
	private boolean freshInstall;
	private long firstStartTime;
	private boolean timedOut;
	private long gameplayStartTime = -1L;
	final NewsDelegate newsDelegate;
	NewsListener listener;
	boolean unusedFlag;

	/**
	 * Creates a new instance.
	 * 
	 * @param aActivity
	 *            the activity.
	 * @param theGameHost
	 *            the host providing the report.
	 * @param theNewsDelegate
	 *            the delegate that displays HTML news; may be null.
	 */
	public SoftNewsManager(final Activity aActivity,
			final SessionHost theGameHost, final NewsDelegate theNewsDelegate) {
		activity = aActivity;
		gameHost = theGameHost;
		newsDelegate = theNewsDelegate;

		gameHost.getReport().logEvent("new-instance");

		newsState = new NewsState(false);
		freshInstall = false;
		timedOut = false;
		gameplayStartTime = -1L;
		firstStartTime = 0L;

		final SharedPreferences prefs = activity.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		// The key is written once and never removed here, so only the first construction after
		// install sees true. firstStartTime is set only then, so the one-hour wait holds only
		// within that process.
		freshInstall = !prefs.contains("newsFreshInstall");
		if (freshInstall) {
			firstStartTime = System.currentTimeMillis();
			final SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("newsFreshInstall", false);
			e.commit();
		}

		if (newsDelegate != null) {
			newsDelegate.setNewsState(newsState);
		}
		gameHost.getReport().logEvent("new-session");

	}

	/**
	 * Marks start of game play. If game play never starts, no news are loaded.
	 */
	public final void markGameplayStart() {
		// Each call restarts the timestamp; only whether it differs from -1 is checked here.
		gameplayStartTime = System.currentTimeMillis();
	}

	/**
	 * Checks whether news can be shown.
	 */
	public final boolean canShowNews(final boolean comeBack) {
		final boolean res = checkEligibility(false, false, false);
		return res;
	}

	/**
	 * Checks whether news can be shown.
	 * 
	 * @return <code>true</code> if news can be shown.
	 */
	private boolean checkEligibility(final boolean ignoreTimeout,
	        final boolean ignoreEndTimer, final boolean comeBack) {
		boolean eligible = true;

		// -1 is the value until markGameplayStart is called; news is never eligible before that.
		if (gameplayStartTime == -1L) {
			gameHost.getReport().logEvent("no-imp", "reason", "gameplay-start-not-called");

			eligible = false;
		}

		if (newsState.shown) {
			eligible = false;
		}

		if (eligible && timedOut && !ignoreTimeout) {
			gameHost.getReport().logEvent("no-imp", "reason", "timeout");

			eligible = false;
		}

		if (eligible) {
			final SharedPreferences prefs = activity.getSharedPreferences(
					"prefs", Context.MODE_PRIVATE);
			// HTML news needs a delegate to show it; otherwise the big image must already be
			// cached.
			final boolean isHtml = prefs.contains("fullScreenNewsHtmlUrl")
					&& newsDelegate != null;

			// Check big image.
			if (!isHtml) {
				try {
					final URL url = new URL(prefs.getString("imageBigUrl", ""));
					if (!Utils.isCached(activity, url)) {
						eligible = false;
					}
				} catch (final Exception e) {
					// No or a malformed image URL: there is no cached image to show.
					eligible = false;
				}
			}

			if (eligible) {
				if (isHtml && !newsDelegate.isReady()) {
					eligible = false;
				} else if (isEligible(prefs)) {
					// Check required connectivity.
					final String requiredConnectivity = prefs.getString(
							"requiredConnectivity", "none");
					// Values other than "none", "any" or "wifi" always end in
					// connectivity-mismatch.
					if (requiredConnectivity.equals("none")) {
						eligible = true;
					} else {
						final boolean connectedToInternet = Utils
								.isOnline(activity);

						if (requiredConnectivity.equals("any")
								&& connectedToInternet) {
							eligible = true;
						} else if (requiredConnectivity.equals("wifi")
								&& connectedToInternet
								&& Utils.isWifiConnected(activity)) {
							eligible = true;
						} else {
							gameHost.getReport().logEvent("no-imp", "reason", "connectivity-mismatch");
							eligible = false;
						}
					}
				} else {
					eligible = false;
				}
			}
		}

		return eligible;
	}

	/**
	 * Clears impression flag so that news can be shown again.
	 */
	public final void clearImpressionFlag() {
		// Resets only the in-memory flag. The "shown" preference still blocks news through
		// isEligible.
		newsState.shown = false;
	}

	/**
	 * Downloads a ZIP file.
	 * 
	 * @param urlString
	 *            the string representation of url to get zip from
	 * @param outputFile
	 *            the file in which the downloaded ZIP should be saved
	 */
	private static void downloadZip(final String urlString,
			final File outputFile) {

		HttpClient httpClient = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			httpClient = new DefaultHttpClient();
			final HttpResponse response = httpClient.execute(new HttpGet(
					urlString));
			final StatusLine statusLine = response.getStatusLine();

			final int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {

				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					try {
						in = new BufferedInputStream(entity.getContent());

						try {
							out = new BufferedOutputStream(
									new FileOutputStream(outputFile));

							try {
								final byte[] buf = new byte[16384];
								while (true) {
									final int cnt = in.read(buf);
									if (cnt <= 0) {
										break;
									}
									out.write(buf, 0, cnt);
								}
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
					} finally {
						entity.consumeContent();
					}
				}
			}
		} catch (final IOException ioe) {
			// A failed download leaves no file; the caller checks for the file.
			outputFile.delete();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Deletes a file or a folder with all its contents.
	 * 
	 * @param file
	 *            the file or folder to delete
	 */
	private void deleteRecursively(final File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else {
				if (file.isDirectory()) {
					final File[] files = file.listFiles();
					for (final File file2 : files) {
						deleteRecursively(file2);
					}
					file.delete();
				}
			}
		}
	}

	/**
	 * Deletes all files from download folder.
	 * 
	 * @param outputFolder
	 *            a file inside the download folder.
	 */
	private void cleanDownloadFolder(final File outputFolder) {

		final File downloadFolder = outputFolder.getParentFile();
		// if this file is a directory we need to clean all its subfiles and
		// subfolders
		if (downloadFolder.exists()) {
			if (downloadFolder.isFile()) {
				downloadFolder.delete();
			} else {
				final File[] files = downloadFolder.listFiles();
				for (final File file : files) {
					deleteRecursively(file);
				}
			}
		}

	}

	/**
	 * Deletes all files from extract folder.
	 * 
	 * @param outputFolder
	 *            the output folder in which the extracted files are to be saved
	 */
	private void cleanExtractFolder(final File outputFolder) {
		if (outputFolder.exists()) {
			final File[] files = outputFolder.listFiles();
			for (final File file : files) {
				deleteRecursively(file);
			}
		}
	}

	/**
	 * Downloads and extracts the news ZIP if needed and builds a local URL for
	 * it.
	 * 
	 * @param theUrl
	 *            the news URL
	 * @return the local file URL, or the given URL if the news can't be
	 *         prepared locally
	 */
	private String prepareNewsUrl(final String theUrl) {

		String refinedUrl = theUrl;

		// Only URLs containing "/index.html" are served from a local copy; any other URL is
		// returned unchanged.
		if (!refinedUrl.contains("/index.html")) {
			return refinedUrl;
		}

		GridResponse gridResponse = null;
		try {
			gridResponse = Utils.readJson(activity, "jsonResponse",
					GridResponse.class);
		} catch (final IOException ignore) {
		}
		// A missing or unreadable stored response counts as having no container SHA1, so the
		// remote URL is used.
		if (gridResponse == null) {
			gridResponse = new GridResponse();
		}

		if (gridResponse.newsContainerSha1 == null) {
			return refinedUrl;
		}

		// Create needed folders.
		final File downloadFolder = new File(Utils.getStorageDir(activity),
				"html/download");
		downloadFolder.mkdirs();
		final File extractFolder = new File(Utils.getStorageDir(activity),
				"html/extract");
		extractFolder.mkdirs();

		final File zipFile = new File(downloadFolder,
				gridResponse.newsContainerSha1 + ".zip");

		if (!zipFile.exists()) {
			// Delete all previous files.
			cleanDownloadFolder(zipFile);
			cleanExtractFolder(extractFolder);

			final long downloadStartTime = System.currentTimeMillis();
			try {
				// Download ZIP file.
				final String zipUrl = refinedUrl.substring(0,
						refinedUrl.indexOf("index.html"))
						+ gridResponse.newsContainerSha1 + ".zip";
				downloadZip(zipUrl, zipFile);

				if (!zipFile.exists()) {
					return refinedUrl;
				}
			} finally {
				// Runs on the early return too, so every download attempt logs exactly one of
				// zip-load or zip-load-error.
				final long downloadEndTime = System.currentTimeMillis();
				if (zipFile.exists()) {
					gameHost.getReport().logEvent("zip-load", "duration", ""
							+ (downloadEndTime - downloadStartTime));
				} else {
					gameHost.getReport().logEvent("zip-load-error", "duration", ""
							+ (downloadEndTime - downloadStartTime));
				}
			}
		}

		// Extract ZIP file.
		InputStream in = null;
		try {
			MessageDigest shaDigest = null;

			shaDigest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(zipFile);

			final ZipInputStream zipIn = new ZipInputStream(in);
			final String extractPath = extractFolder.getCanonicalPath()
					+ File.separator;
			ZipEntry entry = null;
			while ((entry = zipIn.getNextEntry()) != null) {
				final String entryName = entry.getName();
				final boolean isIndexHtml = "index.html".equals(entryName);
				final File entryFile = new File(extractFolder, entryName);
				// Entries whose canonical path falls outside extractFolder (for example a name
				// with "../") are skipped; the trailing separator in extractPath keeps a sibling
				// folder sharing the prefix from passing.
				if (!entryFile.getCanonicalPath().startsWith(extractPath)) {
					continue;
				}
				if (entry.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}
				final File entryDirectory = new File(entryFile.getParent());
				entryDirectory.mkdirs();

				final OutputStream out = new FileOutputStream(entryFile);
				try {
					final byte[] buf = new byte[16384];
					while (true) {
						final int cnt = zipIn.read(buf);
						if (cnt <= 0) {
							break;
						}

						out.write(buf, 0, cnt);

						// Calculate the SHA1 hash
						if (isIndexHtml) {
							shaDigest.update(buf, 0, cnt);
						}
					}

					// Verify SHA for index.html
					if (isIndexHtml) {
						final String hashString = Utils.toHexString(shaDigest
								.digest());

						// If the calculated hash doesn't match the one
						// supplied by grid, extraction fails and the given URL is used
						if (!hashString
								.equalsIgnoreCase(gridResponse.newsContainerSha1)) {
							// The same SHA1 names the ZIP, so the index.html content is tied to
							// the file name. On a mismatch the extract folder is emptied and
							// theUrl is returned, but the ZIP stays, so later calls skip the
							// download and extract it again.
							throw new IOException("index.html does not match "
									+ gridResponse.newsContainerSha1);
						}
					}
				} finally {
					out.close();
				}
			}
			zipIn.closeEntry();
			zipIn.close();

			final File localFile = new File(extractFolder, "index.html");
			final int queryStart = theUrl.indexOf(0x3F);
			return "file://" + localFile
					+ (queryStart == -1 ? "" : theUrl.substring(queryStart));
		} catch (final NoSuchAlgorithmException nsae) {
			refinedUrl = theUrl;
		} catch (final IOException ioe) {
			gameHost.getReport().logEvent("unzip-error");
			cleanExtractFolder(extractFolder);
			refinedUrl = theUrl;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException ignore) {
				}
			}
		}

		return refinedUrl;
	}

	/**
	 * Starts load process.
	 */
	public final void startAsyncLoad() {
		Utils.assertUiThread();
		final Thread th = new NewsLoadThread(this);
		th.start();
	}

	/**
	 * Shows HTML news.
	 * 
	 * @return 'true' if news were shown successfully
	 */
	final synchronized boolean tryShowHtmlNews() {
		Utils.assertBackgroundThread();
		if (newsState.shown) {
			return false;
		}

		final SharedPreferences prefs = activity.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);

		if (!isEligible(prefs)) {
			return false;
		}

		final boolean isHtml = prefs.contains("fullScreenNewsHtmlUrl")
				&& newsDelegate != null;
		if (!isHtml) {
			Log.w(TAG, "Only HTML news is supported!");
			return false;
		}
		// Returns without marking anything as shown, so a later call can retry.
		if (!Utils.isOnline(activity)) {
			// Try again later.
			return false;
		}

		// Report FG impression.
		if (listener != null) {
			// Fires before the URL is read and prepared.
			listener.onImpression();
		}

		String url = prefs.getString("fullScreenNewsHtmlUrl", null);
		if (url == null) {
			return false;
		}

		url = prepareNewsUrl(url);
		final ReportingAPI report = gameHost.getReport();
		report.handler.post(new NewsShowRunnable(this, url, prefs));

		return true;
	}

	/**
	 * Checks whether there's a news to be show.
	 * 
	 * @param prefs
	 *            the prefs preferences
	 * @return 'true' if there's news to be shown
	 */
	private boolean isEligible(final SharedPreferences prefs) {
		boolean eligible = true;

		if (GridUtils.isAmazonDevice()) {
			eligible = false;
		} else {

			// Check if app is already installed.
			final String appId = prefs.getString("appId", "");
			if (Utils.isAppInstalled(activity, appId)) {
				gameHost.getReport().logEvent("no-imp", "reason", "already-installed");
				eligible = false;
			}

			// Check if news was already shown.
			if (prefs.getBoolean("shown", false)) {
				eligible = false;
			}

			// Check if there's no news if app was installed for less then one
			// hour.
			if (eligible) {
				final long currentTime = System.currentTimeMillis();
				// 3600000 ms is one hour after the first start.
				if (freshInstall && currentTime - firstStartTime < 3600000L) {
					gameHost.getReport().logEvent("no-imp", "reason",
							"first-start", "duration",
							"" + (System.currentTimeMillis() - firstStartTime));
					eligible = false;
				}
			}

			// Check if we have news data.
			if (eligible) {
				final long newsDownloaded = prefs.getLong("newsDownloaded", 0);
				if (newsDownloaded <= 0) {
					gameHost.getReport().logEvent("no-imp", "reason", "no-grid-data");
					eligible = false;
				} else if (System.currentTimeMillis() - newsDownloaded > 1000L * 60L * 60L * 24L * 6L) {
					gameHost.getReport().logEvent("no-imp", "reason", "too-old");
					eligible = false;
				}
			}
		}
		return eligible;
	}

	/**
	 * Gets the o7wardrobe redirect of a news url, which is not a usual web link
	 * to be loaded in a web browser.
	 * 
	 * @param url
	 *            the news url
	 * @return the redirect url if it uses the o7wardrobe scheme, else
	 *         <code>null</code>
	 */
	public static String getO7wardrobeRedirect(final String url) {
		final Uri uri = Uri.parse(url);
		final String strippedUrl = uri.getQueryParameter("redirectUrl");
		String result = null;
		if (strippedUrl != null) {
			final Uri uri2 = Uri.parse(strippedUrl);
			final String scheme = uri2.getScheme();
			if (scheme != null) {
				if (scheme.equals("o7wardrobe")) {
					result = strippedUrl;
				}
			}
		}

		return result;
	}
	
	/**
	 * Sets listener for news events.
	 * 
	 * @param listener {@link NewsListener} which listens to news events.
	 */
	public final void setListener(NewsListener listener) {
		this.listener = listener;
	}

	/**
	 * Holds data in JSON format from the grid server.
	 * 
	 */
	public static class GridResponse implements NonObfuscatable {

		/**
		 * Filled from the stored "jsonResponse"; null means there is no local HTML container.
		 */
		public String newsContainerSha1;

		@Override
		public final String toString() {
			String s = "";
			s += "newsContainerSha1 = " + newsContainerSha1;
			return s;
		}

	}
}
