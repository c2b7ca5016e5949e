/*
 * Opens the meeting screen and passes the MeetingInfo fields to it as Intent extras.
 */
package cn.com.lanrator.utils;

import android.content.Context;
import android.content.Intent;

import cn.com.lanrator.vo.MeetingInfo;

import com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity;

/**
 * 进入会议：打开会议界面并传入会议信息
 */
public class StartMeeting {

	public void start(Context context, MeetingInfo info) {
		Intent intent = new Intent(context, ActiveMeeting7Activity.class);
		// The receiving screen has to read these extras with the same key strings, so a key
		// renamed on one side loses that value.
		intent.putExtra("roomId", info.roomId);
		intent.putExtra("roompass", info.roompass);
		intent.putExtra("username", info.username);
		intent.putExtra("userpass", info.userpass);
		intent.putExtra("userType", info.userType);
		intent.putExtra("isAnonymous", info.isAnonymous);
		intent.putExtra("nickname", info.nickname);
		context.startActivity(intent);
	}
}
