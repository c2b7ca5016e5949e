/*
 * Shows the user's rooms of type 2 in a list and offers a button to join a meeting. processLogic
 * reads the stored user id, asks the server for the rooms and fills the list, showing the empty
 * layout when nothing comes back. The join button opens the join screen with the stored nickname,
 * and pressing left or right on the D-pad while it has focus notifies RoomListActivity through its
 * static handler.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.lanrator.adapter.RoomListAdapter;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;

import java.util.List;
import java.util.TreeMap;

public class LoginJoinMeetActivity extends BaseActivity {

	private SharedPreferences sp;// 跟内存数据共享
	private Button but_loginjoin_join;
	private ListView lv_myroom_myroom;
	private RoomListAdapter roomListAdapter;
	private LinearLayout list_item_empty;// 空白布局，历史会议无数据时显示

	@Override
	protected void findViewById() {
		this.but_loginjoin_join = (Button) findViewById(R.id.but_loginjoin_join);
		this.lv_myroom_myroom = (ListView) findViewById(R.id.lv_myroom_myroom2);
		this.list_item_empty = (LinearLayout) findViewById(R.id.list_item_empty);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getCurrentFocus() == null) // nothing holds focus, e.g. in touch mode
			return super.onKeyDown(keyCode, event);
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT||keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (but_loginjoin_join.getId() == getCurrentFocus().getId()) {
				// Sends message code 1 with an empty bundle; the key event is still passed on to
				// the superclass afterwards.
				Message msg = new Message();
				Bundle data = new Bundle();
				msg.setData(data);
				msg.what = 1;
				RoomListActivity.m_mainHandler2.sendMessage(msg);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_loginjoin);
	}

	@Override
	protected void processLogic() {
		// Kept in a field because onClick later reads the nickname from it; a missing userId falls
		// back to 0 and is still sent.
		sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		final int userId = sp.getInt("userId", 0);

		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_room_get;
		request.jsonParser = new RoomParser();
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", userId+"");
		map.put("type", "2");
		request.requestDataMap = map;

		getDataFromServer(request, new DataCallback<List<Room>>() {// 获取房间列表，并显示

					@Override
					public void processData(List<Room> data, boolean historyData) {
						if (data == null || data.size() == 0) {//当listview获取的数据为空时才显示空白数据
							list_item_empty.setVisibility(View.VISIBLE);
						}
						// The adapter is built even for an empty result, so the list is set either
						// way; the same 2 as the requested type is passed to it.
						roomListAdapter = new RoomListAdapter(LoginJoinMeetActivity.this, data, 2);
						lv_myroom_myroom.setAdapter(roomListAdapter);
					}
				});

	}

	@Override
	protected void setListener() {
		this.but_loginjoin_join.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.but_loginjoin_join:
			Intent intent = new Intent(this, JoinMeetActivity.class);
			String nickName = sp.getString("nickname", "");
			intent.putExtra("nickname", nickName);
			this.startActivity(intent);
			// Passing 0 for both animations switches off the transition, so the join screen
			// appears at once.
			overridePendingTransition(0, 0);
			break;
		}

	}

}
