/*
 * A two-point straight line shape. It takes its bounds from its first two points, draws a stroked
 * segment and hit-tests by distance. It also converts itself to and from a compact byte layout.
 * getNetData writes frame color (4 bytes), line style (1), line width (1), point count (4), then
 * one 4-byte packed point per entry. getDataLen returns that same size so callers can size the
 * buffer, and onNetData reads the same layout back, replaces the points and refreshes info.
 */
package com.privivia.android.ewb;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GLine extends Graph {
	public GLine() {
		setType(GTP_LINE);
	}

	/**
	 * Bounds come from points 0 and 1 passed through rectRegulator, so at least two points must
	 * exist or the list access throws.
	 */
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

			// Any exception while drawing, such as fewer than two points, is printed and skipped,
			// and super.draw still runs afterwards.
			canvas.drawLine(getPoints().get(0).x, getPoints().get(0).y,
					getPoints().get(1).x, getPoints().get(1).y, p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.draw(canvas);
	}
	
	public Boolean ptInMe(PointF point) {
		Boolean nRet = false;
		RectF rect = getRect();
		
		// Points outside the bounding box miss at once, before any square roots are computed.
		if(rect.contains(point.x, point.y)==false) {
			nRet = false;
			return nRet;
		}
			
		// hit when the detour through the point is barely longer than the line itself
		float x1 = points.get(0).x;
		float x2 = points.get(1).x;
		float y1 = points.get(0).y;
		float y2 = points.get(1).y;
		int len12 = (int)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		double len1p = Math.sqrt((point.x - x1) * (point.x - x1) + (point.y - y1) * (point.y - y1));
		double len2p = Math.sqrt((point.x - x2) * (point.x - x2) + (point.y - y2) * (point.y - y2));

		// The line length is truncated to int before comparing, so the tolerance is under 5 units
		// of detour. For a line from (0,0) to (30,40), len12 is 50. The point (15,20) gives
		// 25+25=50, a difference of 0, so it hits. The point (24,0) gives about 24+40.45,
		// truncated to 64, a difference of 14, so it misses.
		if ((int)(len1p + len2p) - len12 < 5)
			nRet = true;
		else
			nRet = false;

		return nRet;

	}

	public int getNetData(byte[] data) {
		int nOff = 0;
		byte[] temp = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		// nOff counts the bytes written and must match getDataLen, because it alone decides how
		// much is copied into data.
		try {
			//color_frame
			temp = intToBytesL(colorToCOLORREF(info.getFrameColor()));
			out.write(temp);
			nOff += 4;
			
			//line_style 1
			out.write(info.getLineStyle());
			nOff += 1;						
			
			//line_width 1
			out.write(info.getLineWidth());
			nOff += 1;
			
			//count 4
			temp = intToBytesL(points.size());
			out.write(temp);
			nOff += 4;
			
			for (int i = 0; i < points.size(); i++) {
				//p.x in the low 16 bits, p.y in the high 16 bits
				int xInt = (int) points.get(i).x;
				// Each point fits in one int. For example, (10,3) becomes 10 | 3<<16 = 0x0003000A.
				// Only the low 16 bits of x survive, and y is cut off at the top by the shift.
				temp = intToBytesL((xInt & 0xffff) | ((int) points.get(i).y << 16));
				out.write(temp);
				nOff += 4;					
			}

			temp = baos.toByteArray();
			out.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// data must hold at least getDataLen() bytes, or arraycopy throws.
		System.arraycopy(temp, 0, data, 0, nOff);
		return nOff;
	}

	public int getDataLen() {
		// Two points give 4+1+1+4+2*4 = 18 bytes.
		int nLen = 4 + 1 + 1 + 4 + points.size() * 4; //color_frame + line_style + line_width + count + count PointF       
		return nLen;
	}

	public void onNetData(int ewbId, int pageNum, int userId, int id, byte[] data, int len) {
		int nOff = 0;
		byte[] buffer = new byte[4];
		int crFrame = 0;
		int lineStyle = 0;
		int lineWidth = 0;
		int ptCount = 0;

		ByteArrayInputStream binput = new ByteArrayInputStream(data);
		DataInputStream dinput = new DataInputStream(binput);

		try {
			// color_frame
			dinput.read(buffer);
			crFrame = bytesToIntL(buffer);
			nOff += 4;
			
			// line style
			lineStyle = dinput.read();
			nOff += 1;						
			
			//line width
			lineWidth = dinput.read();
			nOff += 1;
			
			//count
			dinput.read(buffer);
			ptCount = bytesToIntL(buffer);
			nOff += 4;
			
			// The count read from the header is capped by the bytes that actually remain. With len
			// 18, (18-10)/4 = 2 points are read even if the header claims 5. A len under 10 gives
			// a negative cap, which is clamped to 0.
			int maxCount = (Math.min(len, data.length) - nOff) / 4;
			if (ptCount > maxCount)
				ptCount = Math.max(0, maxCount);
			
			// Existing points are discarded so the received list replaces them rather than
			// appending.
			while(points.size()!=0){
				points.remove(0);
			}
			
			for (int i = 0; i < ptCount; i++) {
				dinput.read(buffer);
				nOff += 4;
				int nPt = bytesToIntL(buffer);
				PointF pt = new PointF();
				// Decoded coordinates are masked to 0..65535, mirroring the 16-bit halves written
				// by getNetData.
				pt.x = nPt & 0xffff;
				pt.y = (nPt >> 16) & 0xffff;
				points.add(pt);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Info is updated even after an IOException, using whatever values were read before it.
		info.setFrameColor(COLORREFToColor(crFrame));
		info.setLineStyle(lineStyle);
		info.setLineWidth(lineWidth);
		info.setUserId(userId);
		info.setId(id);
		info.setStatus(GST_NONE);
		info.setEwbId(ewbId);
		info.setPageOwenTo(pageNum);
	}
}
