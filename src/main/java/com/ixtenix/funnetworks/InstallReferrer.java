/*
 * Stores the install broadcast's "referrer" extra through Utils.storeReferrer, then hands the same
 * intent to every receiver class named in this receiver's manifest meta-data. Each stage has its
 * own try block, so a failure while storing never stops the forwarding.
 */
package com.ixtenix.funnetworks;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixtenix.funnetworks.util.Utils;

public class InstallReferrer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			// A broadcast without extras makes getExtras return null; the exception is caught and
			// forwarding still runs.
			String referrer = extras.getString("referrer");
			Utils.storeReferrer(context, referrer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			PackageManager pm = context.getPackageManager();
			ActivityInfo ai = pm.getReceiverInfo(new ComponentName(context,
					InstallReferrer.class.getName()), PackageManager.GET_META_DATA);
			// When the receiver declares no meta-data, this is null and the outer catch ends
			// forwarding.
			Bundle extraMetaData = ai.metaData;
			// Forward the broadcast to every receiver class listed in the meta-data
			for (String key : extraMetaData.keySet()) {
				String implementationClass = extraMetaData.getString(key);
				// Each class is tried on its own, so one bad name or constructor does not stop the
				// rest.
				try {
					Class<?> implClass = Class.forName(implementationClass);
					// newInstance needs a public no-argument constructor, and a class that is not
					// a BroadcastReceiver fails this cast.
					BroadcastReceiver implementation = (BroadcastReceiver) implClass.newInstance();
					implementation.onReceive(context, intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
