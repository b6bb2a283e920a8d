/*
 * Returns a GridAdManager built on the given activity and network only when forceGrid is true;
 * otherwise it returns a NullAds.
 */
package com.ralmenix.grooveracerlib.ads;

import android.app.Activity;

import com.ralmenix.grooveracerlib.grid.BaseGridNetwork;

public class AdManagerFactory
{
	static public IAds create(boolean forceGrid, Activity activity, BaseGridNetwork net)
	{
		if (forceGrid)
			return new GridAdManager(activity, net);
		return new NullAds();
	}
}
