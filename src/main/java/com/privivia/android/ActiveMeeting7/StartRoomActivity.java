/*
 * Shows the rooms a logged-in user can start and gates the create-room button. For a user with a
 * saved enterprise name it first fetches a UserRule in an AsyncTask to decide whether the button
 * is shown; for a personal user it fetches the type "1" room, labels it as the personal meeting,
 * and puts it at the head of the type "0" list. SetListData loads that list into a RoomListAdapter
 * whose click handler marks the selected row. The create button either opens CreateRoomActivity
 * directly (enterprise user) or first asks the server whether an unstarted meeting exists.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanrator.adapter.RoomListAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.parser.UserRuleParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.ThreadPoolManager;
import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.UserRule;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class StartRoomActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private RoomListAdapter roomListAdapter;
	private ListView lv_myroom_myroom;
	private Button m_but_room_cancel;
	private Button m_but_userset_userset;
	private Button m_but_createroom_1;
	private ThreadPoolManager threadPoolManager;
	private SharedPreferences sp;
	public int userId = 0;
	private RelativeLayout startActivity_rlayout;
	private UserRule userRule = new UserRule();
	/**
	 * Static, so its value outlives this instance; it is reset to false when processLogic runs and
	 * set to true only in the personal-user branch of SetListData.
	 */
	public static boolean m_ismeeting = false;
	private TextView m_faqi_meeting_tvid;

	/**
	 * Personal room that SetListData puts at index 0; it starts as an empty Room and is replaced
	 * by the first type "1" room returned.
	 */
	Room m_permRoom = null;
	public int m_select_item = -1;
	private ProgressDialog progressDialog = null;

	private String openType="";

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_startroom);
		this.mContext = this;
	}

	@Override
	protected void findViewById() {
		lv_myroom_myroom = (ListView) findViewById(R.id.lv_myroom_myroom);
		m_but_room_cancel = (Button) findViewById(R.id.but_room_cancel);
		m_but_userset_userset = (Button) findViewById(R.id.but_userset_userset);
		m_but_createroom_1 = (Button) findViewById(R.id.but_createroom_1);
		m_faqi_meeting_tvid = (TextView) findViewById(R.id.faqi_meeting_tvid);
		startActivity_rlayout = (RelativeLayout) findViewById(R.id.startActivity_rlayout);
		WindowDisplay.setWindowDisplay(mContext, startActivity_rlayout);
	}

	private ArrayList<String> m_AddName = new ArrayList<String>();
	@Override
	protected void processLogic() {
		// Uses m_but_createroom_1, so findViewById must have run before this.
		m_ismeeting = false;
		openType = getIntent().getStringExtra("openType");
		// May be null when the intent carries no such extra; it is passed on to CreateRoomActivity
		// unchanged.
		m_AddName = getIntent().getStringArrayListExtra("inviteRecord");
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		userId = sp.getInt("userId", 0);
		Log.i("info", "Start_userId" + userId);
		// 判断是否为组织用户
		if(!sp.getString("enterprisename", "").equals("")){
			// 添加组织性企业用户请求限制
			new UserRuleAsyncTask().execute(0);
		} else {
			// 个人用户没有权限限制
			m_but_createroom_1.setVisibility(View.VISIBLE);
			m_permRoom = new Room();
			Request request = new Request();
			request.context = this;
			request.requestUrl = R.string.api_method_room_get;
			request.jsonParser = new RoomParser();
			TreeMap<String, String> room = new TreeMap<String, String>();
			room.put("userId", userId + "");
			room.put("type", "1");
			request.requestDataMap = room;
			getDataFromServer(request, new DataCallback<List<Room>>() {
				public void processData(List<Room> paramObject, boolean paramBoolean) {
					// With no type "1" room, SetListData is never called, so the regular room list
					// is not requested at all.
					if (paramObject == null || paramObject.size() == 0) {
						closeProgressDialog();
					}else{
						m_permRoom = paramObject.get(0);
						// Its times are overwritten with a fixed label and a blank, so the row
						// reads as the personal meeting rather than a scheduled one.
						m_permRoom.startTime=getString(R.string.defRoom2);
						m_permRoom.endTime=" ";
						closeProgressDialog();
						SetListData();
					}
				}
			});
		}
	}

	public void SetListData() {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_room_get;
		request.jsonParser = new RoomParser();
		TreeMap<String, String> room = new TreeMap<String, String>();
		room.put("userId", userId + "");
		room.put("type", "0");
		request.requestDataMap = room;
		getDataFromServer(request, new DataCallback<List<Room>>() {
			public void processData(List<Room> paramObject, boolean paramBoolean) {
				// The enterprise check is read again here, since this method is reached from both
				// branches of processLogic.
				if (!sp.getString("enterprisename", "").equals("")){		// 组织用户

					if (paramObject == null || paramObject.size() == 0) {
						// An empty result swaps the list for a text view instead of showing an
						// empty list.
						m_faqi_meeting_tvid.setVisibility(View.VISIBLE);
						lv_myroom_myroom.setVisibility(View.GONE);
						closeProgressDialog();
						m_ismeeting = false;
					} else {
						// Both branches pass mode 3 to the adapter; the click handler only records
						// the tapped index and redraws the rows.
						roomListAdapter = new RoomListAdapter(StartRoomActivity.this, paramObject, 3);
						lv_myroom_myroom.setAdapter(roomListAdapter);
						lv_myroom_myroom.setItemsCanFocus(true);
	
						lv_myroom_myroom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								roomListAdapter.SetSelectItem1(arg2);
								roomListAdapter.notifyDataSetInvalidated();
								roomListAdapter.notifyDataSetChanged();
							}
						});
						if (roomListAdapter.getCount() > 0) {
							lv_myroom_myroom.setSelection(0);
							lv_myroom_myroom.setFocusable(true);
							lv_myroom_myroom.setFocusableInTouchMode(true);
							lv_myroom_myroom.requestFocus();
						}
					}
				} else {			// 个人用户：个人会议放在列表首位
					m_but_createroom_1.setVisibility(View.VISIBLE);
					m_ismeeting = true;
					closeProgressDialog();
					// Puts the personal room at index 0, so for the list [A, B] the adapter shows
					// [personal, A, B].
					paramObject.add(0, m_permRoom);

					roomListAdapter = new RoomListAdapter(StartRoomActivity.this, paramObject, 3);
					lv_myroom_myroom.setAdapter(roomListAdapter);
					lv_myroom_myroom.setItemsCanFocus(true);

					lv_myroom_myroom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							roomListAdapter.SetSelectItem1(arg2);
							roomListAdapter.notifyDataSetInvalidated();
							roomListAdapter.notifyDataSetChanged();
						}
					});
					if (roomListAdapter.getCount() > 0) {
						lv_myroom_myroom.setSelection(0);
						lv_myroom_myroom.setFocusable(true);
						lv_myroom_myroom.setFocusableInTouchMode(true);
						lv_myroom_myroom.requestFocus();
					}
				}
			}
		});
	}

	@Override
	protected void setListener() {
		m_but_room_cancel.setOnClickListener(this);
		m_but_userset_userset.setOnClickListener(this);
		m_but_createroom_1.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.but_userset_userset:
			// Removes only the saved password, leaving the rest of the login data, then leaves
			// this screen.
			SharedPreferences.Editor ed = sp.edit();// 获取编辑器
			ed.remove("password");// 删除密码
			ed.commit();
			finish();
			break;
		case R.id.but_room_cancel:
			finish();
			break;
		case R.id.but_createroom_1:
			// Enterprise users skip the existing-meeting check; whether they see this button at
			// all was decided in setCreateRoomRule.
			String enterprisename = sp.getString("enterprisename", "");
			if(enterprisename != null && !enterprisename.equals("")){
				
				Intent intent2 = new Intent(StartRoomActivity.this,CreateRoomActivity.class);
				intent2.putExtra("inviteRecord", m_AddName);
				intent2.putExtra("isFromStart", true);
				startActivity(intent2);
				overridePendingTransition(0, 0);
				finish();
				closeProgressDialog();
				break;
			}
			// 个人用户：先判断是否已有会议
			Request request = new Request();
			request.context = this;
			request.requestUrl = R.string.api_method_room_exists_course;
			request.jsonParser = new IntegerParser();
			TreeMap<String, String> map = new TreeMap<String, String>();
			request.requestDataMap = map;
			map.put("userId", userId + "");
			getDataFromServer(request, new DataCallback<Integer>() {
				@Override
				public void processData(Integer paramObject, boolean paramBoolean) {
					// The Integer is unboxed for comparison: 200 means an unstarted meeting
					// already exists and blocks creation, 405 opens CreateRoomActivity, and any
					// other code shows a load failure.
					if (paramObject == 200) {
						// 已存在一个未召开的会议
						CommonUtil.showInfoDialog(StartRoomActivity.this, getString(R.string.create_room_preroom));
					} else if (paramObject == 405) {
						
						Intent intent2 = new Intent(StartRoomActivity.this,CreateRoomActivity.class);
						intent2.putExtra("inviteRecord", m_AddName);
						intent2.putExtra("isFromStart", true);
						intent2.putExtra("", "");
						startActivity(intent2);
						overridePendingTransition(0, 0);
						finish();
						closeProgressDialog();
					} else {
						CommonUtil.showInfoDialog(StartRoomActivity.this, getString(R.string.get_data_from_fail));
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	private class UserRuleAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// The result is read as soon as getUserRule returns, so it reflects the server status
			// only if SOAServiceUtils calls back before returning.
			Response response = new Response();
			getUserRule(response);
			return (Integer) response.result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Any code other than 200 shows a failure dialog, and the room list is then not
			// loaded.
			if (200 == result) {
				setCreateRoomRule();
			} else {
				CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
			}
		}
	}
	private void getUserRule(final Response paramRes) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_org_user_cancmt;
		request.jsonParser = new UserRuleParser();
		TreeMap<String, String> room = new TreeMap<String, String>();
		request.requestDataMap = room;
		room.put("userId", userId + "");
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<UserRule>() {
			@Override
			public void processData(UserRule paramObject, int result, String errorMsg) {
				// Stores the status for doInBackground; a null rule leaves the previous userRule
				// in place.
				paramRes.result = result;
				if (paramObject != null) {
					userRule = paramObject;
				}
			}
		});
	}
	public void setCreateRoomRule(){
		// The button stays visible when no rule is set or canMt is anything but 0; only 0 hides
		// it, and the list is loaded in every case.
		if(userRule == null || userRule.getCanMt() != 0){
			m_but_createroom_1.setVisibility(View.VISIBLE);
		} else {
			// 隐藏预约会议按钮
			m_but_createroom_1.setVisibility(View.GONE);
		}
		SetListData();
	}
	
}
