/*
 * An oval shape inscribed in the box spanned by its first two points. It strokes the oval and
 * hit-tests for points near its outline.
 */
package com.privivia.android.ewb;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class GOval extends Graph {
	public GOval() {
		setType(GTP_OVAL);
	}
	public RectF getRect() {
		return rectRegulator(new RectF(points.get(0).x,
				points.get(0).y, points.get(1).x, points.get(1).y));
	}
	
	public void draw(Canvas canvas) {
		try {
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(info.getLineWidth());
			p.setColor(info.getFrameColor());
			p.setAntiAlias(true);

			if (this.xfermode != null)
				p.setXfermode(this.xfermode);

			// Exceptions here are swallowed silently, and super.draw still runs.
			canvas.drawOval(getRect(), p);

		} catch (Exception e) {		}
		 super.draw(canvas);
	}
	
	public Boolean ptInMe(PointF point) {
		Boolean nRet = false;
		RectF rect = getRect();

		if (rect.contains(point.x, point.y) == false) {
			nRet = false;
			return nRet;
		}

		float a = rect.width() / 2;
		float b = rect.height() / 2;
		float x0 = rect.centerX();
		float y0 = rect.centerY();
		// The point is tested against the ellipse equation b²(x−x0)² + a²(y−y0)² = a²b², with a
		// band of ±dis around the exact curve. For a=b=10, a2b2 is 10000 and dis is 8000, so hits
		// need a radius between about 4.47 and 10, since the box check cuts off the outer side.
		float a2b2 = a * a * b * b;
		float a2x2b2y2 = b * b * (point.x - x0) * (point.x - x0) + a * a
				* (point.y - y0) * (point.y - y0);
		float dis = a2b2 * 8 / Math.min(a, b);

		if (a2x2b2y2 < a2b2 + dis && a2x2b2y2 > a2b2 - dis) {
			nRet = true;
		} else
			nRet = false;

		return nRet;
	}
}
