/*
 * Runs a UDP receive loop on its own thread and hands each datagram to a parser that reads a
 * 4-byte big-endian type tag and forwards the decoded fields to static callbacks on the meeting
 * activity. create() binds the socket and must run before start(), because run() reads from that
 * socket without opening one. end() only clears the loop flag, so the loop exits only after the
 * next datagram arrives or the socket throws; the socket is then closed.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UDPServer extends Thread {
	/**
	 * Starting port; create() increments this shared static value on each failed bind, so
	 * afterward it holds the port that was bound.
	 */
	public static int PORT = 8000;
	private static int mPackIndex = -1;
	
	private DatagramSocket dataSocket;
	private DatagramPacket dataPacket;
	private byte[] receiveByte;
	boolean mActive = true;
	static boolean isRcvVideo = false;
	
	/**
	 * Type tags are compared with the first four bytes of each datagram. Tag 40, a status packet,
	 * is handled in the final branch of callbackParseCmd.
	 */
	static int TUT_EWB = 1;
	static int TUT_VID = 2;
	static int TUT_VOC = 3;
	static int TUT_SCR = 5;
	static int TUT_H264 = 6;

	private final String TAG = "UDPServer";
	ActiveMeeting7Activity mContext = null; 
	
	public UDPServer(Context context) {
		mContext = (ActiveMeeting7Activity) context;
	}

	public int create() {
		// tries successive ports until a socket can be bound
		while(true) {
			try {
				dataSocket = new DatagramSocket(PORT);
				if(dataSocket != null) {
					break ;
				}
			} catch (Exception e) {
				// A failed bind moves on to the next port, e.g. if 8000 is busy the next try is
				// 8001, with no upper limit.
				PORT++;
				e.printStackTrace();
			}
		}
		return PORT;
	}
	
	public int getPort() {
		return dataSocket.getLocalPort();
	}

	public void end() {
		mActive = false;
	}
	
	@Override
	public void run() {
		try {
			receiveByte = new byte[1024*1024/4];
			dataPacket = new DatagramPacket(receiveByte, receiveByte.length);
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);  
			while (mActive) {
				// receive() shrinks the packet length to the size of the last datagram, so
				// resetting it keeps later, larger datagrams from being truncated.
				dataPacket.setLength(receiveByte.length);
				dataSocket.receive(dataPacket);
				int nRcvLen = dataPacket.getLength();
				if (nRcvLen > 0) {
					callbackParseCmd(receiveByte, nRcvLen);
				}else{
					Thread.sleep(10);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (dataSocket != null) {
			dataSocket.close();
		}
	}
	
	/**
	 * Big-endian decode of the first four bytes, e.g. 00 00 00 02 gives 2.
	 */
	public static int toInteger(byte[] b) {
		int s = 0;
		s = b[0] & 0xFF;
		s = s << 8 | b[1] & 0xFF;
		s = s << 8 | b[2] & 0xFF;
		s = s << 8 | b[3] & 0xFF;
		return s;
	}
	
	/**
	 * Little-endian 16-bit decode: b[1] is the high byte, so {0x34, 0x12} gives 0x1234.
	 */
	public static short toShort(byte[] b) {  
        short s = 0;  
        s = (short) (s | (b[1] & 0xff));  
        s = (short) (s << 8);  
        s = (short) (s | (b[0] & 0xff));  
        return s;  
    } 
	
	public static int toIntegerLE(byte[] b) {
		int s = 0;
		s = b[3] & 0xFF;
		s = s << 8 | b[2] & 0xFF;
		s = s << 8 | b[1] & 0xFF;
		s = s << 8 | b[0] & 0xFF;
		return s;
	}
	
	public static int toIntegerLE2(byte[] b, int nOffset) {
		int s = 0;
		s = b[nOffset + 3] & 0xFF;
		s = s << 8 | b[nOffset + 2] & 0xFF;
		s = s << 8 | b[nOffset + 1] & 0xFF;
		s = s << 8 | b[nOffset + 0] & 0xFF;
		return s;
	}
	
	public static short toShort2(byte[] b, int nOff) {  
        short s = 0;  
        s = (short) (s | (b[nOff + 1] & 0xff));  
        s = (short) (s << 8);  
        s = (short) (s | (b[nOff + 0] & 0xff));  
        return s;  
    }  
	
	public static int tobyte(byte[] b) {  
        int s = 0;  
        s = b[0] & 0xff;  
        return s;  
    } 
	
	public void callbackParseCmd(byte[] b, int nRcvLen) {
		int nTUT = toInteger(b);
		int nOff = 4;
		if (nTUT == TUT_VID) {
			byte[] c = new byte[nRcvLen];
			System.arraycopy(b, nOff, c, 0, 4); int cx = toInteger(c); nOff += 4;
			System.arraycopy(b, nOff, c, 0, 4); int cy = toInteger(c); nOff += 4;
			System.arraycopy(b, nOff, c, 0, 4); int nIndex = toInteger(c); nOff += 4;
			ActiveMeeting7Activity.callbackVideoData(cx, cy, nIndex);
		} else if (nTUT == TUT_VOC) {
			byte[] c = new byte[4];
			System.arraycopy(b, nOff, c, 0, 4); final int nLen = toInteger(c); nOff += 4;
			// Rejects negative lengths and lengths that run past the received data, e.g. a
			// 100-byte datagram allows at most 92 payload bytes.
			if (nLen < 0 || nLen > nRcvLen - nOff)
				return;
			final byte[] data = new byte[nLen];
			System.arraycopy(b, nOff, data, 0, nLen);
			ActiveMeeting7Activity.callbackVocData(data, nLen);
		} else if(nTUT == TUT_SCR) {
			byte[] c = new byte[nRcvLen];
			System.arraycopy(b, nOff, c, 0, 4); int cx = toInteger(c); nOff += 4;
			System.arraycopy(b, nOff, c, 0, 4); int cy = toInteger(c); nOff += 4;
			ActiveMeeting7Activity.callbackScrData(cx, cy);
		} else if(nTUT == TUT_EWB){
			// whiteboard packets are ignored
		} else{
			// After the tag comes a 4-byte status. The remaining nRcvLen - 8 bytes are copied to
			// the start of c, so an 8-byte packet gives an empty payload.
			if(nTUT == 40 && nRcvLen >= 8) {
				byte[] c = new byte[nRcvLen];
				System.arraycopy(b, nOff, c, 0, 4); int nStatus = toInteger(c); nOff += 4;
				System.arraycopy(b, nOff, c, 0, nRcvLen - 8); 
				ActiveMeeting7Activity.callbackStatus(c, nRcvLen-8, nStatus);
			}
		}
	}
}
