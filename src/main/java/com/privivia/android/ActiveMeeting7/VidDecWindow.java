/*
 * Shows one remote video stream on a SurfaceView in one of two modes: H.264 data passes to an
 * AvcDecoder started on the view's surface, or a bitmap is drawn onto the surface canvas by a loop
 * on the main thread. createVv must run first, because it registers the surface callback and touch
 * listener, creates the main handler and loads the placeholder image. surfaceChanged rebuilds the
 * hardware decoder or measures the canvas, and setSoftDecode switches to software mode and starts
 * RenderRoutine, which calls Draw every 60 ms. onTouch and Draw share drawStart and mCanvasX/Y to
 * pan and pinch-zoom the frame, while double taps toggle the activity's static layout state and
 * post commands to its handler.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements both callbacks so a single object reacts to surface lifecycle and touches on the same
 * view.
 */
public class VidDecWindow implements SurfaceHolder.Callback, View.OnTouchListener {

	private ActiveMeeting7Activity mContext = null;
	public SurfaceView svv = null;

	public SurfaceHolder mSurfaceHolderVv = null;

	/**
	 * Source size of the frame; Draw uses it as the source rectangle and draws nothing while
	 * either value is zero.
	 */
	int mSizeX = 0;
	int mSizeY = 0;

	/**
	 * Zoomed destination size, kept equal to mOrgCanvas times the current scale, which ranges from
	 * 1 to 3.
	 */
	int mCanvasX = 0;
	int mCanvasY = 0;

	/**
	 * Unzoomed surface size, used as the bound when clamping pan offsets.
	 */
	int mOrgCanvasX = 0;
	int mOrgCanvasY = 0;
	boolean mbLoop = false;

	Bitmap VideoBit = null;
	Bitmap m_browser;
	int mViewMode = 0;
	
	/**
	 * While false, Draw shows the m_browser placeholder instead of VideoBit.
	 */
	private Boolean mbOpen = false;
	
	Thread thThis;
	
	public VidDecWindow(Context context) {
		mContext = (ActiveMeeting7Activity) context;
		
		// MediaCodec arrived in API 16 (Jelly Bean), so older devices start in software mode.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			bSoftdecode = true;
	}

	public void setViewMode(int nMode) {
		mViewMode = nMode;
	}

	public void ViewJpgFile(String strFileName) {
		// Only in a non-zero view mode does the file replace VideoBit, and mSizeX/Y take the image
		// size so Draw scales the whole image.
		if (mViewMode != 0) {
			Bitmap VideoBitOrg = BitmapFactory.decodeFile(strFileName);

			if (VideoBitOrg != null) {
				VideoBit = Bitmap.createBitmap(VideoBitOrg, 0, 0, VideoBitOrg.getWidth(), VideoBitOrg.getHeight());
				mSizeX = VideoBit.getWidth();
				mSizeY = VideoBit.getHeight();
				VideoBitOrg.recycle();
			}
		}
	}
	
	private Handler _mainHandler; 
	public void createVv(SurfaceView view, int width, int height, int windowTop) {
		svv = view;

		mSurfaceHolderVv = svv.getHolder();
		mSurfaceHolderVv.addCallback(this);
		
		int lHeight = height;

		// A height of 0 means the height is taken from the view's existing layout params.
		if (height == 0) {
			ViewGroup.LayoutParams lp= svv.getLayoutParams();
			lHeight = lp.height;
		}
		
		LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(width, lHeight);
		
		param.setMargins(0, windowTop, 0, 0);
		svv.setLayoutParams(param );
		svv.setDrawingCacheBackgroundColor(0);

		svv.setOnTouchListener(this);
		
		// Bound to the main looper so RenderRoutine draws on the UI thread.
		_mainHandler = new Handler(Looper.getMainLooper());

		mOrgCanvasX = width;
		mCanvasX = width;
		mSizeX = width;
		mOrgCanvasY = height;
		mCanvasY = height;
		mSizeY = height;

		// Any decoding failure is swallowed and leaves m_browser null; Draw's inner catch then
		// paints black instead.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
	
			m_browser = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.background_video_on, options);
		}catch (Exception e) {
		}

	}

	/**
	 * Returns 1 when a new RGB_565 bitmap is allocated (size changed or none yet) and 0 when the
	 * existing one is kept, e.g. 640x480 twice in a row returns 1 then 0.
	 */
	public int SetBitmapSize(int sizeX, int sizeY) {
		int nRet = 0;

		if (mSizeX == sizeX && mSizeY == sizeY && VideoBit != null) {
		} else {
			mSizeX = sizeX;
			mSizeY = sizeY;
			
			if(VideoBit != null && !VideoBit.isRecycled()) {
		        VideoBit.recycle();
			}
			VideoBit = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.RGB_565);
			nRet = 1;
		}

		return nRet;
	}

	private AvcDecoder mAvcDecoder = null;
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		// In hardware mode every surface change stops the old decoder and starts a new one bound
		// to the new surface.
		if(!bSoftdecode)
		{
			
			if(mAvcDecoder!=null)
			{
				mAvcDecoder.StopMediaDecoder();
				mAvcDecoder=null;
			}
			// Surfaces of 16 px or less get no decoder, so onRcvH264Data finds mAvcDecoder null.
			if(width>16&&height>16)
			{
				mAvcDecoder = new AvcDecoder();
				// Hardware named hi3751 is configured for 1920x1080; all other hardware gets
				// 640x480.
				if(android.os.Build.HARDWARE.compareToIgnoreCase("hi3751")==0) {
					mAvcDecoder.StartMediaCodecDecoder(holder.getSurface(),1920,1080);
				}
				else mAvcDecoder.StartMediaCodecDecoder(holder.getSurface(),640,480);
			}
		}
		
		// Locks the canvas once to read its real size; resetting both current and original sizes
		// undoes any zoom size.
		if(bSoftdecode)
		{
			
			try
			{
				Canvas canvas = mSurfaceHolderVv.lockCanvas();

				if(canvas != null)
				{
					mCanvasX = mOrgCanvasX = canvas.getWidth();
					mCanvasY = mOrgCanvasY = canvas.getHeight();
					mSurfaceHolderVv.unlockCanvasAndPost(canvas);	
				}
			}catch(Exception e)
			{
				 e.printStackTrace();
			}
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the render loop and returns to the device's default mode, so the next surface uses
		// hardware decoding unless the API level is below 16.
		_mainHandler.removeCallbacks(RenderRoutine);
		bSoftdecode = false;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) bSoftdecode = true;
		if(mAvcDecoder!=null)
		{
			mAvcDecoder.StopMediaDecoder();
		}
	}
	
	public void SetStopMediaDecoder()
	{
		if(mAvcDecoder!=null)
		{
			mAvcDecoder.StopMediaDecoder();
		}
	}
	
	// Software rendering loop: draws a frame and reschedules itself every 60 ms
	private Runnable RenderRoutine=new Runnable(){
		@Override
		public void run() {
			// lockCanvas returns null while the surface is unavailable; the loop still
			// reschedules, so drawing resumes once it returns.
			Canvas c = mSurfaceHolderVv.lockCanvas(null);
			if(c!=null)
			{
				try {
					Draw(c);
				} finally {
					if(c!=null)
					{
						mSurfaceHolderVv.unlockCanvasAndPost(c);
					}
				}
			}
				_mainHandler.postDelayed(this, 60);
			
		}
	};

	/**
	 * Posts RenderRoutine with no delay to start the 60 ms loop.
	 */
	public void run1() {
		synchronized (RenderRoutine) {
			_mainHandler.postDelayed(RenderRoutine,0);
		}
	}
	
	private boolean RenderWaiting = false;
	private final ReentrantLock lock = new ReentrantLock();

	public void Draw(Canvas canvas) {
		if ((mSurfaceHolderVv != null && svv != null && canvas != null)) {
			try {
				if (mSizeX > 0 && mSizeY > 0) {
					Rect rectSrc, rectDest;
					Paint paint = null;

					if (mbOpen && VideoBit != null && !VideoBit.isRecycled()) {
						
						canvas.drawColor(mContext.getResources().getColor(R.color.black));
						
						rectSrc = new Rect(0, 0, mSizeX, mSizeY);

						// Room type 1 stretches the frame over the whole zoomed canvas; other
						// rooms keep the aspect ratio.
						if (ActiveMeeting7Activity.m_roomtype == 1) {
							rectDest = new Rect((int) drawStart.x, (int) drawStart.y, (mCanvasX + (int) drawStart.x), (mCanvasY + (int) drawStart.y));
						} 
						else {
							// Compares frame aspect (height/width) with canvas aspect. Example:
							// frame 640x480 gives 0.75, canvas 1000x500 gives 0.5, so the frame is
							// taller and is pillarboxed.
							float nscale = ((float) mSizeY / (float) mSizeX);
							float nscale1 = (float) (mCanvasY + drawStart.y) / (float) (mCanvasX + drawStart.x);

							if (nscale > nscale1) {
								// Side margin: (1000 - 500/0.75) / 2 = (1000 - 666) / 2 = 167, so
								// the frame spans x 167 to 833 at full height.
								int nheight = (mCanvasX - (int) ((float) mCanvasY / nscale)) / 2;
								
								rectDest = new Rect((int) drawStart.x + nheight, (int) drawStart.y, mCanvasX + (int) drawStart.x - nheight,
										            (int) drawStart.y + mCanvasY);
							} else {
								// Top margin for a wider frame: canvas 800x800 with aspect 0.75
								// gives (800 - 600) / 2 = 100, so the frame spans y 100 to 700.
								int nheight = (mCanvasY - (int) ((float) mCanvasX * nscale)) / 2;
								
								rectDest = new Rect((int) drawStart.x, (int) drawStart.y + nheight, (int) drawStart.x + mCanvasX,(int) drawStart.y + mCanvasY - nheight);
							}
						}

						paint = new Paint();
						paint.setAntiAlias(true);
						paint.setFilterBitmap(true);
						canvas.drawBitmap(VideoBit, rectSrc, rectDest, paint);
					} else {
						try {
							paint = new Paint();
							paint.setAntiAlias(true);
							paint.setFilterBitmap(true);
							rectSrc = new Rect(0, 0, m_browser.getWidth(), m_browser.getHeight());
							rectDest = new Rect(0, 0, mCanvasX, mCanvasY);
							canvas.drawBitmap(m_browser, rectSrc, rectDest, paint);
						} catch (Exception e) {
							canvas.drawColor(mContext.getResources().getColor(R.color.black));
						}
					}
				}
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final String TAG = "vidDecWindow";
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * Gesture state: NONE, DRAG after one finger goes down, ZOOM after a second finger lands far
	 * enough away.
	 */
	int mode = NONE;
	private boolean bSoftdecode=false;
	Matrix mmatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF end = new PointF();
	PointF mid = new PointF();
	/**
	 * Top-left offset of the drawn frame, clamped to the range [mOrgCanvas - mCanvas, 0] on each
	 * axis.
	 */
	PointF drawStart = new PointF();
	float oldDist = 1f;
	/**
	 * Cumulative zoom factor, clamped between 1 and 3.
	 */
	float mOldScale = 1f;
	private long firClick = 0;
	private long secClick = 0;
	private long distanceTime = 0;
	private final int DOUBLE_CLICK_TIME = 300;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Message msg = new Message();
		Bundle data = new Bundle();

		// When the layout state is not 1, any touch on view 1001 only posts CMD_LAYMENU and skips
		// gestures and double taps.
		if (ActiveMeeting7Activity.mLayoutState != 1 && v.getId() == 1001) {
			msg = new Message();
			data = new Bundle();
			data.putString("CMD", "CMD_LAYMENU");
			msg.setData(data);
			ActiveMeeting7Activity.mHandler.sendMessage(msg);
		}
		else {
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				default: break;
				
				case MotionEvent.ACTION_DOWN:
				{
					savedMatrix.set(mmatrix);
					start.set(event.getX(), event.getY());
					end.set(event.getX(), event.getY());
		
					mode = DRAG;
		
		
					Calendar myCalendar = Calendar.getInstance();
		
					// A second tap within the double-click window toggles the layout of the tapped view
					if (firClick != 0 && myCalendar.getTimeInMillis() - firClick <= DOUBLE_CLICK_TIME) {
						// The second tap is timed once. Only gaps between 50 and 300 ms toggle the
						// layout, e.g. a tap 200 ms after the first toggles, while one 30 ms after
						// it resets both clicks.
						if (secClick == 0) {
							secClick = myCalendar.getTimeInMillis();
							distanceTime = secClick - firClick;
						}
		
						if (distanceTime > 50 && distanceTime < DOUBLE_CLICK_TIME) {
							int old = ActiveMeeting7Activity.mLayoutState;
		
							if (v.getId() == 1001) {
								if (ActiveMeeting7Activity.mLayoutState == 1) {
									ActiveMeeting7Activity.mLayoutState = 0;
								} else {
									ActiveMeeting7Activity.mLayoutState = 1;
								}
							}
		
							if (v.getId() == 1004) {
								if (ActiveMeeting7Activity.mLayoutState == 3) {
									ActiveMeeting7Activity.mLayoutState = 0;
								} else {
									ActiveMeeting7Activity.mLayoutState = 3;
								}
							}
		
							if (v.getId() == 1005) {
								if (ActiveMeeting7Activity.mLayoutState == 4) {
									ActiveMeeting7Activity.mLayoutState = 0;
								} else {
									ActiveMeeting7Activity.mLayoutState = 4;
								}
							}
		
							// The activity is told only when the state changed, so a double tap on
							// a view other than 1001, 1004 or 1005 sends nothing.
							if (old != ActiveMeeting7Activity.mLayoutState) {
								data.putString("CMD", "CMD_LAYOUT");
								data.putInt("ID", v.getId());
								msg.setData(data);
								ActiveMeeting7Activity.mHandler.sendMessage(msg);
							}
		
							firClick = 0;
							secClick = 0;
						}
		
						else {
							firClick = 0;
							secClick = 0;
						}
		
					} else {
						// A first tap, or a tap after the window expired, opens a new double-click
						// window.
						firClick = myCalendar.getTimeInMillis();
						distanceTime = 0;
					}
				}break;
		
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				{
					mode = NONE;
				}break;
		
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					oldDist = spacing(event);
		
					// Zoom starts only if the fingers are more than 10 px apart, which also avoids
					// dividing by a tiny oldDist later.
					if (oldDist > 10f) {
						savedMatrix.set(mmatrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
				}break;
		
				case MotionEvent.ACTION_MOVE:
				{
					if (mode == DRAG) {
						mmatrix.set(savedMatrix);
						mmatrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
		
						// Pan adds the movement since the previous move event (end), not since the
						// finger went down.
						drawStart.x += (event.getX() - end.x);
						drawStart.y += (event.getY() - end.y);
						
		
						drawStart.x = drawStart.x > 0 ? 0 : drawStart.x;
						drawStart.y = drawStart.y > 0 ? 0 : drawStart.y;
		
						// Example: mOrgCanvasX 1000 and mCanvasX 1500 allow drawStart.x only from
						// -500 to 0, so the zoomed frame always covers the view.
						drawStart.x = (((int) drawStart.x + mCanvasX) - mOrgCanvasX < 0) ? mOrgCanvasX - mCanvasX : drawStart.x;
						drawStart.y = (((int) drawStart.y + mCanvasY) - mOrgCanvasY < 0) ? mOrgCanvasY - mCanvasY : drawStart.y;
		
						end.x = (event.getX());
						end.y = (event.getY());
					} 
					else if (mode == ZOOM) {
						float newDist = spacing(event);
		
						if (newDist > 10f) {
							mmatrix.set(savedMatrix);
							// The change is damped and relative to the distance at pointer-down,
							// so it compounds: fingers held at 200 px after starting at 100 px
							// give 1.1, and mOldScale grows by that factor on each move event
							// until capped at 3.
							float scale = 1 + (newDist - oldDist) / (10f * oldDist);
		
							mmatrix.postScale(scale, scale * -1, mid.x, mid.y);
		
							float thisScale = scale * mOldScale;
		
							thisScale = (thisScale < 1.0F ? 1.0F : thisScale);
		
							thisScale = (thisScale > 3 ? 3 : thisScale);
		
							// Shifts the origin by the scale change times the pinch midpoint, so
							// the area under the fingers moves less while zooming.
							drawStart.x -= ((thisScale - mOldScale) * mid.x);
							drawStart.y -= ((thisScale - mOldScale) * mid.y);
		
							mCanvasX = (int) (mOrgCanvasX * thisScale);
							mCanvasY = (int) (mOrgCanvasY * thisScale);
		
		
							drawStart.x = drawStart.x > 0 ? 0 : drawStart.x;
							drawStart.y = drawStart.y > 0 ? 0 : drawStart.y;
		
							drawStart.x = (((int) drawStart.x + mCanvasX) - mOrgCanvasX < 0) ? mOrgCanvasX - mCanvasX : drawStart.x;
							drawStart.y = (((int) drawStart.y + mCanvasY) - mOrgCanvasY < 0) ? mOrgCanvasY - mCanvasY : drawStart.y;
		
							mOldScale = thisScale;
						}
					}
				}
				break;
			}
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		// Assumes at least two pointers; it is reached only from the pointer-down and zoom paths.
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
	
	public void setOpen(Boolean bOpen) {
		// Opening blanks any existing frame to black; closing drops VideoBit so Draw shows the
		// placeholder.
		if(bOpen == true) {
			
			if(VideoBit != null) {
				VideoBit.eraseColor(Color.BLACK);
			}
		}
		else {
			VideoBit = null;
		}
		
		mbOpen = bOpen;
	}

	public void refresh() {

	}
	
	private int mID = -1;
	private int mChannel = -1;
	
	public void onRcvH264Data(long dwSrcID, int nChannel, int nIndex, int nTimeInterval, int nWidth, int nHeight, byte[] lpData, int nOffset, int nLen) {
		
		// Without a decoder, devices below API 16 report the source id and channel to the activity
		// as noDecoderCastVideo; newer devices drop the data.
		if(mAvcDecoder == null)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				Message tMsg = new Message();
				
				tMsg.arg1 = (int) dwSrcID;
				tMsg.arg2 = nChannel;
				
				Bundle tBundle = new Bundle();
				
				tBundle.putString("CMD", "noDecoderCastVideo");
				
				tMsg.setData(tBundle);
				
				ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
			}
		}
		else {
			// Records the last source and channel before forwarding the data to the hardware
			// decoder.
			mID = (int) dwSrcID;
			mChannel = nChannel;
			
			mAvcDecoder.OnRcvMeidaData(dwSrcID, nChannel, nIndex, nTimeInterval, nWidth, nHeight, lpData, nOffset, nLen);
		}
	}
	
	public void setSoftDecode(int nID, int nChannel) {
		Log.d("ActiveMeeting7","setSoftDecode nodecode mChannel=" + nChannel);
		
		// Switches this source to software mode: the hardware decoder is stopped, the native layer
		// is told that MediaCodec is not supported for this id and channel, a key frame is
		// requested, and the render loop starts.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) this.SetStopMediaDecoder();
		
		ActiveMeeting7Activity.nativeSetSurpportMediaCodecDecoder(0,nID, nChannel);
		ActiveMeeting7Activity.nativeRequestKeyFrame(nID, nChannel);

		bSoftdecode = true;
		
		// Covers calls made before createVv; new Handler() binds to the calling thread's looper,
		// not necessarily the main one.
		if(_mainHandler == null) _mainHandler = new Handler();
		this.run1();
	}
}
