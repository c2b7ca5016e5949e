/*
 * Shows the signed-in user's profile and default room settings, lets the user edit and save them,
 * and logs out by clearing stored credentials. processLogic first reads cached values from the
 * "loginInfo" preferences. It then asks the server for the user record and fills the fields from a
 * reply with code 200. Saving validates the fields and sends two separate requests, one for the
 * profile and one for the room, and each writes its values back to the preferences on success. The
 * m_isOK field is shared by the two reply callbacks and decides whether the room reply shows its
 * own dialog.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.UserSet_GetParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.UserSetData;

import java.util.TreeMap;

public class UserSetActivity extends BaseActivity {
	private Context mContext;

	private RelativeLayout userSetActivity_rlayout;
	private Button but_createroom1, but_createroom2, btn_logout, but_setroom_cancel;
	private LinearLayout m_layout_geren_set_id;
	private TextView tv_user_info_username, tv_user_info_userbalance, tv_versioncode;
	public static EditText et_user_nickname, et_user_mail, et_user_password, et_room_password, et_room_message;

	// 指向Preferences所绑定的文件的链接
	private SharedPreferences sp;

	/**
	 * Read from the preferences with default 0 when absent, and sent as the userId parameter of
	 * every request made here.
	 */
	private int userId;
	private String username;
	private float userBalance;
	String m_email, m_password, m_roompass, m_message;
	/**
	 * Reset to false before each save and set true by the profile callback only when that save
	 * succeeds.
	 */
	boolean m_isOK = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_userset);
		mContext = UserSetActivity.this;
	}

	@Override
	protected void findViewById() {
		userSetActivity_rlayout = (RelativeLayout) findViewById(R.id.userSetActivity_rlayout);
		but_createroom1 = (Button) findViewById(R.id.but_createroom1);
		but_createroom2 = (Button) findViewById(R.id.but_createroom2);
		but_setroom_cancel = (Button) findViewById(R.id.but_setroom_cancel);
		et_user_nickname = (EditText) findViewById(R.id.et_user_nickname);
		et_user_mail = (EditText) findViewById(R.id.et_user_mail);
		et_user_password = (EditText) findViewById(R.id.et_user_password);
		et_room_password = (EditText) findViewById(R.id.et_room_password);
		et_room_message = (EditText) findViewById(R.id.et_room_message);
		btn_logout = (Button) findViewById(R.id.but_userset_userset);
		tv_user_info_username = (TextView) findViewById(R.id.tv_user_info_username);
		tv_user_info_userbalance = (TextView) findViewById(R.id.tv_user_info_userbalance);
		tv_versioncode = (TextView) findViewById(R.id.tv_versioncode);
		// The label is the about_versionname string followed by the first four characters of the
		// version name from getViersion1.
		tv_versioncode.setText(getString(R.string.about_versionname) + getViersion1());
		m_layout_geren_set_id = (LinearLayout) findViewById(R.id.layout_geren_set_id);
		WindowDisplay.setWindowDisplay(mContext, userSetActivity_rlayout);

		// Gives the save button the initial focus. The listener below clears
		// focusable-in-touch-mode once the button loses focus, because a focusable-in-touch-mode
		// view takes focus on its first tap instead of firing a click.
		but_createroom2.setFocusable(true);
		// 设置是否可以接收点击事件,在toch模式下，View只有在设置了这个属性后才能获得焦点。
		but_createroom2.setFocusableInTouchMode(true);
		// 默认拿到焦点
		but_createroom2.requestFocus();
		// 设置焦点改变的监听
		but_createroom2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 拿到焦点则设置为可以点击的状态
					but_createroom2.setFocusableInTouchMode(true);
					but_createroom2.requestFocus();
				} else {
					but_createroom2.setFocusableInTouchMode(false);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity, so tapping empty space hides the
		// soft keyboard.
		SetKey_Gone();
		return super.onTouchEvent(event);
	}

	/**
	 * Hides the soft keyboard by asking the input method manager to close it for the window of
	 * each of the five edit fields. Any exception is swallowed, so a failure simply leaves the
	 * keyboard as it was.
	 */
	public void SetKey_Gone() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_user_nickname.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_user_mail.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_room_password.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_user_password.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_room_message.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	protected void processLogic() {
		// 创建用户配置信息对象
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// Each missing key yields 0 or an empty string.
		userId = sp.getInt("userId", 0);
		String nickname = sp.getString("nickname", "");
		username = sp.getString("loginname", "");
		m_email = sp.getString("email", "");
		m_password = sp.getString("password", "");
		m_roompass = sp.getString("roompass", "");
		m_message = sp.getString("defRoomName", "");

		// A stored email can hold the literal text "null"; it is turned into an empty string, the
		// same as a real null.
		if (m_email == null || "null".equals(m_email)) {
			m_email = "";
		}

		setValues(userId, username, nickname, m_email, userBalance);

		// 初始化网络请求对象
		Request request = new Request();
		// 初始化数据解析对象
		request.jsonParser = new UserSet_GetParser();
		// 初始化请求Url参数Map
		TreeMap<String, String> UrlParam = new TreeMap<String, String>();
		request.requestDataMap = UrlParam;
		request.context = this.context;
		UrlParam.put("userId", userId + "");
		request.requestUrl = R.string.api_method_user_get;

		closeProgressDialog();
		// 获取网络数据
		getDataFromServer(request, new DataCallback<UserSetData>() {
			@Override
			public void processData(UserSetData paramObject, boolean paramBoolean) {
				// A null reply or any code other than 200 leaves every field unchanged.
				if (paramObject != null && paramObject.code == 200) {
					// 为控件设置数据
					et_user_nickname.setText(paramObject.nickname);
					et_user_mail.setText(paramObject.email);
					et_user_password.setText(paramObject.password);
					// Only rooms with isCourseRoom equal to 0 fill the room fields; if several
					// match, the last one in the list wins.
					for (int i = 0; i < paramObject.roomInfo.size(); ++i) {
						if (paramObject.roomInfo.get(i).isCourseRoom == 0) {
							et_room_password.setText(paramObject.roomInfo.get(i).roomPass);
							et_room_message.setText(paramObject.roomInfo.get(i).roomName);
						}
					}
					// A username of the form "a|b" is shown as "b@a", split at the first bar:
					// "corp|alice" becomes "alice@corp", and "x|y|z" becomes "y|z@x". A name
					// without a bar is shown as is, and a null name as empty text.
					String nameStr = "";
					if (null != paramObject.username) {
						if (paramObject.username.indexOf("|") >= 0) {
							nameStr = paramObject.username.substring(paramObject.username.indexOf("|") + 1) + "@" + paramObject.username.substring(0, paramObject.username.indexOf("|"));
						} else {
							nameStr = paramObject.username;
						}
					}
					tv_user_info_username.setText(nameStr);
					tv_user_info_userbalance.setText(paramObject.balance + "");
				}
			}
		});
	}

	/**
	 * Returns the first four characters of this package's version name, so "2.10.3" gives "2.10".
	 * If the package cannot be found, the exception is printed and an empty string is returned.
	 */
	public String getViersion1() {
		String localVersion = "";
		PackageManager mPackageManager = this.getPackageManager();
		try {
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
			localVersion = mPackageInfo.versionName.substring(0, 4);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localVersion;
	}

	private void setValues(int userId, String username, String nickname, String userMail, float userBalance) {
	}

	@Override
	protected void setListener() {
		// All five views share the activity as their click listener, and onClick tells them apart
		// by view id.
		but_createroom1.setOnClickListener(this);
		but_createroom2.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		m_layout_geren_set_id.setOnClickListener(this);
		but_setroom_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 注销&帮助
		case R.id.but_userset_userset:
			// 清除用户的登录信息
			SharedPreferences.Editor ed = sp.edit();
			// Logout removes the credentials and names but keeps email, roompass and defRoomName;
			// commit writes synchronously before finish closes the screen.
			ed.remove("password");
			ed.remove("userId");
			ed.remove("enterprisename");
			ed.remove("nickname");
			ed.remove("loginname");
			ed.commit();
			// 结束窗口
			finish();
			break;
		case R.id.layout_geren_set_id:
			SetKey_Gone();
			break;
		case R.id.but_createroom2:
			// The m_ fields are overwritten before validation, so the reply callbacks read these
			// trimmed values, and a failed check below still leaves them overwritten.
			final String nickname = et_user_nickname.getText().toString().trim();
			m_email = et_user_mail.getText().toString().trim();
			m_password = et_user_password.getText().toString().trim();
			m_roompass = et_room_password.getText().toString().trim();
			m_message = et_room_message.getText().toString().trim();
			// Fields are checked in the order nickname, password, room name, room password, and
			// only the first empty one is reported; the email may be left empty.
			if (nickname == null || "".equals(nickname)) {
				CommonUtil.showInfoDialog(this, getString(R.string.join_nickname_isnull));
				return;
			} else if (m_password == null || "".equals(m_password)) {
				CommonUtil.showInfoDialog(this, getString(R.string.join_userpwd_isnull));
				return;
			} else if (m_message == null || "".equals(m_message)) {
				CommonUtil.showInfoDialog(this, getString(R.string.join_roomname_isnull));
				return;
			} else if (m_roompass == null || "".equals(m_roompass)) {
				CommonUtil.showInfoDialog(this, getString(R.string.join_roompwd_isnull));
				return;
			}
			m_isOK = false;
			// 初始化网络请求对象
			Request request = new Request();
			// 初始化数据解析对象
			request.jsonParser = new IntegerParser();

			// 初始化请求Url参数Map
			TreeMap<String, String> map = new TreeMap<String, String>();
			request.requestDataMap = map;
			request.context = this.context;

			request.requestUrl = R.string.api_method_user_edit;
			map.clear();
			map.put("userId", userId + "");
			map.put("nickname", nickname);
			map.put("email", m_email);
			map.put("password", m_password);
			// 获取网络数据
			getDataFromServer(request, new DataCallback<Integer>() {
				@Override
				public void processData(Integer paramObject, boolean paramBoolean) {

					// A reply of 200 stores the new email and password in the preferences, but not
					// the nickname. Every reply, success or not, shows a dialog.
					String info = getString(R.string.get_data_from_fail);
					if (paramObject.intValue() == 200) {
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("email", m_email);
						ed.putString("password", m_password);
						ed.commit();
						info = getString(R.string.set_Info_OK);
						m_isOK = true;
					}
					CommonUtil.showInfoDialog(UserSetActivity.this, info);
				}
			});
			// 初始化网络请求对象
			Request request1 = new Request();
			// 初始化数据解析对象
			request1.jsonParser = new IntegerParser();

			// 初始化请求Url参数Map
			TreeMap<String, String> map1 = new TreeMap<String, String>();
			request1.requestDataMap = map1;
			request1.context = this.context;

			// Sent regardless of the profile request's outcome, so a failed profile save does not
			// stop the room save.
			request1.requestUrl = R.string.api_method_room_edit_info;
			map1.clear();
			map1.put("userId", userId + "");
			map1.put("roompass", m_roompass);
			map1.put("defRoomName", m_message);
			// 获取网络数据
			getDataFromServer(request1, new DataCallback<Integer>() {
				@Override
				public void processData(Integer paramObject, boolean paramBoolean) {

					String info = getString(R.string.get_data_from_fail);
					if (paramObject.intValue() == 200) {
						info = getString(R.string.set_Info_OK);
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("roompass", m_roompass);
						ed.putString("defRoomName", m_message);
						ed.commit();
					}
					// The room result is shown only while m_isOK is false, that is, unless the
					// profile save has already succeeded.
					if (!m_isOK) {
						CommonUtil.showInfoDialog(UserSetActivity.this, info);
					}
				}
			});
			break;
		case R.id.but_setroom_cancel:
			SetKey_Gone();
			finish();
			break;
		default:
			break;
		}
	}

}
