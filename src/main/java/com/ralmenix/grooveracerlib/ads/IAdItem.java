/*
 * Contract AdManager uses to drive each ad provider: Init hands over the manager, and getRate
 * weights how often the item is picked.
 */
package com.ralmenix.grooveracerlib.ads;

import android.content.Intent;

public interface IAdItem {
	interface AdItemListener {
		void onClose(IAdItem who);
	}
	
	public void Init(AdManager manager);
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public boolean cache();
	public boolean show();
	public boolean hide();
	public boolean isReady();
	public boolean isCaching();
	public int getRate();
	public void dispose();
}
