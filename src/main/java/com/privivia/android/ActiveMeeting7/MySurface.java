/*
 * Pairs one SurfaceView with a VideoData record of whether hardware decoding and encoding can be
 * used for it; both flags start false.
 */
package com.privivia.android.ActiveMeeting7;

import android.view.SurfaceView;

/**
 * 一个视频窗口：显示用的SurfaceView及其编解码状态
 */
public class MySurface {

	private SurfaceView m_mySurface;
	public VideoData m_videoData = new VideoData();

	public MySurface(SurfaceView surface) {
		m_mySurface = surface;
	}

	public SurfaceView getM_mySurface() {
		return m_mySurface;
	}

	public static class VideoData {
		public boolean isCanHardwareDecoder = false;	//硬解码可用
		public boolean isCanHardwareEncoder = false;	//硬编码可用
	}
}
