/*
 * Shows a list of meeting rooms and lets the user confirm deleting a room through a dialog. The
 * layout is set in loadViewLayout; findViewById then attaches a RoomListAdapter and a row-click
 * listener. Tapping a row captures that row's buttons and room name, and binds the row's delete
 * button to a confirmation dialog showing the name.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.RoomListAdapter;
import cn.com.lanrator.view.CustomStyleDialog;

public class MyRoomActivity extends BaseActivity{
	
	public static final String TAG = "MyRoomActivity";

	private ListView lv_myroom_myroom;
	private RoomListAdapter adapter = null;
	/**
	 * These hold the buttons of the most recently clicked row; each item click overwrites them.
	 */
	private Button det_but,but_defroom_setroom,but_defroom_messageroom,but_defroom_joinroom;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_myroom);
	}

	@Override
	protected void findViewById() {
		lv_myroom_myroom = (ListView)findViewById(R.id.lv_myroom_myroom);

		adapter = new RoomListAdapter(this, null, 3);
		lv_myroom_myroom.setAdapter(adapter);

		lv_myroom_myroom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Lookups run on the clicked row's view, so the buttons found belong to that row
				// only.
				det_but = (Button)view.findViewById(R.id.but_defroom_delete);
				but_defroom_setroom = (Button)view.findViewById(R.id.but_defroom_setroom);
				but_defroom_messageroom = (Button)view.findViewById(R.id.but_defroom_messageroom);
				but_defroom_joinroom = (Button)view.findViewById(R.id.but_defroom_joinroom);
				TextView tv_roomlist_item_roomname = (TextView)view.findViewById(R.id.tv_roomlist_item_roomname_id);
				// The trimmed name is captured as final so the dialog quotes the name of the row
				// that was tapped.
				final String roomname = tv_roomlist_item_roomname.getText().toString().trim();
				// The delete button gets this listener only after its row has been clicked once;
				// each later row click replaces it.
				det_but.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(MyRoomActivity.this);
						builder.setTitle(getString(R.string.title));
						builder.setMessage("您确定删除会议名称为\""+roomname+"\"的会议室？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Confirming only shows a short toast; the dialog is not dismissed
								// explicitly here.
								Toast.makeText(MyRoomActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						builder.create().show();
					}
				});
			}
		});
	}

	/**
	 * All listeners are attached in findViewById, so this override does nothing.
	 */
	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
		
	}

	/**
	 * Clicks handled through this activity-level callback do nothing here.
	 */
	@Override
	public void onClick(View view) {
	}
}
