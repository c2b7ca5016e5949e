/*
 * Decodes a byte range sent by the server into a String. It uses UTF-8 when
 * ActiveMeeting7Activity.mbServerUtf8 is set, otherwise Big5 for a device locale with country TW
 * and GBK for every other locale.
 */
package com.privivia.android.ActiveMeeting7;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class LocalHelper {
	
	static final String TAG = "LocalHelper";

	ActiveMeeting7Activity mContext = null; 
	public LocalHelper(ActiveMeeting7Activity context) {
		mContext = context;
	}
	
	public String getStringFromeServerString(byte[] data, int indx, int len) throws UnsupportedEncodingException
	{
		String strTitle = null;
		// Returns null when built without an activity, since the locale check needs its resources.
		if(mContext==null)
			return null;
		
		if(ActiveMeeting7Activity.mbServerUtf8)
		{
			strTitle = new String(data, indx, len,"UTF-8");
		}
		else
		{
			if("TW".equals(mContext.getResources().getConfiguration().locale.getCountry()))
			{
				Log.d(TAG, mContext.getResources().getConfiguration().locale.getCountry());
				strTitle = new String(data, indx, len,"Big5");
			}
			else
			{
				strTitle = new String(data, indx, len,"GBK");
			}
			
		}
		
		return strTitle;
	}
}
