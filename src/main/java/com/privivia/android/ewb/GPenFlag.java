/*
 * A freehand stroke drawn as one path through all inherited curve points, with round caps and
 * joins. Unless another xfermode is set, it blends with MULTIPLY, so overlapping ink darkens what
 * lies beneath instead of covering it.
 */
package com.privivia.android.ewb;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class GPenFlag extends GCurve {
	public GPenFlag() {
		setType(GTP_PENFLAG);
	}

	public void draw(Canvas canvas) {
		Paint p;
		try {
			p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(info.getLineWidth());
			p.setColor(info.getFrameColor());
			p.setAntiAlias(true);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeJoin(Paint.Join.ROUND);

			// MULTIPLY is only the fallback; an xfermode assigned to the shape always takes
			// precedence.
			if (this.xfermode == null)
				p.setXfermode(new PorterDuffXfermode(
						android.graphics.PorterDuff.Mode.MULTIPLY));
			else
				p.setXfermode(this.xfermode);

			Path path = new Path();
			// An empty point list makes get(0) throw; that is caught and printed, and nothing is
			// drawn.
			path.moveTo(points.get(0).x, points.get(0).y);
			for (PointF pt : points) {
				path.lineTo(pt.x, pt.y);
			}

			canvas.save();
			canvas.drawPath(path, p);
			canvas.restore();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
