/*
 * Shows the signed-in user's default room and offers three actions on it. processLogic reads the
 * userId saved in the "loginInfo" preferences and requests the room from the server. It fills four
 * text views from the first Room returned. onClick reads the room back from those views, so they
 * are the only place the loaded room is kept between loading and the buttons. The set button opens
 * EditDefRoomActivity, the invite button builds a one-day Room for InviteActivity, and the join
 * button hands a MeetingInfo to StartMeeting; onKeyDown passes focus back to RoomListActivity's
 * handler at either end of the button row.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * 默认房间
 */
public class MyRoomListActivity extends BaseActivity {
	private SharedPreferences sp;
	private Button but_defroom_setroom, but_defroom_messageroom, but_defroom_joinroom;
    private LinearLayout ll_roomlist_main;
    private ProgressDialog progressDialog;
    private TextView tv_roomlist_item_roomname_id, tv_roomlist_item_roomtheme_id, room_id_tv, room_pass_tv;
    private static final int YES_UPDATE = 1;
    /**
     * Dismisses progressDialog when a message whose what is YES_UPDATE (1) arrives; any other what
     * value is ignored.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case YES_UPDATE:
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		}
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getCurrentFocus() == null) // nothing holds focus, e.g. in touch mode
			return super.onKeyDown(keyCode, event);
		// Only D-pad left on the set-room button and D-pad right on the join button hand focus
		// out. In both cases the key is still passed on to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT	// 向左移动光标
				&& but_defroom_setroom.getId() == getCurrentFocus().getId()) {// 判断当前焦点
			// The message carries an empty Bundle, so what = 0 is the whole signal that
			// RoomListActivity's static handler receives.
			Message msg = new Message();
			Bundle data = new Bundle();

			msg.setData(data);
			msg.what = 0;
			RoomListActivity.m_mainHandler2.sendMessage(msg);// 将焦点传递给3个默认房间平行的按钮RoomListActivity
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT	// 向右移动光标
				&& but_defroom_joinroom.getId() == getCurrentFocus().getId()) {// 判断当前焦点

			Message msg = new Message();
			Bundle data = new Bundle();

			msg.setData(data);
			msg.what = 0;
			RoomListActivity.m_mainHandler2.sendMessage(msg);// 将焦点传递给3个默认房间平行的按钮RoomListActivity
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void findViewById() {
		but_defroom_setroom = (Button) findViewById(R.id.but_defroom_setroom);
		but_defroom_messageroom = (Button) findViewById(R.id.but_defroom_messageroom);
		but_defroom_joinroom = (Button) findViewById(R.id.but_defroom_joinroom);
		tv_roomlist_item_roomname_id = (TextView) findViewById(R.id.tv_roomlist_item_roomname_id);
		tv_roomlist_item_roomtheme_id = (TextView) findViewById(R.id.tv_roomlist_item_roomtheme_id);
		room_id_tv = (TextView) findViewById(R.id.tv_roomlist_item_roomid_id);
		room_pass_tv = (TextView) findViewById(R.id.tv_roomlist_item_roompassword_id);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_myroomlist);
	}

	@Override
	protected void processLogic() {
		// userId falls back to 0 when no login has been stored. It is sent as a decimal string, so
		// 42 becomes "42".
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		int userId = sp.getInt("userId", 0);
		Request request = new Request();
		// requestUrl is given a string resource id. RoomParser turns the response into the
		// List<Room> that the callback receives.
		request.requestUrl = R.string.api_method_room_get;
		request.context = context;
		TreeMap<String, String> room = new TreeMap<String, String>();
		room.put("userId", userId+"");
		request.requestDataMap = room;
		request.jsonParser = new RoomParser();
		getDataFromServer(request,new DataCallback<List<Room>>() {

			@Override
			public void processData(List<Room> result, boolean hasNextPage) {
				if(result != null){
					// Only the first room is shown. When the result is null the views stay empty,
					// which onClick treats as not loaded.
					Room room = result.get(0);
					if(room != null ){
						// The int roomId is stored as text; each onClick branch parses it back
						// with Integer.parseInt.
						room_id_tv.setText(String.valueOf(room.roomId));
						tv_roomlist_item_roomname_id.setText(room.roomName);
						room_pass_tv.setText(room.roomPass);
						tv_roomlist_item_roomtheme_id.setText(room.roomSubject);
					}
				}
			}
		});
	}

	@Override
	protected void setListener() {
		but_defroom_setroom.setOnClickListener(this);
		but_defroom_messageroom.setOnClickListener(this);
		but_defroom_joinroom.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (room_id_tv.length() == 0) // the room has not loaded, or its request failed
			return;
		// Because of the guard above, an empty id view never reaches Integer.parseInt in the
		// branches below.
		switch (view.getId()) {
			case R.id.but_defroom_setroom:
				
				final String roomname = tv_roomlist_item_roomname_id.getText().toString().trim();
				final String theme = tv_roomlist_item_roomtheme_id.getText().toString().trim();
				final String rId = room_id_tv.getText().toString().trim();
				Intent intent = new Intent(MyRoomListActivity.this, EditDefRoomActivity.class);
				intent.putExtra("roomname", roomname);
				intent.putExtra("theme", theme);
				intent.putExtra("roomId", Integer.parseInt(rId));
				// CLEAR_TOP together with finish() keeps this screen off the back stack.
				// overridePendingTransition(0, 0) turns off the switch animation.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MyRoomListActivity.this.startActivity(intent);
				MyRoomListActivity.this.overridePendingTransition(0, 0);
				MyRoomListActivity.this.finish();
				break;
			case R.id.but_defroom_messageroom:
				Room room = new Room();
				final	String rmId = room_id_tv.getText().toString().trim();
				String nick  = sp.getString("nickname", "");
				// The invite room's name is the stored nickname followed by a suffix resource. An
				// empty nickname leaves only the suffix.
				String rname = nick + getString(R.string.create_room_default_name_suffix);
				room.roomName = rname;
				room.roomId = Integer.parseInt(rmId);
				room.courseId = 0;
				String start = CommonUtil.dateTime2StringNotS(new Date());
				// The room runs from now to the date given by getEndValidDate4Day(now, 1). Both
				// times are formatted by dateTime2StringNotS.
				String end = CommonUtil.dateTime2StringNotS(CommonUtil.getEndValidDate4Day(new Date(), 1));
				room.startTime = start;
				room.endTime = end;
				Intent inentInvite= new Intent(this, InviteActivity.class);
				inentInvite.putExtra("room", room);
				// backType 1 is passed to InviteActivity unchanged.
				inentInvite.putExtra("backType", 1);
				inentInvite.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(inentInvite);
				this.overridePendingTransition(0, 0);
				this.finish();
				break;
			case R.id.but_defroom_joinroom:
				final String roompass = room_pass_tv.getText().toString().trim();
				final String roomId = room_id_tv.getText().toString().trim();
				String nickname = sp.getString("nickname", "");
				String username = sp.getString("loginname", "");
				String password = sp.getString("password", "");
				// When no nickname is stored, the login name is shown as the nickname in the
				// meeting.
				if("".equals(nickname))
					nickname = username;
				StartMeeting startMeeting = new StartMeeting();
				MeetingInfo meetingInfo = new MeetingInfo();
				meetingInfo.isAnonymous = 0;
				meetingInfo.roomId =  Integer.parseInt(roomId);
				meetingInfo.username = username;
				meetingInfo.userpass = password;
				meetingInfo.userType = 1;
				meetingInfo.roompass = roompass;
				meetingInfo.nickname = nickname;
				// Unlike the other two branches, joining does not finish this activity.
				startMeeting.start(MyRoomListActivity.this, meetingInfo);
				break;
		}

	}

}
