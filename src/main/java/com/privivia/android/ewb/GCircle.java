/*
 * A circle drawn in the square fitted inside the box of its first two points. getRect forces that
 * square by moving point 1, so each draw and hit test also rewrites the stored points.
 * Serialization is left to Graph.
 */
package com.privivia.android.ewb;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class GCircle extends Graph{
	public GCircle()
	{
		super();
		setType(GTP_CIRCLE);
		
	}
	@Override
	public void draw(Canvas canvas) {
		Paint p;
		try {
			p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(info.getLineWidth());
			p.setColor(info.getFrameColor());
			p.setAntiAlias(true);
			if(xfermode != null)
			{
				p.setXfermode(xfermode);
			}

			RectF rect = getRect();
			// getRect has already made width equal to height, so half the width is the radius.
			float r = Math.abs(rect.width())/2;
			canvas.drawCircle(rect.centerX(), rect.centerY(), r, p);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.draw(canvas);
	}

	@Override
	public Boolean ptInMe(PointF point) {
		// The result of the base test is ignored; only the ring test below decides.
		super.ptInMe(point);
		Boolean bHit;
		RectF rect = getRect();
		if(rect.contains(point.x, point.y)==false)
		{
			bHit = false;
		}
		else
		{
			float w,h,r;
			w = Math.abs(rect.width());
			h = Math.abs(rect.height());
			if(w > h)
			{
				r = h/2;
			}
			else
			{
				r = w/2;
			}
			// Squared distance from the centre; a hit must fall within 2 units of the outline,
			// inside or outside.
			float d2 = (point.x-rect.centerX())*(point.x-rect.centerX()) + (point.y-rect.centerY())*(point.y-rect.centerY());
			if(d2 < (r+2.0f)*(r+2.0f) && d2 > (r-2.0f)*(r-2.0f))
			{
				bHit = true;
			}
			else
			{
				bHit = false;
			}
		}
		return bHit;
	}

	@Override
	public RectF getRect() {
		RectF rect = new RectF(points.get(0).x, points.get(0).y,points.get(1).x, points.get(1).y);
		float w,h,d;
		w = Math.abs(rect.width());
		h = Math.abs(rect.height());
		// Shrinks the longer side to the shorter by moving point 1 toward point 0. For points
		// (0,0) and (10,4), point 1 becomes (4,4).
		if(w != h)
		{
			if(w > h)
			{
				d = h;
			}
			else
			{
				d = w;
			}
			if(w > h)
			{
				if(points.get(0).x < points.get(1).x)
				{
					points.get(1).x = points.get(0).x + d;
				}
				else
				{
					points.get(1).x = points.get(0).x - d;
				}
			}
			else if(w < h)
			{
				if(points.get(0).y < points.get(1).y)
				{
					points.get(1).y = points.get(0).y + d;
				}
				else
				{
					points.get(1).y = points.get(0).y - d;
				}
			}
			rect = rectRegulator(new RectF(points.get(0).x, points.get(0).y,points.get(1).x, points.get(1).y));
		}
		else
		{
			rect = rectRegulator(rect);
		}
		
		return rect;
	}
	
	@Override
	public int getNetData(byte[] data) {
		return super.getNetData(data);
	}
	@Override
	public int getDataLen() {
		return super.getDataLen();
	}
	@Override
	public void onNetData(int ewbId,int pageNum, int userId, int id, byte[] data, int len) {
		super.onNetData(ewbId, pageNum, userId, id, data, len);
	}
}
