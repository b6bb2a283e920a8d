/*
 * Static SDK settings: base URL, version and build strings, default position name, ad refresh
 * intervals and request timeout in milliseconds, animation and format names, log tag and a
 * test-mode switch. ADMAX_SDK_URL_BASE is the only non-final field, so code can reassign it at
 * runtime.
 */
package com.torroza.android.internal;

/**
 * Class containing relevant constants for the AdMax client stack.
 */
public final class Constants {
    public static String ADMAX_SDK_URL_BASE = "http://sdk.example";

    public static final String ADMAX_SDK_VERSION = "5.3";
    public static final String ADMAX_SDK_BUILDNUMBER = "88";
    public static final String ADMAX_DEFAULT_POS = "default";
    public static final int DEFAULT_AD_REFRESH_INTERVAL = 30000; // In ms
    public static final int MIN_AD_REFRESH_INTERVAL = 10000; // In ms
    public static final long INFINITE = 0x07FFFFFFFFFFFFFFl;
    public static final long FROZEN = 0x0700000000000000l;
    public static final String DEFAULT_ANIMATION_TYPE = "fade_in_out";
    public static final int AD_REQUEST_TIMEOUT = 30000; // In ms

    public static final String DEFAULT_FORMAT = "html";

    public static final String SDK_LOG = "TorrozaSDK";

    public static final boolean TEST_MODE = true;
}
