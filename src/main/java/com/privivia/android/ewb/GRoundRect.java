/*
 * A rounded-rectangle outline spanned by its first two points. It is drawn stroked, with corner
 * radii scaled to its size, and hit-tested on a band along its border.
 */
package com.privivia.android.ewb;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class GRoundRect extends Graph {
	public GRoundRect() {
		setType(GTP_ROUNDRECT);
	}

	public void draw(Canvas canvas) {
		try {
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(info.getLineWidth());
			p.setColor(info.getFrameColor());
			p.setAntiAlias(true);

			// The corner radii are a quarter of the width and height. A 100×40 box gets radii of
			// 25 and 10. Errors are silently ignored.
			canvas.drawRoundRect(getRect(), getRect().width() / 4,
					getRect().height() / 4, p);

		} catch (Exception e) {

		}
		super.draw(canvas);
	}

	public Boolean ptInMe(PointF point) {

		Boolean nRet = false;
		RectF rect = getRect();
		if(rect.contains(point.x, point.y)==false){
			nRet=false;
			return nRet;
		}

		RectF rectIn=new RectF(rect);
		RectF rentOut=new RectF(rect);
		
		// The hit test uses the square corners of the bounding box, with a band 3 units deep
		// inside each edge, so points in the rounded-off corner areas can still hit.
		rectIn.inset(3, 3);
		rentOut.inset(-3, -3);
		
		if(rentOut.contains(point.x, point.y) && rectIn.contains(point.x, point.y)==false)
			nRet=true;
		else
			nRet=false;
		
		return nRet;
	
	}

	public RectF getRect() {
		return rectRegulator(new RectF(points.get(0).x,
				points.get(0).y, points.get(1).x, points.get(1).y));
	}
}
