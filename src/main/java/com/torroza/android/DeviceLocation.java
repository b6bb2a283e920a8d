package com.torroza.android;

import android.location.Location;

/**
 * Gives the device's location, or null when none is known.
 */
public interface DeviceLocation {
	/**
	 * Callers must handle null, because no fix may be known yet.
	 */
	Location getLocation();
}
