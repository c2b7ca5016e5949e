/*
 * Implements a paged, shared whiteboard on a SurfaceView. Each page has a background image, the
 * graphs drawn on it and the neighbouring pages shown during a swipe. A worker thread polls the
 * static mbDraw flag every 20 ms. When the flag is set, it copies the off-screen mBitmap to the
 * surface using the current zoom and scroll, so most methods only rebuild mBitmap and set mbDraw.
 * Browsing touches go to onTouchEvent1 and drawing touches go to touchDown, touchMove and touchUp.
 * Finished graphs are stored in mListGraph and sent as little-endian unit records through
 * nativeEWBData, and incoming records are applied by onRcvRawData and onUnitData.
 */
package com.privivia.android.ewb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.privivia.android.ActiveMeeting7.R;
import com.privivia.android.ActiveMeeting7.UserStatus;
import com.privivia.android.util.ColorPickerDialog2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 说明 电白板操作类。
 */
public class SurfaceEwb extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final String TAG = "SurfaceEwb";

	/**
	 * Shared with the drawing thread, which locks on it around each Draw; surfaceCreated replaces
	 * it, so code that synchronizes on it must read it again after a surface is recreated.
	 */
	public SurfaceHolder mSurfaceHolder = null;

	// 绘图现程标志
	private Thread myThread = null;

	/**
	 * Values held in mode by onTouchEvent1: a single-finger down starts DRAG, a second finger more
	 * than 10 px away starts ZOOM, and lifting a finger returns to NONE.
	 */
	final static int TOUCH_MODE_NONE = 0;
	final static int TOUCH_MODE_DRAG = 1;
	final static int TOUCH_MODE_ZOOM = 2;

	/**
	 * Bit flags that notifyPermissionChange ORs into mPermission; being distinct powers of two
	 * they combine without overlap, e.g. DRAW|TURN|SEND = 7.
	 */
	public final static int EWB_PMS_NONE = (0);
	public final static int EWB_PMS_DRAW = (1 << 0);
	public final static int EWB_PMS_TURN = (1 << 1);
	public final static int EWB_PMS_SEND = (1 << 2);

	/**
	 * States set on a Graph; GST_EDIT marks a graph picked by the selector, which touchMove and
	 * touchUp then move instead of stretching the selection.
	 */
	protected final static int GST_NONE = 0;
	protected final static int GST_CREATE = 1;
	protected final static int GST_EDIT = 2;
	protected final static int GST_SEL = 4;
	
	/**
	 * Graph type codes, written into the type word of every unit record and switched on by
	 * createGraph and onUnitData, so local and remote sides must agree on each number.
	 */
	protected static final int GTP_OBJECT = 0;
	protected static final int GTP_IMAGE = 1;
	protected static final int GTP_PENTRAIL = 2;
	protected static final int GTP_LINE = 3;
	protected static final int GTP_RECT = 4;
	protected static final int GTP_ROUNDRECT = 5;
	protected static final int GTP_CIRCLE = 6;
	protected static final int GTP_ELLIPSE = 7;
	protected static final int GTP_DEL = 9;
	protected static final int GTP_MOVE = 10;
	protected static final int GTP_REFRESH = 11;
	protected static final int GTP_BMP = 12;
	protected static final int GTP_GROUP = 13;
	protected static final int GTP_PAGE_NUM = 14;
	protected static final int GTP_EMF = 15;
	protected static final int GTP_PENFLAG = 16;
	protected static final int GTP_INDICATOR = 17;
	protected static final int GTP_LASERPEN = 18;
	protected static final int GTP_CursorPEN = 19;
	protected static final int GTP_CLOSE = 20;
	protected static final int GTP_OPENFILE = 21;
	
	/**
	 * Placed in the type slot to mark an extended header: onUnitData then reads a dir word and the
	 * real type, as snapToScreen writes them.
	 */
	protected static final int GTP_VerEx = 0xffff;

	/**
	 * The toolbar image is split into this many equal vertical cells; touchUp turns a tap into a
	 * cell index and Draw outlines the cell of the current tool.
	 */
	private static final int BUTTONCOUNT = 9;
	/**
	 * Ids of the two zoom buttons, returned by hitButton and compared in onTouchEvent1.
	 */
	static private final int BUTTON = (1001);
	static private final int BTN_IN = (BUTTON+1);
	static private final int BTN_OUT = (BUTTON+2);

	private static final int BUTTONNHOLD = 15;

	private static final int EWB_NORMAL = (0);
	private static final int EWB_PGDN = (1);
	private static final int EWB_RCVLAST = (2);
	private static final int EWB_DIR = (3);
	private static final int EWB_ADD_PAGE = (4);
	private static final int EWB_FLUSH = (5);
	private static final int EWB_CENTER_POINT = (6);
	private static final int EWB_ROTA = (7); 

	private static final int TOUCH_STATE_RESET = 0;
	private static final int TOUCH_STATE_MOVING = 1;
	/**
	 * Fallback size of mBitmap while the background size is still zero.
	 */
	private final int defaultX = 640;
	private final int defaultY = 480;
	/**
	 * Size assumed by onLayout for a blank board when no background size is known yet.
	 */
	private int CX_WB = 1280;
	private int CY_WB = 1280;
	/**
	 * Page count restored whenever setBackBitmap clears the backgrounds.
	 */
	private final int defaultPageCount = 24;
	private int touchState;
	/**
	 * Routes touches: false sends them to the browsing gestures in onTouchEvent1, true to the
	 * drawing handlers.
	 */
	private boolean isEditable = false;
	/**
	 * Scroll of the page in screen pixels; Draw subtracts it and DptoLp adds it back. X may go
	 * negative, down to -m_nChangeWidth, to reveal the previous page during a swipe.
	 */
	private int mOffsetX = 0;
	private int mOffsetY = 0;

	
	/**
	 * Position of the previous touch event; drag deltas are measured from it.
	 */
	private float mLastMotionX, mLastMotionY;
	/**
	 * Finger spacing and midpoint captured on the second finger's down; pinch zoom compares later
	 * spacings with oldDist and zooms around mid.
	 */
	float oldDist = 1f;
	PointF mid = new PointF();
	/**
	 * Current gesture, one of the TOUCH_MODE_ values.
	 */
	int mode = 0;
	/**
	 * mScale is the user zoom applied on top of mPtScale; mFitScale is its lower bound, and 3 is
	 * the upper bound used by every zoom path.
	 */
	private float mFitScale = 1;
	private float mScale = 1;
	/**
	 * Each BTN_IN tap multiplies mScale by this value and each BTN_OUT tap divides by it.
	 */
	private final float ZOOM_SPEED=0.8f;
	/**
	 * Line widths from a resource array; the width dialog parses each entry as an int.
	 */
	String[] lineWidths;

	private List<IAButton> mlistButton = new ArrayList<IAButton>();

	/**
	 * Placeholder image drawn into mBitmap, centre-cropped, while there is no background page.
	 */
	Bitmap m_browser;
	/**
	 * True while the zoom buttons are shown; a browse touch sets it and a timer clears it 3 s
	 * later.
	 */
	private Boolean bZoomShow = false;
	/**
	 * Off-screen image of the current page at the background's native size; committed graphs are
	 * drawn into it in logical coordinates.
	 */
	private Bitmap mBitmap = null;// 缓冲图片
	/**
	 * View size divided by background size, per axis, so x and y may differ; it maps logical to
	 * screen coordinates together with mScale.
	 */
	private PointF mPtScale = null;

	private int mWidth=0, mHeight=0;// 长宽
	/**
	 * On-screen page size at mScale 1: the width is the view width and the height is the
	 * background height times the y scale.
	 */
	private int mRealWidth=0, mRealHeight=0;// 长宽
	/**
	 * Pixel size of the background image, zero until one is known; it sizes mBitmap.
	 */
	public int mBkgSizeX=0,mBkgSizeY=0; 
	/**
	 * Current, previous and next page images; while browsing, the neighbours are drawn one slot
	 * left and right so a swipe shows them.
	 */
	private Bitmap mBackBitmap = null;
	private Bitmap mPreBitmap = null;
	private Bitmap mNextBitmap = null;
	
	/**
	 * Path of the page images up to and including the last '_'; readJpgFile appends a 1-based
	 * number and ".jpg".
	 */
	private String mCurFilePrefix = null;
	private String mCurFilePath = null;
	/**
	 * Number received in page records and echoed back in each page-turn record.
	 */
	private int mDir = 0;

	/**
	 * Static repaint request polled by the drawing thread, which clears it before drawing; a
	 * request made during a Draw therefore causes one more pass.
	 */
	public static Boolean mbDraw = true;

	/**
	 * Toolbar and edit-button images with their screen rectangles, laid out in onLayout.
	 */
	private Bitmap mToolBmp = null;
	private RectF mRectTool = null;
	private Bitmap mToolButton = null;
	private RectF mBtnRect = null;
	private int mCurTool = GTP_PENTRAIL;

	/**
	 * Graph being drawn, or the selected graph; Draw paints it live over mBitmap until touchUp
	 * commits it to mListGraph.
	 */
	private Graph mCurGraph = null;
	/**
	 * Graphs of all pages in drawing order; each graph's page is read from getPageOwenTo.
	 */
	private List<Graph> mListGraph = null;
	/**
	 * Template attributes (type, page, colour, width, scale) from which createGraph builds each
	 * new graph's info.
	 */
	private EwbInfo mInfo = null;

	/**
	 * Zero-based current page.
	 */
	private int mCurPage = 0;
	private int mCurEwb = 0;
	private int mPageCount = defaultPageCount;
	private int mPermission = 3;
	/**
	 * Host activity; the constructors cast the Context to it, so the view throws
	 * ClassCastException in any other activity.
	 */
	private ActiveMeeting7Activity mContext;
	/**
	 * Width of one page slot while browsing: the larger of view width and zoomed page width.
	 * Neighbours are drawn at plus or minus this, and drags clamp X to it.
	 */
	int m_nChangeWidth = 0;


	 /**
	  * Keeps the drawing thread looping; surfaceDestroyed clears it.
	  */
	 private boolean mbLoop = false;
	 /**
	  * True while no background page has been received; GetmPermission returns its negation.
	  */
	 private boolean isBrowser = true;
	 /**
	  * Timestamps for single-finger double-tap detection; the 2 variants do the same for
	  * two-finger taps.
	  */
	 private long firClick = 0;
	 private long secClick = 0;
	 private long distanceTime = 0;
	 private long firClick2 = 0;
	 private long secClick2 = 0;
	 private final int DOUBLE_CLICK_TIME = 500;
     /**
      * Point at which a repaint was last requested while drawing; moves of 5 px or less from it
      * are not repainted.
      */
     private PointF lastpoint = new PointF();//用于是否应绘制
	 /**
	  * Dirty area in logical coordinates collected by onUnitData; it is used to scroll the change
	  * into view and then reset to empty.
	  */
	 private RectF rectFresh = new RectF(0, 0, 0, 0);
	 /**
	  * A pen stroke is cut into chunks: when mPointCount reaches mMaxPointCount, touchMove commits
	  * and sends the chunk and starts a new curve.
	  */
	 private int mPointCount = 1;
	 private int mMaxPointCount = 10;
	 /**
	  * Flags onRcvRawData uses to choose between EWB_FLUSH, EWB_REFRESH and CMD_CLOSEEWB messages
	  * for short and long records.
	  */
	 private boolean sendEwbMessage = true; 
	 private boolean isFirstEwbLen21 = true;
	 /**
	  * Margin equal to 3% of the view height, used around the toolbar and the zoom buttons.
	  */
	 int border;
	 private VelocityTracker mVelocityTracker;
		private static final int TOUCH_SLOP = 5;
		/**
		 * Velocity of a scroll, in pixels per second. If the user's scroll surpasses
		 * this velocity, a fast gesture will occur.
		 */
		private static final int SNAP_VELOCITY = 600;
	 
	 
	/**
	 * Each constructor runs Initialize before mContext is set, so Initialize must not use
	 * mContext.
	 */
	public SurfaceEwb(Context context) {
		super(context);
		mbDraw = true;
		Initialize();
		mContext = (ActiveMeeting7Activity)context;
	}

	public SurfaceEwb(Context context, AttributeSet attrs) {
		super(context, attrs);
		mbDraw = true;
		Initialize();
		mContext = (ActiveMeeting7Activity)context;
	}
	
	public SurfaceEwb(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mbDraw = true;
		Initialize();
		mContext = (ActiveMeeting7Activity)context;
	}
	/**
	 * Allocates the placeholder mBitmap, loads the toolbar and zoom images, and selects the pen
	 * tool. It then creates the empty graph list, resets the page state and registers the surface
	 * callback. The surface is only drawn once surfaceCreated starts the thread.
	 */
	public void Initialize() {
		
			try
			{
				// 640x480 placeholder until onLayout knows the real background size; allocation
				// failures are only logged, leaving mBitmap null so the drawing methods return
				// early.
				mBitmap = Bitmap.createBitmap(defaultX, defaultY, Bitmap.Config.ARGB_8888);
			}
			catch(Exception e) 
			{
				 e.printStackTrace();
			}			
		
		
		lineWidths = getResources().getStringArray(R.array.linenum);
	
		
		mRealWidth = defaultX;
		mRealHeight = defaultY;
	
		
		
		mToolBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ewb_toolbar);
		mToolButton = BitmapFactory.decodeResource(getResources(),
				R.drawable.ewb_control_edit);
		// Temporary rectangle; onLayout moves the toolbar to the right edge.
		mRectTool = new RectF(0, 0, mToolBmp.getWidth(), mToolBmp.getHeight());
		mBtnRect = new RectF(0, 0, 0, 0);

		// 实例化浏览按钮
		mlistButton.add(new IAButton(BTN_IN, BitmapFactory.decodeResource(
				getResources(), R.drawable.ewb_zoom_in)));
		mlistButton.add(new IAButton(BTN_OUT, BitmapFactory.decodeResource(
				getResources(), R.drawable.ewb_zoom_out)));

		// 实例化ewb信息，设置初始属性值
		mInfo = new EwbInfo();

		setTool(GTP_PENTRAIL);

		// 创建ewb对象容器
		mListGraph = new ArrayList<Graph>();
		// mPtScale must be non-null before onLayout, which reads mPtScale.x first.
		setScale(new PointF(1, 1));
		// Clears all page bitmaps, the file prefix and the page count, then reallocates mBitmap
		// and draws the placeholder.
		setBackBitmap(null, false);
		// 获得SurfaceHolder对象
		mSurfaceHolder = this.getHolder();

		// 为SurfaceView添加状态监听
		mSurfaceHolder.addCallback(this);
		isEditable = false;
		mbLoop = true;
		try {
			m_browser = BitmapFactory.decodeResource(getResources(),
					R.drawable.ewb_back1);
			
		} catch (Exception e) {

		}
	}

	// /**Surface改变*/
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	// /**创建Surface*/
	public void surfaceCreated(SurfaceHolder holder) {

		// Re-registers the callback on the current holder, so that both the object the drawing
		// thread locks on and the callback source are this surface's holder.
		if (mSurfaceHolder != null) {
			mSurfaceHolder.removeCallback(this);
		}

		// 获得SurfaceHolder对象
		mSurfaceHolder = this.getHolder();

		// 为SurfaceView添加状态监听
		mSurfaceHolder.addCallback(this);
		mbLoop = true;
		mbDraw = true;
		// 创建绘图线程
		myThread = new Thread(new MyThread());
		myThread.start();
		
	}

	/**
	 * Loop body: under the holder lock, clear mbDraw and draw if it was set, then sleep 20 ms,
	 * which limits repaints to about 50 per second.
	 */
	private class MyThread implements Runnable {
		public void run() {
				
			while (mbLoop) {
				
				 synchronized (mSurfaceHolder) { 
					 if ( mbDraw)
					    {
						  mbDraw = false;
						  Draw();
					    }
				 }// synchronized (mSurfaceHolder)  
			
					try {
						Thread.sleep(20);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}// while (mbLoop)
		}// run()
	}
	

	/**
	 * Only stops the loop; the thread exits after its current sleep.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		 mbLoop = false;
	}

	/**
	 * Recomputes the layout: toolbar and zoom-button rectangles, scale from background to view,
	 * fit zoom and scroll offsets. It then reallocates mBitmap and redraws it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

		Log.i(TAG, "onLayout ");
		// Saved before setScale replaces mPtScale, so the offsets can be rescaled below.
		float oldScale = mPtScale.x;

			mWidth = getWidth();
			mHeight = getHeight();
			m_nChangeWidth=mWidth;
			
		

		border = mHeight * 3 / 100;

		
		// One cell is (height - 2*border - 4)/9. Example 1920x1080: border 32, cell 112; since
		// 1920/15 = 128 > 112, the toolbar spans x 1760..1872, y 34..1012, and the edit button is
		// its top cell, y 34..146.
		if(mWidth / 15 > (mHeight - border * 2 - 4) / BUTTONCOUNT)
		{
	    	mRectTool.set((mWidth - (mWidth / 15)) - border, border + 2, (mWidth - (mWidth / 15)) - border + (mHeight - border * 2-4) / BUTTONCOUNT,
					mHeight - border * 2-4);
		
		    mBtnRect .set((mWidth - (mWidth / 15)) - border, border + 2, (mWidth - (mWidth / 15)) - border + (mHeight - border * 2-4) / BUTTONCOUNT,
					(mHeight - border * 2-4)/BUTTONCOUNT + border + 2);//添加按钮
		}
	 
		else
		{
		    mRectTool.set((mWidth - (mHeight - border * 2-4) / BUTTONCOUNT)- border, border + 2,
						mWidth - border, mHeight - border * 2-4);
			
	        mBtnRect .set((mWidth - (mHeight - border * 2-4) / BUTTONCOUNT) - border, border + 2,
					mWidth - border, (mHeight - border * 2-4) / BUTTONCOUNT + border + 2);
			
		}			
		
		// 按钮定位
			for (IAButton btn : mlistButton) {
				if (btn.getId() == BTN_IN) {
					RectF rectIn = new RectF(mBtnRect);
					rectIn.offset(-(mHeight - border * 2-2) / BUTTONCOUNT, 0);
					rectIn.inset(-3, 0);
					btn.setRect(rectIn);
				} else if (btn.getId() == BTN_OUT) {
					RectF rectOut = new RectF(mBtnRect);
					rectOut.offset(-(mHeight - border * 2-2) / BUTTONCOUNT * 2, 0);
					rectOut.inset(-3, 0);
					btn.setRect(rectOut);
				}
			}
			// Scale maps background pixels to the view. Because xScale equals width/bkgX, both
			// quotients in mFitScale come out close to 1, so the fit zoom is normally 1.
			if ((mBkgSizeX!=0)&&(mBkgSizeY!=0)) {
				float xScale = (float) mWidth / mBkgSizeX;
				float yScale = (float) mHeight / mBkgSizeY;

				setScale(new PointF(xScale, yScale));
				if(this.mBkgSizeX>0 && this.mPtScale.x>0 && this.mBkgSizeY>0 && this.mPtScale.y>0)
					mFitScale = getWidth() / (this.mBkgSizeX*this.mPtScale.x) < getHeight() / (this.mBkgSizeY*this.mPtScale.y)
					? getWidth() / (this.mBkgSizeX*this.mPtScale.x) : getHeight()/ (this.mBkgSizeY*this.mPtScale.y);
			}
			else
			{
				// With no background yet, a 1280x1280 blank board is assumed and scaled the same
				// way.
				mBkgSizeX=CX_WB;
				mBkgSizeY=CY_WB;
				float xScale = (float) mWidth / mBkgSizeX;
				float yScale = (float) mHeight / mBkgSizeY;

				setScale(new PointF(xScale, yScale));
				if(this.mBkgSizeX>0 && this.mPtScale.x>0 && this.mBkgSizeY>0 && this.mPtScale.y>0)
					mFitScale = getWidth() / (this.mBkgSizeX*this.mPtScale.x) < getHeight() / (this.mBkgSizeY*this.mPtScale.y)
					? getWidth() / (this.mBkgSizeX*this.mPtScale.x) : getHeight()/ (this.mBkgSizeY*this.mPtScale.y);
			}
				// Keeps the same part of the page in view after the scale changes; both offsets
				// use the x-scale ratio.
				mOffsetX = (int) (mOffsetX * mPtScale.x / oldScale);//控制根据屏幕缩放转动的流程
				mOffsetY = (int) (mOffsetY * mPtScale.x / oldScale);
			try {
				// Asks for a collection before allocating, since an ARGB_8888 bitmap of 1280x1280
				// takes 6,553,600 bytes.
				Runtime.getRuntime().gc();
				mBitmap = Bitmap.createBitmap(mBkgSizeX>0?mBkgSizeX:defaultX, mBkgSizeY>0?mBkgSizeY:defaultY,
						Bitmap.Config.ARGB_8888);
				// With a known background, mRealHeight comes out equal to the view height because
				// mPtScale.y is viewHeight/bkgY.
				mRealWidth = mWidth >0?mWidth:defaultX;
				mRealHeight = mBkgSizeY>0?(int) (mBkgSizeY * mPtScale.y):defaultY;
			} catch (Exception e) {
				 e.printStackTrace();
			}

		drawToBitmap();

		
	}
	// 获取宽高
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = getWidth();
		mHeight = getHeight();	
		m_nChangeWidth=mWidth;
		
	}

	// 绘制到缓冲图片
	public synchronized void drawToBitmap() {
		// mBitmap stays null if an earlier allocation failed.
		if(mBitmap == null) return;
		
		Canvas canvas=null;
		Matrix matrix = new Matrix();
		Paint txtPaint = new Paint(); 
		txtPaint.setAntiAlias(true);
		txtPaint.setFilterBitmap(true);
		txtPaint.setColor(Color.GREEN);
		txtPaint.setTextSize(25);
		txtPaint.setAlpha(160);
		
try
	{
		canvas = new Canvas(mBitmap);
	
		// 形成变换矩阵
		canvas.setMatrix(matrix);
		// draw page background
		if (mBackBitmap != null) {
			// A background means real content has arrived, so browsing mode ends; the page label
			// is drawn only in this branch.
			isBrowser = false;
			canvas.drawBitmap(mBackBitmap, new Matrix(), null);

			if(!isBrowser)
			{
				canvas.setMatrix(matrix);
				// Label shows the 1-based page and the page count, e.g. mCurPage 0 of 24 gives
				// "1/24".
				String str=""+(mCurPage+1)+"/"+mPageCount;//电子白板显示页号
				canvas.drawText(str, 25, 30, txtPaint);
			}
		}
			else
			{
				try
				{
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					
					int cx_image,cy_image,cx_window,cy_window;
					if(m_browser == null)
					{
						m_browser = BitmapFactory.decodeResource(
								getResources(), R.drawable.ewb_back1);
						
					}
					 cx_image = m_browser.getWidth();
					 cy_image = m_browser.getHeight();
					
					cx_window = mBitmap.getWidth();
					cy_window = mBitmap.getHeight();
					double ratio_window = (double)cx_window/(double)cy_window;
					double ratio_image = (double)cx_image/(double)cy_image;
					// Centre-crop so the aspect ratio is kept: image 800x600 (1.33) into window
					// 1280x480 (2.67) keeps the full width, crop height 800/2.67 = 300, source
					// rows 150..450.
					if(ratio_window>ratio_image)
					{
						int imageScaleHeight ;
						
						imageScaleHeight = (int)(cx_image/ratio_window);//裁剪成正比例图片
						
						canvas.drawBitmap(m_browser,new Rect(0,(cy_image-imageScaleHeight)/2,cx_image,
								(cy_image-imageScaleHeight)/2+imageScaleHeight),
								new Rect(0,0,cx_window,cy_window), paint);
					}
					else
					{
						int imageScaleWidth ;
						// Window narrower than the image: keep the full height and crop the width
						// to cy_image*ratio_window, centred.
						imageScaleWidth = (int)(cy_image*ratio_window);//裁剪成正比例图片
						canvas.drawBitmap(m_browser,new Rect((cx_image-imageScaleWidth)/2,0,
								(cx_image-imageScaleWidth)/2+imageScaleWidth,cy_image),
								new Rect(0,0,cx_window,cy_window), paint);						
					}

				}
				catch(Exception e) 
				{
					 e.printStackTrace();
				}
			}			

		
	    try
		{
	    	//绘制电子白板中的图像和绘图 
	    	for(Graph  p:mListGraph){
	    		// Graphs of other pages stay in the list but are skipped.
	    		if(p.getInfo().getPageOwenTo()==mCurPage) {
					p.draw(canvas);
				}
	    	}
		}
		catch(Exception e)
		{
			
		}
	}
	catch(Exception e) 
	{
		e.printStackTrace();
	}
		
		canvas.save(Canvas.ALL_SAVE_FLAG);

		// Restore the canvas
		canvas.restore();	
		// Any bitmap rebuild also requests a surface repaint.
		mbDraw = true;
	}
	
	
	public void DrawCanvasBackImage()
	{
	}
	
		    
	// 重画EWB bitmap的局部
	public synchronized void drawPartToBitmap(Graph graph, Boolean bDraw) {
		if (graph == null || mBitmap == null)
			return;

		// 准备开始画图，获取控制画布对象
		Canvas canvas = new Canvas(mBitmap);

		// 形成变换矩阵
		Matrix matrix = new Matrix();

		try {
			// 0 绘制合适
			canvas.setMatrix(matrix);

			// 绘图
			// page
			if (graph != null&&graph.getInfo().getPageOwenTo()==mCurPage) { //对当前页进行绘图
				graph.draw(canvas);
			}

		} catch (Exception e) {
			 e.printStackTrace();
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);

		// Restore the canvas
		canvas.restore();

		mbDraw = bDraw;
	}

	/**
	 * Redraws with the graph set to Porter-Duff DST_IN, which keeps destination pixels only where
	 * the source is opaque. Pen trails and flags with bDraw false are redrawn alone; otherwise the
	 * whole bitmap is rebuilt. The mode is cleared afterwards so later draws paint normally.
	 */
	public synchronized void erasePartFromBitmap(Graph graph, Boolean bDraw) {
		if (graph == null)
			return;

		mbDraw = bDraw;

		graph.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		// pen trails and pen flags are redrawn in part only
		if (!bDraw
				&& (graph.getType() == GTP_PENTRAIL || graph.getType() == GTP_PENFLAG)) {
			drawPartToBitmap(graph, false);
		} else {
			drawToBitmap();
		}

		graph.setXfermode(null);
	}

	// 绘图
	public synchronized void Draw() { //绘制到surfaceView中
		if ((this.mSurfaceHolder == null) || (mBitmap == null))
			return;

		Canvas c = null;
		try {
			c = mSurfaceHolder.lockCanvas();
			// lockCanvas returns null while the surface is not ready; nothing was locked, so
			// nothing is posted.
			if(c == null)
				return;
			
			c.drawColor(getResources().getColor(R.color.color_ewb_bkg));

			int w, h;
			// Centring margins: view 1280 wide, mRealWidth 1280, mScale 0.8 gives w = (1280 -
			// 1024)/2 = 128. When zoomed in the value is negative and clamped to 0.
			w = (int) (getWidth() - mRealWidth * mScale) / 2;
			w = w > 0 ? w : 0;
			h = (int) (getHeight() - mRealHeight * mScale) / 2;
			h = h > 0 ? h : 0;

            Rect rect = null;
            Rect rect2 = null;

            // The source rect taken from the current background is also used for the neighbour
            // pages.
            if (mBackBitmap != null)
            	rect = new Rect(0, 0, this.mBackBitmap.getWidth(), this.mBackBitmap.getHeight());
            
            if (mBitmap != null)
            	rect2 = new Rect(0, 0,this.mBitmap.getWidth(), this.mBitmap.getHeight());
            
            Paint paint = new Paint();  
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
			
			// Same slot width that onTouchEvent1 uses to clamp drags, kept in step with the zoom.
			m_nChangeWidth=getWidth()<(int) (mRealWidth * mScale)?(int) (mRealWidth * mScale):getWidth();
			
			// 绘制前一页
			if (!this.isEditable) {
				// Previous page sits one slot to the left, so a drag to offsetX -300 shows its
				// rightmost 300 px.
				if (this.mCurPage > 0&&this.mPreBitmap !=null) {
					Rect des = new Rect(m_nChangeWidth * -1 + w
							- this.mOffsetX, h - this.mOffsetY, (m_nChangeWidth * -1) + (int) (mRealWidth * mScale)
					+ w - this.mOffsetX, (int) (mRealHeight * mScale)+ h - this.mOffsetY
							);
					c.drawBitmap(this.mPreBitmap,rect,des,paint);// 重画
				} 
			}	
			
			Rect desc = new Rect((int)(-this.mOffsetX + w), (int)(-this.mOffsetY + h),
					(int) (mRealWidth * mScale)- this.mOffsetX + w, (int) (mRealHeight * mScale)
							- this.mOffsetY + h);

			c.drawBitmap(this.mBitmap, rect2, desc, paint);// 重画
			
				if (!this.isEditable) {
					if (this.mCurPage <( this.mPageCount-1) &&this.mNextBitmap !=null) {
						Rect des = new Rect( m_nChangeWidth + w- this.mOffsetX, h - this.mOffsetY,
								 m_nChangeWidth + (int)(mRealWidth * mScale)
										+ w - this.mOffsetX, (int)(mRealHeight * mScale)
										+ h - this.mOffsetY);
						c.drawBitmap(this.mNextBitmap, rect, des, paint);// 重画
					} 
				}		
			
			// 绘图 0 绘制合适
			if (mCurGraph != null&&mCurGraph.getInfo().getType()!=GTP_BMP) { //待绘图存在，均绘图
				Matrix mxTemp = new Matrix();
				mxTemp.postScale(this.mPtScale.x * mScale, this.mPtScale.y
						* mScale);
				mxTemp.postTranslate(w - this.mOffsetX, h - this.mOffsetY);

				c.setMatrix(mxTemp);

				if (mCurGraph.getInfo().getPageOwenTo() == mCurPage) { //对当前页进行绘图
					mCurGraph.draw(c);
				}
			
				// Identity matrix again so the toolbar and buttons are drawn in screen pixels.
				mxTemp.reset();
				c.setMatrix(mxTemp);
			}

			Paint mPaint2 = new Paint();
			mPaint2.setColor(Color.RED);
			mPaint2.setStrokeWidth(3);

			mPaint2.setStyle(Paint.Style.STROKE);
			// 设置RectF对象
			// 绘制工具条
			if (isEditable) {
				Rect rect3 = new Rect(0, 0,mToolBmp.getWidth(),mToolBmp.getHeight());
				RectF rectf = new RectF(mRectTool);
				mPaint2.setAntiAlias(true);
				mPaint2.setFilterBitmap(true);
				c.drawBitmap(mToolBmp, rect3, rectf, mPaint2);

				switch (mCurTool) {
				case GTP_PENTRAIL:
					rectf.top += mRectTool.height() * 2 / BUTTONCOUNT;
					break;
				case GTP_LINE:
					rectf.top += mRectTool.height() * 3 / BUTTONCOUNT;
					break;
				case GTP_RECT:
					rectf.top += mRectTool.height() * 4 / BUTTONCOUNT;
					break;
				case GTP_ELLIPSE:
					rectf.top += mRectTool.height() * 5 / BUTTONCOUNT;
					break;
				default:
					break;
				}
				rectf.bottom = rectf.top + mRectTool.height() / BUTTONCOUNT;
				rectf.inset(2, 2);
				c.drawRect(rectf, mPaint2);
			} else {
				Rect rect4 = new Rect((int) mBtnRect.left, (int) mBtnRect.top,
						(int) mBtnRect.right, (int) mBtnRect.bottom);
				// Buttons are drawn only while the overlay is shown; each zoom button is placed
				// one cell plus 10 px further left than the one before.
				if (bZoomShow) {
					Rect rect3 = new Rect(0, 0,mToolButton.getWidth(),mToolButton.getHeight());
					mPaint2.setAntiAlias(true);
					mPaint2.setFilterBitmap(true);
					c.drawBitmap(mToolButton, rect3, rect4, mPaint2);
					//切图
					IAButton btn = findButtonById(mlistButton, BTN_IN);
					mPaint2.setAntiAlias(true);
					mPaint2.setFilterBitmap(true);
					if (btn != null) {
						rect4.offset(
								-(mHeight - border * 2-2) / BUTTONCOUNT -10, 0);
						c.drawBitmap(btn.getBitmapNormal(), btn.getRectOrg(),
								rect4, mPaint2);
					}
					btn = findButtonById(mlistButton, BTN_OUT);
					if (btn != null) {
						rect4.offset(
								-(mHeight - border * 2-2) / BUTTONCOUNT -10, 0);
						c.drawBitmap(btn.getBitmapNormal(), btn.getRectOrg(),
								rect4, mPaint2);
					}

				}
			}

		} catch (Exception e) {
			 e.printStackTrace();
		} finally {

			if (c != null) {
				mSurfaceHolder.unlockCanvasAndPost(c);
			}

		} // try

	}

	// //查找按钮
	public IAButton findButtonById(List<IAButton> list, int id) {
		// Returns the first button with the given id, or null.
		for (IAButton btn : mlistButton) {
			if (btn.getId() == id) {
				return btn;
			}
		}

		return null;
	}

	// 浏览界面手势监听：单击+双击+双指缩放+滑动
	public boolean onTouchEvent1(MotionEvent ev) {

		// The TimerTask's Handler is created together with the task on this thread, so the hide
		// message runs there. 3 s later it hides the buttons, cancels the timer and repaints.
		if (!this.bZoomShow) {
			Timer mTimer = new Timer();
			// 定时某个动作
			TimerTask mTimerTask = new TimerTask() {
				public void run() {

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							if (SurfaceEwb.this.bZoomShow==true)  {
								SurfaceEwb.this.bZoomShow = false;
								if (mTimer != null) {
									mTimer.cancel();
								}
								mbDraw = true;

							}
							break;
						}

						super.handleMessage(msg);
					}
				};
			};
			this.bZoomShow = true;
			mTimer.schedule(mTimerTask, 3000);

		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		
		switch (action & MotionEvent.ACTION_MASK) {
		// Each first touch asks the host activity to handle its menu layout, posting CMD_LAYMENU
		// with this view's id.
		case MotionEvent.ACTION_DOWN: {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("CMD", "CMD_LAYMENU");
			bundle.putInt("ID", this.getId());
			msg.setData(bundle);

			//发送消息
			ActiveMeeting7Activity.mHandler.sendMessage(msg);
			mContext.showReturnNormal();
			
			Calendar myCalendar = Calendar.getInstance();
			// A down within 300 ms of firClick records the gap once, and a gap of 51 to 499 ms
			// counts as a double tap. Downs at 1000 and 1200 ms give 200, a double tap; a gap of
			// 20 ms just resets.
			if (firClick != 0
					&& myCalendar.getTimeInMillis() - firClick <= 300) {
				if (secClick == 0) {
					secClick = myCalendar.getTimeInMillis();
					distanceTime = secClick - firClick;
				}
			} else {
				firClick = myCalendar.getTimeInMillis();
				distanceTime = 0;
			}
			//判断双击状态并计算时间
			if (distanceTime > 50 && distanceTime < DOUBLE_CLICK_TIME) {
				mContext.isReleased = true;
				firClick = 0;
				secClick = 0;
			} else if (distanceTime > 0) {
				firClick = 0;
				secClick = 0;
			}
			
			if (touchState == TOUCH_STATE_RESET) {
				touchState = TOUCH_STATE_MOVING;
			}
			mode = TOUCH_MODE_DRAG;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Subtracting the finger delta makes the page follow the finger. X is clamped to plus
			// or minus one slot, and Y to between 0 and the zoomed page height minus the view
			// height.
			if (mode == TOUCH_MODE_DRAG) {
				
				if (touchState == TOUCH_STATE_MOVING) {
					final int deltaX = (int) (x - mLastMotionX);
					final int deltaY = (int) (y - mLastMotionY);
					//X坐标溢出调整
					mOffsetX -= deltaX;
					if (mOffsetX <= -this.m_nChangeWidth) {
						mOffsetX = -this.m_nChangeWidth;
					} else if (mOffsetX > this.m_nChangeWidth) {
						mOffsetX = this.m_nChangeWidth;
					}
					
					//Y坐标溢出调整
					mOffsetY -= deltaY;
					if (mOffsetY <= 0) {
						mOffsetY = 0;
					} else if (mOffsetY > (int) ((this.mBkgSizeY>0?mBkgSizeY:defaultY) * this.mPtScale.y
							* mScale - mHeight)) {
						mOffsetY = (int) ((this.mBkgSizeY>0?mBkgSizeY:defaultY) * this.mPtScale.y
								* mScale - mHeight);
					}
					
					// Page 0 has no previous page, so X cannot go negative. On the last page X
					// stops at the zoomed page's right edge.
					if(this.mCurPage==0&&this.mOffsetX<0)
					{
						this.mOffsetX=0;
					}
					else if(this.mCurPage==this.mPageCount-1
							&&this.m_nChangeWidth>this.mWidth && this.mOffsetX>=this.m_nChangeWidth-this.mWidth)
					{
						this.mOffsetX=this.m_nChangeWidth-this.mWidth;
					}
					mLastMotionX = x;
					mLastMotionY = y;
				}
			} else if (mode == TOUCH_MODE_ZOOM) {
				// 进行缩放的操作
				float newDist = spacing(ev);
				if (newDist > 10f) {
					float tScale = (newDist - oldDist) / (oldDist*20);	
					tScale = 1 + tScale;
					tScale = mScale * tScale;
					if (tScale < mFitScale)
						tScale = mFitScale;
					if (tScale > 3)
						tScale = 3;// 缩放倍数在合适比例～3倍之间
					
					if(tScale!=mScale)
					{
						int wTemp=0,hTemp=0;
						// Moving the offsets by (tScale - mScale)*mid keeps the pinch midpoint
						// roughly fixed. They are then clamped to the zoomed page's scroll range.
						wTemp=(int)(mOffsetX-(mScale - tScale)* mid.x);
						hTemp=(int)(mOffsetY-(mScale - tScale)* mid.y);
						//X坐标溢出调整
						mOffsetX = wTemp <=0?0:wTemp > (int)((tScale-1<0?0:tScale-1) *this.m_nChangeWidth)?
								(int)((tScale-1<0?0:tScale-1) *this.m_nChangeWidth):wTemp;
						//Y坐标溢出调整
						mOffsetY = hTemp <= 0?0 :hTemp >(int) ((this.mBkgSizeY>0?mBkgSizeY:defaultY) * this.mPtScale.y
								* tScale - mHeight)?(int) ((this.mBkgSizeY>0?mBkgSizeY:defaultY) * this.mPtScale.y
								* tScale - mHeight):hTemp;				
						mScale = tScale;
					}
				}
			}
			break;
			}
		// Release: a tap on the edit button enters editing; a zoom button changes mScale and
		// returns early; any other release ends in a fling or snap page decision.
		case MotionEvent.ACTION_UP: {
			
			if( mBtnRect.contains(ev.getX(), ev.getY())){
				isEditable = true;
			}
			else{
				int btnID = hitButton(new PointF(x, y));
				if (btnID != -1) {
					float scaleOld = this.mScale;
					if (btnID == BTN_IN) {
						
						// BTN_IN multiplies by 0.8 but not below mFitScale; BTN_OUT divides by 0.8
						// but not above 3, e.g. 1.5 becomes 1.875.
						mScale = mScale * ZOOM_SPEED < mFitScale?mFitScale:mScale * ZOOM_SPEED;
						
					} else if (btnID == BTN_OUT) {
						
						mScale = mScale / ZOOM_SPEED > 3?3:mScale / ZOOM_SPEED;
						
					}
					if (scaleOld != this.mScale) {
						int wTemp=0,hTemp=0;
						// Compensates around the view centre: 1.5 to 1.875 with a 1280 slot moves
						// offsetX by 0.375*640 = 240.
						wTemp=(int)(mOffsetX-(scaleOld - mScale)
								* m_nChangeWidth / 2);
						hTemp=(int)(mOffsetY-(scaleOld - mScale)
								* mHeight / 2);
						
						//X坐标溢出调整
						mOffsetX = wTemp <=0?0:wTemp > (int)((mScale-1<0?0:mScale-1) *this.m_nChangeWidth)?
								(int)((mScale-1<0?0:mScale-1) *this.m_nChangeWidth):wTemp;
						//Y坐标溢出调整
						mOffsetY = hTemp <= 0?0 :hTemp >(int) ((this.mBkgSizeY>0?mBkgSizeY:defaultY) * this.mPtScale.y
								* mScale - mHeight)?(int) ((this.mBkgSizeY>0?mBkgSizeY:defaultY) * this.mPtScale.y
								* mScale - mHeight):hTemp;
						try {
							if (mVelocityTracker != null) {
								mVelocityTracker.recycle();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							mVelocityTracker = null;
						}
						
						touchState = TOUCH_STATE_RESET;
						mode = TOUCH_MODE_NONE;
						mbDraw=true;
						return true;
					}
				} 
			}
				
				
				// Velocity in pixels per second; above 600 to the right goes to the previous page,
				// below -600 to the next, otherwise snapToDestination decides from the offset.
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurPage > 0) {
					// Fling enough to move left
					snapToScreen(mCurPage - 1);
				} else if (velocityX < -SNAP_VELOCITY
						&& mCurPage < (mPageCount - 1)) {
					// Fling enough to move right
					snapToScreen(mCurPage + 1);
				} else {
					snapToDestination();
				}
				try {
					if (mVelocityTracker != null) {
						mVelocityTracker.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mVelocityTracker = null;
				}
				touchState = TOUCH_STATE_RESET;
				mode = TOUCH_MODE_NONE;
				
			break;
		}
		// A second finger cancels any single-finger double tap. A two-finger double tap resets the
		// scroll and toggles mScale between mFitScale and 1. A pinch starts only when the fingers
		// are more than 10 px apart.
		case MotionEvent.ACTION_POINTER_DOWN: {
			//双指控制流程
			firClick = 0;
			secClick = 0;
			Calendar myCalendar = Calendar.getInstance();
			if (firClick2 != 0
					&& myCalendar.getTimeInMillis() - firClick2 <= 300) {
				if (secClick2 == 0) {
					secClick2 = myCalendar.getTimeInMillis();
					distanceTime = secClick2 - firClick2;
				}
			} else {
				firClick2 = myCalendar.getTimeInMillis();
				distanceTime = 0;
			}
			if (distanceTime > 50 && distanceTime < DOUBLE_CLICK_TIME) {
				mOffsetX = 0; 
				mOffsetY = 0;
				if (mScale != mFitScale) {
					mScale = mFitScale;
				} else {

					mScale = 1;
                
				}
				
				firClick2 = 0;
				secClick2 = 0;
				mbDraw=true;
			} else if (distanceTime > 0) {
				
				firClick2 = 0;
				secClick2 = 0;
			}

			oldDist = spacing(ev);
			if (oldDist > 10f) {
				midPoint(mid, ev);
				mode = TOUCH_MODE_ZOOM;
			}
			break;
		}

		case MotionEvent.ACTION_POINTER_UP:
			mode = TOUCH_MODE_NONE;
			break;
		}
		// Recorded after every event so the next move's delta is measured from this one.
		mLastMotionX = x;
		mLastMotionY = y;
		mbDraw=true;
		return true;
	}
	
	
	/**
	 * Chooses a page from the scroll left after a slow release. When the zoomed page is wider than
	 * the screen, going more than 1/6 screen past an edge turns the page and smaller overshoots
	 * snap back. Otherwise more than half a screen either way turns, e.g. 1200 px screen with
	 * offset 700 goes to the next page.
	 */
	public void snapToDestination() {
		final int screenWidth = getWidth();
		if(m_nChangeWidth>screenWidth)
		{
			if(this.mOffsetX>=m_nChangeWidth - screenWidth +screenWidth/6) {
				this.mOffsetX=0;
				int destScreen = mCurPage+1;
				snapToScreen(destScreen);
			}
			else if(this.mOffsetX<=-screenWidth/6) {
				this.mOffsetX=0;
				int destScreen = mCurPage-1;
				snapToScreen(destScreen);
			}else if(this.mOffsetX>=-screenWidth/6&&this.mOffsetX<=0) {
				this.mOffsetX=0;
			}else if(this.mOffsetX>=m_nChangeWidth - screenWidth && this.mOffsetX<=m_nChangeWidth - screenWidth +screenWidth/6) {
				this.mOffsetX=m_nChangeWidth - screenWidth ;
			}else if(this.mOffsetX<=-(m_nChangeWidth - screenWidth) && this.mOffsetX>=-(m_nChangeWidth - screenWidth +screenWidth/6)) {
				snapToScreen(mCurPage);
			}
			
		}else
		{
			final int whichScreen = this.mOffsetX > screenWidth / 2 ? mCurPage + 1 : (this.mOffsetX < -screenWidth / 2? mCurPage - 1 :mCurPage);
			snapToScreen(whichScreen);
		}
	}
     
	/**
	 * Clamps the target to [0, mPageCount-1]. Outside admin restrictions it sends a page-turn
	 * record to the others, then turns locally. A non-admin in admin mode who is not speaker, or
	 * is speaker without whiteboard rights, only turns locally.
	 */
	public void snapToScreen(int whichScreen) {
		final int newPage = Math.max(0, Math.min(whichScreen, mPageCount - 1));
		
		if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& !UserStatus.bSpeaker)
		{
			setCurPage(newPage);
			return;
		}
		else if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& UserStatus.bSpeaker)
		{
			if(!UserStatus.bCanUseWb) {
				setCurPage(newPage);
				return;
			}
		}
		
		// Record: page, userId, id, GTP_VerEx, dir, GTP_PAGE_NUM, dir, name length, name bytes,
		// each int 4 bytes little-endian. This is the exact order onUnitData reads a VerEx page
		// record.
		int nOff = 0;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		byte[] temp;

		try {
			temp = intToBytes(newPage);
			out.write(temp);
			nOff += 4;

			temp = intToBytes(mInfo.getUserId());
			out.write(temp);
			nOff += 4;

			temp = intToBytes(mInfo.getId());
			out.write(temp);
			nOff += 4;

			temp = intToBytes(GTP_VerEx);
			out.write(temp);
			nOff += 4;

			temp = intToBytes(mDir);
			out.write(temp);
			nOff += 4;

			temp = intToBytes(GTP_PAGE_NUM);
			out.write(temp);
			nOff += 4;
			
			temp = intToBytes(mDir);
			out.write(temp);
			nOff += 4;

			// 文件名
			String file = mCurFilePrefix + newPage+".acz";
			file = file.replace(mContext.mLocalFilePath, "");
			while(file.charAt(0)=='/')
			{
				file = file.substring(1);
			}
			file = file.replace("/","\\");
			Log.d(TAG, "file:"+file+", dwDir:"+mDir);
			byte[] bytes = file.getBytes();
			temp = intToBytes(bytes.length);
			out.write(temp);
			nOff += 4;

			out.write(bytes);
			nOff += bytes.length;

			temp = baos.toByteArray();
			out.close();
			baos.close();
			// nOff equals the buffer length, since every write was counted.
			mContext.nativeEWBData(temp, nOff);

		} catch (IOException e) {
			 e.printStackTrace();
		}

		setCurPage(newPage);
		
		
	}
	
	/**
	 * While editing, drawing happens only when the activity's layout state is 1; in other layouts
	 * the touch only posts CMD_LAYMENU and goes to the default handler.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		boolean bResult = true;

		if (!isEditable) {
			bResult = onTouchEvent1(ev);
		} else {
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);
			PointF point = new PointF(ev.getX(), ev.getY());
			float x = ev.getX();
			float y = ev.getY();

			if (ActiveMeeting7Activity.mLayoutState == 1) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mContext.showReturnNormal();
					touchDown(point);
					// Start point for the 5 px repaint throttle on later moves.
					lastpoint = new PointF(x, y);

					return bResult;

				case MotionEvent.ACTION_MOVE: {
					touchMove(point);
					float xd = Math.abs(lastpoint.x - x);
					float yd = Math.abs(lastpoint.y - y);
					// 移动超过5个像素时才重绘
					if (xd > 5 || yd > 5) {
						lastpoint.set(x, y);
						mbDraw=true;
					}

					return bResult;
				}

				case MotionEvent.ACTION_UP:
					touchUp(point);
					try {
						if (mVelocityTracker != null) {
							mVelocityTracker.recycle();
							mVelocityTracker = null;
						}
					} catch (Exception e) {
						 e.printStackTrace();
					}
					// The committed graph is not in mBitmap yet, so the whole page is rebuilt.
					drawToBitmap();
					return bResult;
				}
			} else {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("CMD", "CMD_LAYMENU");
				bundle.putInt("ID", this.getId());
				msg.setData(bundle);

				ActiveMeeting7Activity.mHandler.sendMessage(msg);
			}

			bResult = super.onTouchEvent(ev);

		}

		return bResult;

	}

	
	// ///触摸到下笔
	public void touchDown(PointF point) {

		if (!mRectTool.contains(point.x, point.y)) {

			// Converts in place to logical coordinates, so the caller's PointF is changed.
			DptoLp(point);

			if (mCurGraph != null) { //对于已经存在的绘图数据
				if (mCurGraph.getRect().contains(point.x, point.y)) { //判断点击坐标是否在原矩形范围内
					mCurGraph.setPtLast(point); //更新最后画笔位置
					return;
				} else {
					mCurGraph.setState(SurfaceEwb.GST_NONE);
					mCurGraph = null;
				}
			}

			mCurGraph = createGraph(mCurTool);
			if (mCurGraph != null) { //根据当前类型创建相应的CurGraph
				mCurGraph.setPtLast(point); //记录画笔操作点

				if (mCurTool == GTP_PENTRAIL) { //若为曲线
					mCurGraph.addPoint(point); //添加曲线原始点
				} else if (mCurTool == GTP_LASERPEN) { //若为激光笔
					mCurGraph.addPoint(new PointF(point.x - 4, point.y - 4)); //起始点为笔所在位置偏左上
					mCurGraph.addPoint(new PointF(point.x + 4, point.y + 4)); //末尾点为偏移位置生成
				} else {
					mCurGraph.addPoint(point); //添加起始点
					mCurGraph.addPoint(point); //添加末尾点
				}
			}

		}

	}

	// ////下笔移动
	public void touchMove(PointF point) {

		// Toolbar touches are ignored here too, so a stroke dragged across the toolbar stops
		// growing there.
		if (!mRectTool.contains(point.x, point.y)) {
			if (mCurGraph == null)
				return;

			DptoLp(point);

			switch (mCurTool) {
			case SurfaceEwb.GTP_PENTRAIL:
				mCurGraph.addPoint(point);
				
				// Starting with mPointCount 1, the tenth move passes the check. The chunk then
				// holds 11 points, and the next curve starts from that same point so the pieces
				// join.
				if(mPointCount++>=mMaxPointCount)
				{
					if (mCurGraph != null) {//上一个，内存创建，当前逻辑不合理，需要优化
							// Selector graphs are never stored or sent.
							if (mCurGraph.getInfo().getType()!=GTP_OBJECT) {
								mListGraph.add(mCurGraph);
								// Leaving this block skips only the send; the chunk stays in the
								// local list. A restricted user is anyone in admin mode who is not
								// admin and is either not speaker or lacks whiteboard rights.
								sendCurve: {
									if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& !UserStatus.bSpeaker)
									{
										break sendCurve;
									}
									else if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& UserStatus.bSpeaker)
									{
										if(!UserStatus.bCanUseWb) {
											break sendCurve;
										}
									}
									// Room for the graph payload plus the 16-byte header of page,
									// user, id and type.
									int len = mCurGraph.getDataLen() + 16; //获取数据长度
									byte[] data = new byte[len]; //创建空数据
									len = onGetUnitData(data, len, mCurGraph); //生成单元数据
									mContext.nativeEWBData(data, len); //传给函数处理
								}
							}
					}
					
					//new curgraph
					mCurGraph = createGraph(mCurTool); //根据当前类型创建相应的CurGraph
					mCurGraph.addPoint(point);
					mPointCount = 1;
					
					drawToBitmap();
				}

				break;
			// A picked graph moves by the distance from its last point; otherwise the selection's
			// second corner follows the finger.
			case SurfaceEwb.GTP_OBJECT:
				if (mCurGraph.getState() == GST_EDIT) {
					mCurGraph.move(point, mCurGraph.getPtLast());
				} else {
					mCurGraph.setPointByIndex(1, point);
				}
				break;
			case SurfaceEwb.GTP_LINE:
			case SurfaceEwb.GTP_RECT:
			case SurfaceEwb.GTP_ELLIPSE:
			case SurfaceEwb.GTP_ROUNDRECT:
			case SurfaceEwb.GTP_CIRCLE:
				mCurGraph.setPointByIndex(1, point);
				break;
			case SurfaceEwb.GTP_DEL:
				mCurGraph.setPointByIndex(1, point);
				break;
			// The laser box is moved whole rather than stretched.
			case SurfaceEwb.GTP_LASERPEN:
				mCurGraph.move(point, mCurGraph.getPtLast());
				break;
			default:
				break;
			}

		}

	}

	// ///////抬起笔
	public void touchUp(PointF point) {

		if (mRectTool.contains(point.x, point.y)
				|| mBtnRect.contains(point.x, point.y)) {
			if (mBtnRect.contains(point.x, point.y)&&(!this.isEditable)) {
				isEditable = !isEditable;
				mbDraw=true;
				
			} else {

				// Cell index from the tap height: toolbar top 34, height 978, cell 978/9 = 108; a
				// tap at y 300 gives (300-34)/108 = 2, the pen.
				int i = (int) (point.y - mRectTool.top)
						/ ((int) mRectTool.height() / BUTTONCOUNT);

				switch (i) {
				// Leaves editing and returns before the repaint request that the other cells reach
				// at the end.
				case 0:
					isEditable = !isEditable;
					mbDraw=true;
					
					return ;
				case 1:
					Toast.makeText(mContext, "该功能暂时未开通", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					setTool(SurfaceEwb.GTP_PENTRAIL);
					break;
				case 3:
					setTool(SurfaceEwb.GTP_LINE);
					break;
				case 4:
					setTool(SurfaceEwb.GTP_RECT);
					break;
				case 5:
					setTool(SurfaceEwb.GTP_ELLIPSE);
					break;
				case 6:
					// Preselects the current width in the list, or entry 0 if it is not found; the
					// choice changes mInfo, so only later graphs get it.
					try {
						int nCurWidth = 0;
						for (int j = 0; j < lineWidths.length; j++) {
							if (this.mInfo.getLineWidth() == Integer
									.parseInt(lineWidths[j])) {
								nCurWidth = j;
								break;
							}
						}
						if (nCurWidth >= lineWidths.length)
							nCurWidth = 0;
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
								.setTitle(
										getResources()
												.getString(
														R.string.surface_ewb_line_width_set))
								.setSingleChoiceItems(lineWidths, nCurWidth,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												setLineWidth(Integer
														.parseInt(lineWidths[which]));
												dialog.dismiss();
											}
										});
						builder.show();
					} catch (Exception ex) {
					}
					break;
				case 7:
					try {

						// Starts from the current frame colour; the chosen colour also applies
						// only to later graphs.
						new ColorPickerDialog2(
								getContext(),
								new ColorPickerDialog2.OnColorChangedListener() {
									@Override
									public void colorChanged(int color) {
										setColor(color);
									}
								}, mInfo.getFrameColor()).show();
					} catch (Exception ex) { 
						ex.printStackTrace(); 
					}
					break;
				case 8:
				{
				   // Clears the current page locally, then, if allowed, sends a 17-byte refresh
				   // record (page, user, id, GTP_REFRESH, flag 0). onUnitData applies it on the
				   // other side by calling fresh(0).
				   fresh(0);
				   if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& !UserStatus.bSpeaker)
	               {
	            	   break;
	               }
	               else if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& UserStatus.bSpeaker)
	               {
	            	   if(!UserStatus.bCanUseWb)
	                   {
	                       break;
	                   }
	               }
				   {
				       int nOff=0;
					   ByteArrayOutputStream baos = new ByteArrayOutputStream();
					   DataOutputStream out=new DataOutputStream(baos);
					   try {
						   byte[] temp = intToBytes(mCurPage);
						   out.write(temp); nOff+=4;
						   temp = intToBytes(mInfo.getUserId());
						   out.write(temp); nOff+=4;
						   temp = intToBytes(mInfo.getId());
						   out.write(temp);nOff+=4;
						   temp = intToBytes(GTP_REFRESH);
						   out.write(temp); nOff+=4;  
						   byte cFlag=0;
						   out.write(cFlag); nOff+=1;
						   
					   	   temp = baos.toByteArray();
						   out.close();
						   baos.close(); 
						   mContext.nativeEWBData(temp, nOff);
					   } catch (IOException e) {
						   e.printStackTrace();
					   }
				   }				
				   break ;
				}
				default:
					break;
				}

			}
            mbDraw=true;
		} else {
			if (mCurGraph != null) { //针对绘制菜单位置外的操作
				// Same conversion as in touchDown, so stored points are logical.
				DptoLp(point);
				switch (mCurTool) {
				case SurfaceEwb.GTP_OBJECT:
					// //在选择当前操作元素中
					if (mCurGraph.getState() == GST_EDIT
							&& mCurGraph.getType() != GTP_OBJECT) {
						mCurGraph.move(point, mCurGraph.getPtLast());

						mCurGraph.setState(GST_NONE);

						// 画线完成后存储数据
						if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& !UserStatus.bSpeaker)
						{
							mCurGraph = null;
							break;
						}
						else if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& UserStatus.bSpeaker)
						{
							if(!UserStatus.bCanUseWb) {
								mCurGraph = null;
								break;
							}
						}
						int len = mCurGraph.getDataLen() + 16;
						byte[] data = new byte[len];
						len = onGetUnitData(data, len, mCurGraph);
						mContext.nativeEWBData(data, len);
						mCurGraph = null;
						break;
					}
					/*
					 		判断是否为已有对象
					 */
					try {
						
						// Otherwise the selection picks the first current-page graph lying wholly
						// inside it and marks it for editing. The return skips the commit, so the
						// selector is never stored.
						int nSize = mListGraph.size();

						for (int i = 0; i < nSize; i++) {
							if (mListGraph.get(i).getInfo().getPageOwenTo() == mCurPage && mCurGraph.getRect().contains(
									mListGraph.get(i).getRect())) {
								
								mCurGraph = mListGraph.get(i);
								mCurGraph.setState(GST_EDIT);
								
								break;
							}// if
						}// for

					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				case SurfaceEwb.GTP_PENTRAIL:
					mCurGraph.addPoint(point);
					break;
				case SurfaceEwb.GTP_LINE:
				case SurfaceEwb.GTP_RECT:
				case SurfaceEwb.GTP_ELLIPSE:
				case SurfaceEwb.GTP_ROUNDRECT:
				case SurfaceEwb.GTP_CIRCLE:
					mCurGraph.setPointByIndex(1, point);
					break;
				// Deletes every current-page graph lying wholly inside the selection, locally even
				// without rights. It then sends the count followed by (owner userId, graph id)
				// pairs, the layout onUnitData reads for GTP_DEL.
				case SurfaceEwb.GTP_DEL: {
					{
						int nSize = mListGraph.size();
						Map<Graph,Integer> map = new HashMap<Graph, Integer>();
						for (int i = 0; i < nSize; i++) {

							Graph gp = mListGraph.get(i);

							if (gp.getInfo().getPageOwenTo() == mCurPage && mCurGraph.getRect().contains(gp.getRect())) {
									map.put(gp, gp.getInfo().getUserId());
																
								// Stepping back keeps the element that slid into slot i from being
								// skipped.
								mListGraph.remove(i);
								i--;
								nSize--;

							}// if
						}// for
						if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& !UserStatus.bSpeaker)
						{
							mCurGraph = null;
							break;
						}
						else if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& UserStatus.bSpeaker)
						{
							if(!UserStatus.bCanUseWb) {
								mCurGraph = null;
								break;
							}
						}					
					   int nOff=0;
					   ByteArrayOutputStream baos = new ByteArrayOutputStream();
					   DataOutputStream out=new DataOutputStream(baos);
					   try {						 
						   byte []temp = intToBytes(mCurPage);
						   out.write(temp); nOff+=4;
						   temp = intToBytes(mInfo.getUserId());
						   out.write(temp); nOff+=4;
						   temp = intToBytes(mInfo.getId());
						   out.write(temp);nOff+=4;
						   // mInfo's type is GTP_DEL here because createGraph set it when the
						   // selector was made.
						   temp = intToBytes(mInfo.getType());
						   out.write(temp);nOff+=4;  //(GTP_DEL)
						   temp = intToBytes(map.size());
						   out.write(temp);nOff+=4;
						   
						   Iterator iter = map.keySet().iterator();
						   while (iter.hasNext()) {  
						       Graph key = (Graph) iter.next();  
						        temp = intToBytes(map.get(key));
							    out.write(temp);nOff+=4;
							    
						        temp = intToBytes(key.getInfo().getId());
								out.write(temp);nOff+=4;
						    }  						   
						 

						   temp = baos.toByteArray();
						   out.close();
						   baos.close(); 
						   mContext.nativeEWBData(temp, nOff);
					   } catch (IOException e) {
						   e.printStackTrace();
					   }
					   
					}	
					// No redraw here; onTouchEvent rebuilds the bitmap after touchUp returns.
					mCurGraph = null;
					return;
				}
				}// switch

				// 画线完成后存储数据
				if (mCurGraph != null) {
					if (mCurGraph.getInfo().getType()!=GTP_OBJECT) {
						mListGraph.add(mCurGraph);
						
						sendGraph: {
							if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& !UserStatus.bSpeaker)
							{
								break sendGraph;
							}
							else if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& UserStatus.bSpeaker)
							{
								if(!UserStatus.bCanUseWb) {
									break sendGraph;
								}
							}
							
							int len = mCurGraph.getDataLen() + 16;
							byte[] data = new byte[len];
							len = onGetUnitData(data, len, mCurGraph);
                        					
							mContext.nativeEWBData(data, len);
						}
					}
				}
				mCurGraph = null;
			} // if (mCurGraph != null)
		}// else

	}

	// 输入文字
	public void textInput(PointF point) {
		final Dialog dlg = new Dialog(getContext(),
				android.R.style.Theme_Panel);
		PointF mPt = new PointF(point.x, point.y);
		View dlgView = LayoutInflater.from(getContext()).inflate(
				R.layout.textinput, null);
		final EditText edtxt = (EditText) dlgView.findViewById(R.id.textInput);
		Button bnOk = (Button) dlgView.findViewById(R.id.finish);
		Button bnCancel = (Button) dlgView.findViewById(R.id.cancel);
		bnOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// Cancel switches the tool to the selector and closes the dialog.
		bnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setTool(GTP_OBJECT);
				dlg.dismiss();
			}
		});

		dlg.setContentView(dlgView);
		dlg.show();
	}

	// 粘贴图象
	public void pasteBmp(Bitmap xbmp) {

		// 创建图片对象
		mCurGraph = createGraph(GTP_BMP);

		if (mCurGraph != null) {
			if (((GBmp) mCurGraph).pasteBmp(xbmp, new Point(0, 0), 0, 0,
					null, false)) {
				mListGraph.add(mCurGraph);
			}

			drawPartToBitmap(mCurGraph, true);

			if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& !UserStatus.bSpeaker) {
				mCurGraph = null;
				return;
			}
		    else if((UserStatus.bAdminMode && !UserStatus.bIsAdmin)&& UserStatus.bSpeaker)
		    {
		    	if(!UserStatus.bCanUseWb) {
					mCurGraph = null;
					return;
				}
		   }
			
				
				int datalen = mCurGraph.getDataLen() + 16;
				byte[] data = new byte[datalen];
				int nOff = onGetUnitData(data, datalen, mCurGraph);
				mContext.nativeEWBData(data, nOff);
			

			mCurGraph = null;
		}

	}

	
	public Boolean getIsEdit() {
		return isEditable;
	}

	/**
	 * Type 0 removes the current page's graphs. Type 1 clears all graphs and backgrounds,
	 * resetting to the default page count. Type 2 does the same and returns to browsing mode.
	 * Every call ends with a full redraw.
	 */
	public void fresh(int freshType) {
		if (freshType == 0) { //删除页面内容
			for (int i = 0; i < mListGraph.size(); i++) {
				if (mListGraph.get(i).getInfo().getPageOwenTo() == mCurPage) {
					mListGraph.remove(i);
					// Step back after removal so the next graph is not skipped.
					i--;
				}
			}
		} else if (freshType == 1) {
			mListGraph.clear();
			setBackBitmap(null, false);
		} else if (freshType==2) {
			isBrowser = true;
			mListGraph.clear();
			setBackBitmap(null, false);
		}
		drawToBitmap();
	}

	// /////////网络/////////////

	// ////得到原始数据
	public int getAllData(byte[] data, int len) {
		int nOff = 0, nCount = 0;

		byte[] temp = null;

		int[] posLen = new int[mListGraph.size() * 2];

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		// DataOutputStream passes bytes straight through to baos, so mixing writes to out and baos
		// keeps their order.
		try {
			out.writeInt(nCount);
			nOff += 4;

			for (int i = 0; i < mListGraph.size(); i++) {
				Graph p = mListGraph.get(i);
				EwbInfo info = p.getInfo();

				// posLen keeps, per graph, the offset of its length word and the final record
				// length.
				posLen[nCount * 2] = nOff;
				nCount++;

				temp = intToBytes(p.getDataLen() + 16);
				out.write(temp);
				nOff += 4;

				// //ewbinfo
				temp = intToBytes(info.getEwbId());
				out.write(temp);
				nOff += 4;

				temp = intToBytes(info.getPageOwenTo());
				out.write(temp);
				nOff += 4;

				temp = intToBytes(info.getUserId());
				out.write(temp);
				nOff += 4;

				temp = intToBytes(info.getType());
				out.write(temp);
				nOff += 4;

				byte[] uData = new byte[p.getDataLen()];
				// // ::注意内存泄露(数据长度与量大时)
				int nLenData = p.getNetData(uData);

				baos.write(uData, 0, nLenData);
				nOff += nLenData;

				// The record length excludes its own 4-byte field, so 16 header bytes plus the
				// bytes getNetData actually produced.
				posLen[(nCount - 1) * 2 + 1] = nLenData + 16;
			}

			temp = intToBytes(mCurEwb);
			out.write(temp);
			nOff += 4;

			temp = intToBytes(mCurPage);
			out.write(temp);
			nOff += 4;

			temp = baos.toByteArray();
			out.close();
			baos.close();
		} catch (IOException e) {
			 e.printStackTrace();
		}

		// Patches the count at offset 0 and each length word now that the sizes are known.
		System.arraycopy(intToBytes(nCount), 0, temp, 0, 4);
		for (int i = 0; i < nCount; i++) {
			System.arraycopy(intToBytes(posLen[i * 2 + 1]), 0, temp,
					posLen[i * 2], 4);
		}
		System.arraycopy(temp, 0, data, 0, nOff);

		return nOff;

	}

	// //得到原始数据大小
	public int getAllDataLen() {
		int nLen = 0;
		if (mListGraph.size() != 0) {
			for (int i = 0; i < mListGraph.size(); i++) {
				Graph p = mListGraph.get(i);
				nLen += p.getDataLen() + 24;
			}
			nLen += 8;
			return nLen;
		}
		return 0;
	}

	/**
	 * The first little-endian int is a sub-command and the rest is the payload. Command 2 carries
	 * the whole board; 0 and 5 carry single records. A 21-byte packet is 4 command bytes plus a
	 * 17-byte refresh record.
	 */
	public synchronized void onRcvRawData(byte[] data, int len) throws Exception {
		int nOff = 0;
		byte[] temp = null;
		int nScmd = 0;

		if (len < 4)
			return;

		// sCmd;
		temp = new byte[4];
		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		nScmd = BytesToInt(temp);

		temp = new byte[len - 4];
		System.arraycopy(data, nOff, temp, 0, len - 4);
		nOff = len - 4 + 4;

		switch (nScmd) {
		case 2:
			// //电子白板数据(全部)
			if (len > 21) {
				isBrowser = false;
			}
			onRcvAllData(temp, len - 4);
			drawToBitmap();
			break;
		case 0:
			// //0， 电子白板数据(局部更新,或清空)
			if (len == 21) {
				Log.i("info","刷新白板---"+nScmd);
				onUnitData(temp, len - 4);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				sendEwbMessage = false;
				isFirstEwbLen21 = false;
				bundle.putString("CMD", "EWB_REFRESH");
				msg.setData(bundle);

				//发送消息
				ActiveMeeting7Activity.mHandler.sendMessage(msg);
				break;
			}
			// fall through
		case 5:
			if (len > 21) {
				isBrowser = false;
			}
			onUnitData(temp, len - 4);
			Log.i("info","temp"+temp.toString()+"---"+data.toString()+"---"+len+"---"+nScmd);
			// The first long record after a reset posts EWB_FLUSH once; sendEwbMessage blocks
			// repeats.
			if (sendEwbMessage &&  len > 21) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				sendEwbMessage = false;
				isFirstEwbLen21 = false;
				bundle.putString("CMD", "EWB_FLUSH");
				msg.setData(bundle);

				//发送消息

				ActiveMeeting7Activity.mHandler.sendMessage(msg);
			}
			// The first 21-byte record posts EWB_FLUSH. Later ones post CMD_CLOSEEWB and re-arm
			// sendEwbMessage, so the next long record flushes again.
			if (len == 21 && !isFirstEwbLen21) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("CMD", "CMD_CLOSEEWB");
				msg.setData(bundle);

				//发送消息
				ActiveMeeting7Activity.mHandler.sendMessage(msg);
				this.isFirstEwbLen21 = false;
				this.sendEwbMessage = true;
				break;
			} else if (len == 21 && isFirstEwbLen21) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				isFirstEwbLen21 = false;
				sendEwbMessage = false;
				
				bundle.putString("CMD", "EWB_FLUSH");
				bundle.putInt("len", len);
				msg.setData(bundle);
				//发送消息
				ActiveMeeting7Activity.mHandler.sendMessage(msg);
			}
			break;
			
		default:
			break;
		}
	}

	// //得到所有数据
	public void onRcvAllData(byte[] data, int len) {
		
		Log.i("ewb", "onRcvAllData");
		
		int nOff = 0, nCount = 0;
		byte[] temp = null;

		// 电子白板单元数据个数
		temp = new byte[4];
		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		nCount = BytesToInt(temp);

		int length;
		for (int i = 0; i < nCount; i++) {
			System.arraycopy(data, nOff, temp, 0, 4);
			nOff += 4;
			length = BytesToInt(temp);

			if (nOff + length > len)
				break;
			byte[] param = new byte[length];
			System.arraycopy(data, nOff, param, 0, length);
			onUnitData(param, length);
			// //
			nOff += length;
		}

	}
	
	// /////////单元数据/////////////
	public synchronized Boolean onUnitData(byte[] data, int len) {
		int nOff = 0, pageId = 0, userId = 0, id = 0, type = 0;
		int ewbId = 0;
		
		byte[] temp = new byte[4];
		Boolean bObjectExist = false;

		// 单元数据基本属性
		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		pageId = BytesToInt(temp); // 页id
		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		userId = BytesToInt(temp); // 所属用户id
		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		id = BytesToInt(temp); // 本身id
		System.arraycopy(data, nOff, temp, 0, 4);
		nOff += 4;
		type = BytesToInt(temp); // 类型

		if (type == GTP_VerEx) 
		{	
			System.arraycopy(data, nOff, temp, 0, 4);
			nOff += 4;
			this.mDir = BytesToInt(temp); // 编号
			System.arraycopy(data, nOff, temp, 0, 4);
			nOff += 4;
			type = BytesToInt(temp); // 类型
		}	
		
		// Deletes each (userId, id) pair of any type. The current graph is dropped if it is
		// deleted, and the bitmap is rebuilt after the last pair; a count of 0 rebuilds nothing.
		if( type == GTP_DEL )
		{
			//类型为删除
			System.arraycopy(data, nOff, temp, 0, 4);
			nOff += 4;
			int nCount = BytesToInt(temp);
			for( int i=0; i<nCount; i++ )
			{
				//获取用户id以及笔迹id
				System.arraycopy(data, nOff, temp, 0, 4);
				nOff += 4;
				int delUserId = BytesToInt(temp);
				System.arraycopy(data, nOff, temp, 0, 4);
				nOff += 4;
				int delId = BytesToInt(temp);
				
				//删除对象
				int idx = find(mListGraph, delUserId, delId, -1);
				
				if( idx>=0 )
				{
					Graph p = mListGraph.get(idx);

					// if 多选删除
					RectF rectf = p.getRect();
					// RectF.union replaces an empty rectangle outright, so starting from (0,0,0,0)
					// the first union sets the area.
					rectFresh.union((int) rectf.left, (int) rectf.top,
							(int) rectf.right, (int) rectf.bottom);

					if ((mListGraph.get(idx) == mCurGraph)) {
						mCurGraph = null;
					}

					mListGraph.remove(idx);
				}
								
				if( i==nCount-1){
					drawToBitmap();
				}
			
			}
		}else if (type == GTP_MOVE) {
			// 不处理移动操作
		} else if (type == GTP_PAGE_NUM || type == GTP_VerEx){
			
			// Page record body: dir, name length, name. ViewJpgFile may load a new background set;
			// the name is also kept in mCurFilePath when it contains dir in decimal.
			if (type == GTP_PAGE_NUM) {
				//对页号数据特殊处理
				
				//获取mDir
				System.arraycopy(data, nOff, temp, 0, 4);
				nOff += 4;
				this.mDir = BytesToInt(temp);
				
				//获取文件名
				System.arraycopy(data, nOff, temp, 0, 4);
				nOff += 4;
				int slen = BytesToInt(temp);
				if (slen > 0 && len - nOff >= 0) {
					String filePath = new String(data, nOff, slen);
						
					if(filePath.contains(String.format("%d", this.mDir))) {
						this.mCurFilePath = filePath;
						Log.d(TAG, filePath);
					}
					
					
										
					ViewJpgFile(filePath,false);
					
				}
			}
			
			//切换到对应页
			if (mCurPage != pageId) {
				setCurPage(pageId);
			}
			drawToBitmap();
		
			
		} else if( type == GTP_REFRESH ) {
			//刷新白板
			byte cFlag= data[nOff];
			nOff+=1;
			fresh( cFlag );
			return true;
		}  else {
			
			// A graph is matched on user, id and type. An existing one has its old area (widened
			// by half the line width, e.g. 3 px for width 6) marked dirty and erased, then it is
			// updated in place. Otherwise a new graph is created.
			int idx = find(mListGraph, userId, id, type); //查找图形数据，若存在，则返回其在列表中的下标
			Graph pGraph;
			if (idx >= 0) { //已存在

				RectF rectf = mListGraph.get(idx).getRect();
				int w = mListGraph.get(idx).getInfo().getLineWidth();
				
				rectf.inset((-1 * w) / 2, (-1 * w) / 2);
				
				rectFresh.union((int) rectf.left, (int) rectf.top,
						(int) rectf.right, (int) rectf.bottom);
				
				pGraph = mListGraph.get(idx); //获取图形对象
				erasePartFromBitmap(pGraph, false); //删除该部分位图信息
				bObjectExist = true;
			} else { //该图形未存在
				pGraph = createGraph(type); //创建图形对象
			}
			if (pGraph != null && len > nOff) {

				byte[] param = new byte[len - nOff]; //获取数据，为信息的正文
				System.arraycopy(data, nOff, param, 0, len - nOff);
				// ewbId is still 0 here; the other fields come from the header.
				pGraph.onNetData(ewbId, pageId, userId, id, param, len - nOff); //更新图形数据
				
			
				// A record that yields no points is rejected and a new graph is not stored.
				if (pGraph.points.size() == 0) {
					return false;
				}

				if (pGraph != null && !bObjectExist) {//该页不存在此图形数据信息，将其新加入列表
					mListGraph.add(pGraph);
				}
				
				// Graphs of other pages are stored but neither drawn nor scrolled into view.
				if (mCurPage != pageId) //与当前页不同
				{
					return true;
				}
				drawPartToBitmap(pGraph, false); //绘制该部分
				//更新脏区
				RectF rectf = pGraph.getRect();
				int w = pGraph.getInfo().getLineWidth();
				rectf.inset((-1 * w) / 2, (-1 * w) / 2); //向外扩展
				rectFresh.union((int) rectf.left, (int) rectf.top,
						(int) rectf.right, (int) rectf.bottom);
			}

		}

		// 5 px of slack around the changed area.
		rectFresh.inset(-5, -5); //向外扩展

		// The result is in page pixels without the scroll offset, which is why it is compared with
		// mOffsetX and mOffsetY below.
		RectF rectf = LPtoDPRect(rectFresh);

		// Scrolls right just enough to show the right edge, never scrolling back and never past
		// the page end. E.g. view 1280, right edge 1500, offset 0 gives 220 if the page allows it.
		if (rectf.right > mWidth) {
			mOffsetX = (int) rectf.right - mWidth < mOffsetX ? mOffsetX
					: (int) rectf.right - mWidth > (int) ((this.mBkgSizeX>0?mBkgSizeX:defaultX)
							* this.mPtScale.x * mScale - mWidth) ? (int) ((this.mBkgSizeX>0?mBkgSizeX:defaultX)
							* this.mPtScale.x * mScale - mWidth)
							: (int) rectf.right - mWidth;
		}

		if (rectf.bottom > mHeight) {

			mOffsetY = (int) rectf.bottom - mHeight < mOffsetY ? mOffsetY
					: (int) rectf.bottom - mHeight > (int) ((this.mBkgSizeY>0?mBkgSizeY:defaultY) * this.mPtScale.y
							* mScale - mHeight) ? (int) ((this.mBkgSizeY>0?mBkgSizeY:defaultY) * this.mPtScale.y
							* mScale - mHeight)
							: (int) rectf.bottom - mHeight;
		}

		// Left and top edges take priority over the right and bottom adjustments; the top keeps
		// 100 px of margin above the change.
		if (rectf.left < mOffsetX) {
			mOffsetX = (int) rectf.left < 0 ? 0 : (int) rectf.left;
		}

		if (rectf.top < mOffsetY) {
			mOffsetY = (int) rectf.top - 100 < 0 ? 0 : (int) rectf.top - 100;
		}

		// Empty again, so the next record's first union sets the area afresh.
		rectFresh.set(0, 0, 0, 0);

		mbDraw=true;

		return true;
	}

	// ///////////////////////////////

	// 得到本身数据
	public synchronized int onGetUnitData(byte[] data, int len, Graph graph) {
		int nOff = 0;
		byte[] temp = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		EwbInfo info = graph.getInfo();
		try {
			temp = intToBytes(info.getPageOwenTo());
			out.write(temp);
			nOff += 4;

			temp = intToBytes(info.getUserId());
			out.write(temp);
			nOff += 4;

			temp = intToBytes(info.getId());
			out.write(temp);
			nOff += 4;

			temp = intToBytes(info.getType());
			out.write(temp);
			nOff += 4;

			// 电子白板界面数据
			int nLenData = graph.getDataLen();
			byte[] uData = new byte[nLenData];
			nLenData = graph.getNetData(uData);
			baos.write(uData, 0, nLenData);
			nOff += nLenData;
			System.arraycopy(baos.toByteArray(), 0, data, 0, nOff);

			out.close();
			baos.close();
		} catch (IOException e) {
			 e.printStackTrace();
		}

		return nOff;
	}

	// 创建数据
	public Graph createGraph(int type) {
		Graph graph = null;

		switch (type) {
		case GTP_PENTRAIL: {
			graph = new GCurve();
			break;
		}
		case GTP_OBJECT: {
			graph = new GSelector();
			break;
		}
		case GTP_RECT: {
			graph = new GRect();
			break;
		}
		case GTP_ROUNDRECT: {
			graph = new GRoundRect();
			break;
		}
		case GTP_CIRCLE: {
			graph = new GCircle();
			break;
		}
		case GTP_LINE: {
			graph = new GLine();
			break;
		}
		case GTP_ELLIPSE: {
			graph = new GOval();
			break;
		}
		case GTP_BMP: {
			graph = new GBmp();
			break;
		}
		case GTP_DEL:
			graph = new GSelector();
			break;
		case GTP_LASERPEN:
			graph= new GLaserPen();
			break;
		case GTP_PENFLAG:
			graph = new GPenFlag();
			break;
		}

		if (graph != null) {
			mInfo.setType(type);
			EwbInfo info = new EwbInfo(mInfo);
			info.setType(type);
			graph.setInfo(info);
		}
		return graph;
	}

	/**
	 * Linear search for the first graph with this id and owner, also matching the type unless type
	 * is -1; returns -1 when none matches.
	 */
	public int find(List<Graph> listGraph, int userId, int gId, int type) {

		for (int i = 0; i < listGraph.size(); i++) {
			Graph p = listGraph.get(i);
			if ((p.getInfo().getId() == gId)
					&& (p.getInfo().getUserId() == userId)
					&& ((p.getInfo().getType() == type) || (type == -1))) {// 已经存在位置
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Reads the page count and page number from a name such as "/d/slides_12_3.jpg": total 12 and
	 * page 3, with prefix "/d/slides_12_". Non-numeric parts throw NumberFormatException. A
	 * completed download refreshes only the current page's own image (file number minus one equals
	 * mCurPage). A page record refreshes only when the prefix changes.
	 */
	public void ViewJpgFile(String  strFileName,boolean isFileDown) {
		
		Log.d(TAG, "ViewJpgFile:"+strFileName+", isFileDown:"+isFileDown);
		Boolean isNeedFresh= false;				
		int pos2 = strFileName.indexOf('_', strFileName.lastIndexOf('/') + 1);
		int pos3 = strFileName.lastIndexOf('_');
		int pos4 = strFileName.lastIndexOf('.');
		int totalPage = Integer.valueOf(strFileName.substring(pos2 + 1, pos3));
		setTotalPage(totalPage);
		int page = Integer.valueOf(strFileName.substring(pos3 + 1, pos4));
		String strSame = strFileName.substring(0, pos3+1);

		if ( isFileDown)
		{
			if (strSame.equals(mCurFilePrefix) && page - 1 == mCurPage) {
				isNeedFresh = true;
			}
			
		}
		else
		{
			if (mCurFilePrefix == null
					|| !mCurFilePrefix.equals(strSame)) {
				mCurFilePrefix = strSame;
				isNeedFresh = true;
			}
						
		}
		
	// Loads the file and makes it the background, setting the scale and background size first
	// because setBackBitmap reads them.
	if (isNeedFresh && fileIsExists(strFileName))
	{
		Bitmap  BitmapOrg = null;
		try {
			BitmapOrg = GetBitmapFile(strFileName);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		if (BitmapOrg != null ) 
		{
			int dx = BitmapOrg.getWidth(), dy = BitmapOrg.getHeight();
			// 设置比例
			float xScale = (float) getWidth() / dx;
			float yScale = (float) getHeight() / dy;

			setScale(new PointF(xScale, yScale));
			mBkgSizeX = dx;
			mBkgSizeY  = dy;
			setBackBitmap(BitmapOrg, true);
			Log.d(TAG, "load bitmap from file "+" sizeX="+mBkgSizeX+"sizeY="+mBkgSizeY);	
			mbDraw=true;
		}
	}
	}

	/**
	 * Decodes through the file descriptor with dithering off, purgeable pixels and a 12 KB temp
	 * buffer. It returns null when the file is missing or cannot be decoded, and closes the
	 * stream.
	 */
	public Bitmap GetBitmapFile(String filename) {
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false; // Disable Dithering mode
		bfOptions.inPurgeable = true;
		bfOptions.inTempStorage = new byte[12 * 1024];

		Bitmap bmp = null;

		File file = new File(filename);
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (fs != null) {
			try {
				bmp = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						bfOptions); // 生成位图
			} catch (IOException e) {
				 e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						 e.printStackTrace();
					}
				}
			}
		}

		return bmp;
	}

	public boolean fileIsExists(String filename) {
		File file = new File(filename);
		return file.exists();
	}

	/**
	 * Deletes the local copy and requests it again by its path relative to the local root, with
	 * backslash separators.
	 */
	public void reDownloadFile(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}
		String file1 = filename.replace(mContext.mLocalFilePath+'/', "");
		file1 = file1.replace('/', '\\');
		file1 = file1.trim();
		byte[] fname = file1.getBytes();
		ActiveMeeting7Activity.nativeDownloadFile(fname, 4);
	}
	
	/**
	 * Page is zero-based and file numbers are 1-based, so page 0 reads "<prefix>1.jpg". Returns
	 * null outside 0..mPageCount or when the file is missing. An unreadable file is deleted and
	 * downloaded again. With bMatrix the image is stretched to the view size.
	 */
	public Bitmap readJpgFile(int page, Boolean bMatrix) {
		Bitmap bitmapOrg = null;
		if ((page < 0) || (page > mPageCount)) {
			return null;
		}

		String filename = mCurFilePrefix + (page + 1) + ".jpg";
		if (!fileIsExists(filename)) {// 文件不存在
			Log.e(TAG,filename+"  not exist downloading");
			bitmapOrg = null;
		} else {
			bitmapOrg = null;
			try {
				bitmapOrg = GetBitmapFile(filename);
			} catch (Exception e) {
				e.printStackTrace(); 
			
			}
			if (bitmapOrg == null) { 
				//文件损坏，重新下载
				Log.e(TAG,filename+"  can't open, redownloading");
				reDownloadFile(filename);
				bitmapOrg = null;
			} else {
				if (bMatrix) {
                    float xScale = (float) mWidth / bitmapOrg.getWidth();
                    float yScale = (float) mHeight / bitmapOrg.getHeight();
	                Matrix matrix = new Matrix();                    
	                matrix.postScale(xScale, yScale); 
	                
	                try{
	                	bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0,bitmapOrg.getWidth(), 
	                			bitmapOrg.getHeight(), matrix, true);   
	                } catch (Exception e) {  
	                    e.printStackTrace();  
	                }  
				}
			}
		}

		return bitmapOrg;
	}

	// //设置电子白板属性
	private void setTool(int type) {
		this.mCurTool = type;
		mInfo.setType(mCurTool);
	}

    //设置比例，xy可能不相等
	public void setScale(PointF ptScale) {
		mPtScale = ptScale;

		this.mInfo.setScaleX(mPtScale.x);
		this.mInfo.setScaleY(mPtScale.y);

	}

	public PointF getScale() {
		return mPtScale;
	}
	
	public String getCurFilePath() {
		return mCurFilePrefix;
	}

	public void setCurFilePath(String m_strCurFilePath) {
		this.mCurFilePrefix = m_strCurFilePath;
	}

	// //背景图片
	public void setBackBitmap(Bitmap bitmap, Boolean bSet) {
		
		if (!bSet) {
			
			if (mBackBitmap != null) {
				mBackBitmap.recycle();			
				mBackBitmap = null;
			}
			if (mPreBitmap != null) {
				mPreBitmap.recycle();				
				mPreBitmap = null;
			}	
			if (mNextBitmap != null) {
				mNextBitmap.recycle();			
				mNextBitmap = null;
			}
			mCurFilePrefix = null;
			mPageCount = defaultPageCount;						
		} else {
			mBackBitmap = bitmap;

			// 设置比例
			float xScale = (float) getWidth() / this.mBkgSizeX;
			float yScale = (float) getHeight() / this.mBkgSizeY;
			setScale(new PointF(xScale, yScale));

			// The fit zoom is computed only when the sizes and scales are positive; otherwise
			// mScale takes the previous mFitScale.
			if(this.mBkgSizeX>0 && this.mPtScale.x>0 && this.mBkgSizeY>0 && this.mPtScale.y>0)
				mFitScale = getWidth() / (this.mBkgSizeX*this.mPtScale.x) < getHeight() / (this.mBkgSizeY*this.mPtScale.y)
				? getWidth() / (this.mBkgSizeX*this.mPtScale.x) : getHeight()/ (this.mBkgSizeY*this.mPtScale.y);
			this.mScale = this.mFitScale;
			this.mOffsetY = 0;
			if(this.mCurPage > 0) {				
				mPreBitmap = readJpgFile(this.mCurPage - 1,false);				 
			}
			if(this.mCurPage < this.mPageCount-1) {				 				
				mNextBitmap = readJpgFile(this.mCurPage + 1,false);
			}	
		}
		
		try {
			Runtime.getRuntime().gc();
			mBitmap = Bitmap.createBitmap(this.mBkgSizeX>0?mBkgSizeX:defaultX, this.mBkgSizeY>0?mBkgSizeY:defaultY,
					Bitmap.Config.ARGB_8888);
			mRealWidth = mWidth >0?mWidth:defaultX;
			mRealHeight = mBkgSizeY>0?(int) (mBkgSizeY * mPtScale.y):defaultY;
		} catch (Exception e) {
			 e.printStackTrace();
		}
		drawToBitmap();
	}

	public Bitmap getBackBitmap() {
		return mBackBitmap;
	}

	/**
	 * Sets board and page without touching the page bitmaps and resets the View's own scroll, not
	 * mOffsetX and mOffsetY; pageID may be 0..mPageCount inclusive.
	 */
	public void setCurPage(int ewbId, int pageID) {
		if ((pageID < 0) || (pageID > mPageCount)) {
			return;
		}

		mCurEwb = ewbId;
		mCurPage = pageID;
		mInfo.setPageOwenTo(mCurPage);

		scrollTo(0, 0);
	}
	//翻页
	public void setCurPage(int page) {
		if ((page < 0) || (page > mPageCount -1 )) {
			return;
		}
		if (page == mCurPage) {
			this.mOffsetX = 0;
			mbDraw = true;
		}	
		else
		{	
			// 换图片还是下载图片
		
			if ((page > 0) && (page < mPageCount -1 )) {
				if (mCurFilePrefix != null) {		
					if (page ==mCurPage - 1) {
						mNextBitmap = mBackBitmap;
						if(mPreBitmap != null) {
							mBackBitmap = mPreBitmap;							
						}
						else
						{
							mBackBitmap = readJpgFile(page,false);
						}
						mPreBitmap = readJpgFile(page - 1,false);
					} else if (page ==mCurPage + 1) {
						mPreBitmap = mBackBitmap;
						if(mNextBitmap != null) {
							mBackBitmap = mNextBitmap;
						}
						else
						{
							mBackBitmap = readJpgFile(page,false);
						}
						mNextBitmap = readJpgFile(page + 1,false);
					} else {
						mNextBitmap = readJpgFile(page + 1,false);
						mBackBitmap = readJpgFile(page,false);
						mPreBitmap = readJpgFile(page - 1,false);
					}
				} 
			}
			
			// Page 0 has no previous page: coming from page 1 reuses the cache, otherwise files 1
			// and 2 are read.
			if (page == 0) {
				if (mCurFilePrefix != null) {		
					if (page ==mCurPage - 1) {
						mNextBitmap = mBackBitmap;												
						mBackBitmap = mPreBitmap;
					} else {
						mBackBitmap = readJpgFile(page,false);
						mNextBitmap = readJpgFile(page + 1,false);
					}
					
					mPreBitmap = null;

					
				} 
			}			

			// The last page has no next page; previous and current are read from files.
			if (page == mPageCount -1 ) {
				if (mCurFilePrefix != null) {						
					mPreBitmap = readJpgFile(page - 1,false);
					mBackBitmap = readJpgFile(page,false);
					mNextBitmap =null;
				} 
			}
			
			// 页清理变量
			mCurPage = page;
			
			this.mOffsetX = 0;
			this.mOffsetY = 0;

			mInfo.setPageOwenTo(mCurPage);
			
			if( mBackBitmap == null ){
				
			}
			else
			{
				int dx = mBackBitmap.getWidth();
				if (mBkgSizeX != dx) {
					int dy = mBackBitmap.getHeight();
					// 设置比例
					float xScale = (float) getWidth() / dx;
					float yScale = (float) getHeight() / dy;

					setScale(new PointF(xScale, yScale));
					mBkgSizeX = dx;
					mBkgSizeY  = dy;

				}
			}
			
			drawToBitmap();
		}	
	}

	/**
	 * Requests a repaint of the surface without rebuilding mBitmap.
	 */
	public void setInvalidate(){
		mbDraw = true;
	}
	
	public int getCurPage() {
		return mCurPage;
	}

	public void setTotalPage(int pageCount) {
		mPageCount = pageCount;
	}

	public int getTotalPage() {
		return mPageCount;
	}

	/**
	 * Affects only graphs created after the change, through mInfo.
	 */
	public void setColor(int color) {
		mInfo.setFrameColor(color);
	}

	public void setLineWidth(int lineWidth) {
		mInfo.setLineWidth(lineWidth);
	}

	public List<Graph> getmListGraph() {
		return mListGraph;
	}

	public void setmListGraph(List<Graph> mListGraph) {
		this.mListGraph = mListGraph;
	}

	/**
	 * True once a background page has been received.
	 */
	public boolean GetmPermission() {
		return isBrowser ? false : true;
	}

	/**
	 * Speaker gets all three rights; bCanUseWb adds draw and send, plus turn outside admin mode.
	 * E.g. admin mode, not speaker, with whiteboard rights gives 1|4 = 5.
	 */
	public void notifyPermissionChange() {
		mPermission = 0;
		if (UserStatus.bSpeaker) {
			mPermission |= EWB_PMS_DRAW | EWB_PMS_TURN | EWB_PMS_SEND;
		}
		
		if ( UserStatus.bCanUseWb ) {
			mPermission |= EWB_PMS_DRAW | EWB_PMS_SEND;
		}
		if( !UserStatus.bAdminMode && UserStatus.bCanUseWb) {
			mPermission|=EWB_PMS_TURN;
		}
		
		mbDraw = true;
	}

	/**
	 * Id of the first button whose area contains the point, or -1.
	 */
	public int hitButton(PointF point) {
		for (IAButton btn : mlistButton) {
			if (btn.hitPoint(point)) {
				return btn.getId();
			}
		}

		return -1;
	}

	// //双指操作
	private float spacing(MotionEvent ev) {
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent ev) {
		float x = ev.getX(0) + ev.getX(1);
		float y = ev.getY(0) + ev.getY(1);
		point.set(x / 2, y / 2);
	}

	// //液晶点绘图点
	void LPtoDp(PointF point) {
		int w, h;
		w = (int) (getWidth() - mRealWidth * mScale) / 2;
		w = w > 0 ? w : 0;
		h = (int) (getHeight() - mRealHeight * mScale) / 2;
		h = h > 0 ? h : 0;
		
		point.x = point.x * this.mPtScale.x * mScale + w - this.mOffsetX;
		point.y = point.y * this.mPtScale.y * mScale + h - this.mOffsetY;
	}

	// //点绘图点液晶点
	void DptoLp(PointF point) {
		int w, h;
		w = (int) (getWidth() - mRealWidth * mScale) / 2;
		w = w > 0 ? w : 0;
		h = (int) (getHeight() - mRealHeight * mScale) / 2;
		h = h > 0 ? h : 0;
		point.x = (point.x - w + this.mOffsetX) / mScale / this.mPtScale.x;
		point.y = (point.y - h + this.mOffsetY) / mScale / this.mPtScale.y;

	}

	// 逻辑坐标矩形转设备坐标
	public RectF LPtoDPRect(RectF rect) {
		int w, h;
		w = (int) (getWidth() - mRealWidth * mScale) / 2;
		w = w > 0 ? w : 0;
		h = (int) (getHeight() - mRealHeight * mScale) / 2;
		h = h > 0 ? h : 0;
		
		rect.left = (rect.left * mInfo.getScaleX() + mInfo.getOffPoint().x) * mScale + w;
		rect.right = (rect.right * mInfo.getScaleX() + mInfo.getOffPoint().x) * mScale + w;

		rect.top = (rect.top * mInfo.getScaleY() + mInfo.getOffPoint().y) * mScale + h;
		rect.bottom = (rect.bottom * mInfo.getScaleY() + mInfo.getOffPoint().y) * mScale + h;

		return rect;
	}

	public RectF DPtoLPRect(RectF rect) {
		int w, h;
		w = (int) (getWidth() - mRealWidth * mScale) / 2;
		w = w > 0 ? w : 0;
		h = (int) (getHeight() - mRealHeight * mScale) / 2;
		h = h > 0 ? h : 0;
		
		rect.left = ((rect.left - mInfo.getOffPoint().x) / mInfo.getScaleX() - w) / mScale;
		rect.right = ((rect.right - mInfo.getOffPoint().x) / mInfo.getScaleX() - w) / mScale;

		rect.top = ((rect.top - mInfo.getOffPoint().y) / mInfo.getScaleY() - h) / mScale;
		rect.bottom = ((rect.bottom - mInfo.getOffPoint().y) / mInfo.getScaleY() - h) / mScale;

		return rect;
	}

	/**
	 * Integer version of the same mapping; each edge is truncated after scaling.
	 */
	public Rect LPtoDPRect(Rect rect) {

		int w, h;
		w = (int) (getWidth() - mRealWidth * mScale) / 2;
		w = w > 0 ? w : 0;
		h = (int) (getHeight() - mRealHeight * mScale) / 2;
		h = h > 0 ? h : 0;
		
		rect.left = (int) ((rect.left * mInfo.getScaleX() + mInfo.getOffPoint().x) * mScale) + w;
		rect.right = (int) ((rect.right * mInfo.getScaleX() + mInfo.getOffPoint().x) * mScale) + w;

		rect.top = (int) ((rect.top * mInfo.getScaleY() + mInfo.getOffPoint().y) * mScale) + h;
		rect.bottom = (int) ((rect.bottom * mInfo.getScaleY() + mInfo.getOffPoint().y) * mScale) + h;

		return rect;
	}

	public Rect DPtoLPRect(Rect rect) {

		int w, h;
		w = (int) (getWidth() - mRealWidth * mScale) / 2;
		w = w > 0 ? w : 0;
		h = (int) (getHeight() - mRealHeight * mScale) / 2;
		h = h > 0 ? h : 0;
		
		rect.left = (int) (((rect.left - mInfo.getOffPoint().x) / mInfo.getScaleX() - w) / mScale);
		rect.right = (int) (((rect.right - mInfo.getOffPoint().x) / mInfo.getScaleX() - w) / mScale);

		rect.top = (int) (((rect.top - mInfo.getOffPoint().y) / mInfo.getScaleY() - h) / mScale);
		rect.bottom = (int) (((rect.bottom - mInfo.getOffPoint().y) / mInfo.getScaleY() - h) / mScale);

		return rect;
	}

	/**
	 * Little-endian, low byte first, e.g. 0x01020304 becomes {04, 03, 02, 01}; this is the byte
	 * order of every record built here.
	 */
	public static byte[] intToBytes(int i) {
		byte[] bt = new byte[4];
		bt[0] = (byte) (0xff & i);
		bt[1] = (byte) ((0xff00 & i) >> 8);
		bt[2] = (byte) ((0xff0000 & i) >> 16);
		bt[3] = (byte) ((0xff000000 & i) >> 24);
		return bt;
	}

	/**
	 * Inverse of intToBytes; reads b[0] as the low byte and needs at least 4 bytes.
	 */
	public static int BytesToInt(byte[] b) {
		int s = 0;

		s = s | (b[3] & 0xff);
		s = s << 8;
		s = s | (b[2] & 0xff);
		s = s << 8;
		s = s | (b[1] & 0xff);
		s = s << 8;
		s = s | (b[0] & 0xff);
		return s;
	}
}
