/*
 * Routes a logged-in user: it reads the saved user from the "loginInfo" preferences, asks the
 * server for that user's rooms of type "0", and opens StartRoomActivity when the list is non-empty
 * or CreateRoomActivity otherwise, finishing itself either way. Requests go through
 * getDataFromServer, which shows a shared progress dialog and runs a BaseTask on the
 * ThreadPoolManager pool. A BaseHandler on the main thread then closes the dialog and either hands
 * the result to a DataCallback or shows an error dialog. The cancel button only closes the
 * activity, and any touch hides the soft keyboard for fields held by other activities.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.HttpUtil;
import cn.com.lanrator.utils.ThreadPoolManager;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;

import java.util.List;
import java.util.TreeMap;

public class RoomListDialog_Activity extends ActivityGroup implements View.OnClickListener {

	private ThreadPoolManager threadPoolManager;
	/**
	 * Holds the dialog shown while a request is in flight; it is reset to null on close, so the
	 * next load builds a fresh one.
	 */
	private ProgressDialog progressDialog = null;

	private Button m_but_join_join = null;
	private Button m_but_join_join_other = null;
	private Button m_but_join_cancel = null;

	private LocalActivityManager activityManager;
	private LinearLayout ll_roomlist_main;

	private SharedPreferences sp;

	/**
	 * Stays 0 when no id is saved, and is then sent to the server as the string "0".
	 */
	private int userId = 0;
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		threadPoolManager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_join_login1);
		activityManager = getLocalActivityManager();
		// This also starts the room query, so it needs the content view set first, and it must run
		// before setListener, which uses the cancel button looked up here.
		findViewById();
		setListener();
	}

	protected void findViewById() {
		m_but_join_join = (Button) findViewById(R.id.but_join_join);
		m_but_join_join_other = (Button) findViewById(R.id.but_join_join_other);
		m_but_join_cancel = (Button) findViewById(R.id.but_join_cancel);
		ll_roomlist_main = (LinearLayout) findViewById(R.id.ll_roomlist_main);
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		nickname = sp.getString("nickname", null);
		// Falls back to the login name when no nickname is saved; both lookups may still leave it
		// null.
		if (nickname == null) {
			nickname = sp.getString("loginname", null);
		}
		userId = sp.getInt("userId", 0);
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_room_get;
		request.jsonParser = new RoomParser();
		TreeMap<String, String> room = new TreeMap<String, String>();
		room.put("userId", userId + "");
		room.put("type", "0");
		request.requestDataMap = room;
		// Runs on the main thread only when the request finished with a non-null result; on a
		// network error or a null result an info dialog appears instead and this activity stays
		// open.
		getDataFromServer(request, new DataCallback<List<Room>>() {
			public void processData(List<Room> paramObject, boolean paramBoolean) {
				// A null or empty list goes to CreateRoomActivity, any other list to
				// StartRoomActivity; overridePendingTransition(0, 0) suppresses the switch
				// animation.
				if (paramObject != null && paramObject.size() != 0) {
					Intent intent = new Intent(RoomListDialog_Activity.this,
							StartRoomActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				} else {
					Intent intent = new Intent(RoomListDialog_Activity.this,
							CreateRoomActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			}
		});
	}

	protected void setListener() {
		m_but_join_cancel.setOnClickListener(this);
	}

	/**
	 * Hides the soft keyboard on any touch this activity receives, then lets the normal handling
	 * continue.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		SetEditkeyGone();
		return super.onTouchEvent(event);
	}

	/**
	 * Each activity's fields sit in their own try block, so an exception thrown for one activity
	 * (for instance a field that was never assigned) is swallowed and the next group is still
	 * tried; inside a group the first failure skips the remaining fields.
	 */
	public void SetEditkeyGone() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
					CreateRoomActivity.et_createroom_roomtheme
							.getWindowToken(), 0);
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
		try {
			imm.hideSoftInputFromWindow(
					RemoveRoomActivity.et_room_removeres.getWindowToken(), 0);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.but_join_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: the dialog is shown before the task can finish, and the no-argument Handler
	 * binds to the calling thread's looper, so this must be called from the main thread for the
	 * callback to run there.
	 */
	protected void getDataFromServer(Request request, DataCallback callBack) {
		showProgressDialog();
		BaseHandler handler = new BaseHandler(this, callBack, request);
		BaseTask task = new BaseTask(this, request, handler);
		threadPoolManager.addTask(task);
	}

	/**
	 * Receives the single message sent by BaseTask and turns it into either a callback or an error
	 * dialog.
	 */
	class BaseHandler extends Handler {

		private Context context;
		private DataCallback callBack;
		private Request request;

		public BaseHandler(Context context, DataCallback callBack,
				Request request) {
			super();
			this.context = context;
			this.callBack = callBack;
			this.request = request;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Closed first so that every outcome, success or failure, removes the progress dialog.
			closeProgressDialog();
			// BaseTask sends what 1 after a request was made and what 2 when no network was found;
			// any other code is treated as a failed load.
			if (msg.what == 1) {
				if (msg.obj == null) {
					CommonUtil
							.showInfoDialog(
									context,
									RoomListDialog_Activity.this
											.getString(R.string.get_data_from_fail),
									R.string.comm_dialog_title,
									R.string.comm_dialog_positive, null);
				} else {
					// Unchecked: the raw callback is given whatever object HttpUtil.post returned,
					// and the flag is always true here.
					callBack.processData(msg.obj, true);
				}
			} else if (msg.what == 2) {
				CommonUtil.showInfoDialog(context,
						RoomListDialog_Activity.this.getString(R.string.net_error),
						R.string.comm_dialog_title,
						R.string.comm_dialog_positive, null);
			} else {
				CommonUtil
						.showInfoDialog(context,
								RoomListDialog_Activity.this.getString(R.string.get_data_from_fail),
								R.string.comm_dialog_title,
								R.string.comm_dialog_positive, null);
			}
		}
	}

	class BaseTask implements Runnable {
		private Context context;
		private Request request;
		private Handler handler;

		public BaseTask(Context context, Request request, Handler handler) {
			this.context = context;
			this.request = request;
			this.handler = handler;
		}

		/**
		 * Runs on a pool thread and sends exactly one message, so the handler always gets a chance
		 * to close the dialog.
		 */
		public void run() {
			Object obj = null;
			Message message = new Message();
			if (HttpUtil.hasNetwork(context)) {
				// May return null, which the handler reports as a failed load rather than passing
				// it on.
				obj = HttpUtil.post(request);
				message.what = 1;
				message.obj = obj;
			} else {
				message.what = 2;
				message.obj = obj;
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * Receives the result on the main thread; the boolean is always true in this class.
	 */
	public interface DataCallback<T> {
		public void processData(T paramObject, boolean paramBoolean);
	}

	protected void showProgressDialog() {
		// Reuses a dialog that is already showing instead of stacking a second one.
		if (progressDialog != null) { // the dialog a load shows already

		} else {
			progressDialog = new ProgressDialog(this, R.style.dialog);
		}
		progressDialog.setMessage(getString(R.string.LoadContent));
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
