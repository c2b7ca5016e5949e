/*
 * A rubber-band selection box spanned by its first two points, drawn as a thin black dashed
 * rectangle. Any point inside its box counts as a hit. It takes no part in network data: it writes
 * no bytes, reports a length of zero and ignores incoming data.
 */
package com.privivia.android.ewb;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;

public class GSelector extends Graph {
	public GSelector(){
		setType(GTP_SELECT);
	}
	
	public void draw(Canvas canvas) {
		try {
			Paint p = new Paint();
			p.setAntiAlias(true);
			// The dashes alternate 5 on and 5 off, starting 1 unit into the pattern. Style and
			// color are fixed and ignore info.
			PathEffect mEffects = new DashPathEffect(new float[] {
				5, 5, 5, 5 }, 1);
			p.setPathEffect(mEffects);
			p.setColor(Color.BLACK);
			p.setStrokeWidth(1.0f);
			p.setStyle(Paint.Style.STROKE);
			p.setAntiAlias(true);
			canvas.drawRect(getRect(), p);
		} catch (Exception e) {

		}

		super.draw(canvas);
	}

	public RectF getRect() {
		return rectRegulator(new RectF(points.get(0).x,
				points.get(0).y, points.get(1).x, points.get(1).y));
	}

	public Boolean ptInMe(PointF point) {
		Boolean nRet = false;
		// Unlike the drawn shapes, the whole interior counts as a hit, not just a border band.
		nRet = getRect().contains(point.x, point.y);

		return nRet;
	}
	
	/**
	 * Returning 0 without touching data means a selector adds nothing to an outgoing message,
	 * matching getDataLen.
	 */
	public int getNetData(byte[] data) {		
		return 0;
	}
	
	public int getDataLen() {
		return 0;
	}

	public void onNetData(int ewbId, int pageNum, int userId, int id, byte[] data, int len){}
}
