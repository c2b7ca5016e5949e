/*
 * Decodes incoming H.264 frames with a MediaCodec that renders directly to a Surface.
 * StartMediaCodecDecoder must run first to create the codec and reset state. OnRcvMeidaData then
 * feeds one frame per call, dropping frames until one with index 0xFF arrives and meanwhile
 * requesting a key frame at most every 3 seconds. A size change or a missing input buffer clears
 * the key-frame flag, so decoding resumes at the next key frame. Lasting failures post handler
 * messages that shrink the encode size or abandon hardware decoding, and StopMediaDecoder tears
 * the codec down.
 */
package com.privivia.android.ActiveMeeting7;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

public class AvcDecoder {
	private final String TAG = "AvcDecoder";
	private MediaCodec mMediaCodecDecoder = null;
	MediaCodec.BufferInfo  mBufferInfo;
    private long mCalcTime = 0;
	private int mLostDecoderPacket;
	private long mRefTime;
	private boolean mHasRcvKeyFrame;
	private boolean mRunning;
	private long mLastAskKeyFrameTime;
	
	Surface m_videoDisplaySurface;
	
	public AvcDecoder() {
	}

	/**
	 * Does nothing while already running. If codec creation throws, the error is only logged but
	 * mRunning still becomes true, so OnRcvMeidaData returns false because the codec is null.
	 */
	public void StartMediaCodecDecoder(Surface videoDisplaySurface,int nWidth,int nHeight) {
		m_videoDisplaySurface=videoDisplaySurface;
		if(mRunning == false){
			mWidth = nWidth;
			mHeight = nHeight;
			if (mMediaCodecDecoder == null) {
				try {
					mBufferInfo=new MediaCodec.BufferInfo(); 
					mMediaCodecDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
					MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, nWidth, nHeight);
					mMediaCodecDecoder.configure(mediaFormat, videoDisplaySurface, null, 0);
					mMediaCodecDecoder.start();
					Log.i(TAG, "StartMediaCodecDecoder StartMediaCodecDecoder!=null end");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "StartMediaCodecDecoder start error");
				}
			}
			// Every start waits for a fresh key frame and restarts timestamps.
			mHasRcvKeyFrame = false;
			mRefTime = 0;
			mLastAskKeyFrameTime = 0;
			mLostDecoderPacket = 0;
			mRunning = true;
			m_curTime=0;
		}
	}
	
	public void StopMediaDecoder(){
		// flush, stop and release each have their own try, so a failure in one still lets the
		// codec be released; mRunning is cleared first.
		try {
		if(mRunning == true){
			mRunning = false;
			if(mMediaCodecDecoder != null){
				try {
					mMediaCodecDecoder.flush();
				} catch (Exception e) {
					Log.i(TAG, "mMediaCodecDecoder.flush  catch");
				}
				try
				{
					mMediaCodecDecoder.stop();
				} catch (Exception e) {
					Log.i(TAG, "mMediaCodecDecoder.stop  catch");
				}
				try {
					mMediaCodecDecoder.release();
				} catch (Exception e) {
					Log.i(TAG, "mMediaCodecDecoder.release  catch");
				}
			}
			mMediaCodecDecoder = null;
			mRefTime = 0;
		}
		} catch (Exception e) {
		}
	}

	private int mWidth = 0;
	private int mHeight = 0;
	public long m_curTime=0;
	public boolean OnRcvMeidaData(long dwSrcID, int nChannel, int nIndex,int nTimeInterval, 
		     int nWidth, int nHeight, byte[] lpData, int nOffset, int nLen)
	{
		// With hardware decoding disabled in the config, surface 0 is marked unable to
		// hardware-decode and the activity is told so; returns true as if handled.
		if (ActiveMeeting7Activity.configEntity.open_hard_solution==0)
		{
			ActiveMeeting7Activity.m_MySurfaceList.get(0).m_videoData.isCanHardwareDecoder=false;
			Message tMsg=new Message();
			tMsg.arg1=(int)dwSrcID;
			tMsg.arg2=nChannel;
			Bundle tBundle=new Bundle();
			tBundle.putString("CMD", "noDecoderCastVideo"); 
			tMsg.setData(tBundle);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
			
			return true;
		}
		    if ((mRunning == false)||(mMediaCodecDecoder==null)){
		    	Log.i(TAG, "[OnRcvMeidaData] No Decoder Index:"+nIndex);
		    	return false;
			}
		    // The first frame fixes the expected size. A later different size flushes pending
		    // input and forces a wait for a new key frame.
		    if((mWidth == 0)&&(mHeight == 0)){
		    	mWidth = nWidth;
		    	mHeight = nHeight;
		    }else if((nWidth != mWidth) || (nHeight != mHeight)){
		    	try {
		    		mHasRcvKeyFrame = false;
					mMediaCodecDecoder.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	mHasRcvKeyFrame = false;
		    	mWidth = nWidth;
		    	mHeight = nHeight;
		    	Log.i(TAG, "[OnRcvMeidaData] width or height change,Flush Buffer!!");
		    }
		    // Frames arriving before a key frame return false. A key-frame request goes out on the
		    // first such frame, then no more than once per 3000 ms.
		    if((nIndex != 0xFF) && (mHasRcvKeyFrame == false))
		    {
		      if((mLastAskKeyFrameTime == 0)||((System.currentTimeMillis() - mLastAskKeyFrameTime) > 3000))
		      {
		        ActiveMeeting7Activity.nativeRequestKeyFrame(dwSrcID, nChannel);
		        mLastAskKeyFrameTime = System.currentTimeMillis();
		        Log.i(TAG, "[OnRcvMeidaData] nIndex != 255!!");
		      }
		      return false;
		    }else if((nIndex == 0xFF) && (mHasRcvKeyFrame == false))
		    {
		      mHasRcvKeyFrame = true;
		      Log.i(TAG, "[OnRcvMeidaData] Set RcvKeyFrame Flag True!!");
		    }
	    try {
	    	ByteBuffer[] inputBuffers = mMediaCodecDecoder.getInputBuffers();
	    	// Each dequeue waits up to 10 ms (10000 µs), with 10 retries and a 10 ms sleep before
	    	// each, so a busy codec can hold this call about 210 ms.
	    	int nAttachTimes = 10;
	    	int inputBufferIndex = mMediaCodecDecoder.dequeueInputBuffer(10000);
			while ((nAttachTimes > 0) && (inputBufferIndex < 0)) {
				nAttachTimes--;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				inputBufferIndex = mMediaCodecDecoder.dequeueInputBuffer(10000);
			}
	    	
			// Cleared on every call that gets this far, so the 5 s timer in the catch only
			// accumulates across consecutive exceptions thrown before this point.
			m_curTime=0;
			
			if (inputBufferIndex >= 0) 
			{
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.put(lpData, nOffset, nLen);

				mLostDecoderPacket=0;
				// Timestamps count milliseconds: the first frame takes the wall clock and later
				// ones add nTimeInterval, e.g. 1000000 then 1000040 for an interval of 40. A zero
				// interval resyncs to the clock.
				if ((mRefTime!=0)&&(nTimeInterval!=0))
					mRefTime+=nTimeInterval;
				else
					mRefTime=System.currentTimeMillis();
				
				mMediaCodecDecoder.queueInputBuffer(inputBufferIndex, 0, nLen, mRefTime, 0);	
				
			    // Drains all ready output after one 10 ms wait, rendering each buffer to the
			    // surface; format and buffer-change notices just continue the loop.
			    int outputBufferIndex = mMediaCodecDecoder.dequeueOutputBuffer(mBufferInfo,10000);
				while (outputBufferIndex >= 0 || outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
						|| outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
				{
					if (outputBufferIndex >= 0)
						mMediaCodecDecoder.releaseOutputBuffer(outputBufferIndex, true);
				
					if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
					{
						Log.i(TAG, "----------- INFO_OUTPUT_BUFFERS_CHANGED");
					}
					outputBufferIndex = mMediaCodecDecoder.dequeueOutputBuffer(mBufferInfo, 0);
				}			
				
			} 
			else {
				// Misses are timed from the first one. Once more than 60 s have passed, more than
				// 5 misses ask the activity to encode smaller, and the count restarts; any
				// successful input resets it to 0.
				if(mLostDecoderPacket == 0){
					mCalcTime = System.currentTimeMillis();
				}
				mLostDecoderPacket+=1;
				long pass = (System.currentTimeMillis() - mCalcTime);
				if(pass > 60000){
					if(mLostDecoderPacket > 5)		         {
						Log.i("OnRcvMeidaData", "[OnRcvMeidaData] changeEncodeToSmallSize");
						Message tMsg=new Message();
						Bundle tBundle=new Bundle();
						tBundle.putString("CMD", "changeEncodeSizeSmall"); //主界面
						tMsg.setData(tBundle);
						ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
					}
					mLostDecoderPacket = 0;
				}
				// Clearing the flag makes later frames wait for the next key frame.
				mHasRcvKeyFrame = false;
				Log.i(TAG, "[OnRcvMeidaData] No Input Buffer Index flush!!");
				ActiveMeeting7Activity.m_MySurfaceList.get(0).m_videoData.isCanHardwareDecoder=true;
			}

		} catch (Exception e) {
			Log.i(TAG, "[OnRcvMeidaData] Exception No Input Buffer Index!!");
			e.printStackTrace();
			// After 5 s of such exceptions, surface 0 is marked unable to hardware-decode and the
			// same message as in the disabled case is posted.
			if (m_curTime==0)
			{
				m_curTime=System.currentTimeMillis();
			}
			if ((System.currentTimeMillis()-m_curTime)>=5000)
			{
				ActiveMeeting7Activity.m_MySurfaceList.get(0).m_videoData.isCanHardwareDecoder=false;
				Message tMsg=new Message();
				tMsg.arg1=(int)dwSrcID;
				tMsg.arg2=nChannel;
				Bundle tBundle=new Bundle();
				tBundle.putString("CMD", "noDecoderCastVideo"); 
				tMsg.setData(tBundle);
				ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
			}
		}
		
		return true;
	}
}
