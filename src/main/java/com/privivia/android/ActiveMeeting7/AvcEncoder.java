/*
 * Wraps an Android MediaCodec H.264 encoder that takes raw camera frames and hands back encoded
 * frames packed into a caller-supplied buffer. The constructor rounds the frame size up to a
 * multiple of 16, picks the first AVC encoder, chooses a supported YUV layout and starts the
 * codec. offerEncoder then runs once per frame: it converts the frame in place for the chosen
 * layout, queues it, drains every ready output and copies the oldest queued frame to the caller.
 * The first output that starts with a start code is kept in m_info and placed before every key
 * frame. Any failure marks hardware encoding unavailable.
 */
package com.privivia.android.ActiveMeeting7;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AvcEncoder {
	private final String TAG = "AvcEncoder";
	private MediaCodec mediaCodec = null;
	/**
	 * Default only; the constructor passes its own bitrate straight to the format and never writes
	 * this field.
	 */
	private int mbitrate = 125000;
	private MediaCodec.BufferInfo mBufferInfo;
	private int mframe_rate = 30;
	private String mMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
	private int mState = 0;
	private long mframecnt = 0;
	public static final String KEY_STRIDE = "stride";
	
	private double m_fBitrateScale = 1.0;
	int m_width;
	int m_height;
	int m_srcWidth;
	int m_srcHeight;
	
	int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	 
	/**
	 * Codec configuration bytes: the first output block that begins with a 00 00 00 01 start code.
	 * Null means it has not been captured yet, so later outputs are taken as frames only once this
	 * is set.
	 */
	byte [] m_info = null;
	ActiveMeeting7Activity mContext;
	/**
	 * Counts consecutive output polls that returned nothing. It is reset whenever output arrives,
	 * and at 20 the codec is flushed.
	 */
	public int m_BufferIndex = 0;
	/**
	 * FIFO of encoded frames waiting to be copied out. Each offerEncoder call removes at most one
	 * entry, even when one call drained several.
	 */
	public ArrayList<H264EncoderBuffer> mEncoderBufferList = new ArrayList<H264EncoderBuffer>();
	/**
	 * Bytes left free at the start of the caller's output array. Encoded data is always written
	 * from this offset and is not counted in the returned size.
	 */
	int m_npack_head = 26;
	/**
	 * Frames queued so far; it drives the presentation timestamp.
	 */
	int m_nPacksPutIn = 0;
	
	
	@SuppressLint("NewApi")
	public AvcEncoder(Context context, int width, int height,int framerate,int bitrate) 
	{
		
		mContext = (ActiveMeeting7Activity) context;
		
		m_srcWidth = width;
		m_srcHeight = height;
		// Round the encoded size up to a multiple of 16
		m_width = m_srcWidth % 16 == 0 ? m_srcWidth : m_srcWidth + (16 - m_srcWidth % 16);
		m_height = m_srcHeight % 16 == 0? m_srcHeight : m_srcHeight + (16 - m_srcHeight % 16);
		
		
		m_info= null;
		m_BufferIndex = 0;
		
		// Must run before offerEncoder, because it can clear m_bNeedConvertNV21 for the listed
		// hardware.
		setCustomParsByHandware();
		try 
		{
			MediaCodecInfo codecInfo = selectCodec(mMimeType);
			if (codecInfo == null) {
				Util.logE("Unable to find an appropriate codec for " + mMimeType);
				// mediaCodec stays null on this return and on the one below, so a later
				// offerEncoder call throws and ends in its Throwable handler.
				return;
			}
			String codecName = codecInfo.getName();
			// Semi-planar is tried first, so planar is used only when the encoder lacks
			// semi-planar.
			int colorFormats[] = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar};
			boolean matchOk = false;
			for (int i = 0; i < colorFormats.length; ++i) {
				if (matchColorFormat(codecInfo, mMimeType, colorFormats[i])) {
					mColorFormat = colorFormats[i];
					matchOk = true;
					break;
				}
			}
			if (!matchOk) {
				return;
			}
			Util.logD("find colorFormat: " + mColorFormat);
			
			
				
			
			{

				mframe_rate = framerate;

				MediaFormat mediaFormat = MediaFormat.createVideoFormat(
					MediaFormat.MIMETYPE_VIDEO_AVC, m_width, m_height);
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
					mColorFormat);

				// bitrate is taken in units of 1024 bit/s, so 512 gives 524288 bit/s.
				mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate*1024);
				mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mframe_rate);
				// A key frame is requested every 5 seconds.
				mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

				mediaCodec = MediaCodec.createByCodecName(codecName);
				
				 Log.i(TAG, "[AvcEncoder] bitRate:" + bitrate * 1024 + " frameRate:" +framerate + " Frame Interval:5");

				mediaCodec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
				mediaCodec.start();
			}
		}
		catch (Exception e) 
		{
			Log.d(TAG,"AvcEncoder error"+e.toString());
			e.printStackTrace();
		}
		
	}
	
	void setCustomParsByHandware() {
		
		Log.i("loginfo", "Build.HARDWARE==:" + Build.HARDWARE);
		
		// On either of these two hardware identifiers, frames for the semi-planar path are queued
		// without the NV21-to-NV12 conversion.
		if (Build.HARDWARE.compareToIgnoreCase("Amlogic") == 0 || Build.HARDWARE.compareToIgnoreCase("sun8i") == 0) {
			 m_bNeedConvertNV21 = false ;
		 }
	}

	/**
	 * Returns the first encoder in MediaCodecList order that lists the MIME type, compared without
	 * case, or null.
	 */
	private static MediaCodecInfo selectCodec(String mimeType) {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; ++i) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

			if (!codecInfo.isEncoder()) {
				continue;
			}

			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; ++j) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}
		return null;
	}

	private static boolean matchColorFormat(MediaCodecInfo codecInfo,
			String mimeType, int nWantFormat) {
		try {

			MediaCodecInfo.CodecCapabilities capabilities = codecInfo
					.getCapabilitiesForType(mimeType);
			for (int i = 0; i < capabilities.colorFormats.length; i++) {
				if (capabilities.colorFormats[i] == nWantFormat) {
					return true;
				}
			}
			return false;

		} catch (Exception e) {
			Log.d("AvcEncoder", "AvcEncoder error" + e.toString());
			e.printStackTrace();
		}
		return true;

	}
	
	@SuppressLint("NewApi")
	public void close() {
		try {
			if (mediaCodec != null){
				mediaCodec.stop();
				mediaCodec.release();
				m_info = null;
			}
			
		} catch (Exception e)  { 
			e.printStackTrace();
		}
	}
	
	private class H264EncoderBuffer {
		public int mPosOff;
		public int mBufferSize;
		public byte[] mBuffer;
	}
	
	/**
	 * Queues one encoded output. When byte 4 is an SEI (6) or access unit delimiter (9) NAL type,
	 * it scans forward from offset 4 for the next 00 00 00 01 start code and records that offset,
	 * so the leading unit is skipped. The whole array is kept, and the size is the length minus
	 * that offset.
	 */
	public void getH264ImageData(byte[] outData)
	{
		H264EncoderBuffer h264buff = new H264EncoderBuffer();
		
		h264buff.mPosOff = 0;
		
		if (outData[4] == 0x6 || outData[4] == 0x9) {
			h264buff.mPosOff = 4;
			while (h264buff.mPosOff < outData.length) {
				if (outData[h264buff.mPosOff] == 0x00
						&& outData[h264buff.mPosOff+1] == 0x00
						&& outData[h264buff.mPosOff+2] == 0x00 && outData[h264buff.mPosOff+3] == 0x01) {
					break;
				}
				++h264buff.mPosOff;
			}
		}
		
		
		h264buff.mBuffer = outData;
		h264buff.mBufferSize = outData.length - h264buff.mPosOff;
		
		mEncoderBufferList.add(h264buff);
		
	}
	
	public boolean m_bNeedConvertNV21 = true ;
	
	@SuppressLint("NewApi")
	public int offerEncoder(byte[] input, byte[] output) {
		swapYV12toI420(input, null, m_width, m_height);
		try {
			ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
			ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
			// A timeout of -1 blocks until an input buffer is free.
			int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);

			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.clear();
				// One YUV 4:2:0 frame at the padded size; for example, 640x480 needs 640*480*3/2 =
				// 460800 bytes, so input must be at least that long.
				int lengthInput = m_width * m_height*3/2;
				inputBuffer.put(input, 0, lengthInput);
				
				m_nPacksPutIn++;
				// Microseconds: at 30 fps the third frame gets 3 * 1000000 / 30 = 100000.
				long presentTime = m_nPacksPutIn * 1000000L / mframe_rate;
				
				
				
				
				mediaCodec.queueInputBuffer(inputBufferIndex, 0, lengthInput, presentTime, 0);
				
				
			}
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// Waits at most 100 microseconds, so an encoder that is still busy yields no output on
			// this call.
			int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo,100);
			
			
			if (outputBufferIndex < 0) {
				{
					m_BufferIndex++;
				}
			}
			
			// After 20 calls in a row with no output, the codec is flushed; failures of the flush
			// are ignored.
			if (m_BufferIndex == 20) {
	        	m_BufferIndex = 0;
	        	try {
	        		mediaCodec.flush();
	        	} catch (Exception ex) {};
			}
			
			while (outputBufferIndex >= 0) {
				
				// Any output resets the empty-poll counter.
				m_BufferIndex = 0;
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
				byte[] outData = new byte[bufferInfo.size];
				outputBuffer.get(outData);
				
				if (m_info != null) {
					getH264ImageData(outData);
				} else {
					ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outData);
					if (spsPpsBuffer.getInt() != 0x00000001) {
						Log.i("AvcEncoder" ,"AvcEncoder  -1-1-1");
						return -1;
					} else {
						m_info = new byte[outData.length];
						System.arraycopy(outData, 0, m_info, 0, outData.length);
					}
				}
				
				mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 100);

			}
			
			// Reached only when nothing above threw, so the first surface's video data is marked
			// as able to use hardware encoding.
			ActiveMeeting7Activity.m_MySurfaceList.get(0).m_videoData.isCanHardwareEncoder = true;
			
			
		} catch (Throwable t) {
			Log.e("AvcEncoder" ,"AvcEncoder  Throwable ");
			t.printStackTrace();
			ActiveMeeting7Activity.m_MySurfaceList.get(0).m_videoData.isCanHardwareEncoder = false;
			// The static flag is cleared first, so the "EnableCastVideo" message is sent only once
			// until other code sets the flag again.
			if (ActiveMeeting7Activity.isCanAvcEncoder)
			{
				ActiveMeeting7Activity.isCanAvcEncoder = false;
				Message tMsg = new Message();
	
				Bundle tBundle = new Bundle();

				tBundle.putString("CMD", "EnableCastVideo");

				tMsg.setData(tBundle);

				ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
			}
		}
		int packSize = 0;
		if (mEncoderBufferList.size() > 0) {
			H264EncoderBuffer H264Buffer = mEncoderBufferList.remove(0);
		
			int nEncoderLen = H264Buffer.mBufferSize;
			
			boolean bHaveStartCode = false;
			// The start code test always reads bytes 0 to 3 of the buffer, whereas the NAL type
			// below is read relative to mPosOff.
			if (H264Buffer.mBuffer[0] == 0 && H264Buffer.mBuffer[1] == 0 && H264Buffer.mBuffer[2] == 0 && H264Buffer.mBuffer[3] == 1)
			{
				bHaveStartCode = true;
			}


			int nNalType = 0;
			if (bHaveStartCode)
			{
				nNalType = H264Buffer.mBuffer[H264Buffer.mPosOff + 4];
			}else
			{
				nNalType = H264Buffer.mBuffer[0];
			}
			// The low 5 bits give the NAL type; type 5 is an IDR key frame. Key frames are written
			// with m_info before them, so the receiver gets the configuration with each one.
			if ((nNalType & 0x1f) == 0x05) {
				Log.i("AvcEncoder" ,"AvcEncoder  0x65  m_info.length=" + m_info.length + "  output.length=" + output.length );
				
				
				System.arraycopy(m_info, 0, output, m_npack_head, m_info.length);
				if(bHaveStartCode)
				{
					System.arraycopy(H264Buffer.mBuffer, H264Buffer.mPosOff, output, m_npack_head+m_info.length, H264Buffer.mBufferSize);
					packSize = m_info.length + nEncoderLen;
				}else
				{
					// Frames without their own start code get 00 00 00 01 written in front, and 4
					// is added to the returned size.
					output[m_npack_head+m_info.length + 0] = 0x0;
					output[m_npack_head+m_info.length + 1] = 0x0;
					output[m_npack_head+m_info.length + 2] = 0x0;
					output[m_npack_head+m_info.length + 3] = 0x1;
				
					System.arraycopy(H264Buffer.mBuffer, H264Buffer.mPosOff, output, m_npack_head+m_info.length + 4, H264Buffer.mBufferSize);
					packSize = m_info.length + nEncoderLen+4;
				}
				
			} else {

				if(bHaveStartCode)
				{
					System.arraycopy(H264Buffer.mBuffer, H264Buffer.mPosOff, output, m_npack_head, H264Buffer.mBufferSize);
					packSize = nEncoderLen;
				}else
				{
					output[m_npack_head + 0] = 0x0;
					output[m_npack_head + 1] = 0x0;
					output[m_npack_head + 2] = 0x0;
					output[m_npack_head + 3] = 0x1;
				
					System.arraycopy(H264Buffer.mBuffer, H264Buffer.mPosOff, output, m_npack_head+4, H264Buffer.mBufferSize);
					packSize = nEncoderLen + 4;
				}
			}
			
		}
		return packSize;
	}

	/**
	 * Picks the conversion by color format: planar goes through nativeNv21ToYv12, and semi-planar
	 * goes through nativeNv21ToNv12 only when m_bNeedConvertNV21 is set. offerEncoder then copies
	 * this same array into the codec.
	 */
	private void swapYV12toI420(byte[] yv12bytes, byte[] yuv420, int width,
			int height) {
		
		if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
			ActiveMeeting7Activity.nativeNv21ToYv12(yv12bytes, width, height);
		} else if ( m_bNeedConvertNV21) {
			ActiveMeeting7Activity.nativeNv21ToNv12(yv12bytes, width, height);
		}
		
		
		
	}
}
