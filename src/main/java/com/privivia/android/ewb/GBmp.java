/*
 * Holds a pasted picture as a byte payload: a 2-byte width, a 2-byte height, a 4-byte length, then
 * JPEG or raw RGB565 bytes. pasteBmp builds that payload from a Bitmap, while onNetData takes it
 * from a peer; each hands it to SaveFile, which writes it to the object's own file and drops the
 * array. getNetData and draw bring the bytes back with LoadFile. draw decodes them once,
 * re-encodes the result as a JPEG under an images folder, and draws that file on later calls. The
 * pixel helpers swap the two 5-bit colour fields and flip rows, and running them twice restores
 * the input.
 */
package com.privivia.android.ewb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;

import com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GBmp extends Graph {
	/**
	 * Payload buffer; it is set to null after SaveFile, draw and onNetData, so the file at
	 * fileName is where the bytes live between calls.
	 */
	private byte[] m_lpBits;
	private String TAG = "GBmp";
	private int m_nBits = 0; // the length of bitmap
	private String fileName = null; // the path of the file holding m_lpBits
	private File file = null; // the file for saving m_lpBits
	/**
	 * True means the next getNetData sends the bitmap bytes. That call then clears it, so later
	 * calls send a zero length until pasteBmp sets it again.
	 */
	private Boolean m_bSend = true;
	/**
	 * Path of the JPEG that draw writes; once set, draw decodes this file and skips the payload.
	 */
	private String bmpName = null; //the picture file name
	private static int nFileCount = 0; // numbers the files, so that two saved within a second differ
	public GBmp()
	{
		super();
		setType(GTP_BMP);
		// The millisecond time plus the shared counter keeps two objects made in the same
		// millisecond from sharing a file.
		fileName = ActiveMeeting7Activity.mLocalFilePath + "/" + System.currentTimeMillis() + "_" + (nFileCount++) + ".abp";

	}
	
	@Override
	public void draw(Canvas canvas) {
		Paint p;
		Bitmap bmp;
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
			// The file is read on every draw, even when bmpName is already set.
			LoadFile();
			
			if(bmpName != null)
			{
				bmp = BitmapFactory.decodeFile(bmpName);
			}
			else
			{
				// Skips the 8-byte header (width, height, length), so m_nBits-8 is the image byte
				// count: for a 5008-byte payload, 5000 bytes are decoded.
				bmp = BitmapFactory.decodeByteArray(m_lpBits, 8, m_nBits -8);
				if(bmp == null)
				{
					return;
				}
				if(bmp.getConfig() != Bitmap.Config.RGB_565)
				{
					// convertJPEGwithRGB treats every pixel as 2 bytes, so any other config is
					// copied to RGB565 first.
					bmp = bmp.copy(Bitmap.Config.RGB_565, true);
				}
				// The same swap and flip that pasteBmp applied before encoding, so applying it
				// here undoes it.
				bmp = convertJPEGwithRGB(bmp);
				// Caches the corrected image so later draws read the JPEG instead of redoing the
				// conversion.
				SaveBitmapFile(bmp);
			}
			
			Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			canvas.drawBitmap(bmp, src, rect, p);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_lpBits = null;
		super.draw(canvas);
	}
	
	private void SaveBitmapFile(Bitmap bitmap)
	{
		long nTime = System.currentTimeMillis();
		Date dTime = new Date(nTime);
		String strDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(dTime);
		String mLocalImagePath = ActiveMeeting7Activity.mLocalFilePath+File.separator+"images";
		File myDirPath = new File(mLocalImagePath);
		if(!myDirPath.exists())
			myDirPath.mkdirs();
		// Uses the same static counter as the constructor, so names stay distinct within one
		// second.
		bmpName = mLocalImagePath+File.separator+"imge_"+strDate+"_"+(nFileCount++)+".jpg";
		File f = new File(bmpName);
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);          

			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Cleared on failure so the next draw decodes the payload again.
			bmpName = null;
		}
	}
	
	private Bitmap convertJPEGwithRGB(Bitmap bitmap)
	{
		int nWidth = bitmap.getWidth();
		int nHeight = bitmap.getHeight();
		Log.d(TAG, "converJpegWithRGB,nWidth="+nWidth+", nHeight="+nHeight+",BitmapFormat:"+bitmap.getConfig());
		byte[] pixels = null;
		// Two bytes per RGB565 pixel plus 10 KB of slack for copyPixelsToBuffer.
		int i = nWidth*nHeight*2;
		i += 1024*10;
		ByteBuffer buffer;
		try {
			pixels = new byte[i];
			buffer = ByteBuffer.wrap(pixels);
			bitmap.copyPixelsToBuffer(buffer);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if(pixels != null)
		{
			changedBitmapPixels(pixels, nWidth, nHeight);
			try {
				buffer = ByteBuffer.wrap(pixels);
				bitmap.copyPixelsFromBuffer(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}
	private void changedBitmapPixels(byte[] pixels, int nWidth, int nHeight)
	{
		Log.d(TAG, "converJpegWithRGB,nWidth="+nWidth+", nHeight="+nHeight);
		// Walks the top half of the rows and swaps each pixel with the pixel in the mirrored row,
		// fixing the colour fields of both first. With width 4, row 1 pixel 1 starts at byte
		// (1*4)<<1+2 = 10.
		for(int i = 0; i<nHeight/2; ++i)
		{
			for(int j=0; j<(nWidth<<1); j+=2)
			{
				changedPixel(((i*nWidth)<<1)+j, pixels);
				changedPixel((((nHeight-i-1)*nWidth)<<1)+j, pixels);

				//交换像素
				byte temp = pixels[((i*nWidth)<<1)+j];
				pixels[((i*nWidth)<<1)+j] = pixels[(((nHeight-1-i)*nWidth)<<1)+j];
				pixels[(((nHeight-1-i)*nWidth)<<1)+j] = temp;

				temp = pixels[(i*nWidth<<1)+ j+1];
				pixels[((i*nWidth)<<1)+ j+1] = pixels[((nHeight-1-i)*nWidth<<1)+ j+1];
				pixels[(((nHeight-1-i)*nWidth)<<1)+ j+1] = temp;
			}
		}
	}
	private void changedPixel(int i, byte[] pixels)
	{
		// Reads the pixel as a little-endian 16-bit value, then writes back with the low and high
		// 5-bit fields exchanged: 0xF800 becomes 0x001F, and the middle 6 bits stay.
		short nSrc = (short) (((pixels[i] & 0xff) ) | (short) ((pixels[i+1] & 0xff) << 8) );
		short B = (short) (nSrc&0x1f);//B
		short G = (short) ((nSrc>>5)&0x3f);//G
		short R = (short)	((nSrc>>11)&0x1f);//R

		short nDes = (short) ((B & 0x1f)<<11 | ((G & 0x3f)<<5) | R & 0x1f);
		pixels[i] = (byte) (nDes &0xff);
		pixels[i+1] = (byte) (nDes>>8 & 0xff);
	}
	@Override
	public Boolean ptInMe(PointF point) {
		RectF rect = getRect();
		if(rect.contains(point.x, point.y)==false)
			return false;
		return true;
	}

	@Override
	public RectF getRect() {
		return rectRegulator(new RectF(points.get(0).x, points.get(0).y,points.get(1).x, points.get(1).y));
	}
	
	@Override
	public int getNetData(byte[] data) {
		int nOff=0; // Byte number been counted.
		byte[] temp=null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
			// Process the points' number of the object.
			temp = intToBytesL(points.size());
			out.write(temp);
			nOff+=4;
			int x,y,i;
			for(i=0; i<points.size(); i++)
			{
				// Negative coordinates are stored as 16-bit two's complement: -5 becomes 65531
				// (0xFFFB). x fills the low half and y the high half.
				if (points.get(i).x>=0) x=(int)points.get(i).x; else x=65536+(int)points.get(i).x;
				if (points.get(i).y>=0) y=(int)points.get(i).y; else y=65536+(int)points.get(i).y;
				temp = intToBytesL((y<<16)|x);
				out.write(temp);
				nOff+=4;
			}
			// The bitmap goes out once; the peer stores it, and later sends of the same object
			// carry only the points and a zero length.
			if(m_bSend)
			{
				LoadFile();
				if(m_lpBits!=null)
				{
					// bitmap data
					temp = intToBytesL(m_nBits);
					out.write(temp);
					nOff+=4;
					out.write(m_lpBits, 0, m_nBits);
					nOff += m_nBits;
				}
				m_bSend = !m_bSend;
			}
			else
			{
				temp = intToBytesL(0);
				out.write(temp);
				nOff+=4;
			}
			// data must hold at least nOff bytes, which getDataLen covers: (points + 2) * 4 +
			// m_nBits.
			System.arraycopy(baos.toByteArray(),0,data,0,nOff);
			out.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nOff;
	}
	
	@Override
	public int getDataLen() {
		// A 4-byte point count, 4 bytes per point, a 4-byte length and the bitmap bytes, even when
		// m_bSend is false.
		return (points.size()+2)*4+m_nBits;
	}
	@Override
	public void onNetData(int ewbId,int pageNum, int userId, int id, byte[] data, int len) {
		int nOff=0; // Byte number been counted.
		byte[] buffer = new byte[4];
		ByteArrayInputStream binput = new ByteArrayInputStream(data);
		DataInputStream dinput = new DataInputStream(binput);
		try {
			// Add each point into the object list to ensure the correct order.
			dinput.read(buffer); nOff+=4;
			int nPoints = bytesToIntL(buffer);
			while(points.size()!=0)
			{
				points.remove(0);
			}
			// Stops early if fewer than 4 bytes remain, so a short message gives fewer points.
			for(int i=0; i<nPoints && dinput.available()>=4; i++){
				dinput.read(buffer); nOff+=4;
				int nXY = bytesToIntL(buffer);
				// The short casts sign-extend each 16-bit half, so 0xFFFB decodes back to -5.
				points.add(new PointF((short)(nXY&0xffff), (short)((nXY>>16)&0xffff)));
			}

			// load bitmap
			dinput.read(buffer); nOff+=4;
			int size = bytesToIntL(buffer);
			// Takes the bitmap only if its length fits in the bytes left after the points; a zero
			// length (an object already sent) keeps the previous file.
			if(size!=0&&size<=len-nOff){
				m_nBits = size;
				m_lpBits = new byte[m_nBits + 1024*10];
				System.arraycopy(data, nOff, m_lpBits, 0, m_nBits);
				nOff += m_nBits;
				SaveFile();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		// The bytes are now on disk; draw reloads them through LoadFile.
		m_lpBits = null;
		info.setUserId(userId);
		info.setId(id);
		info.setStatus(GST_NONE);
		info.setEwbId(ewbId);
		info.setPageOwenTo(pageNum);
	}
	
	void SaveFile(){
		if(m_lpBits != null)
		{
			file = new File(fileName);
			if(file != null)
			{
				FileOutputStream os;
				try {
					os = new FileOutputStream(file);
					os.write(m_lpBits, 0, m_nBits);
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_lpBits = null;
			}
		}
	}
	
	void LoadFile() {
		if(m_lpBits != null) m_lpBits = null;
		file = new File(fileName);
		// m_nBits must already hold the stored length, since exactly that many bytes are requested
		// from the file.
		m_lpBits = new byte[m_nBits+1024];
		FileInputStream is;
		try {
			is = new FileInputStream(file);
			is.read(m_lpBits, 0, m_nBits);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean pasteBmp(Bitmap bitmap, Point np, float scaleX, float scaleY, Camera.Size mPreSize, boolean m_bLimiteSize){
		int nWidth = bitmap.getWidth();
		int nHeight = bitmap.getHeight();
		int i;
		byte[] pixels565 = null;
		byte[] pixels8888 = null;

		// Only ARGB_8888 and RGB_565 sources give pixels; any other config leaves pixels565 null
		// and the method returns false.
		int nPexels565 = nWidth*nHeight*2;
		if(bitmap.getConfig() == Bitmap.Config.ARGB_8888)
		{
			int nPixels8888 = nWidth*nHeight*4;
			i = nPixels8888;
			i += 1024;
			ByteBuffer buffer;
			try {
				pixels8888 = new byte[i];
				buffer = ByteBuffer.wrap(pixels8888);
				bitmap.copyPixelsToBuffer(buffer);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			pixels565 = new byte[nWidth*nHeight*2+1024];
			// Each 4-byte source pixel becomes 2 bytes, with 1024 bytes of slack kept.
			convertRGB888toRGB565Pixels(pixels8888, pixels565, nWidth, nHeight);
		}
		else if(bitmap.getConfig() == Bitmap.Config.RGB_565)
		{
			nPexels565 = nWidth*nHeight*2;
			i = nWidth*nHeight*2;
			i += 1024;
			ByteBuffer buffer;
			try {
				pixels565 = new byte[i];
				buffer = ByteBuffer.wrap(pixels565);
				bitmap.copyPixelsToBuffer(buffer);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if(pixels565 == null)
		{
			return false;
		}

		// add point
		points.add(new PointF(np));//it should be pasted at screen border not center
		PointF npIn = new PointF(np);
		npIn.x += nWidth;
		npIn.y += nHeight;
		points.add(npIn);
		
		int nTotalLen = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
			byte[] byte2 = new byte[2];
			byte2[0] = (byte)(nWidth&0x00ff);
			byte2[1] = (byte)((nWidth>>8)&0x00ff);
			out.write(byte2);
			nTotalLen += 2;

			byte2[0] = (byte)(nHeight&0x00ff);
			byte2[1] = (byte)((nHeight>>8)&0x00ff);
			out.write(byte2);
			nTotalLen += 2;
			
			// Background pictures keep their raw RGB565 bytes; others are flipped, channel-swapped
			// and stored as JPEG at quality 85.
			if(!info.getIsBackground())
			{
				changedBitmapPixels(pixels565, nWidth, nHeight);
				
				// Placeholder for the length field; the real value is copied over it below.
				byte[] temp = intToBytesL(nPexels565);
				out.write(temp);
				
				Bitmap bmp = Bitmap.createBitmap(nWidth, nHeight,  Bitmap.Config.RGB_565);
				try {
					ByteBuffer buffer = ByteBuffer.wrap(pixels565);
					bmp.copyPixelsFromBuffer(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
			}
			else
			{
				out.write(pixels565, 0, nPexels565);
			}

			byte[] temp = baos.toByteArray();

			m_nBits = temp.length;
			// Length after the 8-byte header: a 5000-byte JPEG gives m_nBits 5008 and a stored
			// length of 5000.
			byte[] pLen = intToBytesL(m_nBits-8);
			System.arraycopy(pLen, 0, temp, nTotalLen, 4);
			m_lpBits = new byte[m_nBits+1024];
			if(m_lpBits != null)
			{
				System.arraycopy(temp, 0, m_lpBits, 0, m_nBits);
			}
			else
			{
				return false;
			}
		} catch (IOException e) {
			Log.i("GBmp", "pasteBmp errer");
			e.printStackTrace();
		}
		
		// Marks the new bitmap to be sent by the next getNetData.
		m_bSend = true;
		SaveFile();
		return true;
	}
	
	private void convertRGB888toRGB565Pixels(byte[] pixels8888, byte[] pixels565, int nWidth, int nHeight)
	{
		for(int i=0; i<nHeight; ++i)
		{
			for(int j=0; j<(nWidth*2); j+=2)
			{
				// Reads the first three bytes of each 4-byte source pixel and keeps the top 5, 6
				// and 5 bits. R=255, G=128, B=0 gives 0xF800|0x0400 = 0xFC00, stored low byte
				// first as 0x00, 0xFC.
				short R = (short)(pixels8888[(i*nWidth*4+j*2+0)] & 0xff);
				short G = (short)(pixels8888[(i*nWidth*4+j*2+1)] & 0xff);
				short B =	(short)(pixels8888[(i*nWidth*4+j*2+2)] & 0xff);
				short nDes = (short) (((R>>3 & 0x1f)<<11) | ((G>>2 & 0x3f)<<5) | B>>3 & 0x1f);
				pixels565[((i*nWidth)<<1)+j] = (byte) (nDes &0xff);
				pixels565[((i*nWidth)<<1)+j+1] = (byte) (nDes>>8 & 0xff);
			}
		}
	}
}
