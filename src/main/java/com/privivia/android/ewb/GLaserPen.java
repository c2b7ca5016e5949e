/*
 * A red circle whose size comes from the square that GCircle fits between the first two points. It
 * keeps GCircle's ring hit test and network format.
 */
package com.privivia.android.ewb;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class GLaserPen extends GCircle{
	public GLaserPen()
	{
		super();
		setType(GTP_LASERPEN);
		
	}
	@Override
	public void draw(Canvas canvas) {
		Paint p;
		try {
			p = new Paint();
			// No style is set, so the paint fills the circle and this width has no visible effect.
			p.setStrokeWidth(2.0f);
			p.setColor(Color.RED);
			p.setAntiAlias(true);
			if(xfermode != null)
			{
				p.setXfermode(xfermode);
			}

			RectF rect = getRect();
			float r = Math.abs(rect.width())/2;
			// Ends without calling super.draw, so the base drawing step after the shape is skipped
			// for this type.
			canvas.drawCircle(rect.centerX(), rect.centerY(), r, p);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public RectF getRect() {
		return super.getRect();
	}
}
