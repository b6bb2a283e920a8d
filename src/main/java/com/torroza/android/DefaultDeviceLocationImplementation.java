package com.torroza.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.torroza.android.internal.TorrozaLog;

import java.util.List;

/**
 * Picks the most accurate last-known fix across all providers, even disabled ones, and falls back
 * to the newest fix only while no provider has reported an accuracy.
 */
public class DefaultDeviceLocationImplementation implements DeviceLocation {
	public static final int LOC_PRECISION = 4;
	LocationManager locationManager;
	
	public DefaultDeviceLocationImplementation(Context context) {
		this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	@Override
	public Location getLocation() {
		TorrozaLog.d("getCoordinates start");
		Location currentCoordinates = null;

		// Try to get location from any available provider.
		List<String> providers = locationManager.getAllProviders();
		// With MIN_VALUE as the start, any first fix counts as newer.
		long currentBestCoordinatesAge = Long.MIN_VALUE;
		float currentBestCoordinatesAccuracy = Float.MAX_VALUE;
		for (String provider : providers) {
			// Find the provider which has the most recent update and the best accuracy
			Location coords = locationManager.getLastKnownLocation(provider);
			if (coords != null) {
				float accuracy = coords.getAccuracy();
				long age = coords.getTime();

				// If this is a GPS update and it's in the future, adjust it to suit the other providers.
				if (age > System.currentTimeMillis() && provider.equals(LocationManager.GPS_PROVIDER)) {
					// Subtracts one day in ms: 86,400,000.
					age -= 60 * 60 * 24 * 1000; // Up to 24 hours newer than expected.
				}

				// A strict less-than means the earliest provider wins when two accuracies are
				// equal.
				if (accuracy < currentBestCoordinatesAccuracy) {
					TorrozaLog.d("getCoordinates 1: " + provider);
					currentCoordinates = coords;
					currentBestCoordinatesAccuracy = accuracy;
					currentBestCoordinatesAge = age;
				} else if (currentBestCoordinatesAccuracy == Float.MAX_VALUE && age > currentBestCoordinatesAge) {
					// While no better accuracy is known, prefer the newer location.
					TorrozaLog.d("getCoordinates 2: " + provider);
					currentCoordinates = coords;
					currentBestCoordinatesAge = age;
				}
			}
		}

		// Null when no provider has a last-known location.
		return currentCoordinates;
	}
}
