/*
 * Lets the user pick meeting invitees, either from contact groups fetched from the server into an
 * expandable list or by typing a mobile number, and then invites them to the current room, creates
 * a room with them, or hands them back to the room-creation screen. The chosen invitees live in
 * two index-aligned lists, names and phones; each add and remove path here changes both together,
 * and the lower list view shows the names through its adapter. Intent extras read in processLogic
 * (openType, isFromStart, roomInfo and earlier selections) decide which buttons show, which server
 * call a button makes, and where back and cancel lead. processLogic reads views and the adapter,
 * so findViewById must have bound them first. The paid creation path asks the server for a fee,
 * confirms it in a dialog, and only then sends the create request.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.FeeParser;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.Phone_Group_Parser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.view.CustomStyleDialog;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.FeeInfo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.OrgDepart;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomDict;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * 点对点电话组会议室信息
 */
public class ContactGroupActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Invite button, shown only when isFromStart is false; processLogic relabels it with the
	 * create text for the two isFromMainStart open types.
	 */
	public Button m_OK;
	public Button m_cancel;
	/**
	 * Create button, shown in place of m_OK when isFromStart is true.
	 */
	public Button m_btn_create_room;
	public EditText m_phoneEmailEdit;
	public String m_strEditText = "";
	public ExpandableListView m_ExpandableListView;
	/**
	 * Points to the most recently bound instance; findViewById sets it and nothing in this class
	 * clears it.
	 */
	public static ContactGroupActivity m_ContactGroupActivity = null;
	/**
	 * Groups shown in the expandable list, replaced by the server result and indexed by group and
	 * child position in the child-click handler.
	 */
	public List<TelPhoneGroup> m_ArrayListTelPhoneGroup;
	public Context m_context;
	public Button m_add_phone_id;
	public List<OrgContact> orgContactData = new ArrayList<OrgContact>();
	private List<OrgDepart> deptClickRecordList = new ArrayList<OrgDepart>();
	private SharedPreferences sp;
	private int index = 0;
	/**
	 * Phones of the chosen invitees, index-aligned with m_AddName; they are joined into the
	 * attendees or roomInvites value and passed back to CreateRoomActivity under RECORD_PHONE.
	 */
	ArrayList<String> m_AddPhone = new ArrayList<String>();
	// 添加组成员listview显示
	public ListView m_ListView_TelPhone;
	public AddPhone_ListAdapter m_AddPhone_ListAdapter;
	/**
	 * Display names of the chosen invitees, which the adapter shows; for a number typed by hand
	 * the entry is the number itself.
	 */
	ArrayList<String> m_AddName = new ArrayList<String>();
	public TextView tv_contact_isnull_hint;
	public Button org_contact_return_top;// 返回顶部
	private RelativeLayout contactGroupActivity_rlayout;

	/* 创建会议室信息 */
	private CreateRoomInfo roomInfo;
	/**
	 * These two fields are sent only by the isFromMainStartOrgUserNewRoom branch of the create
	 * button; createRoomToServer uses roomInfo's values through locals of the same names.
	 */
	private int roomStd = 384;
	private int roomType = 2;
	/**
	 * A null openType makes the invite button send the current roomId; a null or empty one makes
	 * userId come from UserStatus instead of preferences.
	 */
	private String openType = "";// 判断调用来自哪个页面
	private boolean isFromStart = false;// 判断是从哪个界面开始跳过来
	private int userId;
	private GroupListAdapter groupListAdapter;
	/**
	 * Stays 0, meaning no cap, when roomInfo is missing or its count is an empty string; the cap
	 * is checked only when isFromStart is true.
	 */
	private int userCountLimit = 0; // 本次会议邀请人数上限>0：说明有人数上限
	/**
	 * Selections handed in by the caller under RECORD_NAME and RECORD_PHONE; copied into the
	 * working lists only when both are non-empty.
	 */
	private ArrayList<String> m_AddNameRecord = new ArrayList<String>();
	private ArrayList<String> m_AddPhoneRecord = new ArrayList<String>();
	private RelativeLayout inviteActivityInput_rlayout;
	// 存储上次选择用户的名称
	public static final String RECORD_NAME = "inviteRecordName";
	// 存储上次选择用户的电话号
	public static final String RECORD_PHONE = "inviteRecordPhone";
	/**
	 * Parcelable room extra; only startNewMeeting reads it, so it must be present before that
	 * method runs.
	 */
	private Room room;
	/**
	 * Holds the account balance from the last fee query that returned 200 with enough balance.
	 */
	public Float m_zhangzonge = 0.0f;

	/**
	 * Binds the views and wires tap-to-remove on the selection list; processLogic depends on
	 * everything bound here.
	 */
	@Override
	protected void findViewById() {
		m_ContactGroupActivity = this;
		m_context = this;
		// Starts empty and is replaced by the server result in getContactGroupList.
		m_ArrayListTelPhoneGroup = new ArrayList<TelPhoneGroup>();
		m_OK = (Button) findViewById(R.id.but_join_join_input);
		m_cancel = (Button) findViewById(R.id.but_join_cancel_input);
		m_btn_create_room = (Button) findViewById(R.id.btn_create_room);

		m_phoneEmailEdit = (EditText) findViewById(R.id.login_et_username_input);
		m_ExpandableListView = (ExpandableListView) findViewById(R.id.group_contact_listview);
		m_add_phone_id = (Button) findViewById(R.id.add_phone_id);
		org_contact_return_top = (Button) findViewById(R.id.org_contact_return_top);
		m_ListView_TelPhone = (ListView) findViewById(R.id.lv_addphone_myroom_2);
		tv_contact_isnull_hint = (TextView) findViewById(R.id.tv_contact_isnull_hint);

		contactGroupActivity_rlayout = (RelativeLayout) findViewById(R.id.contactGroupActivity_rlayout);
		WindowDisplay.setWindowDisplay(m_context, contactGroupActivity_rlayout);
		// The adapter is given m_AddName; after each change SetaddPhone hands it the list again
		// before the notify calls.
		m_AddPhone_ListAdapter = new AddPhone_ListAdapter(this, m_AddName);
		m_ListView_TelPhone.setAdapter(m_AddPhone_ListAdapter);
		m_ListView_TelPhone
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						// Removes the same position from both lists so names and phones stay
						// paired: with names [A,B,C] and phones [a,b,c], tapping row 1 leaves
						// [A,C] and [a,c].
						m_AddName.remove(position);
						m_AddPhone.remove(position);

						m_AddPhone_ListAdapter.SetaddPhone(m_AddName);
						m_AddPhone_ListAdapter.notifyDataSetInvalidated();
						m_AddPhone_ListAdapter.notifyDataSetChanged();

						// Scrolls back to the top only while entries remain.
						if (m_AddName.size() > 0 && m_AddPhone.size() > 0)
							m_ListView_TelPhone.setSelection(0);
					}
				});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the keyboard opened for the phone field before
		// default handling continues.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_phoneEmailEdit.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	/**
	 * 方向键切换焦点，返回键回到创建房间界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// flag is the return value; true means the key was consumed here.
		boolean flag = false;
		if (keyCode != KeyEvent.KEYCODE_BACK && getCurrentFocus() == null) { // nothing holds focus, e.g. in touch mode
			flag = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// Left moves focus from the phone field to the contact list; from any other view flag
			// stays false and super is not called.
			View v = getCurrentFocus();
			if (v.getId() == m_phoneEmailEdit.getId()) {
				m_ExpandableListView.setFocusable(true);
				m_ExpandableListView.setFocusableInTouchMode(true);
				m_ExpandableListView.requestFocus();
				flag = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			View v = getCurrentFocus();
			if (v.getId() == m_phoneEmailEdit.getId()) {
				// Up from the phone field goes to the selection list when it has entries,
				// otherwise to the contact list.
				if (m_AddName.size() != 0) {
					m_ListView_TelPhone.setFocusable(true);
					m_ListView_TelPhone.setFocusableInTouchMode(true);
					m_ListView_TelPhone.requestFocus();
				} else {
					m_ExpandableListView.setFocusable(true);
					m_ExpandableListView.setFocusableInTouchMode(true);
					m_ExpandableListView.requestFocus();
				}
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			View v = getCurrentFocus();
			// Right moves from the contact list to the phone field only while nothing is selected;
			// otherwise default handling runs.
			if (v.getId() == m_ExpandableListView.getId()
					&& m_AddName.size() == 0) {
				m_phoneEmailEdit.setFocusable(true);
				m_phoneEmailEdit.setFocusableInTouchMode(true);
				m_phoneEmailEdit.requestFocus();
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back mirrors the cancel button: when opened from the start flow it reopens
			// CreateRoomActivity with roomInfo and the current selections, using the org open type
			// when a non-empty enterprise name is stored and the fee open type otherwise; in both
			// branches this screen finishes and the key is consumed.
			String enterprisename = sp.getString("enterprisename", "");
			Intent creatRoomIntent = new Intent(ContactGroupActivity.this,
					CreateRoomActivity.class);
			if (isFromStart) {
				// 跳过来的是否是从主界面来的,企业用户
				if (enterprisename != null && !"".equals(enterprisename)) {
					creatRoomIntent.putExtra("openType",
							"isFromMainStartOrgUserNewRoom");
					creatRoomIntent.putExtra("isFromStart", isFromStart);
					creatRoomIntent.putExtra("roomInfo", roomInfo);
					// 将邀请人的记录传递到创建房间界面
					creatRoomIntent.putExtra(RECORD_PHONE, m_AddPhone);
					creatRoomIntent.putExtra(RECORD_NAME, m_AddName);
				} else {
					creatRoomIntent.putExtra("openType",
							"isFromMainStartInviteNeedFee");
					creatRoomIntent.putExtra("isFromStart", isFromStart);
					creatRoomIntent.putExtra("roomInfo", roomInfo);
					// 将邀请人的记录传递到创建房间界面
					creatRoomIntent.putExtra(RECORD_PHONE, m_AddPhone);
					creatRoomIntent.putExtra(RECORD_NAME, m_AddName);
				}
				startActivity(creatRoomIntent);
				// Turns off the enter and exit animations for this switch.
				overridePendingTransition(0, 0);
				finish();
			} else {
				finish();
			}
			flag = true;

		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_phone_list);
	}

	@Override
	protected void processLogic() {
		// The loginInfo preferences also supply userId, nickname, loginname and password used
		// elsewhere in this class.
		sp = this.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		sp.getString("enterprisename", "");
		Intent intent = this.getIntent();
		openType = intent.getStringExtra("openType");
		room = intent.getParcelableExtra("room");
		roomInfo = (CreateRoomInfo) intent.getSerializableExtra("roomInfo");
		// 回传两个数组
		m_AddNameRecord = this.getIntent().getStringArrayListExtra(RECORD_NAME);
		m_AddPhoneRecord = this.getIntent().getStringArrayListExtra(
				RECORD_PHONE);
		isFromStart = intent.getBooleanExtra("isFromStart", false);
		// An empty count leaves userCountLimit at 0; a value that is not a decimal integer makes
		// parseInt throw.
		if (roomInfo != null && !roomInfo.getUserCount().equals("")) {
			userCountLimit = Integer.parseInt(roomInfo.getUserCount());
		}
		// isFromStart shows the create button instead of m_OK and points D-pad focus from cancel
		// and the contact list at it; otherwise focus moves down to the invite button.
		if (isFromStart) {
			m_OK.setVisibility(View.GONE);
			m_btn_create_room.setVisibility(View.VISIBLE);
			m_cancel.setNextFocusLeftId(R.id.btn_create_room);
			m_ExpandableListView.setNextFocusDownId(R.id.btn_create_room);

		} else {
			m_OK.setVisibility(View.VISIBLE);
			m_btn_create_room.setVisibility(View.GONE);
			m_ExpandableListView.setNextFocusDownId(R.id.but_join_join_input);
		}
		// 上次选择过
		if (m_AddNameRecord != null && m_AddPhoneRecord != null
				&& m_AddNameRecord.size() > 0 && m_AddPhoneRecord.size() > 0) {
			// Earlier picks are appended only when both lists arrive non-empty; they stay paired
			// only if the caller sent lists of equal length.
			m_AddName.addAll(m_AddNameRecord);
			m_AddPhone.addAll(m_AddPhoneRecord);
			m_AddPhone_ListAdapter.SetaddPhone(m_AddName);
			m_AddPhone_ListAdapter.notifyDataSetChanged();

		}

		// With a non-empty openType the user id comes from preferences, 0 when absent; otherwise
		// from UserStatus.mMyUserID.
		if (openType != null && !"".equals(openType)) {
			userId = sp.getInt("userId", 0);
			Log.i("info", "userId==>" + userId);
			if (openType.equals("isFromMainStartInviteNeedFee")
					|| openType.equals("isFromMainStartOrgUserNewRoom")) {
				m_OK.setText(getString(R.string.tv_create_btn_text));
			}
		} else {
			userId = UserStatus.mMyUserID;
		}
		// Loads contacts last, after userId is settled, because the request sends it.
		getContactGroupList();
	}

	/**
	 * Requests the user's contact groups and, in the async callback, fills the expandable list and
	 * installs the handler that adds a tapped contact to the selection; a null result hides the
	 * list instead.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void getContactGroupList() {
		Request request = new Request();
		request.context = context;
		request.requestUrl = R.string.api_method_contacts_get;
		TreeMap<String, String> dataMap = new TreeMap<String, String>();
		dataMap.put("userId", userId + "");
		request.requestDataMap = dataMap;
		// Phone_Group_Parser turns the response into the List<TelPhoneGroup> the callback
		// receives.
		request.jsonParser = new Phone_Group_Parser();

		// 注册结果回调
		getDataFromServer(request, new DataCallback<List<TelPhoneGroup>>() {

			@Override
			public void processData(List<TelPhoneGroup> data, boolean paging) {
				sp.getString("enterprisename", "");
				if (data != null) {
					// Keeps the result so child clicks can look up phone and name by position.
					m_ArrayListTelPhoneGroup = data;
					groupListAdapter = new GroupListAdapter(m_context);
					groupListAdapter.addList(data);

					m_ExpandableListView.setAdapter(groupListAdapter);
					m_ExpandableListView.setCacheColorHint(0);
					m_ExpandableListView.setGroupIndicator(null);
					// A non-empty list takes focus with its first row selected; an empty one shows
					// the no-contacts hint and hands focus to cancel.
					if (m_ArrayListTelPhoneGroup != null
							&& m_ArrayListTelPhoneGroup.size() > 0) {
						m_ExpandableListView.setSelection(0);
						m_ExpandableListView.setFocusable(true);
						m_ExpandableListView.setFocusableInTouchMode(true);
						m_ExpandableListView.requestFocus();
					} else {
						tv_contact_isnull_hint.setVisibility(View.VISIBLE);

						m_cancel.setFocusable(true);
						m_cancel.setFocusableInTouchMode(true);
						m_cancel.requestFocus();

					}
					// 点击添加需要邀请的成员
					m_ExpandableListView
							.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
								@Override
								public boolean onChildClick(
										ExpandableListView parent, View v,
										int groupPosition, int childPosition,
										long id) {
									String strPhone = "";
									String strName = "";
									// A bad position or missing entry is swallowed and leaves both
									// strings empty, and the checks below then run on those empty
									// values.
									try {
										strPhone = m_ArrayListTelPhoneGroup
												.get(groupPosition).m_ArrayTelPhone
												.get(childPosition).cls_phone;
										strName = m_ArrayListTelPhoneGroup
												.get(groupPosition).m_ArrayTelPhone
												.get(childPosition).cls_phone_name;
									} catch (Exception e) {
									}
									// A repeated phone is ignored only when it is 11 characters
									// long; shorter duplicates fall through to the name check.
									for (int i = 0; i < m_AddPhone.size(); i++) {
										if (m_AddPhone.get(i).equals(strPhone)
												&& strPhone.length() == 11) {
											return true;
										}
									}

									// A repeated name blocks the add whatever the phone, so two
									// contacts sharing a display name cannot both be picked.
									for (int i = 0; i < m_AddName.size(); i++) {
										if (m_AddName.get(i).equals(strName)) {
											return true;
										}
									}

									// Uses >=: with a limit of 3 and three picks, the fourth tap
									// shows the limit dialog; the add-number button skips this
									// check, and the buttons re-check with >.
									if (isFromStart && userCountLimit > 0) {
										if (m_AddName.size() >= userCountLimit
												|| m_AddPhone.size() >= userCountLimit) {
											CommonUtil
													.showInfoDialog(
															ContactGroupActivity.this,
															getString(R.string.invite_usernum_limit_out_of));
											return true;
										}
									}

									// Name and phone are appended together so later removal by
									// position and the attendees string stay in step.
									m_AddPhone.add(strPhone);
									m_AddName.add(strName);

									m_AddPhone_ListAdapter
											.SetaddPhone(m_AddName);
									m_AddPhone_ListAdapter
											.notifyDataSetInvalidated();
									m_AddPhone_ListAdapter
											.notifyDataSetChanged();

									if (m_AddName.size() == 0) {
										m_AddPhone.add(strPhone);
										m_AddName.add(strName);

										m_AddPhone_ListAdapter
												.SetaddPhone(m_AddName);
										m_AddPhone_ListAdapter
												.notifyDataSetInvalidated();
										m_AddPhone_ListAdapter
												.notifyDataSetChanged();

									}
									// true marks the child click as handled.
									return true;

								}
							});

					/* 展开第一个组，groupCount在setadapter()之后才会有值 */
					for (int i = 0; i < m_ArrayListTelPhoneGroup.size(); i++) {
						if (i == 0) {
							m_ExpandableListView.expandGroup(i);
						}
					}

				}
				// 没有数据时隐藏列表
				else {
					m_ExpandableListView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		// All five buttons route to onClick, which branches on the view id.
		m_OK.setOnClickListener(this);
		m_cancel.setOnClickListener(this);
		m_add_phone_id.setOnClickListener(this);
		org_contact_return_top.setOnClickListener(this);
		m_btn_create_room.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 创建按钮
		case R.id.btn_create_room: {
			// 最多5个参数的判断
			if ("isFromPersonFreeMeeting".equals(openType)) {
				if (m_AddPhone.size() > 4) {
					CommonUtil
							.showInfoDialog(this, getString(R.string.opt_no3));
					return;
				}
			}

			// 免费参会人数检查
			if (isFromStart && userCountLimit > 0) {
				if (m_AddName.size() > userCountLimit
						|| m_AddPhone.size() > userCountLimit) {
					CommonUtil.showInfoDialog(this,
							getString(R.string.invite_usernum_limit_out_of));
					return;
				}
			}

			// Each phone is followed by a comma, so two picks give "p1,p2," and no picks give an
			// empty string.
			String invites = "";
			for (int i = 0; i < m_AddPhone.size(); i++) {
				invites += m_AddPhone.get(i) + ",";
			}
			Request request = new Request();
			request.context = this;
			TreeMap<String, String> dataMap = new TreeMap<String, String>();
			request.jsonParser = new IntegerParser();
			request.requestUrl = R.string.api_method_room_create;
			request.requestDataMap = dataMap;
			// The default payload is just userId and attendees.
			dataMap.put("userId", userId + "");
			dataMap.put("attendees", invites);
			if (isFromStart) {
				if (openType != null) {
					// The fee path leaves this request unsent and runs createRoomToServer's fee
					// check instead.
					if (openType.equals("isFromMainStartInviteNeedFee")) {
						createRoomToServer(invites);
						return;
					} else if ("isFromMainStartOrgUserNewRoom"
							.equals(openType)) {
						// The org path swaps attendees for full room details: name, time length,
						// user count and subject from roomInfo, the fixed roomType and roomStd
						// fields, the invite string as roomInvites, and the current time as
						// startTime in yyyy-MM-dd HH:mm form.
						dataMap.remove("attendees");
						dataMap.put("roomName", roomInfo.getRoomName());
						dataMap.put("roomType", roomType + "");
						dataMap.put("roomTimeLen", roomInfo.getRoomTime());
						dataMap.put("roomUCount", roomInfo.getUserCount());
						dataMap.put("roomSubject", roomInfo.getRoomSubject());
						dataMap.put("roomStd", roomStd + "");
						dataMap.put("roomInvites", invites);
						SimpleDateFormat f = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						// 格式化
						String startTime = f.format(new Date()).toString();
						dataMap.put("startTime", startTime + "");

					}
				}
			}
			// Any other case, including isFromStart being false, sends just userId and attendees
			// to the room-create API.
			getDataFromServer(request, new DataCallback<Integer>() {
				@Override
				public void processData(Integer data, boolean paging) {
					String message = "";
					// Only a 200 with a non-null openType shows opt_ok1 and opens
					// StartRoomActivity, leaving this screen underneath; 400, 414, 406 and 403 map
					// to their dialogs, and any other code or null shows nothing.
					if (data != null && data == 200) {
						if (openType != null) {
							message = getString(R.string.opt_ok1);
							// 页面跳转开始会议界面
							Intent startRoomIntent = new Intent(
									ContactGroupActivity.this,
									StartRoomActivity.class);
							startActivity(startRoomIntent);
						}
					}
					if (data != null && data == 400) {
						message = getString(R.string.room_notexist);
					}
					if (data != null && data == 414) {
						message = getString(R.string.opt_no1);
					}
					if (data != null && data == 406) {
						message = getString(R.string.create_room_user_balance_isnotfull);
					}

					if (data != null && data == 403) {
						message = getString(R.string.client_request_fail);
					}
					if (message != null && !"".equals(message)) {
						CommonUtil.showInfoDialog(ContactGroupActivity.this,
								message);
					}
				}
			});
			break;
		}
		// 取消按钮
		case R.id.but_join_cancel_input: {
			// Same routing as the back key, minus consuming a key event.
			String enterprisename = sp.getString("enterprisename", "");
			Intent creatRoomIntent = new Intent(ContactGroupActivity.this,
					CreateRoomActivity.class);
			if (isFromStart) {
				// 跳过来的是否是从主界面来的,企业用户
				if (enterprisename != null && !"".equals(enterprisename)) {
					creatRoomIntent.putExtra("openType",
							"isFromMainStartOrgUserNewRoom");
					creatRoomIntent.putExtra("isFromStart", isFromStart);
					creatRoomIntent.putExtra("roomInfo", roomInfo);
					// 将邀请人的记录传递到创建房间界面
					creatRoomIntent.putExtra(RECORD_PHONE, m_AddPhone);
					creatRoomIntent.putExtra(RECORD_NAME, m_AddName);
				} else {
					creatRoomIntent.putExtra("openType",
							"isFromMainStartInviteNeedFee");
					creatRoomIntent.putExtra("isFromStart", isFromStart);
					creatRoomIntent.putExtra("roomInfo", roomInfo);
					// 将邀请人的记录传递到创建房间界面
					creatRoomIntent.putExtra(RECORD_PHONE, m_AddPhone);
					creatRoomIntent.putExtra(RECORD_NAME, m_AddName);
				}
				startActivity(creatRoomIntent);
				overridePendingTransition(0, 0);
			}
			// Finishes in both cases; without isFromStart it just closes.
			finish();
			break;

		}
		// 确定按钮
		case R.id.but_join_join_input: {
			// 免费参会人数检查
			if (isFromStart && userCountLimit > 0) {
				// This branch checks the cap before the free-meeting count, the reverse of the
				// create branch; either failure returns before any request.
				if (m_AddName.size() > userCountLimit
						|| m_AddPhone.size() > userCountLimit) {
					CommonUtil.showInfoDialog(this,
							getString(R.string.invite_usernum_limit_out_of));
					return;
				}
			}
			// 最多5个参数的判断
			if ("isFromPersonFreeMeeting".equals(openType)) {
				if (m_AddPhone.size() > 4) {
					CommonUtil
							.showInfoDialog(this, getString(R.string.opt_no3));
					return;
				}
			}
			String invites = "";
			for (int i = 0; i < m_AddPhone.size(); i++) {
				invites += m_AddPhone.get(i) + ",";
			}
			Request request = new Request();
			request.context = this;
			TreeMap<String, String> dataMap = new TreeMap<String, String>();
			request.jsonParser = new IntegerParser();
			// The invite API, not the room-create API, receives this request.
			request.requestUrl = R.string.api_method_invite;
			request.requestDataMap = dataMap;
			dataMap.put("userId", userId + "");
			dataMap.put("attendees", invites);
			if (openType != null) {
				// For isFromPersonContactCreate no request is sent: the selections and roomInfo go
				// to CreateRoomActivity, with CreateRoomType OrgCreateRoom when an enterprise name
				// is stored and PersonCreateRoom otherwise.
				if ("isFromPersonContactCreate".equals(openType)) {
					String enterprisename = sp.getString("enterprisename", "");
					Intent creatRoomIntent = new Intent(
							ContactGroupActivity.this, CreateRoomActivity.class);
					if (enterprisename != null && !"".equals(enterprisename)) {
						creatRoomIntent.putExtra("openType",
								"isFromPersonContactCreate");
						creatRoomIntent.putExtra("CreateRoomType",
								"OrgCreateRoom");
						creatRoomIntent.putExtra("roomInfo", roomInfo);
						// 将邀请人的记录传递到创建房间界面
						creatRoomIntent.putExtra(RECORD_PHONE, m_AddPhone);
						creatRoomIntent.putExtra(RECORD_NAME, m_AddName);
					} else {
						creatRoomIntent.putExtra("openType",
								"isFromPersonContactCreate");
						creatRoomIntent.putExtra("CreateRoomType",
								"PersonCreateRoom");
						creatRoomIntent.putExtra("roomInfo", roomInfo);
						// 将邀请人的记录传递到创建房间界面
						creatRoomIntent.putExtra(RECORD_PHONE, m_AddPhone);
						creatRoomIntent.putExtra(RECORD_NAME, m_AddName);
					}
					startActivity(creatRoomIntent);
					overridePendingTransition(0, 0);
					finish();
					return;
				}
			} else {
				// Without an openType the invite targets the room in
				// ActiveMeeting7Activity.m_roomid with type "0"; other non-null openTypes send
				// only userId and attendees.
				dataMap.put("roomId", ActiveMeeting7Activity.m_roomid);
				dataMap.put("type", "0");
			}
			getDataFromServer(request, new DataCallback<Integer>() {
				@Override
				public void processData(Integer data, boolean paging) {
					String message = "";
					// A 200 shows opt_invite_ok, replaced by opt_ok1 when openType is set; results
					// here appear as long toasts, while the create branch uses dialogs.
					if (data != null && data == 200) {
						message = getString(R.string.opt_invite_ok);
						if (openType != null) {
							message = getString(R.string.opt_ok1);
						}
					}
					if (data != null && data == 400) {
						message = getString(R.string.room_notexist);
					}
					if (data != null && data == 414) {
						message = getString(R.string.opt_no1);
					}
					if (data != null && data == 406) {
						message = getString(R.string.create_room_user_balance_isnotfull);
					}

					if (data != null && data == 403) {
						message = getString(R.string.client_request_fail);
					}
					if (message != null && !"".equals(message)) {
						CommonUtil.showToast(ContactGroupActivity.this,
								message, Toast.LENGTH_LONG);
					}
				}
			});
			break;
		}
		case R.id.add_phone_id: {
			// Typed text must pass isValidMobiNumber; an exact match with an already chosen phone
			// shows a dialog and is not added.
			String strtelphone = m_phoneEmailEdit.getText().toString();
			boolean isphone = CommonUtil.isValidMobiNumber(strtelphone);
			if (isphone) {

				for (int i = 0; i < m_AddPhone.size(); i++) {
					if (strtelphone.equals(m_AddPhone.get(i))) {
						CommonUtil.showInfoDialog(this,
								getString(R.string.contact_add_phone_already));
						return;
					}
				}

				m_AddPhone.add(strtelphone);
				// The number doubles as the display name so the list can show it; this path does
				// not check userCountLimit.
				m_AddName.add(strtelphone);

				m_AddPhone_ListAdapter.SetaddPhone(m_AddName);
				m_AddPhone_ListAdapter.notifyDataSetInvalidated();
				m_AddPhone_ListAdapter.notifyDataSetChanged();

			} else // 否则显示，手机号格式不正确
			{
				// Any text failing the mobile check, empty text included, shows the format dialog.
				CommonUtil.showInfoDialog(this,
						getString(R.string.contact_phone_format_true));

			}
			break;
		}

		default:
			break;
		}

	}

	/*
	 * 开始会议
	 */
	public void startNewMeeting() {
		// Builds a non-anonymous MeetingInfo from stored login values and the room extra, hands it
		// to StartMeeting, then finishes this screen.
		String nickname = sp.getString("nickname", "");
		String username = sp.getString("loginname", "");
		String password = sp.getString("password", "");
		if ("".equals(nickname)) {
			// An empty stored nickname falls back to the login name.
			nickname = username;
		}
		StartMeeting startMeeting = new StartMeeting();
		MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.isAnonymous = 0;
		meetingInfo.roomId = room.roomId;
		meetingInfo.username = username;
		meetingInfo.userpass = password;
		meetingInfo.userType = room.userRole;
		meetingInfo.roompass = room.roomPass;
		meetingInfo.nickname = nickname;
		startMeeting.start(this, meetingInfo);
		finish();

	}

	/**
	 * Validates roomInfo, then asks the fee API; on 200 with enough balance a confirm dialog's OK
	 * sends the create request carrying the invites. roomInfo must be non-null.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void createRoomToServer(String invites) {
		String roomName = roomInfo.getRoomName();
		// These locals shadow the roomType and roomStd fields, so the requests below use
		// roomInfo's values.
		String roomType = roomInfo.getRoomType();
		String roomStd = roomInfo.getRoomStd() + "";
		String roomUsercount = roomInfo.getUserCount();
		String roomSubject = roomInfo.getRoomSubject();
		// A count of 0 stops with the hint dialog; a count that is not an integer makes parseInt
		// throw.
		int count = Integer.parseInt(roomUsercount);
		if (count == 0) {
			CommonUtil.showInfoDialog(this,
					getString(R.string.create_room_join_usernum_hint));
		} else {
			// 判断房间名是否为空
			if (roomName == null || "".equals(roomName)) {
				// A null or empty room name shows a centered long toast and sends nothing.
				Toast toast = Toast
						.makeText(
								this,
								R.string.create_room_roomname_isnotnull,
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Request request = new Request();
				request.context = this;
				TreeMap<String, String> dataMap = new TreeMap<String, String>();
				request.requestDataMap = dataMap;
				dataMap.put("userId", userId + "");
				// FeeParser fills a FeeInfo whose returnCode, userBalance and currentFee the
				// callback reads.
				request.jsonParser = new FeeParser();
				request.requestUrl = R.string.api_method_room_create_fee;
				// The stored room type is sent as RoomDict's value for it.
				dataMap.put("roomType",
						RoomDict.getValue(roomType) + "");
				dataMap.put("roomStd", roomStd + "");
				dataMap.put("roomUCount", roomUsercount);

				// 注册结果回调
				getDataFromServer(request, new DataCallback<FeeInfo>() {

					@Override
					public void processData(FeeInfo data, boolean paging) {
						int retunrCode = data.returnCode;
						Log.i("info", "code--->" + retunrCode);
						if (retunrCode == 200) {
							// Balance minus fee decides: balance 50 and fee 30 leave 20, so the
							// confirm dialog shows; balance 20 and fee 30 leave -10, so the
							// not-enough dialog shows. An exact match passes.
							if (data.userBalance - data.currentFee >= 0) {
								CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(
										ContactGroupActivity.this);
								builder.setTitle(getString(R.string.title));
								m_zhangzonge = data.userBalance;
								builder.setMessage("您本次开会需支付"
										+ data.currentFee + "元");
								// Not cancelable, so the dialog closes only through its buttons.
								builder.setCancelable(false);
								builder.setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// Pressing OK sends a fresh create request with the
												// same values plus invites as roomInvites; cancel
												// sends nothing.
												Request request = new Request();
												request.context = ContactGroupActivity.this;
												request.jsonParser = new IntegerParser();
												request.requestUrl = R.string.api_method_room_create;

												TreeMap<String, String> dataMap = new TreeMap<String, String>();
												dataMap.put("userId",
														userId + "");
												dataMap.put("roomName", roomName);
												dataMap.put("roomType", RoomDict
														.getValue(roomType)
														+ "");
												dataMap.put("roomStd", roomStd
														+ "");
												dataMap.put("roomUCount",
														roomUsercount);
												dataMap.put("roomSubject",
														roomSubject);
												dataMap.put("roomInvites",
														invites);
												request.requestDataMap = dataMap;
												// Closes the progress dialog before the next request
												// starts.
												closeProgressDialog();
												getDataFromServer(
														request,
														new DataCallback<Integer>() {
															@Override
															public void processData(
																	Integer data,
																	boolean paging) {
																Log.i("info",
																		"code--->"
																				+ data);
																// The default message covers any code not listed in
																// the switch.
																int message = R.string.get_data_from_fail;
																switch (data) {
																case 200:
																	message = R.string.create_room_OK;
																	Intent intent = new Intent(
																			ContactGroupActivity.this,
																			StartRoomActivity.class);
																	// CLEAR_TOP clears activities above an existing
																	// StartRoomActivity in the task and brings it
																	// forward; this screen also finishes.
																	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																	ContactGroupActivity.this
																			.startActivity(intent);
																	overridePendingTransition(0,
																			0);
																	finish();
																	break;
																case 405:
																	message = R.string.create_room_user_account_notexits;
																	break;
																case 406:
																	message = R.string.create_room_user_balance_isnotfull;
																	break;
																case 407:
																	message = R.string.create_room_time_sp;
																	break;
																case 408:
																	message = R.string.create_room_time_toolong;
																	break;
																case 409:
																	message = R.string.create_room_preroom;
																	break;
																case 410:
																	message = R.string.create_room_roomnotexits;
																	break;
																case 400:
																	message = R.string.create_room_user_notexits;
																	break;
																}
																// A toast follows every outcome, success included.
																CommonUtil
																		.showToast(
																				ContactGroupActivity.this,
																				getString(message),
																				Toast.LENGTH_LONG);
															}

														});
											}
										});
								builder.setNegativeButton(
										getString(R.string.tv_cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();

							} else {
								CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(
										ContactGroupActivity.this);
								builder.setTitle(getString(R.string.title));
								builder.setMessage(getString(R.string.account_balance_not_enough));
								builder.setCancelable(false);
								builder.setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();

							}
						} else {
							// Any fee return code other than 200 shows the generic failure dialog.
							CommonUtil.showInfoDialog(
									ContactGroupActivity.this,
									getString(R.string.get_data_from_fail));

						}
					}
				});
			}

		}

	}

	/**
	 * 功能：根据编号获取通讯录组内联系人
	 */
	public void getContactsByGroupId(int groupId, TelPhoneGroup telPhoneGroup) {

		/* step1：raw-contact for what we want */
		// querying contact data store
		String RAW_PROJECTION[] = new String[] { ContactsContract.Data.RAW_CONTACT_ID, };

		// Group membership rows keep the group's row id in DATA1, so groupId is matched against
		// that column, and the mimetype literal limits rows to memberships.
		String RAW_CONTACTS_WHERE = ContactsContract.Data.DATA1 + "=?" + //
				" AND " + ContactsContract.Data.MIMETYPE + "=" //
				+ "'" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
				+ "'";

		// Yields one row per raw contact in the group, each driving a name query and a phone query
		// below.
		Cursor rawContactCursor = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, RAW_PROJECTION,
				RAW_CONTACTS_WHERE, new String[] { groupId + "" }, ContactsContract.Data.DATA1 + " asc");

		// The member list is replaced rather than appended to, so calling again for the same group
		// does not duplicate entries.
		telPhoneGroup.m_ArrayTelPhone = new ArrayList<TelPhoneInfo>();
		// Each raw contact becomes one TelPhoneInfo, whatever its number of name or phone rows.
		while (rawContactCursor.moveToNext()) {
			int rawContactId = rawContactCursor.getInt(rawContactCursor
					.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
			/* step2：raw-name for what we want */
			// querying name data store
			String NAME_PROJECTION[] = new String[] {
					ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME ,};

			String NAME_WHERE = ContactsContract.Data.RAW_CONTACT_ID + "=?"
					+ " AND " + ContactsContract.Data.MIMETYPE + "=" + "'"
					+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
			Cursor nameCursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, NAME_PROJECTION, NAME_WHERE,
					new String[] { rawContactId + "" },
					ContactsContract.Data.DATA1 + " asc");
			// open to read
			String contacts_name = null, phone_number = null;
			TelPhoneInfo telPhoneInfo = new TelPhoneInfo();
			// Keeps the last row read: with several name rows, the one sorting last by DATA1 (the
			// display name) wins; with none the name stays null.
			while (nameCursor.moveToNext()) {
				contacts_name = nameCursor
						.getString(nameCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
			}
			nameCursor.close();
			telPhoneInfo.cls_phone_name = contacts_name;

			/* step3：raw-phone for what we want */
			// querying number data store
			String NUMBER_PROJECTION[] = new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER, };

			String NUMBER_WHERE = ContactsContract.Data.RAW_CONTACT_ID + "=?"
					+ " AND " + ContactsContract.Data.MIMETYPE + "=" + "'"
					+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
					+ "'";

			// query for data store
			Cursor numberCursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, NUMBER_PROJECTION,
					NUMBER_WHERE, new String[] { rawContactId + "" },
					ContactsContract.Data.DATA1 + " asc");

			// Likewise only one number survives: a contact with two numbers keeps the one sorting
			// last, since the number is DATA1; with none it stays null.
			while (numberCursor.moveToNext()) {
				phone_number = numberCursor
						.getString(numberCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			numberCursor.close();
			telPhoneInfo.cls_phone = phone_number;
			telPhoneGroup.m_ArrayTelPhone.add(telPhoneInfo);
		}
		// The outer cursor closes after every raw contact has been read; the inner ones close per
		// contact.
		rawContactCursor.close();
	}
}
