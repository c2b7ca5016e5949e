/*
 * Shows the room passed in the "room" extra and invites people by phone number. The invite is
 * posted through BaseActivity with the user id stored in the "loginInfo" preferences. The returned
 * code becomes a message. Cancel goes back to my room list or the meeting list, depending on
 * backType.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;

import java.util.TreeMap;

/**
 * 会议室信息，并按手机号邀请参会人
 */
public class InviteActivity extends BaseActivity {
	private SharedPreferences sp;
	private Button but_invite_ok, but_invite_cancel;
	/**
	 * These are static, so they point at the views of the most recently created instance.
	 */
	public static EditText et_invite_roomname, et_invite_starttime, et_invite_endtime, et_invite_roomtheme,
			et_invite_invites;
	private Room room;
	private int backType; // 1：返回我的会议室，2：返回会议列表

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_invite);
	}

	@Override
	protected void findViewById() {
		et_invite_roomname = (EditText) findViewById(R.id.et_invite_roomname);
		et_invite_starttime = (EditText) findViewById(R.id.et_invite_starttime);
		et_invite_endtime = (EditText) findViewById(R.id.et_invite_endtime);
		et_invite_roomtheme = (EditText) findViewById(R.id.et_invite_roomtheme);
		et_invite_invites = (EditText) findViewById(R.id.et_invite_invites);
		but_invite_ok = (Button) findViewById(R.id.but_invite_ok);
		but_invite_cancel = (Button) findViewById(R.id.but_invite_cancel);
	}

	@Override
	protected void processLogic() {
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// The "room" extra is required: the lines below dereference it.
		room = getIntent().getParcelableExtra("room");
		backType = getIntent().getIntExtra("backType", 2);
		et_invite_roomname.setText(room.roomName);
		et_invite_starttime.setText(room.startTime);
		et_invite_endtime.setText(room.endTime);
		et_invite_roomtheme.setText(room.roomSubject);
	}

	@Override
	protected void setListener() {
		but_invite_ok.setOnClickListener(this);
		but_invite_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_invite_ok:
			String invites = et_invite_invites.getText().toString().trim();
			// Blank input, after trimming, only shows a prompt, and no request is sent.
			if (invites.length() == 0) {
				CommonUtil.showInfoDialog(this, getString(R.string.input_invite_phone_num));
				break;
			}
			Request request = new Request();
			request.context = this;
			request.jsonParser = new IntegerParser();
			request.requestUrl = R.string.api_method_invite;
			TreeMap<String, String> map = new TreeMap<String, String>();
			request.requestDataMap = map;
			map.put("attendees", invites);// 邀请的手机号，逗号分隔
			// Numbers are sent as decimal strings. A user id that was never stored goes out as
			// "0".
			map.put("roomId", room.roomId + "");
			map.put("courseId", room.courseId + "");
			map.put("userId", sp.getInt("userId", 0) + "");
			map.put("type", "0");
			// BaseHandler with the dialog shown calls back only for a non-null result, so the
			// Integer here is never null. Trace: 200 shows the invite succeeded, 400 shows the
			// room does not exist, and any other code (for example 500) shows opt_no1.
			getDataFromServer(request, new DataCallback<Integer>() {
				@Override
				public void processData(Integer result, boolean refreshUI) {
					int message = R.string.opt_no1;
					if (result == 200) {
						message = R.string.opt_invite_ok;
					} else if (result == 400) {
						message = R.string.room_notexist;
					}
					CommonUtil.showInfoDialog(InviteActivity.this, getString(message));
				}
			});
			break;
		case R.id.but_invite_cancel:
			Intent intent = new Intent(this, backType == 1 ? MyRoomListActivity.class : StartRoomActivity.class);
			// CLEAR_TOP brings an existing instance of the target to the front and removes the
			// screens above it. The zero transitions suppress the animation before this screen
			// finishes.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			break;
		}
	}
}
