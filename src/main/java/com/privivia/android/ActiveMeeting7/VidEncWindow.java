package com.privivia.android.ActiveMeeting7;

import android.hardware.Camera;

/**
 * 本地摄像头采集窗口
 */
public class VidEncWindow {

	public static Camera.Parameters mParameters = null;	//当前摄像头参数
}
