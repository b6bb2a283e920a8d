/*
 * Abstract holder for an ad's view. Subclasses supply getView. setOnClickListener stores a
 * listener and parent TorrozaAdView so that notifyClick forwards a click with the parent as the
 * clicked view. getAd, destroyWebView and isHouseVideo give defaults a subclass may override.
 */
package com.torroza.android.internal;

import android.view.View;

import com.torroza.android.TorrozaAdView;

public abstract class AdLayout {
    
    private View.OnClickListener m_ClickListener;
    private TorrozaAdView m_Parent;


    public abstract View getView();
    public Ad getAd() {
        return null;
    }
    
    public void notifyClick() {
        // Before setOnClickListener is called, the listener is null and a click is dropped.
        if (m_ClickListener != null) {
            m_ClickListener.onClick(m_Parent);
        }
    }
    
    public void destroyWebView() {
       
    }

    public void setOnClickListener(View.OnClickListener clickListener, TorrozaAdView parent) {
        this.m_ClickListener = clickListener;
        this.m_Parent = parent;
    }
    
    public boolean isHouseVideo() {
        // default implem
        return false;
    }
}
