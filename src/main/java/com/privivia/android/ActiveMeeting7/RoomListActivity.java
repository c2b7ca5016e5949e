/*
 * Hosts a room-list screen built as an ActivityGroup, where a column of five buttons picks which
 * child activity is embedded into the main LinearLayout and the chosen button takes focus. Clicks,
 * D-pad up/down keys and messages posted to the static MainHandler2 all go through setMianView to
 * swap the embedded page and through buttonFoceView or buttonFoceView1 to move focus. Before any
 * focus change, the soft keyboard is hidden for text fields that other screens hold as static
 * members. findViewById must run before setListener and before any page or focus change, since all
 * of them use the button fields.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class RoomListActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * Static so other screens can post focus messages here; it is replaced on each onCreate and
	 * stays null until the first one.
	 */
	public static MainHandler2 m_mainHandler2;
	private LocalActivityManager activityManager;
	private Button but_roomlist_roomlist, but_roomlist_createroom,
			but_roomlist_joinroom, but_roomlist_userset, but_roomlist_logout;
	private LinearLayout ll_roomlist_main;
	private SharedPreferences sp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roomlist);
		activityManager = this.getLocalActivityManager();
		findViewById();
		setListener();
		// The room list is the default page at start and also gets the initial focus.
		setMianView(MyRoomListActivity.class, but_roomlist_roomlist);
		// Created without a Looper, so it binds to the thread running onCreate, the main thread,
		// which lets handleMessage touch views.
		m_mainHandler2 = new MainHandler2();
		buttonFoceView(but_roomlist_roomlist);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getCurrentFocus() == null) // nothing holds focus, e.g. in touch mode
			return super.onKeyDown(keyCode, event);
		// Up and down walk the buttons in the order room list, join, create, user settings,
		// logout, wrapping at both ends. For example, Up on room list highlights logout while
		// reloading the room-list page, and Down on logout returns to room list. Each move also
		// swaps in the page matching the new button, except Down from user settings, which only
		// moves the highlight to logout.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (but_roomlist_roomlist.getId() == getCurrentFocus().getId()) {
				setMianView(MyRoomListActivity.class, but_roomlist_roomlist);
				buttonFoceView1(but_roomlist_logout);
			} else if (but_roomlist_joinroom.getId() == getCurrentFocus()
					.getId()) {
				setMianView(MyRoomListActivity.class, but_roomlist_roomlist);
				buttonFoceView1(but_roomlist_roomlist);
			} else if (but_roomlist_createroom.getId() == getCurrentFocus()
					.getId()) {
				setMianView(LoginJoinMeetActivity.class, but_roomlist_joinroom);
				buttonFoceView1(but_roomlist_joinroom);
			} else if (but_roomlist_userset.getId() == getCurrentFocus().getId()) {
				setMianView(StartRoomActivity.class, but_roomlist_createroom);
				buttonFoceView1(but_roomlist_createroom);
			} else if (but_roomlist_logout.getId() == getCurrentFocus()
					.getId()) {
				setMianView(UserSetActivity.class, but_roomlist_userset);
				buttonFoceView1(but_roomlist_userset);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (but_roomlist_roomlist.getId() == getCurrentFocus().getId()) {
				setMianView(LoginJoinMeetActivity.class, but_roomlist_joinroom);
				buttonFoceView1(but_roomlist_joinroom);
			} else if (but_roomlist_joinroom.getId() == getCurrentFocus()
					.getId()) {
				setMianView(StartRoomActivity.class, but_roomlist_createroom);
				buttonFoceView1(but_roomlist_createroom);
			} else if (but_roomlist_createroom.getId() == getCurrentFocus()
					.getId()) {
				setMianView(UserSetActivity.class, but_roomlist_userset);
				buttonFoceView1(but_roomlist_userset);
			} else if (but_roomlist_userset.getId() == getCurrentFocus()
					.getId()) {
				buttonFoceView1(but_roomlist_logout);
			} else if (but_roomlist_logout.getId() == getCurrentFocus().getId()) {
				setMianView(MyRoomListActivity.class, but_roomlist_roomlist);
				buttonFoceView1(but_roomlist_roomlist);
			}
		}
		// Every branch still passes the key on to super, so its default handling is never
		// suppressed.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts clazz inside this group with FLAG_ACTIVITY_CLEAR_TOP and shows the decor view of its
	 * window as the only child of ll_roomlist_main.
	 */
	private void setMianView(Class clazz, Button button) {
		Intent intent = new Intent(this, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = activityManager.startActivity("", intent);
		View view = window.getDecorView();

		// Clearing first keeps views from earlier pages from stacking up beside the new one.
		ll_roomlist_main.removeAllViews();
		ll_roomlist_main.addView(view, 0);
	}

	/**
	 * Makes button the only one of the five that is focusable in touch mode and gives it focus, so
	 * the highlight marks the current page even when the user touches the screen instead of using
	 * keys.
	 */
	private void buttonFoceView(Button button) {
		SetEditkeyGone();
		but_roomlist_roomlist.setFocusableInTouchMode(false);
		but_roomlist_createroom.setFocusableInTouchMode(false);
		but_roomlist_joinroom.setFocusableInTouchMode(false);
		but_roomlist_userset.setFocusableInTouchMode(false);
		but_roomlist_logout.setFocusableInTouchMode(false);
		button.setFocusable(true);
		button.setFocusableInTouchMode(true);
		button.requestFocus();
	}
	/**
	 * Same setup as buttonFoceView but without requestFocus; it is called only from onKeyDown,
	 * which then passes the key on to super.
	 */
	private void buttonFoceView1(Button button) {
		SetEditkeyGone();
		but_roomlist_roomlist.setFocusableInTouchMode(false);
		but_roomlist_createroom.setFocusableInTouchMode(false);
		but_roomlist_joinroom.setFocusableInTouchMode(false);
		but_roomlist_userset.setFocusableInTouchMode(false);
		but_roomlist_logout.setFocusableInTouchMode(false);
		button.setFocusable(true);
		button.setFocusableInTouchMode(true);
	}
	protected void findViewById() {
		but_roomlist_roomlist = (Button) this
				.findViewById(R.id.but_roomlist_manageroom_1);
		but_roomlist_createroom = (Button) this
				.findViewById(R.id.but_roomlist_createroom_1);
		but_roomlist_joinroom = (Button) this
				.findViewById(R.id.but_roomlist_joinroom_1);
		but_roomlist_userset = (Button) this
				.findViewById(R.id.but_roomlist_userset_1);
		but_roomlist_logout = (Button) this
				.findViewById(R.id.but_roomlist_logout_1);
		ll_roomlist_main = (LinearLayout) this
				.findViewById(R.id.ll_roomlist_main);
	}

	protected void setListener() {
		but_roomlist_roomlist.setOnClickListener(this);
		but_roomlist_createroom.setOnClickListener(this);
		but_roomlist_joinroom.setOnClickListener(this);
		but_roomlist_userset.setOnClickListener(this);
		but_roomlist_logout.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the group itself hides the keyboard for the other screens' fields.
		SetEditkeyGone();
		return super.onTouchEvent(event);
	}

	/**
	 * Hides the soft keyboard for fields exposed as static members of the user-settings, invite,
	 * create-room and edit-room screens. Each screen's calls share one try block, so an exception,
	 * such as a null field for a screen not yet created, skips the rest of that screen's calls but
	 * not the other screens'.
	 */
	public void SetEditkeyGone() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.hideSoftInputFromWindow(
					UserSetActivity.et_user_nickname.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					UserSetActivity.et_user_mail.getWindowToken(), 0);

			imm.hideSoftInputFromWindow(
					UserSetActivity.et_room_password.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					UserSetActivity.et_user_password.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					UserSetActivity.et_room_message.getWindowToken(), 0);
		} catch (Exception e) {
		}
		try {
			imm.hideSoftInputFromWindow(
					InviteActivity.et_invite_roomname.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					InviteActivity.et_invite_starttime.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					InviteActivity.et_invite_endtime.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					InviteActivity.et_invite_roomtheme.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					InviteActivity.et_invite_invites.getWindowToken(), 0);

		} catch (Exception e) {
		}

		try {
			imm.hideSoftInputFromWindow(
					CreateRoomActivity.ed_createroom_starttime
							.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					CreateRoomActivity.ed_createroom_endtime.getWindowToken(),
					0);
			imm.hideSoftInputFromWindow(
					CreateRoomActivity.sp_createroom_roomtscope
							.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					CreateRoomActivity.et_createroom_roomname.getWindowToken(),
					0);
			imm.hideSoftInputFromWindow(
					CreateRoomActivity.et_createroom_roomtheme.getWindowToken(),
					0);
			imm.hideSoftInputFromWindow(
					CreateRoomActivity.et_create_room_invited.getWindowToken(),
					0);
		} catch (Exception e) {
		}

		try {
			imm.hideSoftInputFromWindow(
					EditDefRoomActivity.et_createroom_roomname
							.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(
					EditDefRoomActivity.et_createroom_roomtheme
							.getWindowToken(), 0);
		} catch (Exception e) {
		}

	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.but_roomlist_manageroom_1:
			setMianView(MyRoomListActivity.class, but_roomlist_roomlist);
			buttonFoceView(but_roomlist_roomlist);
			break;
		case R.id.but_roomlist_joinroom_1:
			setMianView(LoginJoinMeetActivity.class, but_roomlist_joinroom);
			buttonFoceView(but_roomlist_joinroom);
			break;
		// Logout highlights its button, then opens MainActivity with no transition animation
		// instead of embedding a page.
		case R.id.but_roomlist_logout_1:
			buttonFoceView(but_roomlist_logout);

			Intent intent = new Intent(RoomListActivity.this,
					MainActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		case R.id.but_roomlist_createroom_1:
			setMianView(StartRoomActivity.class, but_roomlist_createroom);
			buttonFoceView(but_roomlist_createroom);
			break;
		case R.id.but_roomlist_userset_1:
			setMianView(UserSetActivity.class, but_roomlist_userset);
			buttonFoceView(but_roomlist_userset);
			break;
		default:
			break;
		}
	}

	/**
	 * Lets other code move focus by message: what values 0 to 3 select room list, join, create and
	 * user settings, and any other value is ignored. It uses buttonFoceView, so focus is actually
	 * requested, not just allowed.
	 */
	public class MainHandler2 extends Handler {
		public MainHandler2(Looper L) {
			super(L);
		}

		public MainHandler2() {
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				buttonFoceView(but_roomlist_roomlist);
				break;
			case 1:
				buttonFoceView(but_roomlist_joinroom);
				break;
			case 2:
				buttonFoceView(but_roomlist_createroom);
				break;
			case 3:
				buttonFoceView(but_roomlist_userset);
				break;
			default:
				break;
			}
		}
	}
}
