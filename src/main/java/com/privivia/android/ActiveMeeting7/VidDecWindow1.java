/*
 * Shows a bitmap on a SurfaceView that a background thread repaints about every 60 ms, and lets
 * the user pan, pinch-zoom and double-tap it. createVv must run first: it registers the holder
 * callbacks and sets the starting sizes. surfaceCreated then starts the render thread, and
 * surfaceDestroyed stops and joins it. The bitmap comes from SetBitmapSize or ViewJpgFile and is
 * drawn only after setOpen(true); otherwise a background colour fills the area. onTouch updates
 * drawStart, mCanvasX and mCanvasY, which Draw reads on the render thread to place the scaled
 * image. A double tap on some view ids posts a CMD_LAYOUT message to the activity handler.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;

public class VidDecWindow1 implements SurfaceHolder.Callback, Runnable, View.OnTouchListener {
	Thread thThis;
	private ActiveMeeting7Activity mContext = null;
	public SurfaceView svv;
	public SurfaceHolder mSurfaceHolderVv = null;
	
	/**
	 * Pixel size of VideoBit; Draw uses it as the source rectangle.
	 */
	int mSizeX = 0;
	int mSizeY = 0;
	/**
	 * Current zoomed drawing size; mOrgCanvasX and mOrgCanvasY hold the unzoomed surface size, and
	 * their difference limits how far drawStart may go negative.
	 */
	int mCanvasX = 0;
	int mCanvasY = 0;	
	int mOrgCanvasX = 0;
	int mOrgCanvasY = 0;
	
	
	/**
	 * Written on the UI thread and read by the loop in run, hence volatile.
	 */
	volatile boolean mbLoop = false;
	int mViewMode = 0;
	private Boolean mbOpen = false; 
	Bitmap VideoBit;

	// Touch 용 변수들
	int mode = NONE;
	Matrix mmatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF end = new PointF();
	PointF mid = new PointF();
	/**
	 * Top-left offset of the drawn image; onTouch clamps each axis to the range from (mOrgCanvas -
	 * mCanvas) up to 0.
	 */
	PointF drawStart = new PointF();
	float oldDist = 1.0f;
	float mOldScale = 1.0f;

	/**
	 * Time of a pending first tap in milliseconds, or 0 when no tap is pending; secClick and
	 * distanceTime measure the gap to the second tap.
	 */
	private long firClick = 0;
	private long secClick = 0;
	private long distanceTime = 0;
	private final int DOUBLE_CLICK_TIME = 300;

	

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	public VidDecWindow1(Context context) {

		mContext = (ActiveMeeting7Activity) context;

	}

	/*=================================================
	 Method : setViewMode
	 Parameter : nMode
	 ==================================================*/
	public void setViewMode(int nMode) {
		this.mViewMode = nMode;	
	}
	/*=================================================
	Method : ViewJpgFile
	Parameter : strFileName - jpg 파일의 full path
	Desc : view mode가 0이 아닐 때 jpg 파일을 Bitmap으로 읽는다.
	 ==================================================*/

	public void ViewJpgFile(String strFileNeme) {

		// Files are loaded only in a nonzero view mode.
		if (mViewMode == 0)
			return;
		Bitmap VideoBitOrg = BitmapFactory.decodeFile(strFileNeme);
		if (VideoBitOrg != null) {
			VideoBit = Bitmap.createBitmap(VideoBitOrg, 0, 0,
					VideoBitOrg.getWidth(), VideoBitOrg.getHeight());
			mSizeX = VideoBit.getWidth();
			mSizeY = VideoBit.getHeight();
			// createBitmap may return its source unchanged for a full-size copy, so the original
			// is recycled only when a distinct copy exists.
			if (VideoBit != VideoBitOrg)
				VideoBitOrg.recycle();
		}
	}
	
	public void createVv(SurfaceView sv, int width, int height, int layout){
		svv = sv;
		
		mSurfaceHolderVv = svv.getHolder();
		mSurfaceHolderVv.addCallback(this);
	    LinearLayout.LayoutParams FullParam;
	    int lHeight=height;
	    // A height of 0 makes the view keep its existing layout height, but the size fields below
	    // still get 0 until surfaceChanged reads the real canvas.
	    if(height==0){
	    	ViewGroup.LayoutParams param=svv.getLayoutParams();    	
	    	lHeight=param.height;
	    }
		FullParam = new LinearLayout.LayoutParams(width,lHeight);
		FullParam.setMargins(0, layout, 0, 0);
		svv.setLayoutParams(FullParam);
		svv.setDrawingCacheBackgroundColor(0x00000000);
		svv.setOnTouchListener(this);
		
		mOrgCanvasX = width;
		mCanvasX = width;
		mSizeX = width;
		mOrgCanvasY = height;
		mCanvasY = height;
		mSizeY = height;
		
		
   	}

	
	
	/*=================================================
	 Method : SetBitmapSize
	 Parameter : 		int nSizeX,
						int nSizeY
	 Return : 0 - 변경 없음, 1 - Bitmap 재생성
	 Desc   : Bitmap size를 설정한다 .
	 ==================================================*/
	public int SetBitmapSize(int nSizeX, int nSizeY) {

		// Returns 0 only when the size is unchanged and a bitmap exists; calling twice with
		// 640x480 returns 1, then 0.
		if (mSizeX == nSizeX && mSizeY == nSizeY && VideoBit != null)	
			return 0;

		mSizeX = nSizeX;
		mSizeY = nSizeY;

		if (VideoBit != null) {
			if (!VideoBit.isRecycled())
				VideoBit.recycle();
		}

		VideoBit = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.RGB_565);
		return 1;
	}


	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		try {
			// The canvas is locked only to read the surface size, which resets the zoomed size to
			// the unzoomed size.
			Canvas c = mSurfaceHolderVv.lockCanvas();
			if (c != null) {
				mOrgCanvasX = c.getWidth();
				mCanvasX = mOrgCanvasX;
				mOrgCanvasY = c.getHeight();
				mCanvasY = mOrgCanvasY;
				
				mSurfaceHolderVv.unlockCanvasAndPost(c);
			}
		} catch(Exception e){
			e.printStackTrace();
		}

	}

	public void surfaceCreated(SurfaceHolder holder) {		
		// Re-registers this callback on the view's current holder.
		if(mSurfaceHolderVv!=null){
			mSurfaceHolderVv.removeCallback(this);
			mSurfaceHolderVv = svv.getHolder();
			mSurfaceHolderVv.addCallback(this);
		}
		// The flag is set before the thread starts so that its loop does not exit at once.
		mbLoop = true;
		thThis = new Thread(this);
		thThis.start();

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		
		// Clearing the flag and joining waits for the current Draw to finish before the surface
		// goes away; this can block for up to one 60 ms sleep.
		mbLoop = false;
		try {
			thThis.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void run() {

		while (mbLoop == true) {

			try {
				Thread.sleep(60);
			} catch (Exception e) {
				e.printStackTrace();
			}
			synchronized (mSurfaceHolderVv) {
				Draw();
			}
		}
	}

	public void Draw() {

		Canvas c = null;
		if(mSurfaceHolderVv==null)
			return;
		
		try {
			c = mSurfaceHolderVv.lockCanvas();
			if (c == null)
				return;

			if (mSizeX > 0 && mSizeY > 0) {
				Rect rectSrc = new Rect(0, 0, mSizeX, mSizeY);
				// Destination is the zoomed canvas shifted by drawStart and inset by 1 px; at 800
				// px wide and scale 1.5, mCanvasX is 1200, and drawStart.x -200 gives left -199
				// and right 999.
				Rect rectDest = new Rect(
						(int) drawStart.x + 1, (int) drawStart.y + 1, mCanvasX + (int) drawStart.x - 1,
						mCanvasY + (int) drawStart.y - 1);

				if (mbOpen && VideoBit != null && !VideoBit.isRecycled()) {
					c.drawBitmap(VideoBit, rectSrc, rectDest, null);
				} else {
					c.drawColor(mContext.getResources().getColor(R.color.main_video_bkg));
				}
			}
			
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			// Unlocking in finally posts the canvas even when drawing throws.
			if(c!=null)
				mSurfaceHolderVv.unlockCanvasAndPost(c);
		}

	}

	public void refresh() {
	}

	public boolean onTouch(View v, MotionEvent event) {
		Message msg = new Message();
		Bundle bundle = new Bundle();

		// Masking removes the pointer index so multi-touch actions match.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(mmatrix);
			start.set(event.getX(), event.getY());
			end.set(event.getX(), event.getY());
			mode = DRAG;

			Calendar myCalendar = Calendar.getInstance();

			// 이전 클릭이 너무 오래되었으면 이번 클릭을 첫 클릭으로 본다
			if(firClick!=0 && myCalendar.getTimeInMillis()-firClick > DOUBLE_CLICK_TIME)
			{
				firClick = myCalendar.getTimeInMillis();
				distanceTime = 0;
				break;
			}
			if (firClick != 0) {
				if (secClick == 0) {
					secClick = myCalendar.getTimeInMillis();
					distanceTime = secClick - firClick;
				}
	
				// A gap of more than 50 ms and less than 300 ms counts as a double tap; taps at
				// 1000 and 1200 ms give 200 and qualify.
				if (distanceTime > 50 && distanceTime < DOUBLE_CLICK_TIME) {
					// Each listed view id toggles between state 0 and its own state, and the
					// message is sent only when the state changed.
					int oldLayoutState = mContext.mLayoutState;
					if(v.getId()==1001)
					{
						if(mContext.mLayoutState==1) mContext.mLayoutState = 0;
						else mContext.mLayoutState = 1;
					}
					if(v.getId()==1004)
					{
						
						if(mContext.mLayoutState==3) mContext.mLayoutState = 0;
						else mContext.mLayoutState = 3;
					}
					if(v.getId()==1005)
					{
						if(mContext.mLayoutState==4) mContext.mLayoutState = 0;
						else mContext.mLayoutState = 4;
					}
					if(oldLayoutState!=mContext.mLayoutState)
					{
						bundle.putString("CMD", "CMD_LAYOUT");
						bundle.putInt("ID", v.getId());
						msg.setData(bundle);
						mContext.mHandler.sendMessage(msg);						
					}
					firClick = 0;
					secClick = 0;
				}
				else
				{
					// A gap of 50 ms or less discards both taps.
					firClick = 0;
					secClick = 0;
				}
				
			}
			else
			{
				firClick = myCalendar.getTimeInMillis();
				distanceTime = 0;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px do not start a zoom.
			if (oldDist > 10f) {
				savedMatrix.set(mmatrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {

				mmatrix.set(savedMatrix);
				mmatrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y); // create the transformation in the matrix

				// Moves by the change since the previous move event, tracked in end, not since the
				// touch start.
				drawStart.x = drawStart.x + (event.getX() - end.x);

				drawStart.y = drawStart.y + (event.getY() - end.y);

				// With an 800 px original and a 1200 px canvas, drawStart.x stays between -400 and
				// 0.
				drawStart.x = drawStart.x > 0 ? 0 : drawStart.x;
				drawStart.y = drawStart.y > 0 ? 0 : drawStart.y;
				drawStart.x = ((int) drawStart.x + mCanvasX - mOrgCanvasX) < 0 ? (mOrgCanvasX - mCanvasX)
						: drawStart.x;
				drawStart.y = ((int) drawStart.y + mCanvasY - mOrgCanvasY) < 0 ? (mOrgCanvasY - mCanvasY)
						: drawStart.y;

				end.x = event.getX();
				end.y = event.getY();
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {

					mmatrix.set(savedMatrix);
					// The change in finger spacing is damped by a factor of 10; oldDist 100 and
					// newDist 150 give 0.05. Because oldDist stays fixed while mOldScale updates,
					// this factor compounds on every move event, limited to between 1 and 3.
					float scale = (newDist - oldDist) / (oldDist * 10);
					float scaleY = 1 + scale;
					scaleY *= -1;
					mmatrix.postScale(1 + scale, scaleY, mid.x, mid.y); // create the transformation in the matrix of points
					float tmpScale = 0;
					tmpScale = mOldScale * (1 + scale);

					if (tmpScale < 1.0f) {
						tmpScale = 1.0f;
					}
					if (tmpScale > 3.0f) {
						tmpScale = 3.0f;
					}

					// Shifts the offset by the scale change times the pinch midpoint, so the point
					// under the fingers stays roughly in place.
					drawStart.x = drawStart.x + (mOldScale - tmpScale) * mid.x;
					drawStart.y = drawStart.y + (mOldScale - tmpScale) * mid.y;

					mCanvasX = (int) (tmpScale * mOrgCanvasX);
					mCanvasY = (int) (tmpScale * mOrgCanvasY);

					drawStart.x = drawStart.x > 0 ? 0 : drawStart.x;
					drawStart.y = drawStart.y > 0 ? 0 : drawStart.y;
					drawStart.x = ((int) drawStart.x + mCanvasX - mOrgCanvasX) < 0 ? (mOrgCanvasX - mCanvasX)
							: drawStart.x;
					drawStart.y = ((int) drawStart.y + mCanvasY - mOrgCanvasY) < 0 ? (mOrgCanvasY - mCanvasY)
							: drawStart.y;

					mOldScale = tmpScale;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends drag and zoom until the next ACTION_DOWN.
			mode = NONE;
			break;
		}
		// Returning true consumes every touch event.
		return true;
	}

	/**
	 * Straight-line distance between the first two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);

		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public Boolean isOpen() {
		return mbOpen;
	}

	/**
	 * Opening clears an existing bitmap to black; closing drops the reference, so the next
	 * SetBitmapSize call allocates a new bitmap.
	 */
	public void setOpen(Boolean bOpen) {
		if (bOpen){
			if(VideoBit!=null)
				VideoBit.eraseColor(Color.BLACK);
			
		}else{
			VideoBit = null;
		}
		this.mbOpen = bOpen;
	}

}
