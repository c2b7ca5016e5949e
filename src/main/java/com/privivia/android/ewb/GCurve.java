/*
 * A freehand stroke stored as a list of points. It is drawn as one round-capped path, and its hit
 * test is the bounding box grown by 2 units on each side. getNetData and onNetData use the same
 * order: a 4-byte colour converted by colorToCOLORREF, a style byte, a width byte, a 4-byte point
 * count, then one 4-byte packed x/y per point. Every method reads points.get(0), so the list must
 * hold at least one point; draw catches the exception, but getRect and ptInMe do not.
 */
package com.privivia.android.ewb;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GCurve extends Graph {
	public GCurve()
	{
		super();
		setType(GTP_CURVE);
		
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
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeJoin(Paint.Join.ROUND);
			if(xfermode != null)
			{
				p.setXfermode(xfermode);
			}
			
			Path path = new Path();
			// The path starts at the first point, and the loop adds it again as a zero-length
			// segment before the rest.
			path.moveTo(points.get(0).x, points.get(0).y);
			for(PointF pt : points)
			{
				path.lineTo(pt.x, pt.y);
			}
			
			canvas.save();
			canvas.drawPoint(points.get(0).x, points.get(0).y, p);// draw the first point so a lone point is visible
			canvas.drawPath(path, p);
			canvas.restore();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.draw(canvas);
	}

	@Override
	public Boolean ptInMe(PointF point) {
		RectF f = getRect();
		// A negative inset grows the box by 2 on each side, so thin horizontal or vertical strokes
		// can still be hit.
		f.inset(-2.0f, -2.0f);
		return f.contains(point.x, point.y);
	}
	
	@Override
	public RectF getRect() {
		float left=points.get(0).x,top=points.get(0).y,right=points.get(0).x,bottom=points.get(0).y;
		for(PointF pt : points)
		{
			if(left>=pt.x) left=pt.x;
			if(top>=pt.y) top=pt.y;
			if(right<=pt.x) right=pt.x;
			if(bottom<=pt.y) bottom=pt.y;
		}
		return new RectF(left, top,right, bottom);
	}
	
	@Override
	public int getNetData(byte[] data) {
		int nOff=0; // Byte number been counted.
		byte[] temp=null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
			// Process the color of the object.
			int frameColor = info.getFrameColor();
			int nColorRef = colorToCOLORREF(frameColor);
			temp = intToBytesL(nColorRef);
			out.write(temp);
			nOff+=4;

			// Process the line style of the object.
			out.write(info.getLineStyle());
			// write(int) keeps only the low 8 bits, so style and width travel as one byte each.
			nOff++;

			// Process the line width of the object.
			out.write(info.getLineWidth());
			nOff++;

			// Process the points' number of the object.
			temp = intToBytesL(points.size());
			out.write(temp);
			nOff+=4;
			int x,y,i;
			for(i=0; i<points.size(); i++)
			{
				// Negative coordinates wrap to 16-bit two's complement: -5 becomes 65531. y goes
				// in the high half.
				if (points.get(i).x>=0) x=(int)points.get(i).x; else x=65536+(int)points.get(i).x;
				if (points.get(i).y>=0) y=(int)points.get(i).y; else y=65536+(int)points.get(i).y;
				temp = intToBytesL((y<<16)|x);
				out.write(temp);
				nOff+=4;
			}
			temp = baos.toByteArray();
			out.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.arraycopy(temp,0,data,0,nOff);
		return nOff;
	}
	
	@Override
	public int getDataLen() {
		// 4 colour + 1 style + 1 width + 4 count + 4 per point; three points give 22 bytes.
		return (points.size()+2)*4+2;
	}
	
	@Override
	public void onNetData(int ewbId,int pageNum, int userId, int id, byte[] data, int len) {
		int nOff=0; // Byte number been counted.
		byte[] buffer = new byte[4];
		ByteArrayInputStream binput = new ByteArrayInputStream(data);
		DataInputStream dinput = new DataInputStream(binput);
		int crFrame = 0, lineStyle = 0, lineWidth = 0;
		try {
			// Process the color of the object.
			dinput.read(buffer); nOff+=4;
			crFrame = bytesToIntL(buffer);

			// Process the line style of the object.
			lineStyle = dinput.read(); nOff++;

			// Process the line width of the object.
			lineWidth = dinput.read(); nOff++;

			// Add each point into the object list to ensure the correct order.
			dinput.read(buffer); nOff+=4;
			int nPoints = bytesToIntL(buffer);
			while(points.size()!=0)
			{
				points.remove(0);
			}
			// Stops when fewer than 4 bytes remain, so a short message gives fewer points than
			// nPoints says.
			for(int i=0; i<nPoints && dinput.available()>=4; i++){
				dinput.read(buffer); nOff+=4;
				int nXY = bytesToIntL(buffer);
				// Casting each 16-bit half to short turns 0xFFFB back into -5.
				points.add(new PointF((short)(nXY&0xffff), (short)((nXY>>16)&0xffff)));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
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
