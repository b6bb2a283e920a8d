/*
 * Builds a per-device ID string by hashing the Android ID, the telephony device ID and the SIM
 * serial into a UUID.
 */
package com.priveno.speech.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class UUIDHelper
{
    public static String getUniqueID(Context ctx)
    {
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        // Concatenation turns a null into the text "null", so the hashCode calls below never meet
        // null.
        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The high 64 bits are the Android ID hash; the low 64 hold the device ID hash in the top
        // 32 and the SIM serial hash in the bottom 32, masked so a negative int does not
        // sign-extend over the top half.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));

        return deviceUuid.toString();
    }
}
