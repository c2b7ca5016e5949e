/*
 * Represents an on-screen image button that holds one bitmap per state and a destination
 * rectangle. Callers place it with setRect and setPtOffset, change its look with setState, then
 * call draw, which scales the bitmap for the current state from rectOrg into the offset rectangle.
 * hitPoint tests a touch point against the same rectangle. Rect and Point objects are kept by
 * reference, so changing one passed in or returned by a getter changes the button.
 */
package com.privivia.android.ewb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class IAButton {
	/**
	 * State codes read by draw; any other value draws the normal bitmap.
	 */
	protected static final int STATE_DISABLE = 0;
	protected static final int STATE_NORMAL = 1;
	protected static final int STATE_FOCUS = 2;

	private int id;
	/**
	 * Source region for every state's bitmap, sized from the normal bitmap in both constructors
	 * and not updated when bitmaps are replaced.
	 */
	private Rect rectOrg;
	private Rect rect;
	private int state;
	private Bitmap bitmapNormal;
	private Bitmap bitmapFocus;
	private Bitmap bitmapDisable;
	private Point ptOffset;
	
	public IAButton(int id, Bitmap bitmap) {
		this.id = id;
		state = STATE_NORMAL;
		// The destination starts empty, so hitPoint returns false until setRect gives it an area.
		rect = new Rect(0, 0, 0 ,0);
		ptOffset = new Point(0, 0);
		bitmapNormal = bitmap;
		bitmapFocus = bitmap;
		bitmapDisable = bitmap;
		rectOrg = new Rect(0, 0, bitmapNormal.getWidth(), bitmapNormal.getHeight());
	}
	
	public IAButton(int id, Rect rect, int state, Bitmap bitmapNormal, Bitmap bitmapFocus,  Bitmap bitmapDisable) {
		this.id = id;
		// bitmapNormal must be non-null here, as its size is read at once.
		rectOrg = new Rect(0, 0, bitmapNormal.getWidth(), bitmapNormal.getHeight());
		this.rect = rect;
		ptOffset = new Point(0, 0);
		this.state = state;
		this.bitmapNormal = bitmapNormal;
		this.bitmapFocus = bitmapFocus;
		this.bitmapDisable = bitmapDisable;
	}
	
	public void draw(Canvas canvas) {
		// Offset a copy so ptOffset moves only this drawing, leaving the stored rect unchanged.
		Rect rectDist = new Rect(rect);
		rectDist.offset(ptOffset.x, ptOffset.y);
		switch(state ) {
		case STATE_DISABLE:
			canvas.drawBitmap(bitmapDisable, rectOrg, rectDist, null);
			break;
		case STATE_FOCUS:
			canvas.drawBitmap(bitmapFocus, rectOrg, rectDist, null);
			break;
		case STATE_NORMAL:
			canvas.drawBitmap(bitmapNormal, rectOrg, rectDist, null);
			break;
		default:
			canvas.drawBitmap(bitmapNormal, rectOrg, rectDist, null);
			break;
		}
	}
	
	public Boolean hitPoint(Point point) {
		// Ignores ptOffset; contains includes left and top but excludes right and bottom, so with
		// rect (10,10,50,30) the point (50,20) misses.
		RectF rt = new RectF(rect);
		if(rt.contains(point.x, point.y)) {
			return true;
		} else {
			return false;
		}
	}
	
	public Boolean hitPoint(PointF point) {
		RectF rt = new RectF(rect);
		if(rt.contains(point.x, point.y)) {
			return true;
		} else {
			return false;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Rect getRectOrg() {
		return rectOrg;
	}

	public void setRectOrg(Rect rectOrg) {
		this.rectOrg = rectOrg;
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}
	
	public void setRect(RectF rect) {
		// Casts truncate toward zero, so 10.7 becomes 10 and -0.5 becomes 0.
		this.rect = new Rect((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Bitmap getBitmapNormal() {
		return bitmapNormal;
	}

	public void setBitmapNormal(Bitmap bitmapNormal) {
		this.bitmapNormal = bitmapNormal;
	}

	public Bitmap getBitmapFocus() {
		return bitmapFocus;
	}

	public void setBitmapFocus(Bitmap bitmapFocus) {
		this.bitmapFocus = bitmapFocus;
	}

	public Bitmap getBitmapDisable() {
		return bitmapDisable;
	}

	public void setBitmapDisable(Bitmap bitmapDisable) {
		this.bitmapDisable = bitmapDisable;
	}
	
	public Point getPtOffset() {
		return ptOffset;
	}

	public void setPtOffset(Point ptOffset) {
		this.ptOffset = ptOffset;
	}

	/**
	 * Arguments come in disable, normal, focus order, unlike the constructor's normal, focus,
	 * disable.
	 */
	public void setBitmaps(Bitmap bitmapDisable, Bitmap bitmapNormal, Bitmap bitmapFocus) {
		this.bitmapDisable = bitmapDisable;
		this.bitmapNormal = bitmapNormal;
		this.bitmapFocus = bitmapFocus;
		
	}

}
