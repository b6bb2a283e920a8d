/*
 * A RelativeLayout that catches NullPointerExceptions from the framework's focus search and layout
 * passes. After a layout that changed with a nonzero bottom edge, it posts an AdLayoutUpdater to
 * this view's message queue, so that update runs after the current layout pass returns.
 */
package com.ixtenix.talkingfriends.gui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdRelativeLayout extends RelativeLayout {

    public AdRelativeLayout(Context context) {
        super(context);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        try {
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        } catch (NullPointerException e) {
            // When focus search fails, this reports that no descendant took focus.
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (NullPointerException e) {
        }
        // A bottom coordinate of 0 is skipped, as are passes where nothing changed.
        if (changed && b != 0) {
            post(new AdLayoutUpdater(this));
        }
    }

}
