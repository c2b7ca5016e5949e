/*
 * Base for a whiteboard shape that keeps a list of points and an EwbInfo holding colours, line and
 * fill style, status, id fields and the view's scale and offset. draw outlines the shape with a
 * dashed frame while it is selected or being edited. move and stretch shift its points. getNetData
 * and onNetData write and read the shape as a little-endian record in a fixed order: frame
 * COLORREF, line style, line width, fill COLORREF, fill style, point count, then packed points.
 * Here getRect returns an empty rectangle and ptInMe always returns true.
 */
package com.privivia.android.ewb;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Xfermode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class Graph{
	
	/**
	 * Status is compared against the int constants below, not this enum, and those ints (SEL 2,
	 * EDIT 4) differ from the enum ordinals.
	 */
	public enum GState {GST_NONE, GST_CREATE, GST_EDIT, GST_SEL};
	
	protected final int GST_NONE = 0;
	protected final int GST_CREATE = 1;
	protected final int GST_SEL = 2;
	protected final int GST_EDIT = 4;
	
	protected final static int GTP_OBJECT = 0; 
	protected final static int GTP_IMAGE = 1; 
	protected final static int GTP_CURVE = 2;
	protected final static int GTP_LINE = 3; 
	protected final static int GTP_RECT = 4;
	protected final static int GTP_ROUNDRECT = 5;
	protected final static int GTP_CIRCLE = 6;
	protected final static int GTP_OVAL = 7;
	/**
	 * Same code as GTP_OVAL, so either name gives type 7.
	 */
	protected final static int GTP_ELLIPSE = 7;
	protected final static int GTP_TEXT = 8;
	protected final static int GTP_DEL = 9;
	protected final static int GTP_MOVE = 10;
	protected final static int GTP_REFRESH = 11;
	protected final static int GTP_BMP = 12;
	protected final static int GTP_GROUP = 13;
	protected final static int GTP_PAGE_NUM = 14;
	protected final static int GTP_EMF = 15;
	protected final static int GTP_PENFLAG = 16;
	protected final static int GTP_INDICATOR = 17;
	protected final static int GTP_LASERPEN = 18;
	protected final static int GTP_CursorPEN = 19;
	
	
	/**
	 * These share values with GTP_CURVE and GTP_OBJECT respectively.
	 */
	protected final static int GTP_PENTRAIL = 2;
	protected final static int GTP_SELECT = 0;
		
	protected Xfermode xfermode = null;
	protected EwbInfo info;
	protected List<PointF> points;
	protected PointF ptLast;
	/**
	 * Starts at -1 and is only stored and returned in this class.
	 */
	protected int hitPoint;
	
	public Graph() {
		info = new EwbInfo();
		points = new ArrayList<PointF>();
		ptLast = new PointF(0, 0);
		hitPoint = -1;
	}
	
	/**
	 * In states other than EDIT and SEL nothing is drawn here.
	 */
	public void draw(Canvas canvas) {
		if(info.getStatus() == GST_EDIT || info.getStatus() == GST_SEL) {
			Paint paintT= new Paint();
			paintT.setStyle(Paint.Style.STROKE);
			paintT.setColor(0xFFFF0FEF);
			paintT.setAntiAlias(true);
			// Dashes of 5 on and 5 off, with the pattern shifted by 1.
			PathEffect mEffects=new DashPathEffect(new float[]{5,5,5,5},1);  
			paintT.setPathEffect(mEffects);
			RectF rect = getRect();
			int w = info.getLineWidth();
			// A negative inset grows the frame so it clears the stroke; integer division means a
			// width of 5 grows each side by 1 + 2 = 3.
			rect.inset(-1 - w/2, -1 - w/2);
			canvas.drawRect(rect, paintT);
		}
	};
	public void addPoint(PointF point) {
		points.add(point);
	};
	
	public void setPointByIndex(int index, PointF point) {
		if(index < 0 || index >= points.size())	return;
		points.set(index, point);
	};
	
	public Boolean ptInMe(PointF point) {
		return true;
	};
	
	public RectF getRect() {
		return new RectF(0, 0, 0, 0);
	};
	
	/**
	 * Every point gets the same delta: ptSrc (10,10) and ptNew (13,8) shift each point by (3,-2).
	 */
	public void move(PointF ptNew, PointF ptSrc) {
		for(PointF pt : points) {
			pt.x += ptNew.x - ptSrc.x;
			pt.y += ptNew.y - ptSrc.y;
		}
		ptLast = ptNew;
	};
	
	/**
	 * Moves one point only; an out-of-range index returns before ptLast is updated.
	 */
	public void stretch(int index, PointF ptNew, PointF ptSrc) {
		if(index < 0 || index >= points.size()) return;
		points.get(index).x += ptNew.x - ptSrc.x;
		points.get(index).y += ptNew.y - ptSrc.y;
		ptLast = ptNew;
	};
	
	/**
	 * The record is 15 + 4 bytes per point, and data must have room for it (see getDataLen).
	 */
	public int getNetData(byte[] data) {
		int len = 0;
		byte[] temp = null;
		
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        DataOutputStream out = new DataOutputStream(baos);
        
        try { 
        	temp = intToBytesL(colorToCOLORREF(info.getFrameColor()));
        	out.write(temp);
        	len += 4;
        	// write(int) keeps only the low byte, so style and width values above 255 are
        	// truncated.
        	out.write(info.getLineStyle());
        	len += 1;
        	out.write(info.getLineWidth());
        	len += 1;
        	
        	temp = intToBytesL(colorToCOLORREF(info.getFillColor()));
        	out.write(temp);
        	len += 4;
        	out.write(info.getFillStyle());
        	len += 1;
        	
        	temp = intToBytesL(points.size());
        	out.write(temp);
        	len += 4;
    		for(int i = 0; i < points.size(); i++) {
    			int x, y;
    			// negative coordinates are stored as 16-bit two's complement
    			if(points.get(i).x >=0 ) {
    				x = (int)points.get(i).x;
    			} else {
    				// Casting truncates toward zero, then adding 0x10000 turns -3 into 65533
    				// (0xFFFD), a 16-bit two's-complement value.
    				x = (int)points.get(i).x + 0x10000; 
    			}
    			
    			if(points.get(i).y >=0 ) {
    				y = (int)points.get(i).y;
    			} else {
    				y = (int)points.get(i).y + 0x10000; 
    			}
    			
    			// x fills the low 16 bits and y the high 16; x = 5, y = -3 packs to 0xFFFD0005.
    			int nPt = (y << 16) | x;
    			temp = intToBytesL(nPt);
    			out.write(temp);
    			len += 4;
    		}
        	
			temp = baos.toByteArray();
			out.close();
			baos.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Copies exactly len bytes, the count tallied beside each write.
        System.arraycopy(temp, 0, data, 0, len);
        return len;
	};
	
	public int getDataLen() {
		// Equals 15 + 4n, matching the length getNetData returns; two points give 23.
		return 3 + (points.size() + 3) * 4; 
	}
	
	/**
	 * Reads the fields in the order getNetData writes them, then stores them and the id arguments
	 * in info.
	 */
	public void onNetData(int ewbId, int pageNum, int userId, int id, byte[] data, int len) {
		int nOff = 0;
		byte[] temp = new byte[4];
		ByteArrayInputStream binput = new ByteArrayInputStream(data);
        
        DataInputStream dinput = new DataInputStream(binput);
        
        int crFrame = 0;
        int lineStyle = 0, lineWidth = 0;
        int crFill = 0;
        int fillStyle = 0;
        
        int nPt = 0;
        try { 
        	
        	dinput.read(temp);
        	nOff += 4;
        	crFrame = bytesToIntL(temp);
        	lineStyle = dinput.read();
        	nOff += 1;
        	lineWidth = dinput.read();
        	nOff += 1;
        	
        	dinput.read(temp);
    		nOff += 4;
    		crFill = bytesToIntL(temp);
    		fillStyle = dinput.read();
    		nOff += 1;
        	
        	
        	dinput.read(temp);
        	nOff += 4;
        	int ptCount = bytesToIntL(temp);
        	// On a ByteArrayInputStream, available() is the number of unread bytes, so the count
        	// is capped at the whole 4-byte words left.
        	int maxCount = dinput.available() / 4;
        	if(ptCount > maxCount) {
        		ptCount = maxCount;
        	}
        	
        	// Existing points are discarded, so the received list replaces them rather than
        	// appending.
        	while(points.size() != 0) {
        		points.remove(0);
        	}
    		for(int i = 0; i < ptCount; i++) {
    			
    			dinput.read(temp);
    			nOff += 4;
    			nPt = bytesToIntL(temp);
    			
    			// The short casts sign-extend each half, so 0xFFFD0005 decodes to (5, -3).
    			PointF ptF = new PointF((short)(nPt & 0xFFFF), (short)((nPt >> 16) & 0xFFFF));
    			points.add(ptF);
    		}
        	
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		info.setFrameColor(COLORREFToColor(crFrame));
    	info.setLineStyle(lineStyle);
    	info.setLineWidth(lineWidth);
    	info.setFillColor(COLORREFToColor(crFill));
    	info.setFillStyle(fillStyle);
    	info.setUserId(userId);
    	info.setId(id);
    	// Resetting to GST_NONE keeps draw from showing a selection frame on the received shape.
    	info.setStatus(GST_NONE);
    	info.setEwbId(ewbId);
    	info.setPageOwenTo(pageNum);
	};
	
	public EwbInfo getInfo() {
		return info;
	}

	public void setInfo(EwbInfo info) {
		this.info = info;
	}

	public int getHitPoint() {
		return hitPoint;
	}
	public void setHitPoint(int hitPoint) {
		this.hitPoint = hitPoint;
	}
	public List<PointF> getPoints() {
		return points;
	}

	public void setPoints(List<PointF> points) {
		this.points = points;
	}

	
	public PointF getPtLast() {
		return ptLast;
	}
	public void setPtLast(PointF ptLast) {
		this.ptLast = ptLast;
	}

	public int getType() {
		return info.getType();
	}

	public void setType(int type) {
		this.info.setType(type);
	}
	
	public int getState() {
		return info.getStatus();
	}
	
	public void setState(int state) {
		info.setStatus(state);
	}
	
	public Xfermode getXfermode() {
		return xfermode;
	}
	public void setXfermode(Xfermode xfermode) {
		this.xfermode = xfermode;
	}
	
	/**
	 * Returns a copy with left ≤ right and top ≤ bottom; the argument is left unchanged.
	 */
	public RectF rectRegulator(RectF rtSrc) {
		RectF rect = new RectF(rtSrc);
		
		if(rtSrc.left > rtSrc.right) {
			rect.left = rtSrc.right;
			rect.right = rtSrc.left;
		}
		if(rtSrc.top > rtSrc.bottom) {
			rect.top = rtSrc.bottom;
			rect.bottom = rtSrc.top;
		}
		
		return rect;
	};
	
	/**
	 * device = logical × scale + offset; scale 2 and offset 10 map 5 to 20.
	 */
	public void LPtoDPRect(RectF rect) {

		rect.left = rect.left * info.getScaleX() + info.getOffPoint().x;
		rect.right = rect.right * info.getScaleX() + info.getOffPoint().x;
		rect.top = rect.top * info.getScaleY() + info.getOffPoint().y;
		rect.bottom = rect.bottom * info.getScaleY() + info.getOffPoint().y;
	}
	
	/**
	 * The inverse of LPtoDPRect; a scale of 0 makes the float division give infinity or NaN.
	 */
	public void DPtoLPRect(RectF rect) {

		rect.left = (rect.left - info.getOffPoint().x) / info.getScaleX();
		rect.right = (rect.right - info.getOffPoint().x) / info.getScaleX();
		rect.top = (rect.top - info.getOffPoint().y) / info.getScaleY();
		rect.bottom = (rect.bottom - info.getOffPoint().y) / info.getScaleY();
	}
	
	public void LPtoDPPoint(PointF point) {

		point.x = point.x * info.getScaleX() + info.getOffPoint().x;
		point.y = point.y * info.getScaleY() + info.getOffPoint().y;
	}
	
	public void DPtoLPPoint(PointF point) {

		point.x = (point.x - info.getOffPoint().x) / info.getScaleX();
		point.y = (point.y - info.getOffPoint().y) / info.getScaleY();
	}
	
	/**
	 * Big-endian: b[0] is the most significant byte.
	 */
	public static int bytesToIntH(byte[] b) {
		int s = 0;
		s |= b[0] & 0xff;
		s <<= 8;
		s |= b[1] & 0xff;
		s <<= 8;
		s |= b[2] & 0xff;
		s <<= 8;
		s |= b[3] & 0xff;
		return s;
	}
	
	/**
	 * Little-endian: {0x01,0x02,0x03,0x04} gives 0x04030201.
	 */
	public static int bytesToIntL(byte[] b) {
		int s = 0;
		s |= b[3] & 0xff;
		s <<= 8;
		s |= b[2] & 0xff;
		s <<= 8;
		s |= b[1] & 0xff;
		s <<= 8;
		s |= b[0] & 0xff;
		return s;
	}
	
	/**
	 * Inverse of bytesToIntL; each byte cast keeps only the low 8 bits, so the sign-extended shift
	 * on bt[3] does no harm.
	 */
	public static byte [] intToBytesL(int i) {
		byte []bt = new byte[4];
		bt[0] = (byte)(i & 0xFF);
		bt[1] = (byte)((i & 0xFF00) >> 8);
		bt[2] = (byte)((i & 0xFF0000) >> 16);
		bt[3] = (byte)((i & 0xFF000000) >> 24);
		return bt;
	}
	
	  /**
	   * Drops alpha and packs 0x00BBGGRR, so opaque red 0xFFFF0000 becomes 0x000000FF.
	   */
	  static public int colorToCOLORREF(int color){
		  final int RED = Color.red(color);
		  final int GREEN = Color.green(color);
		  final int BLUE = Color.blue(color);
		  return (BLUE << 16) | (GREEN << 8) | (RED);
	  }
	  
	  /**
	   * Color.rgb sets alpha to 0xFF, so any colour that goes through the COLORREF form comes back
	   * opaque.
	   */
	  static public int COLORREFToColor(int ref){
		  final int BLUE = (ref >> 16) & 0xFF;
		  final int GREEN = (ref >> 8) & 0xFF;
		  final int RED = ref & 0xFF;
		  return Color.rgb(RED, GREEN, BLUE);
	  }
}
