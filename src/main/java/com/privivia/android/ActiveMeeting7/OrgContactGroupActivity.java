/*
 * Lets the user build an attendee list from an organisation's department tree loaded from the
 * server, or from mobile numbers typed by hand, and then invite them, create a room with them, or
 * hand them back to CreateRoomActivity. Selections live in two parallel lists, m_AddPhone (org
 * user ids or typed numbers) and m_AddName (nicknames or the same numbers), which the
 * selected-attendee adapter displays. processLogic reads intent extras, decides the mode through
 * isFromStart and openType, and starts the first department request; onClick and onKeyDown then
 * act on the shared lists. processLogic and setListener use views bound in findViewById, so that
 * binding must happen first.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.OrgContactTreeListAdapter;
import cn.com.lanrator.parser.DepartParse;
import cn.com.lanrator.parser.FeeParser;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.view.CustomStyleDialog;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.FeeInfo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomDict;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OrgContactGroupActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to the current instance in findViewById and not cleared in this class, so it keeps
	 * pointing at the last created instance even after finish.
	 */
	public static OrgContactGroupActivity m_OrgContactGroupActivity = null;
	
	/**
	 * Shows orgContactData through an OrgContactTreeListAdapter; row positions index straight into
	 * orgContactData.
	 */
	public ListView					m_ExpandableListView;//通讯录
	/**
	 * Shows m_AddName; tapping a row removes that attendee from both parallel lists.
	 */
	public ListView                 m_ListView_TelPhone;//加入人列表
	public Button					m_OK;
	public Button					m_cancel;
	public Button					m_add_phone_id;
	public EditText                 m_phoneEmailEdit;
	
	/**
	 * Visible only when isFromStart is true, where it replaces m_OK.
	 */
	public Button m_btn_create_room;//离开会话创建按钮
	private RelativeLayout inviteActivityInput_rlayout;
	
	public Context					m_context;
	//联系人数据
	public List<TelPhoneGroup>		m_ArrayListTelPhoneGroup;
	public TextView                 tv_contact_isnull_hint;
	
	public String					m_strEditText = "";
	//已选择联系人数据
	public AddPhone_ListAdapter     m_AddPhone_ListAdapter;//加入人适配器
	/**
	 * Parallel to m_AddName: index i in both lists describes the same attendee, and every add and
	 * remove in this class touches both at the same position. Entries are org user ids as strings
	 * or typed mobile numbers, and they are comma-joined into the attendees or roomInvites request
	 * field.
	 */
	ArrayList<String> 				m_AddPhone = new ArrayList<String>();
	ArrayList<String> 				m_AddName = new ArrayList<String>();
	
	/**
	 * Same list object is handed to the tree adapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	public List<OrgContact>         orgContactData=new ArrayList<OrgContact>();
	/**
	 * Each department row the user taps is appended here; index mirrors its size after each
	 * append.
	 */
	private 		  List<OrgContact> deptClickRecordList = new ArrayList<OrgContact>();
	private  int index=0;
	
	private 		  OrgContactTreeListAdapter orgGroupListAdapter=null;
	private 		  SharedPreferences sp;
	private           int userId;
	private           Room room;//会议号信息
	private           CreateRoomInfo roomInfo;//创建会议信息
	/**
	 * Sent only by the org-user branch of btn_create_room; createRoomToServer uses roomInfo's
	 * values instead through same-named locals.
	 */
	private 		  int roomStd=384;//默认标清
	private 		  int roomType=2;//默认超级会议
	
	/**
	 * Read from the "isFromStart" extra; switches which action button shows and turns on the
	 * attendee-limit checks.
	 */
	private 		  boolean isFromStart=false;//标志从开始菜单选择联系人
	/**
	 * True only while the tree list holds focus, kept by the focus listener set in processLogic;
	 * gates DPAD_LEFT handling.
	 */
	private 		  boolean isFromDeptTreeList=false;//标志从部门联系人点击返回键
	/**
	 * Comes from getStringExtra, which gives null when the extra is absent, so every use checks
	 * for null or compares from the literal side.
	 */
	private 		  String openType="";
	
	/**
	 * Lists handed in by the previous screen under RECORD_NAME and RECORD_PHONE, used once to
	 * pre-fill the selection.
	 */
	private           ArrayList<String> m_AddNameRecord=new ArrayList<String>();
	private           ArrayList<String> m_AddPhoneRecord=new ArrayList<String>();
	
	/**
	 * Parsed from roomInfo's user count in processLogic; zero disables every limit check.
	 */
	public int userCountLimit=0;
	/**
	 * Same keys are used to read the incoming selection and to write it back out, so both screens
	 * must agree on them.
	 */
	public static final String RECORD_NAME="inviteRecordName";
	public static final String RECORD_PHONE = "inviteRecordPhone";	
	/**
	 * Holds the balance from the last fee quote that was affordable.
	 */
	public  Float m_zhangzonge=0.0f;
	public Button org_contact_return_top;
	
	
	@Override
	protected void findViewById() {
	
		m_OrgContactGroupActivity = this;
		
		m_context = this;
		
		//联系人
		m_ArrayListTelPhoneGroup = new ArrayList<TelPhoneGroup>();
		
		m_OK = (Button) findViewById(R.id.but_join_join_input);			
		m_cancel = (Button) findViewById(R.id.but_join_cancel_input);
		m_btn_create_room=(Button)findViewById(R.id.btn_create_room);
		m_phoneEmailEdit = (EditText)findViewById(R.id.login_et_username_input);
		m_ExpandableListView=(ListView)findViewById(R.id.lv_myroom_myroom);
		m_add_phone_id=(Button)findViewById(R.id.add_phone_id);
		org_contact_return_top=(Button)this.findViewById(R.id.org_contact_return_top);
		
		m_ListView_TelPhone = (ListView)findViewById(R.id.lv_addphone_myroom_2);
		tv_contact_isnull_hint=(TextView)findViewById(R.id.tv_contact_isnull_hint);
		
		inviteActivityInput_rlayout=(RelativeLayout)findViewById(R.id.inviteActivityInput_rlayout);
	    	WindowDisplay.setWindowDisplay(m_context, inviteActivityInput_rlayout);
	
			
		
		// Adapter is built over m_AddName itself, so mutating that list and notifying is enough to
		// refresh the view.
		m_AddPhone_ListAdapter = new AddPhone_ListAdapter(this, m_AddName);
		
		//已选择联系人列表添加适配器
		m_ListView_TelPhone.setAdapter(m_AddPhone_ListAdapter);
		// Removing by position from both lists only stays correct because they are kept parallel.
		m_ListView_TelPhone.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				m_AddName.remove(position);
				m_AddPhone.remove(position);
				
				m_AddPhone_ListAdapter.SetaddPhone(m_AddName);
		    	// Invalidated and then changed, so the list view drops old row views and rebuilds
		    	// from the updated list.
		    	m_AddPhone_ListAdapter.notifyDataSetInvalidated();
		    	m_AddPhone_ListAdapter.notifyDataSetChanged();
			}		
		});
		
	}	
   
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent is reached only by touches no child view consumed, so tapping
		// empty space hides the keyboard.
		InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);    
        imm.hideSoftInputFromWindow(m_phoneEmailEdit.getWindowToken(), 0);   
		return super.onTouchEvent(event);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		// Back is always consumed. From the start menu it reopens CreateRoomActivity with the
		// current selection; otherwise it just closes this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// A non-empty stored enterprise name picks the org-user openType; an empty or missing
			// one picks the fee openType.
			String enterprisename=sp.getString("enterprisename", "");
			
			
			Intent intent = new Intent(this, CreateRoomActivity.class);
			if(isFromStart){
				if(enterprisename!=null&&!"".equals(enterprisename)){
					intent.putExtra("openType", "isFromMainStartOrgUserNewRoom");
					intent.putExtra("isFromStart", isFromStart);
					intent.putExtra("roomInfo", roomInfo);
					intent.putExtra(RECORD_PHONE, m_AddPhone);
			        intent.putExtra(RECORD_NAME, m_AddName);
				}else{
					intent.putExtra("openType", "isFromMainStartInviteNeedFee");
					intent.putExtra("isFromStart", isFromStart);
					intent.putExtra("roomInfo", roomInfo);
					intent.putExtra(RECORD_PHONE, m_AddPhone);
			        intent.putExtra(RECORD_NAME, m_AddName);
				}
				startActivity(intent);	
				// Zero animation ids turn off the transition animation for the switch.
				OrgContactGroupActivity.this.overridePendingTransition(0, 0);
				finish();
			}else{
				finish();
			}
			
		}else if(getCurrentFocus() == null){ // nothing holds focus, e.g. in touch mode
			result= super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			// Left from the number field moves focus to the tree; left inside the tree hands the
			// selected row to the adapter's onLeftClick, except row 0 and only while the tree
			// holds focus.
			if (getCurrentFocus().getId() == m_phoneEmailEdit.getId()) {
				m_ExpandableListView.setFocusable(true);
				m_ExpandableListView.setFocusableInTouchMode(true);
				m_ExpandableListView.requestFocus();
				
			} else {
				int select=m_ExpandableListView.getSelectedItemPosition();
				if(isFromDeptTreeList){
					if(select>0){
						orgGroupListAdapter.onLeftClick(select, orgGroupListAdapter);
					}
				}
				// Returning false reports the key as unhandled to the system.
				result=false;
			}
			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			// Up from the number field goes to the tree when no one is selected yet, otherwise to
			// the selected-attendee list.
			if (getCurrentFocus().getId() == m_phoneEmailEdit.getId()) {
				if(m_AddName.size()==0){
					m_ExpandableListView.setFocusable(true);
					m_ExpandableListView.setFocusableInTouchMode(true);
					m_ExpandableListView.requestFocus();
				}else{
					m_ListView_TelPhone.setFocusable(true);
					m_ListView_TelPhone.setFocusableInTouchMode(true);
					m_ListView_TelPhone.requestFocus();
				}
				
			}else{
				result= super.onKeyDown(keyCode, event);
			}
			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			// Right from the tree jumps to the number field only while the selection is empty;
			// otherwise default focus search applies.
			if (getCurrentFocus().getId() == m_ExpandableListView.getId()) {
				if(m_AddName.size()==0){
					m_phoneEmailEdit.setFocusable(true);
					m_phoneEmailEdit.setFocusableInTouchMode(true);
					m_phoneEmailEdit.requestFocus();
				}else{
					result= super.onKeyDown(keyCode, event);
				}
			}else{
				result= super.onKeyDown(keyCode, event);
			}
			
		}else{
			result= super.onKeyDown(keyCode, event);
		}
		return result;
		
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_orgcontact_list);
	}

	@Override
	protected void processLogic() {
		// Mode 0 is Context.MODE_PRIVATE; "loginInfo" holds the enterprise name, userId, nickname,
		// login name and password read in this class.
		sp= getSharedPreferences("loginInfo", 0);
		sp.getString("enterprisename", "");
	   
		//接收参数
		openType=this.getIntent().getStringExtra("openType");
		room=this.getIntent().getParcelableExtra("room");
		roomInfo=(CreateRoomInfo)this.getIntent().getSerializableExtra("roomInfo");
		
		m_AddNameRecord=this.getIntent().getStringArrayListExtra(RECORD_NAME);
	    m_AddPhoneRecord=this.getIntent().getStringArrayListExtra(RECORD_PHONE);
		
		this.isFromStart=this.getIntent().getBooleanExtra("isFromStart", false);		
		// A non-blank user count must be numeric text, or parseInt throws; blank or missing
		// roomInfo leaves the limit at 0.
		if(roomInfo!=null&&!roomInfo.getUserCount().equals("")){	
			userCountLimit=Integer.parseInt(roomInfo.getUserCount());	
		}			
		// The start-menu mode swaps OK for the create button and points focus navigation at it.
		if(isFromStart){
			m_OK.setVisibility(View.GONE);
			m_btn_create_room.setVisibility(View.VISIBLE);
			m_cancel.setNextFocusLeftId(R.id.btn_create_room);
			m_ExpandableListView.setNextFocusDownId(R.id.btn_create_room);
			
		}else{
			m_OK.setVisibility(View.VISIBLE);
			m_btn_create_room.setVisibility(View.GONE);
			m_ExpandableListView.setNextFocusDownId(R.id.but_join_join_input);
		}
		
		//传过来的数据
				if(m_AddNameRecord!=null&&m_AddPhoneRecord!=null&&(m_AddNameRecord.size()>0)&&(m_AddPhoneRecord.size()>0)){
					m_AddName.addAll(m_AddNameRecord);
					m_AddPhone.addAll(m_AddPhoneRecord);
					
					m_AddPhone_ListAdapter.SetaddPhone(m_AddName);
					m_AddPhone_ListAdapter.notifyDataSetChanged();
				}
		
		// With an openType the user id comes from preferences (0 if missing); without one it comes
		// from UserStatus.mMyUserID.
		if(openType!=null&&!"".equals(openType)){
			userId=sp.getInt("userId", 0);	
			Log.i("info", "userId==>"+userId);
			if(openType.equals("isFromMainStartInviteNeedFee")||openType.equals("isFromMainStartOrgUserNewRoom")){
				m_OK.setText(getString(R.string.tv_create_btn_text));
			}
		}else{
			userId = UserStatus.mMyUserID;
		}
		// The first department request passes -1 as deptId; the list fills only when the callback
		// returns.
		getOrgContactDeptList(-1);
		m_ExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try{
					OrgContact orgContact= orgContactData.get(position);
					List<OrgContact> tempList=new ArrayList<OrgContact>();
					// type 0 marks a department row, which is recorded and passed to the adapter's
					// onClick with its id; any other type is a person to add.
					if(orgContact.type==0){
						
						deptClickRecordList.add(orgContact);//记录点击的所在的部门世系
					
						index=deptClickRecordList.size();	
						orgGroupListAdapter.onClick(position, orgContact.id,orgGroupListAdapter);
						
						orgGroupListAdapter.notifyDataSetChanged();
					}else{
						String strOrgUserName="";//用户姓名昵称
						String strOrgUserId="";//用户的userId
						try
						{
							strOrgUserName=orgContact.nickname;
							// The numeric id becomes a string so it can share m_AddPhone with
							// typed numbers and match them by equals.
							strOrgUserId=orgContact.id+"";
						}
						catch(Exception e)
						{
							
						}
					
						// A person is skipped if either the id or the nickname is already
						// selected; for example a second user with an already chosen nickname is
						// ignored silently.
						for(int j=0;j<m_AddPhone.size();j++){ 
					        if(m_AddPhone.get(j).equals(strOrgUserId)){
					        	return;
					        }							
					    }
						for(int k=0;k<m_AddName.size();k++){ 
					        if(m_AddName.get(k).equals(strOrgUserName)){
					        	return;
					        }							
					    }	
						
						if(isFromStart){
							// Uses >=, so with a limit of 5 and five chosen, the sixth pick is
							// refused with a dialog.
							if(userCountLimit>0){
								if(m_AddName.size()>=userCountLimit||m_AddPhone.size()>=userCountLimit){
	        	     	    	      CommonUtil.showInfoDialog(OrgContactGroupActivity.this,getString(R.string.invite_usernum_limit_out_of));
	        	     	    	      return;
	        	     	    	}
							}
						}					
					    m_AddPhone.add(strOrgUserId);
					    m_AddName.add(strOrgUserName);
					    m_AddPhone_ListAdapter.SetaddPhone(m_AddName);
					    
					    m_AddPhone_ListAdapter.notifyDataSetInvalidated();
					    m_AddPhone_ListAdapter.notifyDataSetChanged();
					    if(m_AddName.size()==0){
							m_AddPhone.add(strOrgUserId);
						    m_AddName.add(strOrgUserName);
						    m_AddPhone_ListAdapter.SetaddPhone(m_AddName);
						    
						    m_AddPhone_ListAdapter.notifyDataSetInvalidated();
						    m_AddPhone_ListAdapter.notifyDataSetChanged();
					    }
					}
			
					
		
				}catch (Exception e) {
					
				}
			}
		});
		 // Keeps isFromDeptTreeList in step with whether the tree list currently has focus.
		 m_ExpandableListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View arg0, boolean hasFocus) {
	                if (hasFocus) {
	                    isFromDeptTreeList=true;
	                } else {
	                    isFromDeptTreeList=false;
	                }
	            }
	        });	
		
	}
	/**
	 * 根据部门层次关系获取部门和部门人员列表
	 * @param deptId
	 */
	private void getOrgContactDeptList(int deptId)
	{
		// Cleared before the request, so the tree shows no data until the callback refills it.
		orgContactData.clear();
        Request request =new  Request();
        request.context = context;
        // requestUrl holds a string resource id naming the API method, not a literal URL.
        request.requestUrl=R.string.api_method_contacts_depart_get;
        request.jsonParser = new DepartParse(0);
        TreeMap<String,String>orgUser = new TreeMap<String,String>();
        request.requestDataMap = orgUser;
        // Both values are sent as strings in a sorted TreeMap.
        orgUser.put("userId", "" +userId);
        orgUser.put("deptId", "" +deptId);
      
        getDataFromServer(request, new DataCallback<List<OrgContact>>() {
			@Override
			public void processData(List<OrgContact> paramObject, boolean paramBoolean)
			{
				// A null or empty result leaves nothing to show beyond the earlier clear.
				if(paramObject!=null&&paramObject.size()>0)
					{				
					orgContactData.addAll(paramObject);
					Log.i("info", "orgContactData-->"+orgContactData.size()+"--->"+orgContactData.toArray().toString());
					try
					{
					// A new adapter is built on every successful load, wrapping the refilled
					// orgContactData.
					orgGroupListAdapter = new OrgContactTreeListAdapter( 
							orgContactData,m_context,userId);
					m_ExpandableListView.setAdapter(orgGroupListAdapter);
					m_ExpandableListView.setCacheColorHint(0);	
					}catch(Exception e)
					{
					e.printStackTrace();
					}
					if(orgContactData.size()>0)
					{
					// Selecting row 0 and taking focus lets DPAD navigation start at the top of
					// the tree.
					m_ExpandableListView.setSelection(0);
					m_ExpandableListView.setFocusable(true);
					m_ExpandableListView.setFocusableInTouchMode(true);
					m_ExpandableListView.requestFocus();		
					
					}else{
						tv_contact_isnull_hint.setVisibility(View.VISIBLE);
						m_cancel.setFocusable(true);
						m_cancel.setFocusableInTouchMode(true);
						m_cancel.requestFocus();
					}
				}
			}
		});		
	}
	@Override
	protected void setListener() {
		// All five buttons share this activity's onClick, which dispatches by view id.
		m_OK.setOnClickListener(this);
		m_cancel.setOnClickListener(this);
		m_add_phone_id.setOnClickListener(this);
		org_contact_return_top.setOnClickListener(this);
		m_btn_create_room.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.but_join_join_input:
			{
				// Uses > rather than the >= of the add path, so exactly userCountLimit attendees
				// still pass.
				if(isFromStart){
					if(userCountLimit>0){
						if(m_AddName.size()>userCountLimit||m_AddPhone.size()>userCountLimit){
							CommonUtil.showInfoDialog(OrgContactGroupActivity.this,getString(R.string.invite_usernum_limit_out_of));
							break;
						}
					}
				}
				//自由会议添加参会人数限制
				if("isFromPersonFreeMeeting".equals(openType)){
					// A free personal meeting allows at most 4 attendees; a fifth id is refused.
					if(m_AddPhone.size()>4){
						 CommonUtil.showInfoDialog(OrgContactGroupActivity.this,getString(R.string.opt_no3));
						 break;
					}
				}	
				
				String invites="";
		        // Joins with a trailing comma, e.g. ids "12" and "13" give "12,13,".
		        for(int j=0;j<m_AddPhone.size();j++){
		        	 invites+=m_AddPhone.get(j)+",";
				}
		        
		        Request request =new  Request();
				request.context = this;
				TreeMap<String,String> in = new TreeMap<String,String>();
				request.jsonParser = new IntegerParser();
				request.requestUrl = R.string.api_method_invite;
				request.requestDataMap = in;
				in.put("userId", userId+"");
				in.put("attendees", invites);
				
				// "isFromPersonContactCreate" sends nothing; it returns the selection to
				// CreateRoomActivity, tagging it Org or Person by the stored enterprise name.
				if(openType!=null){
					if("isFromPersonContactCreate".equals(openType)){
						String enterprisename=sp.getString("enterprisename", "");			
						Intent intent = new Intent(this, CreateRoomActivity.class);
						if(enterprisename!=null&&!"".equals(enterprisename)){
							intent.putExtra("openType", "isFromPersonContactCreate");
							intent.putExtra("CreateRoomType", "OrgCreateRoom");
							intent.putExtra("roomInfo", roomInfo);
							intent.putExtra(RECORD_PHONE, m_AddPhone);
					        intent.putExtra(RECORD_NAME, m_AddName);
						}else{
							intent.putExtra("openType", "isFromPersonContactCreate");
							intent.putExtra("CreateRoomType", "PersonCreateRoom");
							intent.putExtra("roomInfo", roomInfo);
							intent.putExtra(RECORD_PHONE, m_AddPhone);
					        intent.putExtra(RECORD_NAME, m_AddName);
						}
					    startActivity(intent);	   
					    OrgContactGroupActivity.this.overridePendingTransition(0, 0);
					    finish();
					    break;
					}
				}else{	
					
					// With no openType the invite targets the current meeting, so the room id from
					// ActiveMeeting7Activity and type 0 are added.
					in.put("roomId", ActiveMeeting7Activity.m_roomid);
					in.put("type", 0+"");
				}		
				
				getDataFromServer(request, new DataCallback<Integer>() {
					@Override
					public void processData(Integer paramObject, boolean paramBoolean)
					{
						String strMessage="";
						// 200 shows the invite message, or the generic success text when an
						// openType is set; 400, 414, 406 and 403 map to their own texts, and any
						// other code shows nothing.
						if(paramObject!=null&&paramObject==200)
						{
							strMessage=getString(R.string.opt_invite_ok);
							
							if(openType!=null){
								strMessage=getString(R.string.opt_ok1);
							}
						}	
						if(paramObject==400){
							strMessage=getString(R.string.room_notexist);
						}
						if(paramObject==414){
							strMessage=getString(R.string.opt_no1);
						}
						if(paramObject==406){
							strMessage=getString(R.string.create_room_user_balance_isnotfull);
						}
						if(paramObject==403){
							strMessage=getString(R.string.client_request_fail);
						}
						if(strMessage!=null&&!"".equals(strMessage)){
							CommonUtil.showToast(OrgContactGroupActivity.this,strMessage,Toast.LENGTH_LONG);
						}
						
					}
				});
				
				break;
			}
			case R.id.but_join_cancel_input:
			{ 
				//传递数据
				String enterprisename=sp.getString("enterprisename", "");
				Intent intent = new Intent(this, CreateRoomActivity.class);
				// Mirrors Back: from the start menu the selection goes back to CreateRoomActivity;
				// in every case this screen then finishes.
				if(isFromStart){
					if(enterprisename!=null&&!"".equals(enterprisename)){
						intent.putExtra("openType", "isFromMainStartOrgUserNewRoom");
						intent.putExtra("isFromStart", isFromStart);
						intent.putExtra("roomInfo", roomInfo);
						intent.putExtra(RECORD_PHONE, m_AddPhone);
				        intent.putExtra(RECORD_NAME, m_AddName);
					}else{
						intent.putExtra("openType", "isFromMainStartInviteNeedFee");
						intent.putExtra("isFromStart", isFromStart);
						intent.putExtra("roomInfo", roomInfo);
						intent.putExtra(RECORD_PHONE, m_AddPhone);
				        intent.putExtra(RECORD_NAME, m_AddName);
					}		
				    startActivity(intent);	   
				    OrgContactGroupActivity.this.overridePendingTransition(0, 0);
				}
				
				finish();
				break;
			}
			case R.id.add_phone_id:
			{
				String strtelphone=m_phoneEmailEdit.getText().toString();
				// Typed entries must pass CommonUtil.isValidMobiNumber before anything is stored.
				if(CommonUtil.isValidMobiNumber(strtelphone)==false)
				{
					CommonUtil.showInfoDialog(OrgContactGroupActivity.this,getString(R.string.contact_phone_format_true));	
					return ;
				}
				
				// Duplicates are checked against m_AddPhone only; the number is then stored as
				// both phone and display name.
				for(int j=0;j<m_AddPhone.size();j++){ 
			        if(strtelphone.equals(m_AddPhone.get(j))){
			        	CommonUtil.showInfoDialog(OrgContactGroupActivity.this,getString(R.string.contact_add_phone_already));
			        	return ;
			        }							
			    }			
			    m_AddPhone.add(strtelphone);
			    m_AddName.add(strtelphone);
			    m_AddPhone_ListAdapter.SetaddPhone(m_AddName);			    
			    m_AddPhone_ListAdapter.notifyDataSetInvalidated();
			    m_AddPhone_ListAdapter.notifyDataSetChanged();				
				break;
			}
			case R.id.btn_create_room:
			{
				// Same caps as OK but in the reverse order: the 4-attendee free-meeting cap first,
				// then the room limit.
				if("isFromPersonFreeMeeting".equals(openType)){
					if(m_AddPhone.size()>4){
						 CommonUtil.showInfoDialog(OrgContactGroupActivity.this,getString(R.string.opt_no3));
						 break;
					}
				}	
				
				if(isFromStart){
					if(userCountLimit>0){
						if(m_AddName.size()>userCountLimit||m_AddPhone.size()>userCountLimit){
							CommonUtil.showInfoDialog(OrgContactGroupActivity.this,getString(R.string.invite_usernum_limit_out_of));
							break;
						}
					}
				}				
				
				String invites="";
		        for(int j=0;j<m_AddPhone.size();j++){
		        	 invites+=m_AddPhone.get(j)+",";
				}
		        
		        // Default request: room creation with only userId and attendees, sent unchanged
		        // unless a start-menu branch replaces it.
		        Request request =new  Request();
				request.context = this;
				TreeMap<String,String> in = new TreeMap<String,String>();
				in.put("userId", userId+"");
				request.jsonParser = new IntegerParser();
				request.requestUrl = R.string.api_method_room_create;
				request.requestDataMap = in;
				in.put("attendees", invites);
		
				if(isFromStart){
					if(openType!=null){
						// The fee path delegates to createRoomToServer and leaves this request
						// unsent.
						if(openType.equals("isFromMainStartInviteNeedFee")){			
							createRoomToServer(invites);
							break;
						}else if("isFromMainStartOrgUserNewRoom".equals(openType)){
							int count=Integer.parseInt(roomInfo.getUserCount());
							   // A room user count of 0 shows a hint instead of creating.
							   if(count==0){
								   CommonUtil.showInfoDialog(OrgContactGroupActivity.this,getString(R.string.create_room_join_usernum_hint));
								   break;
							   }else{			
								// The org-user path sends full room fields instead of attendees,
								// using the fixed roomType 2 and roomStd 384 fields and roomInfo
								// for the rest.
								in.remove("attendees");
								in.put("roomName", roomInfo.getRoomName());
		    			    	in.put("roomType",roomType+"");
		    			    	in.put("roomTimeLen", roomInfo.getRoomTime());
		    			    	in.put("roomUCount", count+"");
		    			    	in.put("roomSubject", roomInfo.getRoomSubject());
		    			    	in.put("roomStd", roomStd+"");
		    					in.put("roomInvites", invites);
							}							
						}
					}
				}
	
				
				getDataFromServer(request, new DataCallback<Integer>() {
					@Override
					public void processData(Integer paramObject, boolean paramBoolean)
					{
						String strMessage="";
						// Only a 200 with a non-null openType opens StartRoomActivity and
						// finishes; error codes 400 to 415 map to dialogs as listed.
						if(paramObject!=null&&paramObject==200&&openType!=null)
						{
							strMessage=getString(R.string.opt_ok1);
							Intent intent = new Intent(OrgContactGroupActivity.this,StartRoomActivity.class);
		        	 		startActivity(intent);	
						    finish();
						}
						if(paramObject==400){
							strMessage=getString(R.string.room_notexist);
						}
						if(paramObject==414){
							strMessage=getString(R.string.opt_no1);
						}
						if(paramObject==406){
							strMessage=getString(R.string.create_room_user_balance_isnotfull);
						}
						if(paramObject==403){
							strMessage=getString(R.string.client_request_fail);
						}
						if(paramObject==415){
							strMessage=getString(R.string.create_room_exceed_register_server_usernum);
						}
						
						if(strMessage!=null&&!"".equals(strMessage)){
							 CommonUtil.showInfoDialog(OrgContactGroupActivity.this,strMessage);										
						}
						
					}
				});	
				
				break;
			}		
		}
	}

	
	/**
	 * Joins the meeting described by the "room" extra, so room must be non-null; an empty stored
	 * nickname falls back to the login name. This activity finishes after handing off to
	 * StartMeeting.
	 */
	public void startNewMeeting(){
        String nickname = sp.getString("nickname", "");
        String username = sp.getString("loginname", "");
        String password=sp.getString("password", "");
        if("".equals(nickname)){
        	nickname=username;
        }
        StartMeeting startmeeting = new StartMeeting();
        MeetingInfo meetinfo = new MeetingInfo();
        meetinfo.isAnonymous = 0;
        meetinfo.roomId = room.roomId;
        meetinfo.username = username;
        meetinfo.userpass = password;
        meetinfo.userType = room.userRole;
        meetinfo.roompass = room.roomPass;
        meetinfo.nickname = nickname;
        startmeeting.start(this, meetinfo);
        finish();
	}
	
	/**
	 * Two-step paid creation: first asks the server for a fee quote, then, after the user
	 * confirms, sends the real create request. Locals are final so the nested callbacks can read
	 * them, and they come from roomInfo rather than the roomType and roomStd fields.
	 */
	public synchronized  void createRoomToServer(final String invites){
		final String roomName=roomInfo.getRoomName();
		final String roomType=roomInfo.getRoomType();
		final String roomStd=roomInfo.getRoomStd()+"";
		final String roomUsercount=roomInfo.getUserCount();
		final String roomSubject=roomInfo.getRoomSubject();
		// An empty room name stops here with a centred toast before any request.
		if(roomName==null||"".equals(roomName)){// 在中间显示		 	 
		     Toast toast=Toast.makeText(this, R.string.create_room_roomname_isnotnull, Toast.LENGTH_LONG);
		 	 toast.setGravity(Gravity.CENTER, 0, 0);
		 	 toast.show();
		 	return;
	     }
		Request request =new  Request();
		request.context = this;
		TreeMap<String,String> in = new TreeMap<String,String>();
		
		request.requestDataMap=in;	    
      	in.put("userId", userId+"");
		request.jsonParser = new FeeParser();
		request.requestUrl = R.string.api_method_room_create_fee;
		       
		// The room type string is mapped through RoomDict.getValue to the value the server
		// expects.
		in.put("roomType", RoomDict.getValue(roomType)+"");	  
      	in.put("roomStd", roomStd+"");
      	in.put("roomUCount", roomUsercount);
     
    
      	getDataFromServer(request, new DataCallback<FeeInfo>() {
			 @Override
			 public void processData(FeeInfo paramObject, boolean paramBoolean)		
			 {		
				 int retunrCode=paramObject.returnCode;
			     Log.i("info", "code--->"+retunrCode);
			     if(retunrCode==200){ 			    	 
			    	 // Affordable when balance minus fee is at least 0: balance 50 and fee 30 give
			    	 // 20, so the confirm dialog shows; balance 20 and fee 30 give -10, so the
			    	 // low-balance dialog shows.
			    	 if((paramObject.userBalance-paramObject.currentFee)>=0){
			    		 
			    		 	CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(OrgContactGroupActivity.this);
			    		 	builder.setTitle(getString(R.string.title));
			    		 	m_zhangzonge=paramObject.userBalance;
				    		builder.setMessage(getString(R.string.create_room_need_pay)+paramObject.currentFee+getString(R.string.RMB));
				            // Not cancelable, so the user must pick OK or cancel.
				            builder.setCancelable(false);
				            //点击ok按钮，接着进行其它的操作
				    		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {			
				    			@Override
								public void onClick(DialogInterface dialog, int which) {
									
				    				Request request =new  Request();
				    				request.context = OrgContactGroupActivity.this;
				    				request.jsonParser = new IntegerParser();
				    				request.requestUrl = R.string.api_method_room_create;
				    				TreeMap<String,String> in = new TreeMap<String,String>();
				    				in.put("userId", userId+"");					
				    				in.put("roomName", roomName);
				    				in.put("roomType", RoomDict.getValue(roomType)+"");
				    				in.put("roomStd", roomStd+"");
				    				in.put("roomUCount", roomUsercount);
				    				in.put("roomSubject", roomSubject);
				    				// Repeats the quoted fields and adds name, subject and the
				    				// comma-joined invites for the actual create.
				    				in.put("roomInvites", invites);
				    				request.requestDataMap = in;
				    				closeProgressDialog();
				    		        getDataFromServer(request, new DataCallback<Integer>() {
				    				@Override
				    				public void processData(Integer paramObject, boolean paramBoolean) {		
				    					Log.i("info", "code--->"+paramObject);
				    					int message;
				    					// Switching on the Integer unboxes it; 200 opens
				    					// StartRoomActivity and finishes, and each known error
				    					// code picks its own message.
				    					switch(paramObject){
				    						case 200:
				    							 message = R.string.create_room_OK;
				    							 	Intent intent = new Intent(OrgContactGroupActivity.this,StartRoomActivity.class);
				    		        	 			// FLAG_ACTIVITY_CLEAR_TOP closes any activities
				    		        	 			// above an existing StartRoomActivity in the task
				    		        	 			// instead of stacking a new one.
				    		        	 			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    		        	 			startActivity(intent);
				    		        	 			OrgContactGroupActivity.this.overridePendingTransition(0, 0);
				    		        	 			finish();
				    							break;
				    						case 400:
				    							message = R.string.create_room_user_notexits;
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
				    						default:
				    							message=R.string.get_data_from_fail;
				    							 break;
				    					}
				    					// A toast is shown for every code, including success.
				    					CommonUtil.showToast(OrgContactGroupActivity.this, getString(message), Toast.LENGTH_LONG);
				    				}
				    			});
							    	
				    				}
				    				 });				    	 
				    			  
				    			 //点击取消按钮
				    		    builder.setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {				
				    				public void onClick(DialogInterface dialog, int which) {
				    					dialog.dismiss();
				    				}
				    			});
				    			builder.create().show();
						
					}else{
			    		
			    		 	CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(OrgContactGroupActivity.this);
			    		 	builder.setTitle(getString(R.string.title));
				    		builder.setMessage(getString(R.string.account_balance_not_enough));
				            builder.setCancelable(false);
				    		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {			
				    			public void onClick(DialogInterface dialog, int which) {
				    				dialog.dismiss();
				    				
				    			}				    			
				    		});
				    		builder.create().show();						
						}
				}else{
					// Any quote code other than 200 gets the generic failure dialog.
					CommonUtil.showInfoDialog(OrgContactGroupActivity.this, getString(R.string.get_data_from_fail));
				}
					
					
				}
			});      	  
		
	}
	
	/**
	 * Fills OutTelPhoneGroup with one TelPhoneInfo per member of a device contacts group,
	 * replacing its previous list. It runs three ContactsContract queries: group membership rows
	 * for outid give raw contact ids, then each id is queried for its structured name and its
	 * phone number. Reading these needs the READ_CONTACTS permission.
	 */
	public void getContactsByGroupId( int outid,TelPhoneGroup OutTelPhoneGroup)
	{
		String[] RAW_PROJECTION = new String[] { ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, };
		// The group id is bound as a selection argument, while the MIME type constant is written
		// into the clause as a quoted literal.
		String RAW_CONTACTS_WHERE = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=? and "
				+ ContactsContract.Data.MIMETYPE+ "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE+ "'";
		Cursor raw_contact_idCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, RAW_PROJECTION, RAW_CONTACTS_WHERE,
				new String[] { "" + outid }, ContactsContract.Data.DATA1 + " asc");
		OutTelPhoneGroup.m_ArrayTelPhone = new ArrayList<TelPhoneInfo>();
		while (raw_contact_idCursor.moveToNext()) 
		{
			int rawcontactid = raw_contact_idCursor.getInt(raw_contact_idCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID));
	
			// 根据raw_contact_id获取联系人姓名
			String[] RAW_PROJECTION02 = new String[] { ContactsContract.Data.DATA1, };
			String RAW_CONTACTS_WHERE02 = ContactsContract.Data.RAW_CONTACT_ID + "=? and "+ ContactsContract.Data.MIMETYPE + "='"+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
			Cursor raw_contactCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, RAW_PROJECTION02,RAW_CONTACTS_WHERE02, 
					new String[] { "" + rawcontactid }, ContactsContract.Data.DATA1 + " asc");
			String contacts_name = null;
			TelPhoneInfo telPhoneInfo = new TelPhoneInfo();
			// Keeps only the last row; with the ascending DATA1 sort that is the name that sorts
			// last, and null if the contact has none.
			while (raw_contactCursor.moveToNext()) 
			{
				contacts_name = raw_contactCursor.getString(raw_contactCursor.getColumnIndex(ContactsContract.Data.DATA1));
			}
			// Closed inside the loop so one cursor per contact does not stay open.
			raw_contactCursor.close();
			telPhoneInfo.cls_phone_name = contacts_name;
			
			
			
			// 根据raw_contact_id获取联系人电话号码
			String[] RAW_PROJECTION03 = new String[] { ContactsContract.Data.DATA1, };
			String RAW_CONTACTS_WHERE03 = ContactsContract.Data.RAW_CONTACT_ID + "=? and "+ ContactsContract.Data.MIMETYPE+ "='"+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
			Cursor raw_contactCursor02 = getContentResolver().query(ContactsContract.Data.CONTENT_URI, RAW_PROJECTION03,RAW_CONTACTS_WHERE03, 
					new String[] { "" + rawcontactid }, ContactsContract.Data.DATA1 + " asc");
				
			String phonenum = null;
			// Same pattern as the name: only the number that sorts last survives, or null when
			// none is stored.
			while (raw_contactCursor02.moveToNext()) 
			{
				phonenum = raw_contactCursor02.getString(raw_contactCursor02.getColumnIndex(ContactsContract.Data.DATA1));
			}
			raw_contactCursor02.close();
			telPhoneInfo.cls_phone = phonenum;
		
			OutTelPhoneGroup.m_ArrayTelPhone.add(telPhoneInfo);
		}
		// Closed only after all members are read, since the loop iterates this cursor.
		raw_contact_idCursor.close();
	
	}
	
}
