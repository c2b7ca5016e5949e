/*
 * Binds a list of Room records to rows of a list, showing each room's name, id, password, subject
 * and time, and wiring per-row buttons. The edit, invite and delete buttons each open another
 * screen with the row's Room as an extra, then finish the host activity. The join button either
 * opens the contact group screen, when inviteType says so, or builds a MeetingInfo from the
 * "loginInfo" preferences and hands it to StartMeeting. roomType decides whether the management
 * buttons or the join row are shown, and it is fixed when the adapter is built.
 */
package cn.com.lanrator.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;

import com.privivia.android.ActiveMeeting7.ContactGroupActivity;
import com.privivia.android.ActiveMeeting7.CreateRoomActivity;
import com.privivia.android.ActiveMeeting7.InviteActivity;
import com.privivia.android.ActiveMeeting7.R;
import com.privivia.android.ActiveMeeting7.RemoveRoomActivity;

import java.util.List;

public class RoomListAdapter extends BaseAdapter {

	private SharedPreferences sp;
	private List<Room> arrayList;
	private LayoutInflater inflater;
	private Activity activity;

	/**
	 * Both constructors overwrite this default, so 2 only matters as the value that switches rows
	 * to join-only mode.
	 */
	private int roomType = 2;

	private Button det_but;  //删除
	private Button m_meeting;//加入
	private Button but_defroom_setroom;//变更
	private Button but_defroom_messageroom;//信息
	
	private LinearLayout list_item_empty;
	private TextView list_item_tv_empty;
	/**
	 * Only the four-argument constructor sets this; with the three-argument one it stays empty and
	 * the join button always starts the meeting directly.
	 */
	private String inviteType = ""; //from StartRoomActivity
	
	public RoomListAdapter(Activity activity, List<Room> arrayList,
			int type) {
		this.activity = activity;
		this.roomType = type;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(activity);
		// Source of the nickname, login name and password used when joining a meeting.
		sp = activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
	}

	public RoomListAdapter(Activity activity, List<Room> arrayList,
			int type, String inviteType) {
		this.activity = activity;
		this.roomType = type;
		this.arrayList = arrayList;
		this.inviteType = inviteType;
		inflater = LayoutInflater.from(activity);
		sp = activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id, so ids are only stable while the list order is
		// unchanged.
		return i;
	}
	/**
	 * Joins the room at the given position as the logged-in user, as the join button does, then
	 * closes the host activity. Any exception is caught, so a bad position skips both the meeting
	 * start and finish().
	 */
	public void SetSelectItem1(int postion) {
		try {
			Room room = arrayList.get(postion);
			String nickname = sp.getString("nickname", "");
			String username = sp.getString("loginname", "");
			String password = sp.getString("password", "");
			// Falls back to the login name when no nickname is saved: nickname "" with loginname
			// "u1" gives nickname "u1".
			if("".equals(nickname))
				nickname = username;
			StartMeeting startMeeting = new StartMeeting();
			
			MeetingInfo meetingInfo = new MeetingInfo();
			// 0 marks a named join; role and room password come from the Room itself.
			meetingInfo.isAnonymous = 0;
			meetingInfo.roomId = room.roomId;
			meetingInfo.username = username;
			meetingInfo.userpass = password;
			meetingInfo.userType = room.userRole;
			meetingInfo.roompass = room.roomPass;
			meetingInfo.nickname = nickname;
			startMeeting.start(activity, meetingInfo);
			
			activity.finish();
		} catch (Exception e) {}
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		// Reuses a recycled row view when the list supplies one and inflates a new row only when
		// it does not.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_defroom, null);
		}

		final Room room = arrayList.get(i);

		TextView roomname = (TextView) view.findViewById(R.id.tv_roomlist_item_roomname_id);
		roomname.setText(room.roomName);
		TextView roomid = (TextView) view.findViewById(R.id.tv_roomlist_item_roomid_id);
		roomid.setText(room.roomId + "");
		TextView roompassword = (TextView) view.findViewById(R.id.tv_roomlist_item_roompassword_id);
		roompassword.setText(room.roomPass);
		TextView roomtheme = (TextView) view.findViewById(R.id.tv_roomlist_item_roomtheme_id);
		roomtheme.setText(room.roomSubject);

		TextView tv_roomlist_item_roomtime = (TextView) view.findViewById(R.id.tv_roomlist_item_roomtime);
		// An exact match on this marker text hides the time caption and shows the marker alone;
		// any other value shows a range such as "09:00 -- 10:00".
		if(room.startTime.equals("永久免费五方会议"))
		{
			TextView meeting_time = (TextView) view.findViewById(R.id.meeting_time_id);
			meeting_time.setVisibility(View.GONE);
			
			tv_roomlist_item_roomtime.setText(room.startTime);
		}else{
			tv_roomlist_item_roomtime.setText(room.startTime + " -- " + room.endTime);
		}
	

		// These fields are reassigned for every row bound, so they only hold the last row's views;
		// each listener below captures the final local room, so a click always acts on its own
		// row.
		det_but = (Button) view.findViewById(R.id.but_defroom_delete);
		but_defroom_setroom = (Button) view.findViewById(R.id.but_defroom_setroom);
		but_defroom_messageroom = (Button) view.findViewById(R.id.but_defroom_messageroom);
		but_defroom_joinroom = (Button) view.findViewById(R.id.but_defroom_joinroom);
		ll_defroom_button = (LinearLayout) view.findViewById(R.id.ll_defroom_button);
		ll_defroom_joinroom = (LinearLayout) view.findViewById(R.id.ll_defroom_joinroom);
		m_meeting = (Button) view.findViewById(R.id.but_defroom_startroom_2);
		m_meeting.setVisibility(View.VISIBLE);
		
		// In join mode the management buttons are hidden and the join row is shown.
		if(roomType == 2){  //入会
			ll_defroom_button.setVisibility(View.GONE);
			ll_defroom_joinroom.setVisibility(View.VISIBLE);
		}

		but_defroom_setroom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, CreateRoomActivity.class);
				intent.putExtra("room", room);
				intent.putExtra("type", 1);
				// CLEAR_TOP plus the zero-duration transition swaps screens without animation, and
				// finish() drops this list from the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
				activity.finish();
			}
		});
		
		but_defroom_messageroom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, InviteActivity.class);
				intent.putExtra("room", room);
				intent.putExtra("backType", 2);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
				activity.finish();
			}
		});
		
		m_meeting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When opened from the start-room flow, joining means picking contacts for the
				// room instead of entering it.
				if ("isFromStartRoomActivity".equals(inviteType)) {
					Intent intent = new Intent(activity, ContactGroupActivity.class);
					intent.putExtra("openType", "isFromPersonFreeMeeting");
					intent.putExtra("isFrom", true);
					intent.putExtra("room", room);
					activity.startActivity(intent);
					// The user id is only logged here; -2 is the value logged when none is stored.
					int userId = sp.getInt("userId", -2);
					Log.i("info", "Adapter_userId" + userId);
				} else {
					final String nickname = sp.getString("nickname", "");
					final String username = sp.getString("loginname", "");
					final String password = sp.getString("password", "");
					
					String tempName = nickname;
					if("".equals(nickname))
						tempName = username;
					StartMeeting startMeeting = new StartMeeting();
					
					MeetingInfo meetingInfo = new MeetingInfo();
					meetingInfo.isAnonymous = 0;
					meetingInfo.roomId = room.roomId;
					meetingInfo.username = username;
					meetingInfo.userpass = password;
					meetingInfo.userType = room.userRole;
					meetingInfo.roompass = room.roomPass;
					meetingInfo.nickname = tempName;
					startMeeting.start(activity, meetingInfo);
				}
				// Runs on both paths, so the list screen closes whether contacts were opened or
				// the meeting was started.
				activity.finish();
			}
		});

		det_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deletion is handled by the separate removal screen, which receives the row's
				// Room.
				Intent intent = new Intent(activity,RemoveRoomActivity.class);
				intent.putExtra("room", room);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);

				activity.overridePendingTransition(0, 0);
				activity.finish();
			}
		});

		return view;
	}

	private static final int YES_UPDATE = 1;
	private Button but_defroom_joinroom;
	private LinearLayout ll_defroom_button;
	private LinearLayout ll_defroom_joinroom;
	/**
	 * Dismisses progressDialog when a YES_UPDATE message arrives; the no-argument Handler runs on
	 * the looper of the thread that built the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case YES_UPDATE:
				progressDialog.dismiss();
				break;
			}

		}
	};
	private ProgressDialog progressDialog;
}
