/*
 * An ad view that, when marked transparent, intercepts touches that land on fully transparent
 * pixels, so those never reach its children, and lets touches on drawn content pass to them. To
 * test a touch, it renders itself into a cached ARGB bitmap at most once every 500 ms and samples
 * the pixel under the touch point. The bitmap helpers and cleanUp are synchronized because they
 * share the bitmap, canvas and paint. It also registers itself as the MRAID expansion listener and
 * forwards expand requests to the display controller it was given.
 */
package com.mopub.mobileads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

public class TransparentAdView extends O7MoPubView implements MraidDisplayController.Listener{


	private Bitmap image;
	private Paint clear;
	private Canvas canvas;
	private long bitmapLastCreated = 0;
	private boolean isTransparent;
	private MraidDisplayController displayController;
	
	@SuppressLint("NewApi")
	public TransparentAdView(Context context) {
		super(context);

		// setLayerType exists only from API 11, so older versions skip the software layer.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	public boolean isTransparent() {
		return isTransparent;
	}

	public void setIsTransparent(boolean isTransparent) {
		this.isTransparent = isTransparent;
	}

	/**
	 * When not transparent, default interception applies; otherwise the result is true exactly
	 * when the touched pixel has zero alpha.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isTransparent) {
			return super.onInterceptTouchEvent(event);
		}

		if (isEventTargetTransparent(event)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A missing bitmap or a touch outside it gives false, and so does any exception.
	 */
	@SuppressLint("NewApi")
	private synchronized boolean isEventTargetTransparent(MotionEvent event) {
		
		try {
			boolean isTransparent = false;
			
			createViewBitmap();
			
			if ((image != null) && (event != null)) {
				// For a 320x50 view, a touch at (319.6, 10) passes and samples pixel (319, 10),
				// while x = 320 is rejected.
				if ((event.getX() >= 0 && event.getX() < image.getWidth()) &&
					(event.getY() >= 0 && event.getY() < image.getHeight())) {

					int color = image.getPixel(
							(int)event.getX(),
							(int)event.getY());
					if (Color.alpha(color) <= 0) {
						isTransparent = true;
					}
				}
			}
			
			return isTransparent;
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressLint("NewApi")
	private synchronized void createViewBitmap() {
		long now;
		
		now = (new Date()).getTime();

		// Check the last time the bitmap was created, and if it's over 
		// 500 ms, then create a new one.
		//
		if (now - bitmapLastCreated > 500 && getWidth() > 0 && getHeight() > 0) {
			
			if (	image == null ||
					image.getWidth() != getWidth() || 
					image.getHeight() != getHeight()) {
				
				if (image != null) {
					image.recycle();
				}
				
				try {
					image = Bitmap.createBitmap(
							getWidth(), 
							getHeight(), 
							Bitmap.Config.ARGB_8888
							);
		
					canvas = new Canvas(image);
					clear = new Paint();
					clear.setColor(Color.TRANSPARENT);
					clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				} catch (OutOfMemoryError e) {
					image = null;
				}
			}
			
			if (image != null) {
				// Cleared first, so pixels that became transparent don't keep the old drawing.
				canvas.drawPaint(clear);
				draw(canvas);
				bitmapLastCreated = now;
			}
		}
	}

	/**
	 * Recycles the cached bitmap; a later touch recreates it once 500 ms have passed since the
	 * last render.
	 */
	public synchronized void cleanUp() {
		if (image != null) {
			image.recycle();
			image = null;
		}
	}
	
	protected void setupExpansionListener()
    {
        MraidDisplayController.listeners.set(this);
    }
	
	public boolean expand() {
        // Returns false until setMDC has supplied a controller, otherwise the controller's
        // expandStoredAd result.
        return (displayController == null) ? false : displayController.expandStoredAd();
    }

	@Override
	public void setMDC(MraidDisplayController c) {
		displayController = c;
	}
}
