/*
 * Captures microphone audio and plays received audio as 44.1 kHz 16-bit mono PCM. Playback uses a
 * static AudioTrack that the constructor starts and playBuffer feeds. Capture runs on the inner
 * Saudioclient thread, which reads 10 ms frames and hands them to the activity's native code.
 * startVoice creates that thread and then applies echo-cancellation and algorithm settings;
 * setAECEnable only acts while m_bRecording is true. Both paths periodically post a 0–100 volume
 * level to the audio parameter dialog. While that dialog is initialised, captured frames are also
 * appended to a PCM file that readfile can replay.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.privivia.android.dialog.Audio_parameter_Dlg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AudioRecPlay extends Thread
{
	private static final String TAG = "AudioRecPlay";

	/**
	 * Non-null from startVoice1 until stopVoice; startVoice1 uses it with m_bRecording to refuse a
	 * second capture thread.
	 */
	Saudioclient mAudioRec = null;
	/**
	 * Only one of these two is set, depending on which constructor ran; code that needs a Context
	 * picks whichever is non-null.
	 */
	ActiveMeeting7Activity mContext = null;
	MainActivity mContext1 = null;
	
	/**
	 * Queue of received voice frames, guarded by xlock; the capture loop trims it to 25 entries
	 * and consumes from the front.
	 */
	ArrayList<vocData> mArrVocData=new ArrayList<AudioRecPlay.vocData>();

	boolean m_bPlaying = false;
	boolean m_bRecording = false;
	
	boolean m_bSQEInitOK=false;
	
	private int isEACEnable=1;
	
	
  //录音的采样频率 
    private static int SAMPLE_RATE_OUT_HZ = 44100;
    private static int SAMPLE_RATE_IN_HZ = 44100;

	/**
	 * Static, so it is shared by every instance, and each constructor or SetOutTrk call replaces
	 * the track held here.
	 */
	static AudioTrack m_out_trk = null;
	static  int m_out_buf_size;

	public final static Object xlock=new Object();
	
	public int m_playCalcCount=0;
	public int m_capCalcCount=0;

	 public AudioRecPlay(Context context)
	    {
	        mContext =(ActiveMeeting7Activity) context;
	        

	        // The track buffer is the platform minimum for this format. The log below converts it
	        // to milliseconds as bytes*1000/(rate*2); for example, 3528 bytes gives 3528000/88200
	        // = 40 ms.
	        m_out_buf_size= AudioTrack.getMinBufferSize(SAMPLE_RATE_OUT_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
	        		AudioFormat.ENCODING_PCM_16BIT);
	        m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_OUT_HZ,
	        		AudioFormat.CHANNEL_CONFIGURATION_MONO,
	        		AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size,
	        		AudioTrack.MODE_STREAM);
		        
		    Log.d("ActiveMeeting7","AudioTrack----getMinBufferSize= "+m_out_buf_size+", Latency="+(m_out_buf_size*1000/(SAMPLE_RATE_OUT_HZ*2)));
            // Playback is marked active only if the track initialised; otherwise playBuffer drops
            // every buffer.
            if (m_out_trk.getState() == AudioTrack.STATE_INITIALIZED) {
                m_bPlaying = true;
                m_out_trk.play();
            }
	    }

	 public AudioRecPlay(Context context,int tmp)
	 {
	        mContext1 =(MainActivity) context;
	        m_out_buf_size= AudioTrack.getMinBufferSize(SAMPLE_RATE_OUT_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
	        		AudioFormat.ENCODING_PCM_16BIT);
	        m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_OUT_HZ,
	        		AudioFormat.CHANNEL_CONFIGURATION_MONO,
	        		AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size,
	        		AudioTrack.MODE_STREAM);
		    Log.d("ActiveMeeting7","AudioTrack----getMinBufferSize= "+m_out_buf_size+", Latency="+(m_out_buf_size*1000/(SAMPLE_RATE_OUT_HZ*2)));
            if (m_out_trk.getState() == AudioTrack.STATE_INITIALIZED) {
                m_bPlaying = true;
                m_out_trk.play();
            }
            // This constructor also opens a PCM file in app-private storage for writing,
            // truncating any earlier recording. An open failure is ignored and leaves fos null.
            mFileName= 	context.getFilesDir() + "/iactive_audio.pcm";
            audioFile = new File(mFileName);
            m_file = new File(mFileName);
            try {
				fos = new FileOutputStream(mFileName);
			} catch (Exception e) {
			}
	    }
	 	
	 /**
	  * Averages the positive 16-bit samples, doubles the mean and scales it to a percentage, then
	  * posts it to the dialog as play or recorder volume. For example, positive samples averaging
	  * 8000 give 16000, and 16000*100/32767 = 48. Returns 0 when the dialog is not initialised or
	  * the post throws; nBPS 8 skips averaging and reports 0.
	  */
	 int CalcVolumeAndNotify(byte[] lpData,int nLen,int nBPS,boolean isPlay)
	 {
		 int nVolume=0;
		 
		 if (!Audio_parameter_Dlg.isInitBool)
			 return 0;
		 
		 if (nBPS!=8)
		 {
			 int count=nLen>>1; //sample count
			 int nCalCount=0;
			 int nTotal=0;
			 byte[] c=new byte[2];
			 for(int i=0;i<count;i++)
			 {
				 System.arraycopy(lpData, i*2, c, 0, 2);
				 int value=UDPServer.toShort(c); //value range is [-32767,0,+32767]
				 // Only positive samples count, so a silent or all-negative buffer reports 0.
				 if (value>0)
				 {
					 nCalCount++;
					 nTotal+=value;
				 }
			 }
			 
			 if (nCalCount>0)
			 {
				 nVolume=(nTotal/nCalCount)*2; //nVolume max value is 65535
			 }
			 else 
				 nVolume=0;
			 
		 }
		 
		 //send message
		 if (!Audio_parameter_Dlg.isInitBool)
			 return nVolume;
		 
		  try
		  {
		   if (isPlay)
		   {
			   nVolume=Math.abs(nVolume*100/32767);
			   Message tMsg=new Message();
			   Bundle tBundle=new Bundle();
			   tBundle.putString("CMD", "PlayVolumeData");
			   tBundle.putInt("VOLUME",nVolume);
			   tMsg.setData(tBundle);
			   Audio_parameter_Dlg.m_inviteHandler.sendMessage(tMsg);
			   return nVolume;
		   }
		   else
		   {
			   nVolume=Math.abs(nVolume*100/32767);
			   Message tMsg=new Message();
			   Bundle tBundle=new Bundle();
			   tBundle.putString("CMD", "RecorderVolumeData");
			   tBundle.putInt("VOLUME",nVolume);
			   tMsg.setData(tBundle);
			   Audio_parameter_Dlg.m_inviteHandler.sendMessage(tMsg);
			   return nVolume;
		   }
		  }
		  catch (Exception e) {
		 }
		  return 0;
		 
	 }
	 
	 //change audio playback device
	public void setAudioPlayDevice(int nDevice)
	{
		if (MainActivity.m_CanChangePlayDevice==false)
			return;
		
		final int device=nDevice;
		// Routing and the capture restart run on a new thread, so the one-second wait inside
		// stopVoice does not block the caller.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				AudioManager am;
				if (mContext!=null)
					am=  (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				else
					am=  (AudioManager) mContext1.getSystemService(Context.AUDIO_SERVICE);
				if (am!=null)
				{
					// setAudioMediaOut is found by reflection; where it is absent the exception is
					// only printed and routing stays unchanged.
					try
					{
						//1:speaker ,live mode ; 0:handset,voip mode
						if (device==1)
							AudioManager.class.getMethod("setAudioMediaOut", int.class).invoke(am, 4); // 厂商接口(bigfish)，SDK中没有
						else 
							AudioManager.class.getMethod("setAudioMediaOut", int.class).invoke(am, 1);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
				// Recreating the capture session reopens the microphone under the new routing and
				// reapplies settings through startVoice.
				if (m_bRecording)
				{
					stopVoice();
					startVoice();
				}
				
			}
		}).start();
		
	}
	
	//change Audio Algorithm
	public void setAudioAlgorithm(int algorithmIndex)
	{
		// Has no effect before login; afterwards the index goes straight to native code.
		if (ActiveMeeting7Activity.isLogined)
		{
			ActiveMeeting7Activity.nativeSetAudioAlgorithm(algorithmIndex);
			if (m_bRecording)
			{
				//stream type changed,so from the server view,end user is not recording voice;
				//need to notify server end user is recording
				ActiveMeeting7Activity.nativeChangeStatus(UserStatus.ST_VOICECAST, 1);
			}
			
		}
	}
	
	private static int echoTime=80;
	public void setParams()
	{
		  // Defaults are AEC mode 1, echo time 80 and algorithm 2. The echo time read here is
		  // overwritten by setAECEnable whenever recording is active.
		  SharedPreferences share=(mContext!=null?mContext:mContext1).getSharedPreferences("setting",Context.MODE_PRIVATE);
		  isEACEnable=share.getInt("isAECEnable1", 1);//默认针对better
		  echoTime=share.getInt("echoTime", 80);
		  setAECEnable(isEACEnable);
		  
		  int algorithm=share.getInt("audioAlgorithm", 2);
		  setAudioAlgorithm(algorithm);
   	}
	
	private static int echoTimeChange=0;
	public void setParams1()
	{
		  SharedPreferences share=mContext.getSharedPreferences("setting",Context.MODE_PRIVATE);
		  isEACEnable=share.getInt("isAECEnable1", 1);//默认针对better
		  echoTime=share.getInt("echoTime", 80);
		  setAECEnable(isEACEnable);
	}
	/**
	 * Only acts while recording. It first disables AEC with the previous echo time. Mode 0 then
	 * re-enables it with 512, mode 1 re-enables it with 256, and any other value leaves it
	 * disabled with 256. On the brand checked via Build.BRAND the 256 becomes 512.
	 */
	public void setAECEnable(int isEnable)
	{
		  if (m_bRecording)
		  {
			  mContext.nativeEnableAEC(0,SAMPLE_RATE_IN_HZ,echoTime);
			  if (isEnable==0)
				{
				  echoTime=512;
					mContext.nativeEnableAEC(1,SAMPLE_RATE_IN_HZ,echoTime);
				}else if (isEnable==1) 
				{
				   echoTime=256;
					if ("Xiaomi".equals(Build.BRAND)) 
					{
					 echoTime=512;
					}
					mContext.nativeEnableAEC(1,SAMPLE_RATE_IN_HZ,echoTime);
			    }
				else {
					echoTime=256;
					if ("Xiaomi".equals(Build.BRAND)) 
					{
						echoTime=512;
					}
					mContext.nativeEnableAEC(0,SAMPLE_RATE_IN_HZ,echoTime);
				}
		  }
	}
	public void startVoice()
	{
	    // Settings are applied only after a new capture thread has started, because setAECEnable
	    // ignores calls while m_bRecording is false.
	    boolean isStart=startVoice1();
	    if (isStart)
	    	setParams();
	}
	public boolean startVoice1()
	{
		boolean started=false;
		
        // Repeated starts are no-ops and return false while a session exists.
        if (mAudioRec==null&&!m_bRecording)
        {
            mAudioRec = new Saudioclient();
            mAudioRec.init();
            mAudioRec.start();
            m_bRecording = true;
            started=true;
        }
        return started;
	}

	public void stopVoice()
	{
		if(mAudioRec!=null)
		{
            // free blocks about a second so the capture loop can see the stop flag and release its
            // recorder before any new session opens.
            mAudioRec.free();
            mAudioRec = null;
		}
        m_bRecording = false;
	}
	

    public boolean isRecording()
    {
        return m_bRecording;
    }
    public void setPlaying(boolean play)
    {
    	m_bPlaying=play;
    }
    
    public boolean isPlaying()
    {
    	return m_bPlaying;
    }
    
    /**
     * Full shutdown: stops capture and releases the shared track; playback stays off until
     * SetOutTrk builds a new track.
     */
    public void end()
    {
    	stopVoice();
    	m_bPlaying=false;
    	if (m_out_trk != null) {
            m_out_trk.release();
            m_out_trk = null;
        }
    }
    
    /**
     * Releases playback without touching capture, and turns the speakerphone off unless a wired
     * headset is connected.
     */
    public void end1()
    {
    	m_bPlaying=false;
    	if (m_out_trk != null) {
            m_out_trk.release();
            m_out_trk = null;
        }
    	
		AudioManager am = (AudioManager) mContext1.getSystemService(Context.AUDIO_SERVICE);
		if (am.isSpeakerphoneOn() && !am.isWiredHeadsetOn()) {
			am.setSpeakerphoneOn(false);
		}
    }
    
    
    /**
     * One queued voice frame; the capture loop copies exactly 320 bytes from arrData.
     */
    class vocData
    {
    	byte[] arrData; //320bytes
    	int nLen;
    }
    
    // 保存数据为pcm文件
    FileOutputStream fos;
	//创建pcm音频文件
	File audioFile;
	String mFileName=null;
	File m_file;
	//删除文件
	public void deleteFile() 
	{
		try 
		{
			File file = new File(mFileName);
			//文件存在并且是文件才进行删除
			if (file.exists() && file.isFile())  
				file.delete();
		} 
		
		catch (Exception e) {
			Log.e(TAG, "deleteFile 文件没有删除成功");
		}
	}
	
	
   //写数据到文件
	public void writeFile(byte[] bytes, int length) throws IOException 
	{
		// If the file was removed, for example by deleteFile, it is recreated and a new stream
		// opened before writing.
		if (!m_file.exists()) 
		{
			// 创建文件
			Log.i(TAG, "new file");
			m_file.createNewFile();
			fos = new FileOutputStream(mFileName);
		}
		// 写数据
		fos.write(bytes, 0, length);

	}
	//关闭
	public void closefile() 
	{
		try{
		fos.flush();
		fos.close();
		Log.i(TAG, "close file");
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds the shared track using the buffer size the constructor computed, so playback can
	 * resume after end or end1.
	 */
	public void SetOutTrk()
	{
    		m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_OUT_HZ,
            		AudioFormat.CHANNEL_CONFIGURATION_MONO,
            		AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size,
            		AudioTrack.MODE_STREAM);
            if (m_out_trk.getState() == AudioTrack.STATE_INITIALIZED) {
                m_bPlaying = true;
                m_out_trk.play();
            }
	}
	
	/**
	 * Replays the recorded PCM through playBuffer in 1920-byte chunks, budgeting 20 ms per chunk
	 * against wall-clock time. It sleeps only when ahead by less than 30 ms. Example: after 5
	 * chunks the budget is 100 ms; with 92 ms elapsed it sleeps 8 ms. Any error ends playback
	 * silently.
	 */
	public void readfile()
	{
		try {
	        FileInputStream inStream = new FileInputStream(mFileName);
	        File f=new File(mFileName); 
			Log.e(TAG, "f.length()= "+(int)f.length());
	        byte byBuffer[]= new byte[1920];
	        int r = 0;
	        long nStarttime=System.currentTimeMillis();
	        long cursystime=0;
	        long totaltime=0;
	        long sleeptime=0;
			while ((r = inStream.read(byBuffer)) > 0)
	        {
	        	playBuffer(byBuffer, r);
	        	cursystime=System.currentTimeMillis();
	        	totaltime+=20;
	        	sleeptime=totaltime-(cursystime-nStarttime);
	        	if ((sleeptime>0)&&(sleeptime<30))
	        		sleep(sleeptime);
			}
	        inStream.close(); 
	       }
	        catch (Exception e) {
			}
	}
	
	public void SetReadFile()
	{
		 // readfile runs on its own thread so its pacing sleeps do not block the caller.
		 new Thread(new Runnable()
		 {
			
			@Override
			public void run() 
			{
				readfile();
			}
		 }).start();
	}
	
    /**
     * Writes only while playback is on. A short write is just logged; when the call count is a
     * multiple of 15 and the write was complete, the play volume is reported and the count resets.
     */
    public void playBuffer(byte[] buffer, int nLen)
    {
    	if(m_bPlaying)
    	{
			m_playCalcCount++;
	    	int nWrite = m_out_trk.write(buffer, 0, nLen);
	    			    	
	    	if(nWrite<nLen)
	    	{
	    		Log.d("ActiveMeeting7","playBuffer nWrite<nLen ");
	    	}
	    	else if (m_playCalcCount%15==0)
	    	{
	    		m_playCalcCount=0;
	    		CalcVolumeAndNotify(buffer, nWrite, 0, true);
	    	}
    	}
    }
    
    /**
     * Pushes 20 minimum-size buffers of zeros into the track.
     */
    public void PlaySilenceData() //play silence data
    {
    	byte[] byWriteBuffer=new byte[m_out_buf_size];
    	for(int i=0;i<20;i++)
    		m_out_trk.write(byWriteBuffer, 0, byWriteBuffer.length);
    }
    
    /**
     * Capture thread: init builds the recorder, and run loops until free clears m_keep_running,
     * then stops and releases the recorder itself.
     */
    public class Saudioclient extends Thread
    {
    	
        protected AudioRecord m_in_rec;
        protected int m_in_buf_size;
        protected byte[]  m_in_bytes;

        protected boolean m_keep_running;

        /**
         * In the queued-frame path this receives the next 320-byte queued frame, or zeros.
         */
        byte[] play_bytes = new byte[10*32];
        byte[] out_bytes = new byte[10*32];
   	 	byte[] bufferNear8k=new byte[10*16];
   	 	byte[] bufferFar8k=new byte[10*16];
   	 	byte[] bufferOut8k=new byte[10*16];
        
        @Override
        public void run()
        {
            try
            {
                if(m_in_rec!=null && m_in_rec.getState()==AudioRecord.STATE_INITIALIZED)
                {
                    m_in_rec.startRecording();

                    int nRead=0;

                    // Urgent audio priority helps the loop keep pace with 10 ms reads.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    
                    while(m_keep_running)
                    {
                        // Requests 44100*2/100 = 882 bytes, which is 10 ms of 16-bit mono; nRead
                        // can come back smaller, or negative on error.
                        nRead = m_in_rec.read(m_in_bytes, 0, (SAMPLE_RATE_IN_HZ*2/100) );

                        if (Audio_parameter_Dlg.isInitBool && m_file != null)
                    	{
                    		writeFile(m_in_bytes, nRead);
                    	}
                        
                        if (m_bSQEInitOK)
                        {
        				 	synchronized (xlock) {
        				 		
        				 		// Drops the oldest frames so at most 25 stay queued. Zeros are
        				 		// played until at least 3 frames are waiting.
        				 		while(mArrVocData.size()>25)
        				 		{
        				 			mArrVocData.remove(0);
        				 		}
        				 		
								if (mArrVocData.size()<=2)
								{
									for(int i=0;i<320;i++)
										play_bytes[i]=0;
								}
								else
								{
									vocData vocBuffer=mArrVocData.remove(0);
									System.arraycopy(vocBuffer.arrData, 0, play_bytes, 0, 320);
								}
							}       				 
                        	
                        	mContext.nativeRawVoiceCaptured(out_bytes,nRead);
                        	CalcVolumeAndNotify(out_bytes, nRead, 0,false);
                        	
                        	continue;
                        }

                        m_capCalcCount++;
                        if ((mContext != null) && (mContext.m_stopVoice == false)) 
                        {
                        	// Only full 882-byte frames reach native code, and only while the
                        	// activity has not set m_stopVoice.
                        	if ((nRead == SAMPLE_RATE_IN_HZ*2/100)) 
                        	{
                        		mContext.nativeRawVoiceCaptured(m_in_bytes, nRead);
                        	}	
                        }
                        
                        // Every 15 reads, about 150 ms, the recorder volume is reported from the
                        // latest frame.
                        if (m_capCalcCount%15==0)
                        {
                        	m_capCalcCount=0;
                        	CalcVolumeAndNotify(m_in_bytes, nRead, 0,false);
                        }
                    }

                    m_in_rec.stop();
                    m_in_rec.release();
                }

                m_in_rec = null;
                m_in_bytes = null;
            }
            catch (Exception e )
            {
            	e.printStackTrace();
            	// An exception skips the normal stop and release, so the recorder is released
            	// here.
            	if (m_in_rec != null)
            		m_in_rec.release();
            }
        }


        public Saudioclient()
        {
            
        }

        public void init()
        {
        	// The recorder buffer is five times the platform minimum. If construction throws,
        	// m_keep_running stays false and m_in_rec null, so run exits without recording.
        	m_in_buf_size=AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,  AudioFormat.CHANNEL_CONFIGURATION_MONO, 
        			AudioFormat.ENCODING_PCM_16BIT);

        	try {
        		m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, 
        				AudioFormat.CHANNEL_CONFIGURATION_MONO, 
        				AudioFormat.ENCODING_PCM_16BIT, m_in_buf_size*5);
        		m_in_bytes = new byte[m_in_buf_size*5];
        		m_keep_running = true;
        	} catch (IllegalArgumentException e) {
        		e.printStackTrace();
        	}
        	Log.d("ActiveMeeting7","AudioRecord---getMinBufferSize= "+m_in_buf_size+", Latency="+(m_in_buf_size*1000/(SAMPLE_RATE_IN_HZ*2)));
        }

        /**
         * Signals the loop to stop and sleeps one second to give it time to finish; it does not
         * join the thread.
         */
        public void free()
        {
            m_keep_running = false;
            try
            {
                Thread.sleep(1000);
            }
            catch (Exception e)
            {
            }

        }
    }
}
