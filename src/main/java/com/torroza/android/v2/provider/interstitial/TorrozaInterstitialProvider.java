/*
 * Fetches one interstitial ad over HTTP for a Task, chooses a branching provider by matching the
 * returned markup, and records status, response time and provider on the task before firing the
 * received or failed callback. handleContent is the point where a subclass can reshape the body
 * before the same branching runs. getAd must finish before display(Task), because display
 * delegates to the task.provider that handleContent stores. The static display and dismiss methods
 * work on tasks looked up by key in the shared s_TaskMap, under the class lock.
 */
package com.torroza.android.v2.provider.interstitial;

import android.app.Activity;
import android.content.Context;

import com.torroza.android.TorrozaActivity;
import com.torroza.android.TorrozaAdManager;
import com.torroza.android.internal.Ad;
import com.torroza.android.internal.MraidAdLayout;
import com.torroza.android.internal.TorrozaContext;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.internal.OrmmaAdLayout;
import com.torroza.android.interstitial.VideoAd;
import com.torroza.android.reports2.ReportManager;
import com.torroza.android.rules.AdTag;
import com.torroza.android.v2.Task;
import com.torroza.android.v2.provider.BaseProvider;
import com.torroza.android.v2.provider.BranchingProvider;
import com.torroza.android.v2.provider.MacroSub;
import com.torroza.android.v2.provider.MraidBranchingProvider;
import com.torroza.android.v2.provider.OrmmaBranchingProvider;
import com.torroza.android.v2.provider.VastBranchingProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TorrozaInterstitialProvider extends BaseProvider implements InterstitialProvider {
    /**
     * Milliseconds; always the read timeout, and the connect timeout only for non-mediated
     * requests.
     */
    public static final int AD_TIMEOUT = 7500;
    static final String TAG = "NexIntProv";
    
    /**
     * Shared by every instance; the static display and dismiss methods find tasks here by key.
     */
    public static HashMap<String,Task> s_TaskMap = new HashMap<String,Task>();

    /**
     * Overwritten on each handleContent call and also stored on the task, so it holds only the
     * most recent task's branching provider.
     */
    BranchingProvider provider;
    
    
    public TorrozaInterstitialProvider() {
    }

    /**
     * Returns null when the key is unknown. A View task shows its stored view, while a Video task
     * initialises its ad and shows that ad's layout; any other type is returned without changing
     * the screen.
     */
    public static synchronized Task display(TorrozaActivity appActivity, String key) {
        Task result;
        Task task = s_TaskMap.get(key);
        if (task == null) {
            result = null;
        } else {
            switch (task.m_Type) {
                case View:
                    appActivity.setInterstitialContentView(task.m_View);
                    break;
                case Video:
                    task.ad.init(appActivity);
                    appActivity.setContentView(task.ad.getLayout(appActivity).getView());
                    break;
            }
            result = task;
        }
        return result;
    }

    /**
     * Video tasks are dismissed through VideoAd; View tasks clear only ORMMA or MRAID layouts, and
     * other view classes are left alone.
     */
    public static synchronized void dismiss(String key) {
        TorrozaLog.d(TAG, "dismiss");
        Task task = s_TaskMap.get(key);
        if (task == null) {
            return;
        }

        if (task.m_Type == Task.InterstitialType.Video) {
            VideoAd ad = (VideoAd) task.ad;
            ad.dismiss();
        } else if (task.m_Type == Task.InterstitialType.View && task.m_View != null) {
            if (task.m_View instanceof OrmmaAdLayout) {
                TorrozaLog.i("OrmmaView clear view");
                ((OrmmaAdLayout) task.m_View).clearOrmmaView();
            } else if (task.m_View instanceof MraidAdLayout) {
                TorrozaLog.i("MraidView clear view");
                ((MraidAdLayout) task.m_View).clearMraidView();
            }
        }
    }

    @Override
	public synchronized void getAd(Context context, Task task) {
        // Without an ad tag there is no URL to request, so neither callback fires.
        if (task == null || task.adTag == null) {
        	TorrozaLog.w("task or adTag is null, skipping getAd");
        	return;
        }
            
        // Log tag carrying the last four digits of the timestamp, e.g. 1712345678 % 10000 gives
        // 5678.
        String taskString = TAG + " " + task.adTag.name + " " + task.timestamp % 10000;
        TorrozaLog.d(taskString, "entering getAd");
        
		// This cast sits outside the try, so a non-Activity context throws to the caller.
		task.appActivity = (Activity)context;
        long timeStart = 0;
        long timeStop = 0;

        AdTag adTag = task.adTag;
        // A 32-character hex id substituted for the RID macro and later attached to the ad.
        String adGuid = UUID.randomUUID().toString().replace("-", "");

        InputStream is = null;
        HttpURLConnection conn = null;
        int status = 0;

        try {
            // A length of 1 or less means GET, so a single character of post params is not sent.
            boolean post = adTag.adPostParams.length() > 1;
            String url = task.adTag.adRequestUrl;
            TorrozaLog.d(taskString, "getAd " + url);

        	HashMap macros = new HashMap();        	
        	macros.put("RID", adGuid);
        	url=MacroSub.macroSub(url, macros);
            
        	// In mediation a net type other than 0 or 1 leaves 0, which HttpURLConnection treats
        	// as no connect timeout.
        	int connectTimeout = 0;
        	if (TorrozaAdManager.getIsMediation()) {
        		if (TorrozaContext.getNetType() == 0)          
        			connectTimeout = 2000;
        		else if (TorrozaContext.getNetType() == 1)
        			connectTimeout = 4000;
        	} else
        		connectTimeout = AD_TIMEOUT;
        	
        	timeStart = ReportManager.getTimestamp();
            URL reqURL = new URL(url);
            // A static setting that applies to every HttpURLConnection in the process.
            HttpURLConnection.setFollowRedirects(true);
            conn = (HttpURLConnection) reqURL.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(AD_TIMEOUT);
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "close");
            if (TorrozaContext.s_UserAgent != null && TorrozaContext.s_UserAgent.length() > 0)
                conn.setRequestProperty("User-Agent", TorrozaContext.s_UserAgent);

            if (post) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                conn.setDoOutput(true);
                String postParams = adTag.adPostParams;
                // The body must be written before getResponseCode, which sends the request.
                conn.getOutputStream().write(postParams.getBytes("UTF-8")); 
                TorrozaLog.d(taskString, "postParams: " + postParams);
            } else conn.setRequestMethod("GET");

            int response = conn.getResponseCode();
            timeStop = ReportManager.getTimestamp();
            TorrozaLog.d(taskString, "got response " + response);
            // Only 200 and 201 are read; any other code counts as AD_ERROR.
            if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_CREATED) {
                is = conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                BufferedReader r = new BufferedReader(new InputStreamReader(is), 4 * 1024);
                try {
                    // readLine drops line breaks, so the markup reaches handleContent as one
                    // joined string.
                    for (String line = r.readLine(); line != null; line = r.readLine()) sb.append(line);
                } catch (IOException e) {
                    // A body cut short is no ad: the catches below set the timeout or error status.
                    throw e;
                }
                String content = sb.toString();

                status = handleContent(content, task);
            } else {
            	status = Task.AD_ERROR;
            }

        } catch (java.net.SocketTimeoutException e) {
            TorrozaLog.d(taskString, "caught " + e);
            status = Task.AD_TIMEOUT;
        } catch (java.net.UnknownHostException e) {
            TorrozaLog.d(taskString, "caught " + e);
    		status = Task.AD_ERROR;
        } catch (java.net.SocketException e) {
            TorrozaLog.d(taskString, "caught " + e);
    		status = Task.AD_ERROR;
        } catch (Exception e) {
            TorrozaLog.d(taskString, "caught " + e);
    		status = Task.AD_ERROR;
        } finally {
            // Stream and connection are released on every path, success or failure.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
                is = null;
            }

            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignore) {
                }
                conn = null;
            }
        }
        
		// Logging only; the -1 status from handleContent matches no case.
		switch(status) {
		case Task.AD_RECEIVED:
			TorrozaLog.d(taskString, "status AD_RECEIVED");
			break;
		case Task.AD_FAILED:
			TorrozaLog.d(taskString, "status AD_FAILED");
			break;
		case Task.AD_TIMEOUT:
			TorrozaLog.d(taskString, "status AD_TIMEOUT");
			break;
		case Task.AD_ERROR:
			TorrozaLog.d(taskString, "status AD_ERROR");
			break;
		}
       	// This replaces any AD_FAILED that handleContent set on the task with the returned status,
       	// which is -1 when no branch matched.
       	task.status = status; 
       	if (task.ad != null) {
       		task.ad.setAGuid(adGuid);
       	}
        // If an exception is thrown before the response arrives, the time runs until the failure.
        if (timeStop == 0 && timeStart != 0) timeStop = ReportManager.getTimestamp();
        task.setResponseTime(timeStop - timeStart);
        // Anything other than AD_RECEIVED, including -1, reports failure.
        if (status == Task.AD_RECEIVED) 
        	fireAdReceived(task);
        else
        	fireAdFailed(task);
    }

    @Override
    public void display(Task task) {
    	// Marks the task displayed only after delegating to the branching provider chosen in
    	// handleContent.
    	TorrozaLog.i("TorrozaInterstialProvider.display()");
    	if(task.provider!=null){
    		task.provider.display(task);
    		task.displayed=true;
    	}else{
    		TorrozaLog.i("task.provider is null, can't display");
    	}
     }
    
    /**
     * Nothing is pending between calls, since getAd does its request synchronously.
     */
    public void cancel() {
    }
    
    /**
     * Compiled lazily on the first handleContent call and then reused by all instances.
     */
    private static Pattern s_AdPattern = null;
    private static Pattern s_VastPattern = null;

    protected int handleContent(String content, Task task) {
    	TorrozaLog.i(TAG, "entering handleContent for branching");
        if (s_VastPattern == null) {
            String vastRegex = "<VAST(.*?)</VAST>";
            s_VastPattern = Pattern.compile(vastRegex, Pattern.DOTALL);
        }
        if (s_AdPattern == null) {
            // Case-insensitive, e.g. "<IMG src=...>" or "<a href=...>" matches, but plain text
            // without such a tag does not.
            String adRegex = "(?i)<((a|ref)\\s+href|iframe|script|embed|object|link|img|http://)";
            s_AdPattern = Pattern.compile(adRegex);
        }

        Matcher m;
        int status = -1;
        
       	// A match of the tag's validation regex rejects the content: -1 is returned before any
       	// branching.
       	String adValidateRegex = task.adTag.adValidateRegex;
    	if (adValidateRegex != null && adValidateRegex.length() > 0) {
    		Pattern p = Pattern.compile(adValidateRegex);
    		m = p.matcher(content);
    		if (m.find()) {
    			return status;
    		}
    	}

        TorrozaLog.i(TAG, "networkId " + task.adTag.networkId);
    	// VAST is tested first, so a VAST document that also contains an img or script tag still
    	// takes the VAST path.
    	if ((m = s_VastPattern.matcher(content)).find()) {
            TorrozaLog.i(TAG, "VAST branching");
    		provider = new VastBranchingProvider();
    		status = provider.prepare(task, content);
    		task.provider = provider;
    	} else if ((m = s_AdPattern.matcher(content)).find()) {
            TorrozaLog.i(TAG, "HTML/script branching");
    		// Ad.isMraid alone chooses between MRAID and ORMMA for HTML content.
    		if(Ad.isMraid(content)){
    			TorrozaLog.i(TAG, "Mraid branching");
    	    	provider = new MraidBranchingProvider();
    		}else{
    			TorrozaLog.i(TAG, "Ormma branching");
        	    provider = new OrmmaBranchingProvider();
    		}
    		status = provider.prepare(task, content);
    		task.provider = provider;
    	} else {
            // The returned status stays -1, and getAd overwrites this field with it afterwards.
            task.status = Task.AD_FAILED;
            TorrozaLog.i(TAG, "Setting ad status to Task.AD_FAILED");
            TorrozaLog.e(TAG, "No branching provider match for markup: " + content);
    	}
    	return status;
    }

	@Override
	public String getProviderId() {
		// Subclasses that do not override this report the same identifier.
		return TORROZA_PROVIDER_ID;
	}
}
