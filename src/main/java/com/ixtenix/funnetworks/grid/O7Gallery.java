/*
 * Gallery that centres its pages over the activity's gridBackground view and pages horizontally.
 * onLayout derives the side padding, vertical offset and shrink factors that the padding getters,
 * onFling and the scroll methods all reuse. Because onLayout reads activity, that field must be
 * set before the first layout. Horizontal drags over children are taken over by the gallery, and
 * scrollLeft and scrollRight post page-width scrolls to msgHandler.
 */
package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.util.Utils;

public class O7Gallery extends Gallery {

	/** The TAG for this class */
	private static final String TAG = O7Gallery.class.getName();

	/**
	 * Side padding set by onLayout; the page width is viewWidth minus twice this value.
	 */
	public int offsetX;

	public int offsetY;

	private int viewWidth;

	private int viewHeight;

	public Activity activity;

	/**
	 * Called after each changed layout, once the offsets are recomputed.
	 */
	public LayoutCallback listener;

	private float scaleX = 1.0f;
	private float scaleY = 1.0f;

	HandlerThread msgThread = new HandlerThread("galleryMsgHandler");
	GalleryHandler msgHandler;

	public O7Gallery(Context context) {
		this(context, null);
	}

	public O7Gallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public O7Gallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		msgThread.start();
		
		msgHandler = new GalleryHandler(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A discarded gallery ends its scroll thread, which would otherwise run forever.
		msgThread.quit();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			
			View gridBackground = activity
					.findViewById(R.id.gridBackground);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridBackground.getLayoutParams();
			
			int bgWidth = layoutParams.width;
			int bgHeight = layoutParams.height;
			
			// For example, viewWidth 1000 and bgWidth 800 give offsetX 100. A background of 1200
			// in a 1080 view gives a negative result, so offsetX becomes 0 and scaleX becomes 0.9.
			offsetX = (int) ((viewWidth - bgWidth) / 2.0f);
			scaleX = 1.0f;
			if (offsetX < 0) {
				offsetX = 0;
				scaleX = (float) viewWidth / (float) bgWidth;
			}

			// The margin is 20 dp in portrait and 40 dp in landscape, shrunk by scaleX.
			offsetX += (int) (Utils.dpToPx(activity, viewHeight > viewWidth ? 20 : 40) * scaleX);

			offsetY = (int) ((viewHeight - bgHeight) / 2.0f);
			scaleY = 1.0f;
			if (offsetY < 0) {
				offsetY = 0;
				scaleY = (float) viewHeight / (float) bgHeight;
			}

			setPadding(offsetX, 0, offsetX, 0);
			
			if (listener != null) {
				listener.onLayoutChanged();
			}
		}
	}
	
	public int getTopPadding() {
		// Uses 40 dp in portrait and 20 dp in landscape, scaled by scaleY, then adds the vertical
		// centring offset.
		return (int) (Utils.dpToPx(activity, viewHeight > viewWidth ? 40 : 20) * scaleY + offsetY);
	}
	
	public int getTitlePadding() {
		// Uses 15 dp only in portrait with neither axis shrunk; otherwise 0.
		return Utils.dpToPx(activity, viewHeight > viewWidth && scaleX == 1.0f && scaleY == 1.0f ? 15 : 0);
	}

	private MotionEvent downEvent;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The event is copied because ev is reused, and the earlier copy is recycled.
				MotionEvent downEvent = MotionEvent.obtain(ev);
				if (this.downEvent != null) {
					this.downEvent.recycle();
				}
				this.downEvent = downEvent;
				break;
			case MotionEvent.ACTION_MOVE:
				// Beyond 20 px of sideways travel, children get a cancel and the saved down event
				// restarts the gallery's own gesture.
				if (Math.abs(ev.getX() - this.downEvent.getX()) > 20) {
					MotionEvent upEvent = MotionEvent.obtain(ev);
					upEvent.setAction(MotionEvent.ACTION_CANCEL);
					this.dispatchTouchEvent(upEvent);
					upEvent.recycle();
					onTouchEvent(this.downEvent);
					return true;
				}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean super_onTouchEvent = super.onTouchEvent(event);
		return super_onTouchEvent;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float dx1 = e1.getRawX();
		float dx2 = e2.getRawX();
		float distance = Math.abs(dx2 - dx1);
		// A drag of at least half a page ends without any extra scroll. On an 800 px page, a 300
		// px drag to the right instead scrolls with distanceX -500, which is the rest of the page.
		if (distance >= (viewWidth - offsetX * 2) / 2.0f) {
			return true;
		}
		onScroll(null, null,
				-Math.signum(dx2 - dx1) * (viewWidth - offsetX * 2 - distance), 0);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public final void scrollLeft() {
		// Locking the handler keeps the busy check and the post together.
		synchronized (msgHandler) {
			if (!msgHandler.busy) {
				msgHandler
				.post(new ScrollRunnable(this,
						viewWidth - offsetX * 2));
			}
		}
	}

	public final void scrollRight() {
		synchronized (msgHandler) {
			if (!msgHandler.busy) {
				msgHandler.post(new ScrollRunnable(this,
							-(viewWidth - offsetX * 2)));
			}
		}
	}
}
