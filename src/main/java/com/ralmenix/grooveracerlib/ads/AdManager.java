/*
 * Rotates interstitial ads between several IAdItem providers, picking one at random in proportion
 * to its rate on each cache call. Items join through AddAdItem, which adds their rate to the total
 * and calls Init. currentItem is replaced on every cache, so show and isReady refer to the latest
 * pick. A close triggers another cache; failures retry until three in a row, and showOrCache
 * resets that count.
 */
package com.ralmenix.grooveracerlib.ads;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class AdManager implements IAdItem.AdItemListener{
	ArrayList<IAdItem> ads;
	private IAdItem currentItem;
	
	public Activity activity;
	private int totalRate = 0;
	private int failCount = 0;
	
	public AdManager(Activity activity){
		this.activity = activity;
		ads = new ArrayList<IAdItem>();
	}
	
	// picks an ad item at random, weighted by each item's rate
	private IAdItem nextPlatform(){
		double rand = Math.random();
		// With rates 1 and 3, totalRate is 4 and platformRate is 0 to 3; 0 selects the first
		// item, 1 to 3 the second. Returns null only when no item is added.
		int platformRate = (int) (totalRate * rand);
		int rate = 0;
		
		for(int i = 0;i<ads.size();i++){
			IAdItem ad = ads.get(i);
			rate += ad.getRate();
			if(platformRate < rate) return ad;
		}
		return null;
	}
	
	public void AddAdItem(IAdItem item){
		ads.add(item);
		totalRate += item.getRate();
		item.Init(this);
	}
	
	public void cache() {
		currentItem = nextPlatform();
		// Skips the request when the picked item already has an ad or a load under way.
		if(currentItem != null && !currentItem.isReady() && !currentItem.isCaching()){
			currentItem.cache();
		}
	}
	
	public boolean isReady(){
		return currentItem != null ? currentItem.isReady() : false;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(currentItem != null)currentItem.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClose(IAdItem item) {
		cache();
	}
	
	public void onFail(){
		failCount++;
		if(failCount < 3){
			cache();
		}
	}
	
	public boolean shouldCache(){
		// Returns true before any item has been picked.
		if(currentItem == null)return true;
		return !currentItem.isReady() && !currentItem.isCaching();
	}

	public void show() {
		if(currentItem != null) currentItem.show();
	}

	public void showOrCache() {
		failCount=0;
		// With nothing ready it only starts caching, so a later showOrCache call does the showing.
		if(currentItem == null || !currentItem.isReady()){
			cache();
		}else{
			show();
		}
		
	}
}
