/*
 * Serves VAST video ads as interstitials. prepare() builds a VideoAd from the VAST XML and links
 * it with the task. display() marks the task as Video, registers it in
 * TorrozaInterstitialProvider.s_TaskMap under its position name, and launches TorrozaActivity with
 * that name. Unlike the view-based providers, it fetches no layout and starts the activity
 * whenever task and activity are present.
 */
package com.torroza.android.v2.provider;

import android.content.Intent;

import com.torroza.android.TorrozaActivity;
import com.torroza.android.internal.Ad;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.interstitial.VideoAd;
import com.torroza.android.v2.Task;
import com.torroza.android.v2.provider.interstitial.TorrozaInterstitialProvider;

public class VastBranchingProvider extends BranchingProvider {
    private static final String TAG = "VastBranchProv";
    
    @Override
    public int prepare(Task task, String xml) {
        TorrozaLog.i("VastBranchingProvider before creating context");
        DumbTorrozaContext ctx = new DumbTorrozaContext(this, task.appActivity);
        VideoAd ad = new VideoAd(ctx, task.adService);
        TorrozaLog.i("VastBranchingProvider after creating context");
        ad.task = task;
        task.ad = ad;
        int status = ad.prepare(xml);
        return status;
    }
    
    @Override
    public boolean display(Task task) {
        TorrozaLog.i(TAG, "display");
        if (task == null || task.appActivity == null) {
            return false;
        }
        Ad ad = task.ad;
        synchronized (this) {
            Intent i = new Intent(task.appActivity, TorrozaActivity.class);
            task.m_Type = Task.InterstitialType.Video;
            // The task must be in the map before startActivity, because TorrozaActivity finds it by
            // position name.
            TorrozaInterstitialProvider.s_TaskMap.put(task.positionName, task);
            i.putExtra("com.torroza.InterstitialAdPosition", task.positionName);
            task.appActivity.startActivity(i);
        }
        // The result is the VideoAd's own display() value; the activity launch above does not
        // depend on it.
        return ad.display();
    }
    
}
