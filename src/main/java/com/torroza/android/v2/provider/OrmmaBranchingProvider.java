/*
 * Serves ORMMA rich-media ads as interstitials. prepare() wraps the task in a new OrmmaAd bound to
 * a DumbTorrozaContext, links ad and task both ways and loads the URL. display() records a display
 * on the ad's layout and registers the task in TorrozaInterstitialProvider.s_TaskMap under its
 * position name. It then starts TorrozaActivity with that name. prepare() must run first, because
 * display() reads task.ad.
 */
package com.torroza.android.v2.provider;

import android.content.Intent;
import android.view.View;

import com.torroza.android.TorrozaActivity;
import com.torroza.android.internal.Ad;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.internal.OrmmaAd;
import com.torroza.android.internal.OrmmaAdLayout;
import com.torroza.android.v2.Task;
import com.torroza.android.v2.provider.interstitial.TorrozaInterstitialProvider;

public class OrmmaBranchingProvider extends BranchingProvider {
    @Override
    public int prepare(Task task, String url) {
        DumbTorrozaContext ctx = new DumbTorrozaContext(this, task.appActivity);
        OrmmaAd ad = new OrmmaAd(ctx, task.adService);
        ad.task = task;
        task.ad = ad;
        // The ad's prepare status is returned unchanged to the caller.
        int status = ad.prepare(url);
        return status;
    }

    @Override
    public boolean display(Task task) {
        if (task == null || task.appActivity == null) {
            return false;
        }
        TorrozaLog.i("OrmmaBranchingProvider.display()");
        Ad ad = task.ad;
        View view = ad.getLayout(task.appActivity).getView();
        // With no view, no activity is launched, yet the ad's own display() result is still
        // returned.
        if (view != null) {
            if (view instanceof OrmmaAdLayout) {
                ((OrmmaAdLayout) view).addDisplayToReport();
                task.m_View = (OrmmaAdLayout) view;
            } else {
                TorrozaLog.e("Problem, view is not instance of OrmmaAdLayout");
            }
            
            // The task is put in the static map before the intent is sent, so TorrozaActivity can
            // look it up by position name. Same-position entries are overwritten.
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
