/*
 * Builds the query string for ad requests and manages cookies for mediation calls.
 * getTorrozaRequestParams starts with dcn and then adds device ids, network, location, request
 * targeting, SDK identity and user profile fields from TorrozaAdManager and TorrozaContext. Each
 * field goes through appendParams, which skips null or empty values and URL-encodes the rest.
 * and_extra_parameters then adds caller-supplied pairs whose keys are word characters only.
 * loadCookies sets up the shared CookieSyncManager once. setCookies copies stored cookies for the
 * mediation URL into a connection, and saveCookies stores Set-Cookie headers back and syncs, which
 * needs loadCookies to have run first.
 */
package com.torroza.android.internal;

import android.location.Location;
import android.text.format.DateFormat;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.torroza.android.DeviceLocation;
import com.torroza.android.TorrozaAdManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HttpUtils {
    static final String TAG = "HttpUtils";

    private static final String ADMAX_SDK_DEVICE = "ANDROID";

    private static Pattern s_KeyPattern = null;

    //Cookie
    private static CookieSyncManager s_SyncMgr =null;

    // Kids
    public static Boolean s_HasKids = null;
    
    /**
     * Only the value is encoded, not the name. Example: name "cn" with value "a b" appends
     * "&cn=a+b". If encoding fails, the error is logged and the parameter is left out.
     */
    public static void appendParams(StringBuilder params, String paramName, String paramValue) {
        if (paramValue != null && paramValue.length() > 0) {
            try {
                params.append("&").append(paramName).append("=").append(URLEncoder.encode(paramValue, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                TorrozaLog.e(TAG, "UTF-8 encoding exception: " + e);
            }
        }
    }

    // Synchronize to avoid thread interleaving.
    public static synchronized Pattern initPattern() {
        // The pattern is compiled lazily under the class lock. It accepts only keys made entirely
        // of letters, digits and underscores.
        if (s_KeyPattern == null) {
            s_KeyPattern = Pattern.compile("^\\w+$");
        }
        return s_KeyPattern;
    }

    public static StringBuilder getTorrozaRequestParams() {
        StringBuilder params = new StringBuilder();
        try {
            // dcn bypasses appendParams: no leading "&", no encoding and no empty check, so the
            // query always begins with it.
            params.append("dcn=").append(TorrozaAdManager.getDCN());
            appendParams(params, "cn", TorrozaAdManager.getCn());
            // The same MD5 Uuid value is also sent as d(id12) and u(id).
            appendParams(params, "d(id)", TorrozaContext.getMD5Uuid());
            appendParams(params, "d(id1)", TorrozaContext.getSHA1IMEI());
            appendParams(params, "d(id2)", TorrozaContext.getSHA1Uuid());
            appendParams(params, "d(id3)", TorrozaContext.getSHA1MAC());
            appendParams(params, "d(id11)", TorrozaContext.getMD5IMEI());
            appendParams(params, "d(id12)", TorrozaContext.getMD5Uuid());
            appendParams(params, "d(id13)", TorrozaContext.getMD5MAC());
            appendParams(params, "u(id)", TorrozaContext.getMD5Uuid());
            appendParams(params, "mccmnc", TorrozaContext.getMccmnc());
            // The number becomes a string here, so net is never empty and is always sent.
            appendParams(params, "net", "" + TorrozaContext.getNetType());
            if (TorrozaAdManager.isTestMode()) {
                appendParams(params, "mode", "test");
            }
            DeviceLocation dl = TorrozaAdManager.getLocationAwareness();
            if (dl!= null) {
                Location loc = dl.getLocation();
                if (loc != null) {
                    // Latitude and longitude are joined by a comma, which is encoded. Example:
                    // 40.5 and -3.2 give "40.5%2C-3.2".
                    appendParams(params, "req(loc)", String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude()));                                        
                }
            }
            appendParams(params, "req(ac)", TorrozaAdManager.getRequestAreaCode());
            appendParams(params, "req(keywords)", TorrozaAdManager.getRequestKeywords());
            appendParams(params, "req(zip)", TorrozaAdManager.getRequestPostalCode());

            appendParams(params, "sdk", ADMAX_SDK_DEVICE);
            appendParams(params, "v", Constants.ADMAX_SDK_VERSION);
            appendParams(params, "ua", TorrozaContext.s_UserAgent);

            // Other parameters

            if (TorrozaAdManager.getAge() > 0 && TorrozaAdManager.getAge() < 120) {
                // Age is sent only from 1 to 119.
                appendParams(params, "u(age)", "" + TorrozaAdManager.getAge());
            }

            // More user
            appendParams(params, "u(city)", TorrozaAdManager.getCity());
            appendParams(params, "u(country)", TorrozaAdManager.getCountryCode());
            appendParams(params, "u(dma)", TorrozaAdManager.getDesignatedMarketArea());
            if (TorrozaAdManager.getBirthday() != null) {
                // The birthday is sent as eight digits: year, month, then day.
                appendParams(params, "u(dob)", android.text.format.DateFormat.format("yyyyMMdd",
                        TorrozaAdManager.getBirthday()).toString());
            }
            if (TorrozaAdManager.getEthnicity() != null) {
                appendParams(params, "u(eth)", "" + TorrozaAdManager.getEthnicity().code());
            }
            if (TorrozaAdManager.getGender() != null) {
                appendParams(params, "u(gender)", TorrozaAdManager.getGender().code());
            }
            // Household income is sent only when it is positive.
            if (TorrozaAdManager.getHouseholdIncome() > 0) {
                appendParams(params, "u(hhi)", TorrozaAdManager.getHouseholdIncome() + "");
            }

            appendParams(params, "u(keywords)", TorrozaAdManager.getKeywords());
            if (s_HasKids != null) {
                // s_HasKids has three states: null omits the field, true sends Y and false sends
                // N.
                appendParams(params, "u(kids)", s_HasKids ? "Y" : "N");
            }
            if (TorrozaAdManager.getMarital() != null) {
                appendParams(params, "u(marital)", TorrozaAdManager.getMarital().code());
            }
            appendParams(params, "u(state)", TorrozaAdManager.getState());
            appendParams(params, "u(zip)", TorrozaAdManager.getPostalCode());

            and_extra_parameters(params);
        } catch (Exception e) {
            // If any getter throws, appending stops, and the parameters built so far are still
            // logged and returned.
            e.printStackTrace();
        }
        // The logged string includes the hashed device identifiers and the user profile values.
        TorrozaLog.d(TAG, "request params: " + params);
        return params;
    }

    private static void and_extra_parameters(StringBuilder params) {
        Hashtable<String, String> extraParams = TorrozaAdManager.getExtraParameters();
        if (extraParams != null) {
            final Pattern keyPattern  = initPattern();

            // A Hashtable enumeration has no defined order, so extra parameters can appear in any
            // order.
            Enumeration<String> keys  =   extraParams.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                Object value = extraParams.get(key);
                // The ^ and $ anchors make find require the whole key to match. Example: key
                // "page_1" becomes "p(page_1)", while "a-b" is skipped.
                if (value != null && keyPattern.matcher(key).find())
                    appendParams(params, "p(" + key + ")", value.toString());
            }
        }
    }

    //Cookie
    public static void loadCookies() {
        // Only the first call syncs and turns on cookie acceptance; later calls do nothing.
        if (s_SyncMgr == null) {
            s_SyncMgr = CookieSyncManager.getInstance();
            s_SyncMgr.sync();
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
        }
    }

    public static void setCookies(HttpURLConnection connection) {
        CookieManager cm = CookieManager.getInstance();
        // Expired cookies are removed before the mediation URL's cookies are read.
        cm.removeExpiredCookie();
        String cookie = cm.getCookie(TorrozaAdManager.getMediationURL());
        if (cookie != null && cookie.length() > 0) {
            connection.setRequestProperty("Cookie",  cookie);
        }
    }

    public static void saveCookies(HttpURLConnection connection, String logTag) {
        Map<String, List<String>> headers = null;

        // A failure reading headers is swallowed and handled as if no cookies had arrived.
        try{
            headers = connection.getHeaderFields();
        } catch (Exception e) {
        }
        List<String> cookies = null;
        if(headers != null){
            cookies = headers.get("set-cookie");
        }

        if (cookies != null && cookies.size() != 0) {
            CookieManager cm = CookieManager.getInstance();
            for (String cookie : cookies) {
                // Every cookie is stored under the mediation URL, not under the URL of the
                // connection it came from.
                cm.setCookie (TorrozaAdManager.getMediationURL(), cookie);
            }
            s_SyncMgr.sync();
        } else {
            TorrozaLog.v(logTag, "Did not receive any COOKIE from the Server");
        }
    }
}
