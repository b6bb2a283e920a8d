/*
 * Replaces macros of the form ^{NAME,default} in a URL with live values: LAT and LNG from the
 * device location, NET from the network type, SD from the session depth, and RID from the task's
 * value map. When no value is available, the default text after the comma is kept. macroSub reads
 * the current location and hands it to macroSubImpl as a Loc. The compiled pattern is cached in a
 * static field on first use.
 */
package com.torroza.android.v2.provider;

import android.location.Location;

import com.torroza.android.DeviceLocation;
import com.torroza.android.TorrozaAdManager;
import com.torroza.android.internal.TorrozaContext;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.internal.SessionDepthManager;
import com.torroza.android.rules.RuleMgr;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroSub {
	static final String MSV_VERSION = "1";
	
	// Matches macros of the form ^{NAME,default}
	static final String WHOLE_REGEX = "\\^\\{([A-Z]+?),(.*?)\\}";
	static Pattern s_pattern;
    

    public static String macroSub(String urlString, HashMap taskValues) {
        DeviceLocation deviceLocation = TorrozaAdManager.getLocationAwareness();
        Location location = deviceLocation != null ? deviceLocation.getLocation() : null;
        Loc loc = location != null ? new Loc(location.getLatitude(), location.getLongitude()) : null;
        return macroSubImpl(urlString, loc, taskValues);
    }
    
    
    static String macroSubImpl(String urlString, Loc loc, HashMap taskValues) {
        int imp = SessionDepthManager.getSessionDepth();
        
        if (s_pattern == null) {
            s_pattern = Pattern.compile(WHOLE_REGEX);
        }
        StringBuffer psb = new StringBuffer(urlString);
        Matcher m = s_pattern.matcher(psb);
        // find(0) searches from the start again after each replacement, and the matcher is rebuilt
        // because the buffer has changed; "a=^{LAT,0}&s=^{SD,1}" with latitude 12.5 and depth 3
        // becomes "a=12.5&s=3".
        while (m.find(0)) {
            String var = m.group(1);
            String val = m.group(2);
            
            if ("LAT".equals(var)) {
                if (loc != null) {
                    val = "" + loc.lat;
                }
            } else if ("LNG".equals(var)) {
                if (loc != null) {
                    val = "" + loc.lng;
                }
            } else if ("NET".equals(var)) {
                val = "" + TorrozaContext.getNetType();
            } else if ("SD".equals(var)) {
                // A depth above the RuleMgr maximum is sent as 0; imp is local, so any later SD
                // macro in the same URL also gets 0.
                if (imp > RuleMgr.getMaxSessionDepth()) {
                    imp = 0;
                }
                val = "" + imp;
            } else if (taskValues != null) {
                String rid = (String) taskValues.get("RID");
                if ("RID".equals(var) && rid != null) {
                    val = "" + rid;
                }
            }
            if (val == null) {
                val = "";
            }
            psb.replace(m.start(), m.end(), "" + val);
            m = s_pattern.matcher(psb);
        }
        TorrozaLog.i("string after macro sub: " + psb);
        return psb.toString();
    }
    
    
    public static String getMsvVersion() {
      return MSV_VERSION;
    }
    
    
    public boolean isMacroSubEnabled() {
        return true;
    }
    
    
    
    static class Loc {
        double lat;
        double lng;
        Loc(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
