/*
 * Lists invited rooms as rows showing a name, an id, a shortened start time and a join control.
 * Tapping that control, or calling SetSelectItem1 with a position, closes several screens through
 * finishActivity and starts a meeting with the stored login. The login name, password and nickname
 * come from the "loginInfo" preferences opened in the constructor, and the nickname falls back to
 * the login name when it is empty.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.InviteRoom;
import cn.com.lanrator.vo.MeetingInfo;

import java.util.List;

public class RoomListAdapter_join_intive extends BaseAdapter {

	private int roomType = 2;
	private Context activity;
	private List<InviteRoom> arrayList;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	/**
	 * Dismisses the progress dialog when a YES_UPDATE (1) message arrives; other values are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YES_UPDATE:
				progressDialog.dismiss();
				break;
			default:
				break;
			}

		}
	};
	private static final int YES_UPDATE = 1;
	private SharedPreferences sp;

	public RoomListAdapter_join_intive(Context activity,
			List<InviteRoom> arrayList, int type) {
		this.activity = activity;
		this.roomType = type;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(activity);
		sp = activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
	}

	public int m_nSelect = -1;

	/**
	 * Joins the room at position with the stored credentials and only afterwards closes other
	 * screens, the reverse of the row listener's order. Any exception, such as an out-of-range
	 * position, silently stops the remaining steps.
	 */
	public void SetSelectItem1(int position) {

		try {
			final InviteRoom room = arrayList.get(position);

			String nickname = sp.getString("nickname", "");
			final String username = sp.getString("loginname", "");
			final String password = sp.getString("password", "");

			if ("".equals(nickname)) {
				nickname = username;
			}

			StartMeeting meeting = new StartMeeting();
			MeetingInfo meetingInfo = new MeetingInfo();
			// These MeetingInfo fields match those set in the row listener in getView.
			meetingInfo.isAnonymous = 1;
			meetingInfo.roomId = room.roomId;
			meetingInfo.username = username;
			meetingInfo.userpass = password;
			meetingInfo.userType = 1;
			meetingInfo.roompass = room.roomPass;
			meetingInfo.nickname = nickname;

			meeting.start(activity, meetingInfo);

			finishActivity();

		} catch (Exception e) {

		}

	}

	public int getCount() {
		return arrayList.size();
	}

	public Object getItem(int i) {
		return arrayList.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {

		ViewHolder viewHolder = null;

		// Rows are inflated once and then reused, and the ViewHolder stored as the tag saves
		// repeated view lookups.
		if (view == null) {

			viewHolder = new ViewHolder();

			view = inflater.inflate(R.layout.activity_defroom_join_new, null);

			viewHolder.roomname = (TextView) view
					.findViewById(R.id.tv_roomlist_item_roomname_id);

			viewHolder.roomid = (TextView) view
					.findViewById(R.id.tv_roomlist_item_roomid_id);

			viewHolder.tv_roomlist_item_roomtime = (TextView) view
					.findViewById(R.id.tv_roomlist_item_roomtime);

			viewHolder.join_room_item_btn = (LinearLayout) view
					.findViewById(R.id.join_room_item_btn);

			viewHolder.join_room_item_top_btn = (ImageView) view
					.findViewById(R.id.join_room_item_top_btn2);
			// Of the two top images, the second is shown and the first is hidden, once per
			// inflated row.
			viewHolder.join_room_item_top_btn.setVisibility(View.VISIBLE);

			view.findViewById(R.id.join_room_item_top_btn).setVisibility(
					View.GONE);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final InviteRoom room = arrayList.get(i);
		viewHolder.roomname.setText(room.roomName);

		viewHolder.roomid.setText(room.roomId + "");

		// A time longer than 16 characters is cut to characters 5 through 15, so "YYYY-MM-DD
		// hh:mm:ss" becomes "MM-DD hh:mm"; a shorter or null time shows blank.
		if (null != room.startTime && room.startTime.length() > 16) {
			viewHolder.tv_roomlist_item_roomtime.setText(room.startTime
					.substring(5, 16));
		} else {
			viewHolder.tv_roomlist_item_roomtime.setText(""); // a reused row: clear the last room's time
		}

		// A new listener is set on every bind, so a reused row joins the room it now shows rather
		// than the room it was first made for.
		viewHolder.join_room_item_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finishActivity();

				String nickname = sp.getString("nickname", "");
				final String username = sp.getString("loginname", "");
				final String password = sp.getString("password", "");

				if ("".equals(nickname)) {
					nickname = username;
				}

				StartMeeting meeting = new StartMeeting();
				MeetingInfo meetingInfo = new MeetingInfo();
				meetingInfo.isAnonymous = 1;
				meetingInfo.roomId = room.roomId;
				meetingInfo.username = username;
				meetingInfo.userpass = password;
				meetingInfo.userType = 1;
				meetingInfo.roompass = room.roomPass;
				meetingInfo.nickname = nickname;

				meeting.start(activity, meetingInfo);

			}
		});

		return view;
	}

	/**
	 * Dismisses MainActivity's invite dialog, then, only when an ActiveMeeting7Activity instance
	 * is recorded, finishes it along with the contact-group, call and login screens. Each call has
	 * its own try block, so one missing or failing screen does not stop the others.
	 */
	public void finishActivity() {

		try {
			MainActivity.m_showIntiveMeetingDialog.dismiss();
		} catch (Exception e) {

		}

		if (null != ActiveMeeting7Activity.m_ActiveMeeting7Activity) {
			try {
				ActiveMeeting7Activity.m_ActiveMeeting7Activity.finish();
			} catch (Exception e) {

			}

			try {
				ContactGroupActivity.m_ContactGroupActivity.finish();
			} catch (Exception e) {

			}

			try {
				CallPhoneActivity.m_CallPhoneActivity.finish();
			} catch (Exception e) {

			}

			try {
				LoginActivity.m_LoginActivity.finish();
			} catch (Exception e) {

			}
		}
	}

	class ViewHolder {
		TextView roomname;
		TextView roomid;
		TextView tv_roomlist_item_roomtime;
		LinearLayout join_room_item_btn;
		ImageView join_room_item_top_btn;
	}
}
