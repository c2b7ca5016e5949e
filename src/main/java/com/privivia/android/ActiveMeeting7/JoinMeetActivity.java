/*
 * Lets the user pick a meeting room and join it. On setup, a logged-in user's rooms are fetched
 * from the server, and a fixed demo room and then a blank placeholder are appended. The list is
 * shown as a single-row grid. JoinRoom has the server verify a room key and password; on success
 * it fills a MeetingInfo, rewrites the saved room history and nickname, starts the meeting and
 * closes this screen. findViewById uses mContext, so loadViewLayout must run first.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.lanrator.adapter.RoomListAdapter_join;
import cn.com.lanrator.parser.JoinRoomRtParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.vo.JoinRoomRtVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class JoinMeetActivity extends BaseActivity {
	private Context  mContext;
	private LayoutInflater inflater;
	private static GridView lv_myroom_myroom;
	private RelativeLayout joinMeetActivity_rlayout;
	private Button but_join_cancel;
    private SharedPreferences sp;
    private int userId,densityDpi;
    private String m_nickname;
	/**
	 * Rooms shown in the grid, including the appended demo and blank entries; stays null until
	 * SetRoomList runs, and onKeyDown and JoinRoom both check for that.
	 */
	List<Room>  m_roomList = null;
	private  static RoomListAdapter_join roomListAdapter;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_join);
		mContext = this;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		try{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//键盘服务
		}catch(Exception e){}
		return super.onTouchEvent(event);
	}	
	
	public void SetEditKeyGone(){
		try{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//键盘服务
		}catch(Exception e){}
	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		
		// 左键时选中房间列表的最后一项
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && m_roomList != null) // null: the list has not loaded
		{
			lv_myroom_myroom.requestFocusFromTouch(); 
			// The last index is the blank placeholder SetRoomList appends: with two server rooms
			// the list holds 2 + demo + blank = 4 entries, so left selects index 3.
			lv_myroom_myroom.getChildAt(m_roomList.size()-1).setSelected(true);
			lv_myroom_myroom.setSelection(m_roomList.size()-1);
		}else
			ret = super.onKeyDown(keyCode, event);
		
		return ret;
	}
	@Override
	protected void findViewById() {
		inflater = LayoutInflater.from(this);
		lv_myroom_myroom = (GridView) findViewById(R.id.lv_myroom_myroom_2);
		but_join_cancel=(Button)findViewById(R.id.but_join_cancel);
		joinMeetActivity_rlayout=(RelativeLayout)findViewById(R.id.joinMeetActivity_rlayout);
        WindowDisplay.setWindowDisplay(mContext,joinMeetActivity_rlayout);
        densityDpi=WindowDisplay.getDialogDisplayDpi(mContext, joinMeetActivity_rlayout);
        Log.i("info", densityDpi+"");
        
        sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        // A missing key yields 0, which the branch below treats as not logged in.
        userId=sp.getInt("userId", 0);
		// The request is built even without a login but is sent only when userId is non-zero.
		Request request=new Request();
		request.context=JoinMeetActivity.this;
		request.requestUrl=R.string.api_method_join_room_get;
		request.jsonParser=new  RoomParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("userId", userId+"");
		requestDataMap.put("type", "2");
		request.requestDataMap=requestDataMap;
		if(userId!=0){//已经登录
			getDataFromServer(request, new DataCallback<List<Room>>() {
				@Override
				public void processData(List<Room> paramObject, boolean paramBoolean) {
					Room room = new Room();
					room.roomId = 1276;
					room.roomName = JoinMeetActivity.this.getString(R.string.tv_HD_meet_demo);
					room.roomPass = "123456";
					// A null or empty reply is replaced by a new list, so SetRoomList always
					// receives a non-null list that ends with the demo room.
					if(paramObject==null||paramObject.size()==0){
						paramObject=new ArrayList<Room>();
						paramObject.add(room);//未进入过房间要一个默认房间
					}else{
						paramObject.add(room);//则在末尾添加一个默认房间
					}
					SetRoomList(paramObject);
				}
			});
		}else{//未登录
			Room room = new Room();
			room.roomId = 1276;
			room.roomName = JoinMeetActivity.this.getString(R.string.tv_HD_meet_demo);
			room.roomPass = "123456";

			List<Room> paramObject=new ArrayList<Room>();
			paramObject.add(room);//未进入过房间要一个默认房间
			
			SetRoomList(paramObject);
		}
	}
	
	/**
	 * Appends the placeholder to the list it is given, rather than to a copy, and then keeps that
	 * same list in m_roomList.
	 */
	public void  SetRoomList(List<Room> RList){
		Room room = new Room();
		room.roomId = 0;
		room.roomName = "";
		room.roomPass = "";
		RList.add(room);// 在末尾添加一个空白
		m_roomList=RList;
		int width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		// Each entry gets a fifth of the screen width. For example, 3 entries on a 1280-pixel-wide
		// screen give a grid 3*1280/5 = 768 wide and 1280/5-10 = 246 high.
		int gviewsW = RList.size()*width/5;
		LinearLayout.LayoutParams paramsl = new LinearLayout.LayoutParams(gviewsW, width/5-10);
		paramsl.gravity = Gravity.TOP;
		lv_myroom_myroom.setLayoutParams(paramsl);// 重新设置房间列表的宽高						
		roomListAdapter = new RoomListAdapter_join(JoinMeetActivity.this,RList,2);
        // One column per entry lays the rooms out as a single horizontal row.
        lv_myroom_myroom.setNumColumns(RList.size());
		lv_myroom_myroom.setAdapter(roomListAdapter);
		lv_myroom_myroom.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);	
		lv_myroom_myroom.setSelection(0);
		lv_myroom_myroom.setFocusable(true);
		lv_myroom_myroom.setFocusableInTouchMode(true);	
		lv_myroom_myroom.requestFocus();
	}
	
	@Override
	protected void processLogic() {
		m_nickname=getIntent().getStringExtra("nickname");
	}

	@Override
	protected void setListener() {
		but_join_cancel.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_join_cancel:
			this.finish();
			break;

		default:
			break;
		}
	}
	/**
	 * roomId is sent as the room key and must parse as an int on success. datas holds saved
	 * "roomId|password" history entries and is changed in place.
	 */
	public void JoinRoom(final String roomId, final String roompass,final ArrayList<String> datas)
	{
		SetEditKeyGone();
		
		// A missing nickname becomes "guest" plus CommonUtil.getRandomCode(4), and it is kept in
		// m_nickname so later joins reuse it.
		if(m_nickname==null||m_nickname.equals(""))
			m_nickname="guest"+CommonUtil.getRandomCode(4);
		final	String nickname=m_nickname;
		
			Request request=new Request();
			request.context=context;
			request.requestUrl=R.string.api_method_room_join_verify_rt;
			request.jsonParser=new  JoinRoomRtParser();
			TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
			requestDataMap.put("roomKey", roomId);
			requestDataMap.put("roompass", roompass);
			requestDataMap.put("userId", userId+"");	
			request.requestDataMap=requestDataMap;
			getDataFromServer(request, new DataCallback<JoinRoomRtVo>() {
				@Override
				public void processData(JoinRoomRtVo joinResult, boolean paramBoolean) {
				
				// 200 starts the meeting; 400 and 404 each show their own message, and any other
				// code shows a generic failure message.
				int recode=joinResult.getRecode();
				if(200 == recode){
					
					StartMeeting StartMeet=new StartMeeting();
					
						MeetingInfo info=new MeetingInfo();
						// parseInt throws NumberFormatException if the key is not a plain decimal
						// number.
						info.roomId = Integer.parseInt(roomId);
						info.roompass = roompass;
						info.userType = joinResult.getUserRole();
												
						info.isAnonymous=1;
						if(joinResult.getUserRole()!=0)//普通用户
							info.isAnonymous=0;
						
						// A listed room that is permanent, or any listed room under login mode 0
						// or 1, joins with the stored login name and password and the list's saved
						// room password; the first match wins.
						if(m_roomList!=null){
								for(int i=0;i<m_roomList.size();i++)
								{	
								if(m_roomList.get(i).roomId==info.roomId &&
										(m_roomList.get(i).isPermRoom==1||
										joinResult.getRoomLoginMode()==1||
										joinResult.getRoomLoginMode()==0))
								{
									info.isAnonymous=0;
									info.username=sp.getString("loginname", "");
									info.userpass = sp.getString("password", "");//当在房间列表里找到以前收藏房间才把这个密码传给加入进去
									info.roompass = m_roomList.get(i).roomPass;
									break;
								}				
								}

						}
						// Login mode 0 or 1 applies even for unlisted rooms and resets roompass to
						// the typed value. As a result, the list's password survives only a match
						// made through isPermRoom.
						if(joinResult.getRoomLoginMode()==1||
								joinResult.getRoomLoginMode()==0)
						{
							info.isAnonymous=0;
							info.username=sp.getString("loginname", "");
							info.userpass = sp.getString("password", "");
							info.roompass = roompass;
						}
						
						info.nickname = nickname;

						// Built from the parsed int, so a typed key "007" is stored as "7". The
						// duplicate check uses the typed password.
						String strRoomID = String.valueOf(info.roomId);
						for(int i=0;i<datas.size();i++){//如果存在(房号+密码)就把它删除掉以后用新的替换
							if((strRoomID + "|" + roompass).equals(datas.get(i))){
								datas.remove(i);
								break;
							}
						}
						// Dropping the last entry when more than four remain caps the history at
						// five: five entries plus a new room become four, then five after the
						// insert.
						try{
							if(datas.size()>4)
							{
								int nNodeSize = datas.size();
								if(nNodeSize > 0)
									datas.remove(nNodeSize-1);
							}
						}catch(Exception e){}
						
						datas.add(0,strRoomID + "|" + roompass);//不管是否有重复最新的房间都要放到datas的第一个
						
						// Joins the entries with a trailing comma, e.g. ["12|a", "7|b"] becomes
						// "12|a,7|b,".
						String strjoin_et = ""; 
						for(int i=0;i<datas.size();i++)
						{
							strjoin_et += datas.get(i)+",";
						}
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("join_et_roomId1", ""+strjoin_et);//把房间号加进去后再次保存
						ed.putString("nickname", ""+nickname);//用于记录当前用来登录的昵称
						// commit writes synchronously, so the history is stored before the meeting
						// starts.
						ed.commit();
												
						StartMeet.start(JoinMeetActivity.this,info);							
						
						JoinMeetActivity.this.finish();
				}else if(400 == recode){
					Toast.makeText(JoinMeetActivity.this, R.string.join_room_notexist, Toast.LENGTH_SHORT).show();
				}
				else if(404 == recode){
					Toast.makeText(JoinMeetActivity.this, R.string.join_roompass_error, Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(JoinMeetActivity.this, R.string.get_data_from_fail, Toast.LENGTH_SHORT).show();
				}
				}
			});
		}

	}
