/*
 * Shows the activity_myroom screen and fills its ListView with a RoomListAdapter when the activity
 * is created.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.widget.ListView;

import cn.com.lanrator.adapter.RoomListAdapter;

public class DefRoomActivity extends ActivityGroup {
	private ListView lv_myroom_myroom;
	private RoomListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myroom);
		lv_myroom_myroom = (ListView) findViewById(R.id.lv_myroom_myroom);
		// The adapter is built with this activity, a null second argument and 1, and it is
		// attached within onCreate.
		adapter = new RoomListAdapter(this, null, 1);
		lv_myroom_myroom.setAdapter(adapter);
	}
	
}
