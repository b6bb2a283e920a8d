/*
 * Broadcast receiver that starts a CachingTask on a new thread for job type 1, unless external
 * storage is shared or read-only. The static flag CacheManager.cacheTaskCanRun decides whether
 * timing is checked: while it is false, a run is skipped until the stored previous cache time plus
 * the frequency has passed, and the first run that starts sets it true. Once it is true, every
 * such broadcast starts a task without the check.
 */
package com.nativex.monetization.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.nativex.common.Log;
import com.nativex.monetization.manager.CacheDBManager;
import com.nativex.monetization.manager.CacheManager;
import com.nativex.monetization.tasks.CachingTask;

/**  
 * ScheduleCachingReceiver is a broadcast receiver that triggers the caching process based on the
 * caching frequency passed in the intent.
 */
public class ScheduleCachingReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		String storageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_SHARED.equals(storageState) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState))
		{
			// Missing extras default to 0, so an intent with no job type falls to default and does
			// nothing.
			int jobtype = intent.getIntExtra(CacheManager.JOB_TYPE, 0);
			long cachingFrequency = intent.getLongExtra(CacheManager.CACHING_FREQUENCY_MILLIS, 0);
			long previousCachedTimeMillis; 
			switch (jobtype)
			{
		
			case 1:	if (!CacheManager.cacheTaskCanRun)
					   {				
						 previousCachedTimeMillis = CacheDBManager.getInstance().getCacheUtilInteger("previous_cached_time");
		            	 
						 // A stored 0 means no earlier time, so the task runs. Example: previous
						 // 1,000,000, frequency 600,000 and now 1,500,000 give 1,600,000 >=
						 // 1,500,000, so the cycle is skipped.
						 if(previousCachedTimeMillis != 0 && (previousCachedTimeMillis + cachingFrequency) >= System.currentTimeMillis())
						 {									
						    Log.i(" PreviousCacheTime + CachingFrequency less than current system time.. Ignoring this caching cycle.");
						 }
						 else
						 {
							 Thread thread = new Thread(new CachingTask());		
							 thread.start();				
							 CacheManager.cacheTaskCanRun = true;
						 }
					   }
					   else
					   {
						 Thread thread = new Thread(new CachingTask());
					     thread.start();	
					   }					
					   break;
			default:
				    break;	
			}
				
		}
		else 
		{
			Log.i("SDCard is not accessible. Ignoring this caching cycle.");
		}
	    		
	}
}
