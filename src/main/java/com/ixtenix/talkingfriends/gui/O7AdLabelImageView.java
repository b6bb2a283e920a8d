/*
 * An ImageView that creates its own ad label image. On a layout where it has no drawable and
 * labelHeight is nonzero, it loads one of two label bitmaps, chosen by AdManager.adsAtBottom. It
 * scales that bitmap to a quarter of labelHeight, shows it, and writes the scaled height back into
 * the shared AdManager's adLabelHeight.
 */
package com.ixtenix.talkingfriends.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixtenix.talkingfriends.R;
import com.ixtenix.talkingfriends.ad.AdManager;

public class O7AdLabelImageView extends ImageView {

    /**
     * Must be set before layout; while it stays 0 no label is loaded.
     */
    public int labelHeight;

    public O7AdLabelImageView(Context context) {
        super(context);
    }

    public O7AdLabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public O7AdLabelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getDrawable() == null && labelHeight != 0) {
            AdManager adManager = AdManager.getAdManagerCallback().getAdManager();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), adManager.adsAtBottom ? R.drawable.ad_label_top : R.drawable.ad_label);
            // The float cast comes first, so the division is not truncated. For example, a
            // labelHeight of 200 and a bitmap 25 px tall give a scale of 200/4/25 = 2.0, a 50 px
            // label.
            float scale = (float) labelHeight / 4 / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
            setImageBitmap(bitmap);
            adManager.adLabelHeight = bitmap.getHeight();
        }
    }

}
