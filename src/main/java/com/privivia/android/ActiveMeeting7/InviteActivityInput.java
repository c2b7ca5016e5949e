/*
 * Lets the user build a list of phone numbers and invite them to the current meeting room.
 * findViewById binds the views and the selected-number list, setListener wires the three buttons,
 * and processLogic fetches the user's contact groups from the server into an expandable list; the
 * last two read fields that findViewById sets, so it has to run first. Numbers reach m_AddPhone by
 * tapping a contact or by typing one and pressing the add button, and tapping a row in the second
 * list removes it. The invite button joins the list and posts it with the room id and user id,
 * then shows the server's result code as a dialog. getContactsByGroupId separately fills a
 * TelPhoneGroup from the device contacts provider.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.Phone_Group_Parser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class InviteActivityInput extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to the current instance in findViewById and never cleared in this class.
	 */
	public static InviteActivityInput m_InviteActivityInput = null;
	public EditText          m_phoneEmailEdit = null;
	public Context           m_context;                               // 当前界面上下文
	public String            m_strEditText   = "";
	public Button            m_OK, m_cancel,  m_add_phone_id;
	public ExpandableListView m_ExpandableListView;
	public List<TelPhoneGroup> m_ArrayListTelPhoneGroup = null;          // 电话分组信息

	public AddPhone_ListAdapter m_AddPhone_ListAdapter;
	public ListView          m_ListView_TelPhone;
	/**
	 * Selected numbers in the order they were added; the adapter is built over this same list and
	 * is handed it again through SetaddPhone after every change.
	 */
	ArrayList<String> m_AddPhone = new ArrayList<String>();
	private SharedPreferences sp;
	
	
	@Override
	protected void findViewById() {
		m_InviteActivityInput = this;
		m_context = this;
		m_ArrayListTelPhoneGroup = new ArrayList<TelPhoneGroup>();
		m_OK = (Button) findViewById(R.id.but_join_join_input);
		m_cancel = (Button) findViewById(R.id.but_join_cancel_input);
		m_phoneEmailEdit = (EditText) findViewById(R.id.login_et_username_input);
		m_ExpandableListView = (ExpandableListView) findViewById(R.id.lv_myroom_myroom);
		
		m_add_phone_id = (Button) findViewById(R.id.add_phone_id);
		m_ListView_TelPhone = (ListView) findViewById(R.id.lv_addphone_myroom_2);
		m_AddPhone_ListAdapter = new AddPhone_ListAdapter(InviteActivityInput.this,
				m_AddPhone);
		m_ListView_TelPhone.setAdapter(m_AddPhone_ListAdapter);
		m_ListView_TelPhone
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The clicked position indexes m_AddPhone directly because the adapter shows that
				// list, and refreshing afterwards shifts the remaining rows up.
				m_AddPhone.remove(i);
				m_AddPhone_ListAdapter.SetaddPhone(m_AddPhone);
				m_AddPhone_ListAdapter.notifyDataSetInvalidated();
				m_AddPhone_ListAdapter.notifyDataSetChanged();
			}
		});
		

		// 键盘无顶起
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Calling the function when touching the non-soft keyboard area
	 * hide the keyboard
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the edit text's window token to close the keyboard, and still passes the event on
		// to the default handling.
		imm.hideSoftInputFromWindow(m_phoneEmailEdit.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_phone_list);
	}

	@Override
	protected void processLogic() {
		final Request request = new Request();
		request.context = context;
		request.requestUrl = R.string.api_method_contacts_get;
		/**
		 * Current user id from the saved login info
		 */
        sp = getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
        // Falls back to 0 when no user id was saved, so the request is then sent for user "0"
        // rather than skipped.
        int userId = sp.getInt("userId",0);
		TreeMap<String, String> user = new TreeMap<String, String>();
		user.put("userId", String.valueOf(userId));
		request.requestDataMap = user;
		// The parser turns the response into the List<TelPhoneGroup> that the callback receives; a
		// null list means nothing usable came back.
		request.jsonParser = new Phone_Group_Parser();
		getDataFromServer(request,
				new DataCallback<List<TelPhoneGroup>>() {
					@Override
					public void processData(List<TelPhoneGroup> paramObject,
							boolean paramBoolean) {
						if (paramObject != null) {
							// Kept in the field because the child-click handler looks up the
							// tapped contact by group and child position in this same list.
							m_ArrayListTelPhoneGroup = paramObject;
							GroupListAdapter groupListAdapter = new GroupListAdapter(
									m_context);
							groupListAdapter.addList(paramObject);
							m_ExpandableListView.setAdapter(groupListAdapter);
							m_ExpandableListView.setCacheColorHint(0); // 设置拖动列表的时候防止出现黑色背景
							m_ExpandableListView.setGroupIndicator(null);
							m_ExpandableListView
									.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

										@Override
										public boolean onChildClick(
												ExpandableListView parent,
												View v, int groupPosition,
												int childPosition, long id) {
											String strPhone ="";
											// A missing group, child or phone leaves strPhone as
											// the empty string, which is still added below.
											try {
                                                strPhone = m_ArrayListTelPhoneGroup
														.get(groupPosition).m_ArrayTelPhone
														.get(childPosition).cls_phone;
											} catch (Exception e) {
											}
											
											// Only an existing match that is exactly 11 characters
											// blocks the add, so a repeated shorter number such as
											// "12345" is appended again on every tap.
											for(int i=0;i<m_AddPhone.size();i++)           
											{
												//添加重复无效
												if(m_AddPhone.get(i).equals(strPhone)&&strPhone.length()==11)
												{
													return true;
												}
											}
											m_AddPhone.add(strPhone);
											m_AddPhone_ListAdapter.SetaddPhone(m_AddPhone);
											m_AddPhone_ListAdapter.notifyDataSetInvalidated();
											m_AddPhone_ListAdapter.notifyDataSetChanged();
											if(m_AddPhone.size()==0)
											{
												m_AddPhone.add(strPhone);
												m_AddPhone_ListAdapter.SetaddPhone(m_AddPhone);
												m_AddPhone_ListAdapter.notifyDataSetInvalidated();
												m_AddPhone_ListAdapter.notifyDataSetChanged();
											}
											return true;
										}
									});
							// Every group is expanded up front so all contacts show without
							// tapping the group headers.
							for (int i = 0; i < m_ArrayListTelPhoneGroup.size(); i++)
								m_ExpandableListView.expandGroup(i);
						} else {
							// On a null result the contact list is hidden, and numbers can still
							// be typed in by hand.
							m_ExpandableListView.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	protected void setListener() {
		m_OK.setOnClickListener(this);
		m_cancel.setOnClickListener(this);
		m_add_phone_id.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_join_join_input://邀请
		    // An empty selection shows a notice and sends no request.
		    if(m_AddPhone.size()==0)
		    {
		    	CommonUtil.showInfoDialog(InviteActivityInput.this,
						getString(R.string.opt_no2));
		    	break;
		    }
			String invites = "";
			// Each number gets a trailing comma, so a list holding "A" and "B" is sent as "A,B,".
			for (int i = 0; i < m_AddPhone.size(); i++) {
		    	  invites += m_AddPhone.get(i)+",";
		      }
			
			
		      final Request request = new Request();
				request.jsonParser = new IntegerParser();
				request.context = InviteActivityInput.this;
				request.requestUrl = R.string.api_method_invite;
				TreeMap<String, String> map = new TreeMap<String, String>();
				request.requestDataMap = map;
				map.put("attendees", invites);//邀请联系人          
				// The room id is read from the static ActiveMeeting7Activity.m_roomid at the
				// moment of the click.
				map.put("roomId", ActiveMeeting7Activity.m_roomid);//房间号
				map.put("userId", String.valueOf(UserStatus.mMyUserID));//用户ID
				map.put("type","0");           
				
				getDataFromServer(request, new DataCallback<Integer>() {
					@Override
					public void processData(Integer paramObject,
							boolean paramBoolean) {
				
						// The parsed integer is the server's status: 200 picks the success text,
						// 400 the room-not-found text, and any other value keeps this default
						// failure text.
						int nMessageInfoId = R.string.opt_no1;
						if (paramObject == 200) {
							nMessageInfoId = R.string.opt_ok1;
						}
						if (paramObject == 400) {
							nMessageInfoId = R.string.room_notexist;
						}
						CommonUtil.showInfoDialog(InviteActivityInput.this,
								getString(nMessageInfoId));
					}
				});
			break;
		case R.id.but_join_cancel_input://取消
			this.finish();
			break;
		case R.id.add_phone_id://增加号码
			String strtelphone = m_phoneEmailEdit.getText().toString();
			// Only a minimum length of 11 characters is checked, so longer input or input with
			// non-digits is accepted.
			if(strtelphone.length()<11)
			{
				CommonUtil.showInfoDialog(InviteActivityInput.this,
						"请输入正确的手机号码");
				return;
			}
			// Unlike the contact-tap path, this duplicate check is an exact match with no length
			// condition, and a duplicate shows a message instead of being ignored silently.
			for(int i=0;i<m_AddPhone.size();i++)           
			{
				//添加重复无效
				if(strtelphone.equals(m_AddPhone.get(i)))
				{
					CommonUtil.showInfoDialog(InviteActivityInput.this,
							"您已经添加此号码");
					return;
				}
			}
			m_AddPhone.add(strtelphone);
			m_AddPhone_ListAdapter.SetaddPhone(m_AddPhone);
			m_AddPhone_ListAdapter.notifyDataSetInvalidated();
			m_AddPhone_ListAdapter.notifyDataSetChanged();
			break;
		}
	}

	
	
	/**
	 * Reads one contact group from the device contacts provider into telPhoneGroup, replacing its
	 * m_ArrayTelPhone. The first query finds the raw contact ids whose group-membership row has
	 * DATA1 equal to outid; for each one, two more queries fetch the structured name and the phone
	 * number from DATA1. When a contact has several name or phone rows, the loops keep only the
	 * last in ascending DATA1 order, and no matching row leaves that field null. Each contact
	 * costs two extra queries, and every cursor is closed after it is read.
	 */
	public void getContactsByGroupId(int outid, TelPhoneGroup telPhoneGroup) {
		final String[] RAW_PROJECTION = new String[] { ContactsContract.Data.RAW_CONTACT_ID, };
		final String RAW_CONTACTS_WHERE = ContactsContract.Data.DATA1 + "=? and "
				+ ContactsContract.Data.MIMETYPE + "='"
				+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
		Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, RAW_PROJECTION,
				RAW_CONTACTS_WHERE, new String[] { "" + outid }, ContactsContract.Data.DATA1 + " asc");

		telPhoneGroup.m_ArrayTelPhone = new ArrayList<TelPhoneInfo>();
		while (cursor.moveToNext()) {
			int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
			final String[] RAW_PROJECTION02 = new String[] { ContactsContract.Data.DATA1, };
			final String RAW_CONTACTS_WHERE02 = ContactsContract.Data.RAW_CONTACT_ID + "=? and "
					+ ContactsContract.Data.MIMETYPE + "='"
					+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
			Cursor cursor01 = getContentResolver().query(ContactsContract.Data.CONTENT_URI, RAW_PROJECTION02,
					RAW_CONTACTS_WHERE02, new String[] { "" + contactId }, ContactsContract.Data.DATA1 + " asc");
			String contacts_name = null;
			TelPhoneInfo telPhoneInfo = new TelPhoneInfo();
			while (cursor01.moveToNext()) {
				contacts_name = cursor01.getString(cursor01.getColumnIndex(ContactsContract.Data.DATA1));
			}
			cursor01.close();
			telPhoneInfo.cls_phone_name = contacts_name;

			final String[] RAW_PROJECTION03 = new String[] { ContactsContract.Data.DATA1, };
			final String RAW_CONTACTS_WHERE03 = ContactsContract.Data.RAW_CONTACT_ID + "=? and "
					+ ContactsContract.Data.MIMETYPE + "='"
					+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
			Cursor cursor02 = getContentResolver().query(ContactsContract.Data.CONTENT_URI, RAW_PROJECTION03,
					RAW_CONTACTS_WHERE03, new String[] { "" + contactId }, ContactsContract.Data.DATA1 + " asc");
			String phonenum = null;
			while (cursor02.moveToNext()) {
				phonenum = cursor02.getString(cursor02.getColumnIndex(ContactsContract.Data.DATA1));
			}
			cursor02.close();
			telPhoneInfo.cls_phone = phonenum;
			telPhoneGroup.m_ArrayTelPhone.add(telPhoneInfo);
		}
		cursor.close();
	}
}
