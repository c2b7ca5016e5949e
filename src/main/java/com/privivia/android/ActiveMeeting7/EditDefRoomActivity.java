/*
 * Lets the user rename an existing meeting room and change its subject. The overridden hooks fill
 * the two fields from the launching Intent's "roomname", "theme" and "roomId" extras and open the
 * "loginInfo" preferences. The confirm button sends userId, roomName, roomSubject and roomId to
 * the room-edit API and reads the reply as an integer code. Code 200 returns to
 * MyRoomListActivity, and every reply shows a mapped message dialog. A touch hides the keyboard,
 * and left or right D-pad presses on the two buttons post a message to RoomListActivity's handler.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.vo.Request;

import java.util.TreeMap;

public class EditDefRoomActivity extends BaseActivity {

	/**
	 * Static so onTouchEvent can reach the fields through the class name; each new instance
	 * overwrites them with its own views.
	 */
	public static EditText et_createroom_roomname;
	public static EditText et_createroom_roomtheme;
	private Button but_createroom;
	private Button but_createroom_cancel;
	private LinearLayout ll_roomlist_main;
	
	/**
	 * Defaults to 0 when the Intent has no "roomId" extra, and is sent back unchanged as the id of
	 * the room being edited.
	 */
	private int roomId;
	private String roomname,theme;

	private SharedPreferences sp;

	
	@Override
	protected void findViewById() {
		
		et_createroom_roomname = (EditText) this.findViewById(R.id.et_createroom_roomname);
		et_createroom_roomtheme = (EditText) this.findViewById(R.id.et_createroom_roomtheme);
		but_createroom = (Button) this.findViewById(R.id.but_createroom);
		but_createroom_cancel = (Button) this.findViewById(R.id.but_createroom_cancel);
		
		Intent intent =this.getIntent();
	     
		roomname = intent.getStringExtra("roomname");
		theme = intent.getStringExtra("theme");
		roomId=intent.getIntExtra("roomId", 0);

		et_createroom_roomname.setText(roomname);
		et_createroom_roomtheme.setText(theme);
	}
	/**
	 * Hides the soft keyboard for both fields on any touch this activity receives; exceptions from
	 * the input method are swallowed, so the event still reaches the superclass.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		try {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					EditDefRoomActivity.et_createroom_roomname.getWindowToken(), 0); // 强制隐藏键盘
			imm.hideSoftInputFromWindow(
					EditDefRoomActivity.et_createroom_roomtheme.getWindowToken(), 0); // 强制隐藏键盘
		} catch (Exception e) {
		}
		return super.onTouchEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getCurrentFocus() == null) // nothing holds focus, e.g. in touch mode
			return super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//左
			// Fires only when the confirm button holds focus; the message has what=0 and an empty
			// Bundle, and the key is still passed to super afterwards.
			if (but_createroom.getId() == this.getCurrentFocus().getId()) {
				Message msg = new Message();
				Bundle b = new Bundle();
				msg.setData(b);
				msg.what = 0;
				RoomListActivity.m_mainHandler2.sendMessage(msg);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Same message as the left key, but only when the cancel button holds focus and the
			// right key is pressed.
			if (but_createroom_cancel.getId() == this.getCurrentFocus().getId()) {
					Message msg = new Message();
					Bundle b = new Bundle();
					msg.setData(b);
					msg.what = 0;
					RoomListActivity.m_mainHandler2.sendMessage(msg);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_editdefroom);
	}

	@Override
	protected void processLogic() {
		// Must be set before a confirm click, because onClick reads "userId" from it; a missing
		// key yields 0.
		sp = this.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
	}

	@Override
	protected void setListener() {

		but_createroom.setOnClickListener(this);
		but_createroom_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Request request;
		TreeMap<String, String> map;
		switch (v.getId()) {
		case R.id.but_createroom_cancel:
			this.close();
			break;
		case R.id.but_createroom:
			request = new Request();
			request.context = this;
			map = new TreeMap<String, String>();
			request.requestDataMap = map;

			int userId = sp.getInt("userId", 0);

			// Both values are trimmed, but an empty result is still sent as it is.
			roomname = et_createroom_roomname.getText().toString().trim();
			theme = et_createroom_roomtheme.getText().toString()
					.trim();

			map.put("userId", userId + "");
			map.put("roomName", roomname);
			map.put("roomSubject", theme);
			// Values are strings, so a roomId of 12 is sent as "12"; the TreeMap keeps keys sorted
			// by name.
			map.put("roomId", roomId+"");

			request.jsonParser = new IntegerParser();
			request.requestUrl = R.string.api_method_room_edit;
			getDataFromServer(request, new DataCallback<Integer>() {
				@Override
				public void processData(Integer paramObject,
						boolean paramBoolean) {
					// The dialog appears whether or not close() ran: 200 starts the list screen
					// and then shows edit_room_OK, while 405 keeps the form open and shows
					// room_isMeeting.
					if (paramObject == 200)
						close();
					CommonUtil.showInfoDialog(EditDefRoomActivity.this,
							EditDefRoomActivity.this.getString(editRoomMessage(paramObject)));
				}
			});
			break;
		}

	}

	/** 修改会议(api_method_room_edit)的返回码对应的提示，CreateRoomActivity修改会议时也用 */
	static int editRoomMessage(int returnCode) {
		// Any code not listed, such as 500, falls through to get_data_from_fail.
		int message;
		switch (returnCode) {
		case 200:
			message = R.string.edit_room_OK;
			break;
		case 400:
			message = R.string.create_room_user_notexits;
			break;
		case 405:
			message = R.string.room_isMeeting;
			break;
		case 406:
			message = R.string.create_room_time_toolong;
			break;
		case 407:
			message = R.string.create_room_time_sp;
			break;
		default:
			message = R.string.get_data_from_fail;
			break;
		}
		return message;
	}

	private void close() {
		final Intent intent = new Intent(EditDefRoomActivity.this,
				MyRoomListActivity.class);
		// CLEAR_TOP removes activities above an existing MyRoomListActivity instead of stacking
		// another copy; the zero transition turns off the animation, and finish() removes this
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		EditDefRoomActivity.this.startActivity(intent);
		this.overridePendingTransition(0, 0);
		EditDefRoomActivity.this.finish();
	}
}
