package com.torroza.android.v2.provider;

import android.content.Intent;
import android.view.View;

import com.torroza.android.TorrozaActivity;
import com.torroza.android.internal.Ad;
import com.torroza.android.internal.MraidAd;
import com.torroza.android.internal.MraidAdLayout;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.v2.Task;
import com.torroza.android.v2.provider.interstitial.TorrozaInterstitialProvider;

/**
 * Runs MRAID ads as interstitials by handing the task to TorrozaActivity.
 */
public class MraidBranchingProvider extends BranchingProvider {
    private static final String TAG = "MraidBranchProv";
    
    @Override
    public int prepare(Task task, String url) {
        DumbTorrozaContext ctx = new DumbTorrozaContext(this, task.appActivity);
        MraidAd ad = new MraidAd(ctx, task.adService, true);
        ad.task = task;
        // The ad and task are linked both ways so that display() can find the ad through the task.
        task.ad = ad;
        int status = ad.prepare(url);
        return status;
    }

    
    @Override
    public boolean display(Task task) {
        if (task == null || task.appActivity == null) {
            return false;
        }
        TorrozaLog.i(TAG, "display");
        Ad ad = task.ad;
        // The layout view is created here; without a view no activity is started, but ad.display()
        // is still called.
        View view = ad.getLayout(task.appActivity).getView();
        if (view != null) {
            if (view instanceof MraidAdLayout) {
                ((MraidAdLayout) view).addDisplayToReport();
                task.m_View = (MraidAdLayout) view;
            } else {
                TorrozaLog.e(TAG, "View is not instance of MriadAdLayout");
            }
            
            // The task is put in the static map before the intent is sent, because TorrozaActivity
            // finds it by position name. A second task with the same position replaces the first.
            synchronized (this) {
                Intent i = new Intent(task.appActivity, TorrozaActivity.class);
                task.m_Type = Task.InterstitialType.View;
                TorrozaInterstitialProvider.s_TaskMap.put(task.positionName, task);
                i.putExtra("com.torroza.InterstitialAdPosition", task.positionName);
                task.appActivity.startActivity(i);
            }
        }
        return ad.display();
    }
}
