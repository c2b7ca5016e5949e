/*
 * Holds shared constants and logging helpers: status codes, default video and audio encoder
 * settings, buffer counts and sizes, state codes, and three wrappers that write to the Android log
 * under one tag.
 */
package com.privivia.android.ActiveMeeting7;

import android.util.Log;

public class Util
{
	/**
	 * gDebug gates logD and gDebugDetail gates logV; since gDebugDetail is false, logV writes
	 * nothing.
	 */
	private static final boolean gDebug = true;
	private static final boolean gDebugDetail = false;
	private static String TAG = "VOIP";
	public static final int SUCCESS = 0;
	public static final int ERROR_INVALID_PARAM = -1;
	public static final int ERROR_INVALID_STATE = -2;
	
	public static final int RAW_VID_BUF_CNT = 10;
	public static final int DEF_BITRATE = 125000;
	public static final int DEF_FRAME_RATE = 30;
	public static final String DEF_MIME_TYPE = "video/avc";
	public static final int DEF_HEIGHT = 720;
	public static final int DEF_WIDTH = 1280;
	public static final int ENCODED_VID_BUF_CNT = 10;
	/**
	 * 20*1024 gives 20480 bytes for each of the ENCODED_VID_BUF_CNT buffers.
	 */
	public static final int ENCODED_VID_BUF_SIZE = 20*1024;
	
	public static final String DEF_AUD_MIME_TYPE		= "audio/mp4a-latm";
	public static final int DEF_AUD_SAMPLE_RATE			= 48000;
	/**
	 * 64*2048 evaluates to 131072.
	 */
	public static final int DEF_AUD_BITRATE				= 64*2048;
	public static final int DEF_AUD_CHA_CONFIG			= 2;
	public static final int DEF_AUD_FORMAT				= 2;
	public static final int ENCODED_AUD_BUF_CNT			= 50;
	public static final int ENCODED_AUD_BUF_SIZE		= 10*1024;
	public static final int DEF_AUD_SOURCE				= 7;
	
	public static void logD(String lpStr)	{	if (Util.gDebug)			Log.d(TAG, lpStr);	}
	public static void logV(String lpStr)	{	if (Util.gDebugDetail)		Log.d(TAG, lpStr);	}
	/**
	 * Ignores both flags and logs at debug level, so these messages always reach the log under
	 * TAG.
	 */
	public static void logE(String lpStr)	{	Log.d(TAG, lpStr);	}
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_PAUSED = 1;
	public static final int STATE_STARTED = 2;
}
