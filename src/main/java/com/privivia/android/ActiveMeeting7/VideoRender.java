/*
 * Links a SurfaceView to the activity's native video output for one stream index. surfaceChanged
 * passes the surface to nativeSetVideoSurface with true, and surfaceDestroyed passes it with
 * false. refresh paints the surface from Java only when the render is open, drawing
 * backgroundBitmap stretched over the whole canvas, or white if none is set. Otherwise the view
 * keeps the ewb_back drawable.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoRender implements SurfaceHolder.Callback {

	private String TAG = "VideoRender";
	/**
	 * Stream index passed to every nativeSetVideoSurface call.
	 */
	private int index = -1;
	ActiveMeeting7Activity mContext;
	private SurfaceHolder mHolder = null;
	private SurfaceView mSurfaceview;
	private Boolean isOpen;
	private Bitmap backgroundBitmap; // refresh()에서 surface 전체에 그려진다
	private int width, height;

	public VideoRender(Context context, int index, SurfaceView surfaceview, Boolean open) {

		mContext = (ActiveMeeting7Activity) context;

		this.index = index;
		isOpen = open;
		
		mSurfaceview = surfaceview;
		surfaceview.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ewb_back));

		mHolder = surfaceview.getHolder();
		mHolder.addCallback(this);
	}

	public Boolean isOpen() {
		return isOpen;
	}

	public void setOpen(Boolean open) {
		isOpen = open;
		
	}

	public SurfaceView getSurfaceview() {
		return mSurfaceview;
	}

	public void setSurfaceview(SurfaceView surfaceview) {
		this.mSurfaceview = surfaceview;
		mHolder = mSurfaceview.getHolder();
		mHolder.addCallback(this);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Bitmap getBackgroundBitmap() {
		return backgroundBitmap;
	}

	public void setBackgroundBitmap(Bitmap backgroundBitmap) {
		this.backgroundBitmap = backgroundBitmap;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Only stores the size for the getters; refresh does not use it.
	 */
	public void setVideoSize(int width, int height) {
		Log.i(TAG, "SetVideoSize width=" + width + ", height=" + height);
		this.width = width;
		this.height = height;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "surfaceChanged");
		mContext.nativeSetVideoSurface(mHolder.getSurface(), true,
				index);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		mContext.nativeSetVideoSurface(holder.getSurface(), false,
				index);
	}

	public synchronized void refresh() {
		// The drawable is set first so that a closed render, or one with no holder, returns still
		// showing it.
		mSurfaceview.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ewb_back));
		
		if (!isOpen || mHolder == null)
		{
			return;
		}

		// The view background is removed so the canvas drawing below is not hidden behind it.
		mSurfaceview.setBackgroundResource(0);

		Canvas canvas = null;
		try {
			
			canvas = mHolder.lockCanvas();
			if (canvas != null) {
				if (backgroundBitmap != null) {
					// The bitmap is stretched to the canvas; a 320x240 bitmap on a 640x480 canvas
					// is drawn at double size.
					Rect rectdst = new Rect(0,0,canvas.getWidth(), canvas.getHeight());
					Rect rectSrc = new Rect(0,0,backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
					Paint paint = new Paint();
					canvas.drawBitmap(backgroundBitmap, rectSrc, rectdst, paint);
					
				}else{
					
					canvas.drawColor(Color.WHITE);
				}
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				mHolder.unlockCanvasAndPost(canvas);
		}
		
	}
}
