/*
 * Models a text item on a drawing page: it measures its string with an Android Paint to get a box
 * anchored at the first point, draws the string inside that box, and converts itself to and from a
 * byte record for the network. The record holds frame and fill style, a 60-byte font block, the
 * point list and the text as UTF-16LE escaped by replacy02t so that it has no zero byte before its
 * final one. getDataLen predicts the length getNetData writes, and onNetData reads the same layout
 * back, undoing the escape with replacyt20. getRect rewrites the second point each time it runs,
 * so draw and ptInMe both update it.
 */
package com.privivia.android.ewb;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class GText extends Graph{

	private String text;
	private String TAG="GText";
	/**
	 * Paint text size used by draw and getRect; onNetData sets it from the received font height.
	 */
	private int size=14;
	/**
	 * Font block that is sent and received; drawing uses size, not this object.
	 */
	LOGFONT font=new LOGFONT();


	public GText(){
		setType(GTP_TEXT);
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			Paint q = new Paint();
			q.setStyle(Paint.Style.FILL);
			q.setColor(info.getFrameColor());
			q.setTextSize(size);
			q.setAntiAlias(true);
			if (xfermode!=null)
				q.setXfermode(xfermode);
			// getRect returns an empty rectangle when text is null or empty, which skips drawing.
			RectF rect = getRect();
			if (!rect.isEmpty()) {
				// The baseline sits a quarter of the box height above its bottom, e.g. 5.5 pixels
				// up in a 22-pixel box.
				canvas.drawText(text, rect.left-1, rect.bottom - rect.height()/4, q);
			}
		}
		catch (Exception ex){
			// Failures are only printed, so super.draw below still runs.
			ex.printStackTrace();
		}
		super.draw(canvas);
	}
	
	@Override
	public Boolean ptInMe(PointF ptHit){
		// Hit testing uses the padded box from getRect, so a touch in the padding around the text
		// also hits.
		return getRect().contains(ptHit.x, ptHit.y);
	}

	@Override
	public RectF getRect() {
		if (text!=null&&!text.equals("")){
			Paint q = new Paint();
			q.setStyle(Paint.Style.FILL);
			q.setColor(info.getFrameColor());
			q.setTextSize(size);
			Rect bounds = new Rect();
			// Bounds are measured relative to the baseline, so only their size survives the offset
			// below.
			q.getTextBounds(text, 0, text.length(), bounds);
			RectF r = new RectF(bounds);
			// Negative insets grow the box by 10 pixels on each side and 5 above and below, so
			// 40x12 text gives 60x22.
			r.inset(-10, -5);
			// With the first point at (100,200), the box becomes (100,200)-(160,222).
			r.offsetTo(points.get(0).x, points.get(0).y);
			// Stores the bottom-right corner as the second point, so points must already hold a
			// second entry.
			points.set(1, new PointF(r.right, r.bottom));
			return new RectF(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y);
		}
		else
			return new RectF(0,0,0,0);
	}
	
	public void setText(String text){
		this.text=text;
	}

	@Override
    public int getNetData(byte []data){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out=new DataOutputStream(baos);
		int nOff=0;
        byte[] byData,temp;
		try {
			// Header of 11 bytes: frame color (4), line style and width (1 each), fill color (4),
			// fill style (1).
			temp = Graph.intToBytesL(colorToCOLORREF(info.getFrameColor()));
			
			out.write(temp);
			nOff += 4;
			// DataOutputStream.write(int) keeps only the low eight bits, so style and width must
			// fit in a byte.
			out.write(info.getLineStyle());
			nOff ++;
			out.write(info.getLineWidth());
			nOff ++;
			temp = Graph.intToBytesL(Graph.colorToCOLORREF(info.getFillColor()));
			
			out.write(temp);
			nOff += 4;
			out.write(info.getFillStyle());
			nOff ++;
			byData = font.toBytes();
			// toBytes always returns 60 bytes, matching the font block onNetData reads.
			out.write(byData,0,60);
			nOff += 60;

			temp = Graph.intToBytesL(points.size());
			out.write(temp);
			nOff += 4;
			for (int i = 0; i < points.size(); i++) {  
				// Each point is packed as two 16-bit values: y in the high half, x in the low half
				int x=points.get(i).x>=0?(int)points.get(i).x:(int)points.get(i).x+0x10000;
				// A negative coordinate becomes its 16-bit two's complement, e.g. -1 becomes
				// 0xFFFF; the point (50,20) packs to 0x00140032.
				int y=points.get(i).y>=0?(int)points.get(i).y:(int)points.get(i).y+0x10000;
				int buf =(y<<16)| x; 
				
				temp = Graph.intToBytesL(buf);
				out.write(temp);
				nOff += 4;
			}
			if (text.equals(""))
			{
				nOff++;
			}
			else 
			{
				byData = text.getBytes("UTF-16LE");                 
				// A null result means the UTF-16 bytes exceeded 102400.
				byData  = replacy02t(byData,byData.length);
				if (byData==null)
					nOff++;
				else
				{
					out.write(byData);
					nOff += byData.length;
				}
			}
			temp = baos.toByteArray();
			// data must have room for the record; getDataLen gives its length.
			System.arraycopy(temp, 0, data, 0, nOff-1);
			out.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nOff;
	}

	@Override
	public int getDataLen() {
		// Fixed part is 75 bytes plus 4 per point: (3+n)*4 covers both colors, the count and the
		// points, 3 the style bytes, 60 the font; two points and text "AB" give 75+8+11=94.
		int nOff=(3+points.size())*4+3+6*10;
		byte []byData;
		if (text==null)
		{
			nOff ++;
		}
		else 
		{
			try {
				byData = text.getBytes("UTF-16LE");
				// Runs the same escape as getNetData so that the predicted length matches what is
				// written.
				byData  = replacy02t(byData,byData.length);
				if (byData==null)
					nOff++;
				else
					nOff += byData.length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return nOff;
	}
	
	@Override
	public void onNetData(int ewbId,int pageNum,int userId,int id,byte[] data,int len){  
		int nOff=0;
		int crFrame,lineStyle,lineWidth;
		int crFill,fillStyle;
		byte[] buffer=new byte[4];
		// Later bounds checks use whichever is shorter, the stated length or the array.
		int dataLen=Math.min(len, data.length);
		ByteArrayInputStream binput=new ByteArrayInputStream(data);
		DataInputStream inputStream=new DataInputStream(binput);
		try {
			// Fields are read in the order getNetData writes them, with nOff counting consumed
			// bytes.
			inputStream.read(buffer);
			nOff+=4;
			crFrame=Graph.bytesToIntL(buffer);
			lineStyle=inputStream.read();
			nOff++;
			lineWidth=inputStream.read();
			nOff++;
			inputStream.read(buffer);
			nOff+=4;
			crFill=Graph.bytesToIntL(buffer);
			fillStyle=inputStream.read();
			nOff++;
			inputStream.read(buffer);
			nOff+=4;
			// These five ints, the eight bytes and the 32-byte name below make up the 60-byte font
			// block.
			long height=Graph.bytesToIntL(buffer);
			inputStream.read(buffer);
			nOff+=4;
			long width=Graph.bytesToIntL(buffer);
			inputStream.read(buffer);
			nOff+=4;
			long escapement=Graph.bytesToIntL(buffer);
			inputStream.read(buffer);
			nOff+=4;
			long orientation=Graph.bytesToIntL(buffer);
			inputStream.read(buffer);
			nOff+=4;
			long weight=Graph.bytesToIntL(buffer);
			byte italic=inputStream.readByte();
			nOff++;
			byte underline=inputStream.readByte();
			nOff++;
			byte strikeOut=inputStream.readByte();
			nOff++;
			byte charSet=inputStream.readByte();
			nOff++;
			byte outPrecision=inputStream.readByte();
			nOff++;
			byte clipPrecision=inputStream.readByte();
			nOff++;
			byte quality=inputStream.readByte();
			nOff++;
			byte pitchAndFamily=inputStream.readByte();
			nOff++;
			byte[] facename=new byte[32];
			inputStream.read(facename);
			nOff+=32;
			Log.d(TAG, "height=" + height+",width="+width+",weight="+weight);
			font=new LOGFONT(height,width,escapement,orientation,weight,italic,underline,strikeOut,charSet,outPrecision,clipPrecision,quality,pitchAndFamily,facename);
			// The height may be negative; its magnitude becomes the text size.
			size = (int)Math.abs(height);
			inputStream.read(buffer);
			nOff+=4;
			int ptCount=Graph.bytesToIntL(buffer);
			// Rejects a count that is negative or needs more bytes than remain; after the 75-byte
			// header, a 100-byte record allows at most 6 points. Returning here keeps the old
			// points, though the new font and size are already applied.
			if (ptCount<0 || ptCount>(dataLen-nOff)/4)
			{
				return;
			}
			// Old points are cleared only after the count passes the check.
			while (points.size()!=0)
				points.remove(0);
			for (int i = 0; i < ptCount; i++) {
				inputStream.read(buffer);
				nOff += 4;
				int nPt=Graph.bytesToIntL(buffer);
				// x is the low 16 bits and y the high 16, each read as 0 to 65535; 0x00140032
				// gives (50,20).
				points.add(new PointF((0xFFFF&nPt), (nPt>>16)&0xFFFF));
			}

			// One byte or less left means no text, and the method returns before the style fields
			// below are applied.
			if (dataLen-nOff<=1)
			{
				return;
			}
			// Everything after the points is the escaped text, terminator included.
			byte []lpData=new byte[dataLen-nOff];
			System.arraycopy(data,nOff, lpData, 0, lpData.length);
			nOff+=lpData.length;
			// For bytes 41 FF FF 42 FF FF FF FF FF FF 00 this yields 41 00 42 00, the text "AB".
			lpData=replacyt20(lpData,lpData.length);
			text = new String(lpData, "UTF-16LE");  
			inputStream.close();
			binput.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		Log.i("GText", "onNetData:crFrame="+crFrame+",lineWidth="+lineWidth);
		// Style and identity are applied only when the whole record was parsed; status is reset to
		// GST_NONE.
		info.setFrameColor(COLORREFToColor(crFrame));
		info.setLineStyle(lineStyle);
		info.setLineWidth(lineWidth);
		info.setFillColor(COLORREFToColor(crFill));
		info.setFillStyle(fillStyle);
		info.setUserId(userId);
		info.setId(id);
		info.setStatus(GST_NONE);
		info.setEwbId(ewbId);
		info.setPageOwenTo(pageNum);
	}

	/**
	 * Holds the font fields in the fixed order that toBytes writes and onNetData reads.
	 */
	class LOGFONT {

		long lfHeight=14;
		long lfWidth=0;
		long lfEscapement=0;
		long lfOrientation = 0;
		long lfWeight=400;
		byte lfItalic=0;
		byte lfUnderline=0;
		byte lfStrikeOut=0;

		byte lfCharSet=0;
		byte lfOutPrecision=1;
		byte lfClipPrecision=5;
		byte lfQuality=0;
		byte lfPitchAndFamily=0;
		byte[] lfFaceName = new byte[32];
		public LOGFONT(){
			// The default face name is just the bytes of "Tahoma"; toBytes leaves the rest of the
			// 32-byte field zero.
			lfFaceName = "Tahoma".getBytes();
		}

		public LOGFONT(long lfHeight, long lfWidth, long lfEscapement,
				long lfOrientation, long lfWeight, byte lfItalic,
				byte lfUnderline, byte lfStrikeOut, byte lfCharSet,
				byte lfOutPrecision, byte lfClipPrecision, byte lfQuality,
				byte lfPitchAndFamily, byte[] lfFaceName) {
			this.lfHeight = lfHeight;
			this.lfWidth = lfWidth;
			this.lfEscapement = lfEscapement;
			this.lfOrientation = lfOrientation;
			this.lfWeight = lfWeight;
			this.lfItalic = lfItalic;
			this.lfUnderline = lfUnderline;
			this.lfStrikeOut = lfStrikeOut;
			this.lfCharSet = lfCharSet;
			this.lfOutPrecision = lfOutPrecision;
			this.lfClipPrecision = lfClipPrecision;
			this.lfQuality = lfQuality;
			this.lfPitchAndFamily = lfPitchAndFamily;
			this.lfFaceName = lfFaceName;
		}

		/**
		 * Serializes the font into its 60-byte little-endian form.
		 */
		public byte[] toBytes() {
			// Five 4-byte ints (20), eight single bytes (8) and a 32-byte face name make 60.
			byte[] b = new byte[60];
			int bufferOffset = 0;
			System.arraycopy(Graph.intToBytesL((int) lfHeight), 0, b,
					bufferOffset, 4);
			bufferOffset += 4;
			System.arraycopy(Graph.intToBytesL((int) lfWidth), 0, b,
					bufferOffset, 4);
			bufferOffset += 4;
			System.arraycopy(Graph.intToBytesL((int) lfEscapement), 0, b,
					bufferOffset, 4);
			bufferOffset += 4;
			System.arraycopy(Graph.intToBytesL((int) lfOrientation), 0, b,
					bufferOffset, 4);
			bufferOffset += 4;
			System.arraycopy(Graph.intToBytesL((int) lfWeight), 0, b,
					bufferOffset, 4);
			bufferOffset += 4;

			b[bufferOffset++] = lfItalic;
			b[bufferOffset++] = lfUnderline;
			b[bufferOffset++] = lfStrikeOut;
			b[bufferOffset++] = lfCharSet;
			b[bufferOffset++] = lfOutPrecision;
			b[bufferOffset++] = lfClipPrecision;
			b[bufferOffset++] = lfQuality;
			b[bufferOffset++] = lfPitchAndFamily;

			// Copies the name's own length, so it must not exceed the 32 bytes left; shorter names
			// leave zero padding.
			System.arraycopy(lfFaceName, 0, b, bufferOffset, lfFaceName.length);
			bufferOffset += 32;

			return b;
		}

		@Override
		public String toString() {
			return "LOGFONT [lfHeight=" + lfHeight + ", lfWidth=" + lfWidth
					+ ", lfEscapement=" + lfEscapement + ", lfOrientation="
					+ lfOrientation + ", lfWeight=" + lfWeight + ", lfItalic="
					+ lfItalic + ", lfUnderline=" + lfUnderline
					+ ", lfStrikeOut=" + lfStrikeOut + ", lfCharSet="
					+ lfCharSet + ", lfOutPrecision=" + lfOutPrecision
					+ ", lfClipPrecision=" + lfClipPrecision + ", lfQuality="
					+ lfQuality + ", lfPitchAndFamily=" + lfPitchAndFamily
					+ ", lfFaceName=" + Arrays.toString(lfFaceName) + "]";
		}


	}

	// Reverses replacy02t: 0xFF 0xFF becomes 0x00, 0xFE 0xFE becomes 0xFF
	byte[] replacyt20(byte[] lpData,int nLen)
	{
		if (nLen>nLen*3+1)
			return null;
		byte[] byDest=new byte[nLen*3+1];
		for (int i=0; i < nLen*3+1; i++){
			byDest[i]=0;
		}
		int nDestLen=0;
		for (int i=0; i < nLen;i++)
		{
			// A pair needs a following byte, so a lone 0xFF or 0xFE at the end is copied as is.
			if ((lpData[i]==(byte)0xFF)&&(i!=nLen-1)&&(lpData[i+1]==(byte)0xFF)){
				byDest[nDestLen++]=0x00;
				i++;
			}
			else if ((lpData[i]==(byte)0xFE)&&(i!=nLen-1)&& (lpData[i+1]==(byte)0xFE)){
				byDest[nDestLen++]=(byte)0xFF;
				i++;
			}
			else {
				byDest[nDestLen++]=lpData[i];
			}
		}
		// Drops one byte at a time while the last two are both zero, removing the terminator; in
		// the "AB" case the length falls from 7 to 4.
		while ((nDestLen>=2)&&(byDest[nDestLen-1]==0x00)&&(byDest[nDestLen-2]==0x00))
			nDestLen--;

		// An odd length is padded to an even count so the result decodes as whole UTF-16 units.
		if(nDestLen%2 ==0)
			nLen = nDestLen;
		else
			nLen = nDestLen + 1;
		byte[]res = new byte[nLen];
		System.arraycopy(byDest, 0, res, 0, nDestLen);
		res[nLen-1] = (byte)0x00;
		return res;
	}


	// Escapes the data so it holds no zero bytes: 0x00 becomes 0xFF 0xFF, 0xFF becomes 0xFE 0xFE,
	// then appends the terminator 0xFF 0xFF 0xFF 0xFF 0x00
	byte[] replacy02t(byte[] lpData,int nLen)
	{
		// Inputs over 102400 bytes give null; both callers then count one byte instead.
		if (nLen>1024*100)
			return null;

		byte[] byDest=new byte[nLen*3+1];
		for (int i=0; i < nLen*3+1; i++){
			byDest[i]=0;
		}
		int nDestLen=0;
		for (int i=0; i < nLen;i++)
		{
			if (lpData[i]==0x00){
				byDest[nDestLen++]=(byte)0xFF;
				byDest[nDestLen++]=(byte)0xFF;
			}
			else if (lpData[i]==(byte)0xFF){
				byDest[nDestLen++]=(byte)0xFE;
				byDest[nDestLen++]=(byte)0xFE;
			}
			else
				byDest[nDestLen++]=(lpData[i]);
		}
		// The terminator begins with two escaped-looking pairs, so the only zero byte in the
		// output is its last.
		byDest[nDestLen++]=(byte)0xFF;
		byDest[nDestLen++]=(byte)0xFF;
		byDest[nDestLen++]=(byte)0xFF;
		byDest[nDestLen++]=(byte)0xFF;
		byDest[nDestLen++]=0;
		byte[]res = new byte[nDestLen];
		System.arraycopy(byDest, 0, res, 0, nDestLen);
		return res;
	}

}
