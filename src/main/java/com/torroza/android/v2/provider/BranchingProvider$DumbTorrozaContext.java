/*
 * A TorrozaContext that only holds an Activity and gives a fixed answer to every other callback:
 * it returns no view and no position, and reports false for being ready to fetch, visible, showing
 * an ad or expanded. The remaining notification callbacks do nothing.
 */
package com.torroza.android.v2.provider;

import android.app.Activity;
import android.view.View;

import com.torroza.android.internal.Ad;
import com.torroza.android.internal.TorrozaContext;
import com.torroza.android.interstitial.InterstitialLayout;

public class BranchingProvider$DumbTorrozaContext
extends TorrozaContext {
    final BranchingProvider provider;
    private Activity activity;

    public BranchingProvider$DumbTorrozaContext(BranchingProvider branchingProvider, Activity activity) {
        super();
        this.provider = branchingProvider;
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public InterstitialLayout interstitialLayout() {
        // Each call builds a new InterstitialLayout with "X", so no two callers share a layout
        // instance.
        return new InterstitialLayout("X");
    }

    @Override
    public boolean mm4rmExpanded(Ad ad) {
        return false;
    }

    @Override
    public void mm4rmRestored(Ad ad) {
    }

    @Override
    public boolean readyForAdFetch() {
        // Returning false means this context never reports itself ready for an ad fetch.
        return false;
    }

    @Override
    public boolean showAd(Ad ad) {
        return false;
    }

    @Override
    public boolean visible() {
        return false;
    }

    @Override
    public String getPosition() {
        return null;
    }

    @Override
    public void failed() {
    }

    @Override
    public void nudgeAdFetcher() {
    }

    @Override
    public void SDKAdVisible(boolean adVisible) {
    }
}
