/*
 * Sends error messages and their exceptions to Android's log under a single tag.
 */
package com.nativex.common;

public class Log {
	private static final String TAG = "NativeX";

	public static void e(String message, Exception e) {
		android.util.Log.e(TAG, message, e);
	}
}
