/*
 * Shows the meeting-booking screen by setting the activity_myroom layout and attaching a
 * RoomListAdapter, given no data at construction, to its room list.
 */
package com.privivia.android.ActiveMeeting7;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.com.lanrator.adapter.RoomListAdapter;

/**
 * 
 * 会议预约
 */
public class RequestActivity extends BaseActivity {
    private RoomListAdapter adapter;
    private ListView lv_myroom_myroom;
    private Button but_defroom_setroom,but_defroom_messageroom,but_defroom_joinroom;
    private Button det_but;
	@Override
	protected void findViewById() {
		// Runs only after loadViewLayout has set activity_myroom; otherwise this lookup finds no
		// list and setAdapter below would fail.
		lv_myroom_myroom = (ListView) findViewById(R.id.lv_myroom_myroom);
		adapter = new RoomListAdapter(this, null, 2);
		lv_myroom_myroom.setAdapter(adapter);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_myroom);
	}

	@Override
	protected void processLogic() {
		
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
