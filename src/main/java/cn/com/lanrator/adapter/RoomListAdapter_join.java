/*
 * Shows the rooms a user can join as list rows and starts a meeting when a row is tapped. A row
 * whose room id is 0 becomes a manual-entry row. Its room id and password fields are prefilled
 * from a comma-separated history saved in shared preferences, with each entry written as
 * "id|password". Its dropdown button opens a PopupWindow that lists that history through
 * OptionsAdapter. A choice in it comes back either as a list item click or as a message to
 * MainHandler1, and both split the entry back into the two fields. Other rows show the room's
 * name, id and time, and join through StartMeeting with the saved login details.
 */
package cn.com.lanrator.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;

import com.privivia.android.ActiveMeeting7.JoinMeetActivity;
import com.privivia.android.ActiveMeeting7.OptionsAdapter;
import com.privivia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RoomListAdapter_join extends BaseAdapter {
	/**
	 * Rooms in display order. getCount, getItem and getView all index this list directly, so
	 * positions match list indexes.
	 */
	private List<Room> arrayList;
	private LayoutInflater inflater;
	private JoinMeetActivity activity;
	/**
	 * The "loginInfo" preferences. getView reads them again from the activity before it loads the
	 * join history.
	 */
	private SharedPreferences sp;
	private int roomType = 2;
	private Button but_defroom_joinroom2;
	private LinearLayout ll_roomlist_main;
	private TextView list_item_tv_empty;
	private LinearLayout list_item_empty;
	private ProgressDialog progressDialog;
	private static  final int YES_UPDATE=1;
	/**
	 * Raw history string read from preference key "join_et_roomId1", in the form
	 * "id|pass,id|pass".
	 */
	String strMeetingid="";
	
	String[] strMeeting = null;
	private LinearLayout ll_defroom_joinroom;
    private ListView listView=null;
    private PopupWindow selectPopupWindow=null;
    private int pwidth;
    private OptionsAdapter optionsAdapter=null;
    /**
     * History entries shown in the dropdown. This instance is shared with OptionsAdapter, so
     * getView clears and refills it in place instead of replacing it.
     */
    private ArrayList<String> datas=new ArrayList<String>();
    
    /**
     * These two fields point at the edit boxes of the most recently bound room-0 row. The popup
     * and both selection paths write into whichever row that is.
     */
    EditText tv_roomlist_item_password_input = null;
    EditText tv_roomlist_item_roomid_id_input = null;

	public RoomListAdapter_join(JoinMeetActivity context, List<Room> roomList,
			int type) {
		activity = context;
		roomType = type;
		arrayList = roomList;
		inflater = LayoutInflater.from(context);

		sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
	}
	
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
	    
	    MainHandler1 m_MainHandler1; 
		public int m_nSelect=-1;
		public int m_select_item=-1;

	/**
	 * Joins the room at the given position right away, building the same MeetingInfo as a tap on a
	 * normal row and then closing the activity. Any exception, such as a position outside the
	 * list, ends the call quietly and leaves the activity open.
	 */
	public void SetSelectItem1(int position) {

		try {
			Room room = arrayList.get(position);

			String nickname = sp.getString("nickname", "");
			String username = sp.getString("loginname", "");
			String password = sp.getString("password", "");

			// With no saved login name, a "guest" name plus a random code of length 4 is used.
			// With no nickname, that name is used as the nickname too.
			if (username == null || username.equals("")) {
				username = "guest" + CommonUtil.getRandomCode(4);
			}
			if ("".equals(nickname)) {
				nickname = username;
			}

			StartMeeting startMeeting = new StartMeeting();
			MeetingInfo meetingInfo = new MeetingInfo();
			// Rooms with isPermRoom 0 are joined anonymously, with isAnonymous 1. Any other value
			// sends isAnonymous 0.
			if (room.isPermRoom == 0) {
			
				meetingInfo.isAnonymous=1;
			} else {
				meetingInfo.isAnonymous=0;
			}
			meetingInfo.roomId = room.roomId;
			meetingInfo.username = username;
			meetingInfo.userpass=password;
			meetingInfo.userType=room.userRole;
			meetingInfo.roompass = room.roomPass;
			meetingInfo.nickname = nickname;
			startMeeting.start(activity, meetingInfo);
			
			activity.finish();
		} catch (Exception e) {
		}

	
		
	}

	

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		
			// Rows are recycled, so each branch below must reset every visibility, text and
			// listener that the other branch may have changed.
			if (view == null) {
				view = inflater.inflate(R.layout.activity_defroom_join_new, null);
			}
			
			final Room room = arrayList.get(i);
			
			TextView roomname = (TextView) view
					.findViewById(R.id.tv_roomlist_item_roomname_id);
			TextView roomid = (TextView) view
					.findViewById(R.id.tv_roomlist_item_roomid_id);
			TextView tv_roomlist_item_roomtime = (TextView) view
					.findViewById(R.id.tv_roomlist_item_roomtime);

			final LinearLayout join_room_item_btn = (LinearLayout) view.findViewById(R.id.join_room_item_btn);
			final ImageView join_room_item_top_btn = (ImageView) view.findViewById(R.id.join_room_item_top_btn);
			ImageView btn_select = (ImageView) view.findViewById(R.id.btn_select);
			
			roomname.setSelected(true);
			
			// room 1275 is the demo room
			if (room.roomId == 1275){
				join_room_item_top_btn.setBackgroundResource(R.drawable.join_room_item_top_bg_show);
			} else {
				join_room_item_top_btn.setBackgroundResource(0);
			}
			// Room id 0 marks the manual-entry row. Its id and time labels are hidden, and the
			// input fields and dropdown button are shown.
			if (room.roomId == 0) {
				tv_roomlist_item_password_input = (EditText) view.findViewById(R.id.tv_roomlist_item_password_input);
				tv_roomlist_item_roomid_id_input = (EditText) view.findViewById(R.id.tv_roomlist_item_roomid_id_input);
				
				TextView tv_roomlist_item_roomtime_title = (TextView) view
						.findViewById(R.id.tv_roomlist_item_roomtime_title);

				tv_roomlist_item_roomtime_title.setText(activity.getBaseContext().getString(R.string.room_password));
				roomname.setText(activity.getBaseContext().getString(R.string.join_other_room));
				roomid.setVisibility(View.GONE);
				tv_roomlist_item_roomtime.setVisibility(View.GONE);
				tv_roomlist_item_password_input.setVisibility(View.VISIBLE);
				tv_roomlist_item_roomid_id_input.setVisibility(View.VISIBLE);
				btn_select.setVisibility(View.VISIBLE);
				join_room_item_top_btn.setBackgroundResource(R.drawable.btn_click_join_room_item_top_input);
				join_room_item_top_btn.setFocusable(true);
				join_room_item_top_btn.setClickable(true);
				
				sp = activity.getSharedPreferences(
						"loginInfo", Context.MODE_PRIVATE);
				strMeetingid = sp.getString("join_et_roomId1", "");
				
				// getNode returns null only for a null input, and the preference default is "", so
				// an absent history yields an empty array and leaves the fields as they are.
				// Example: "101|abc,202|xyz" gives two entries, and the first fills the fields
				// with 101 and abc.
				strMeeting = getNode(strMeetingid,",");
				datas.clear();
				
				if (strMeeting!=null){
					for (int j = 0; j < strMeeting.length; j++) {
						datas.add(strMeeting[j]);
					}
					
					if (strMeeting.length>0){
						String[] stridpassword = getNode(strMeeting[0],"|");
						
						if (stridpassword.length>0){
							tv_roomlist_item_roomid_id_input.setText(stridpassword[0]);
						}
						
						if (stridpassword.length>1){
							tv_roomlist_item_password_input.setText(stridpassword[1]);
						}
						
					}
					
				}
				
				// A new handler is created each time this row is bound, and it belongs to the
				// thread running getView. It is handed to each OptionsAdapter that initPopuWindow
				// builds.
				m_MainHandler1 = new MainHandler1(); 

				btn_select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The popup is sized to the room id field's current width. It is rebuilt
						// on every tap, so it picks up the latest history and width.
						int width = tv_roomlist_item_roomid_id_input.getWidth();
				        pwidth=width;
				        // 初始化PopupWindow
				        initPopuWindow();
				       
				        // 有历史记录时才弹出下拉列表
				        if(datas.size()>=1){
				            popupWindwShowing();
				        }
					}
				});

				join_room_item_top_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String roomId = tv_roomlist_item_roomid_id_input.getText().toString();
						String roompass = tv_roomlist_item_password_input.getText().toString();

						// The room id and then the password must both be non-empty before JoinRoom
						// is called, and the history list is passed along with them. Whichever one
						// is empty first gets an info dialog and takes focus.
						if (roomId!=null&&!"".equals(roomId)){
							if (roompass!=null&&!"".equals(roompass)){
								// 调用加入房间
								activity.JoinRoom(roomId,roompass,datas);
							}else{
								CommonUtil.showInfoDialog(activity, activity.getString(R.string.join_roompwd_isnull));		
								tv_roomlist_item_password_input.setFocusable(true);
								tv_roomlist_item_password_input.setFocusableInTouchMode(true);
								tv_roomlist_item_password_input.requestFocus();
							}
						}else{
							CommonUtil.showInfoDialog(activity, activity.getString(R.string.join_roomid_isnull));		
							tv_roomlist_item_roomid_id_input.setFocusable(true);
							tv_roomlist_item_roomid_id_input.setFocusableInTouchMode(true);
							tv_roomlist_item_roomid_id_input.requestFocus();
						}
					}
				});
			} else {
				((TextView) view.findViewById(R.id.tv_roomlist_item_roomtime_title)).setText(R.string.room_time);
				roomid.setVisibility(View.VISIBLE);
				tv_roomlist_item_roomtime.setVisibility(View.VISIBLE);
				view.findViewById(R.id.tv_roomlist_item_password_input).setVisibility(View.GONE);
				view.findViewById(R.id.tv_roomlist_item_roomid_id_input).setVisibility(View.GONE);
				btn_select.setVisibility(View.GONE);
				// The listener is removed because a recycled view may still carry the manual-entry
				// row's join handler.
				join_room_item_top_btn.setOnClickListener(null);
				join_room_item_top_btn.setFocusable(false);
				join_room_item_top_btn.setClickable(false);

				roomname.setText(room.roomName);
				roomid.setText(room.roomId + "");

				if (room.isPermanent == 1) {
					tv_roomlist_item_roomtime.setText(activity
							.getString(R.string.join_time_forever));		
				}else{

					// 如果不是永久的,时间设置为5-11 16:30
					if(room.startTime != null && room.startTime.length() > 0){
					// Drops the first five characters of the stored start time. For a value shaped
					// like the Chinese comment's "5-11 16:30" example, that leaves just the month,
					// day and time.
					tv_roomlist_item_roomtime.setText(room.startTime.substring(5));
					}else{
					tv_roomlist_item_roomtime.setText(""); // a reused row: clear the last room's time
					}
				}
			}

			// Tapping a row takes one of three paths. The demo room starts a meeting with the id
			// taken from a string resource and the login name, or a guest name, as nickname. Room
			// 0 only moves focus to the entry row's join button. Any other room joins with the
			// saved credentials and closes the activity.
			join_room_item_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 调用加入房间

					if (room.roomId == 1275){

						String username = sp.getString("loginname", null);
						if (username == null || username.equals("")) {
							username = "guest" + CommonUtil.getRandomCode(4);
						}						
						
						StartMeeting startMeeting=new StartMeeting();
						final String demoId=activity.getString(R.string.demo_meeting_id);
						
						MeetingInfo meetingInfo=new MeetingInfo();
						meetingInfo.nickname = username;
						meetingInfo.roomId=Integer.parseInt(demoId);
						meetingInfo.roompass = "DEMO_ROOM_PASSWORD";
						
						startMeeting.start(activity,meetingInfo);
					} else if (room.roomId == 0) {
						join_room_item_top_btn.requestFocus();
					} else {
						
						String nickname = sp.getString("nickname", "");
						String username = sp.getString("loginname", "");
						String password = sp.getString("password", "");
						
						if (username == null || username.equals("")) {
							username = "guest" + CommonUtil.getRandomCode(4);
						}
						if ("".equals(nickname)) {
							nickname = username;
						}
						
						StartMeeting startMeeting = new StartMeeting();
						MeetingInfo meetingInfo = new MeetingInfo();
						
						if (room.isPermRoom == 0) {
							meetingInfo.isAnonymous=1;
						} else {
							meetingInfo.isAnonymous=0;
						}
							
							meetingInfo.roomId = room.roomId;
							meetingInfo.username = username;
							meetingInfo.userpass=password;
							meetingInfo.userType=room.userRole;
							meetingInfo.roompass = room.roomPass;
							meetingInfo.nickname = nickname;
							startMeeting.start(activity, meetingInfo);
							
							activity.finish();
						
					}

				}
			});
			
			return view;
		}
	
	/**
	 * Splits str on the literal separator splid and returns the pieces in order. A null input
	 * returns null. A trailing separator adds no empty piece: "a,b," gives ["a","b"], and "" gives
	 * an empty array.
	 */
	public static String[] getNode(String str,String splid) {
		String[] strArray = null;
		if (str != null) {
			int splidlen = splid.length();
			Vector<String> v = new Vector<String>();
			int begin = 0;
			while (str.indexOf(splid, begin) > 0) {
				int end = str.indexOf(splid, begin);
				v.addElement(str.substring(begin, end));
				// Moving past the whole separator lets multi-character separators work. For ",",
				// an end of 3 moves begin to 4.
				begin = end + splidlen;
			}
			if (begin < str.length()) {
				v.addElement(str.substring(begin));
			}

			strArray = new String[v.size()];
			for (int i = 0; i < v.size(); i++) {
				strArray[i] = v.elementAt(i);
			}
			return strArray;
		} else {
			return strArray;
		}
	}

	
	
	/**
	 * Builds a fresh dropdown over the current history list. It must run before popupWindwShowing,
	 * which uses selectPopupWindow.
	 */
	private void initPopuWindow() {
		 
        LayoutInflater inflater=activity.getLayoutInflater();
         
        View loginwindow=inflater.inflate(R.layout.options, null);
        listView=(ListView) loginwindow.findViewById(R.id.list);
        optionsAdapter=new OptionsAdapter(activity, m_MainHandler1,datas);
        listView.setAdapter(optionsAdapter);
         
        // The final true makes the popup focusable. Together with outside touch and a non-null
        // background, this lets a tap outside the popup close it.
        selectPopupWindow=new PopupWindow(loginwindow , pwidth, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
         
        //设置listView的item事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// The clicked entry is split on "|". The id fills the room id field, and the
					// password fills its field only if the entry has one. Parse or index errors
					// are ignored, and the popup is still dismissed.
					String[] stridPass = getNode(datas.get(arg2),"|");
					
					if (stridPass.length>0){
						tv_roomlist_item_roomid_id_input.setText(stridPass[0]);
					}
					
					if (stridPass.length>1){
						tv_roomlist_item_password_input.setText(stridPass[1]);
					}
					
				}catch (Exception e) {
				}
				
				selectPopupWindow.dismiss();
				
			}
		});
    }
    
    /**弹出PopupWindow*/
    public void popupWindwShowing(){
    	// Anchors the popup just under the room id field, shifted up 3 pixels so it sits against
    	// the field.
    	selectPopupWindow.showAsDropDown(tv_roomlist_item_roomid_id_input,0,-3);
    }


	/**
	 * Handles selections that OptionsAdapter posts through the handler it was given. The default
	 * constructor uses the looper of the thread that creates the handler, here the one running
	 * getView.
	 */
	public class MainHandler1 extends Handler {

		public MainHandler1() {
		}
		public MainHandler1(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();

			switch (msg.what) {
			case 1:
				// Message code 1 carries the chosen history index under "selIndex". That entry
				// fills the two fields the same way a list item click does, and then the popup
				// closes.
				int selIndex = data.getInt("selIndex");

				String[] stridPass = getNode(datas.get(selIndex),"|");
				
				if (stridPass.length>0){
					tv_roomlist_item_roomid_id_input.setText(stridPass[0]);
				}
				
				if (stridPass.length>1){
					tv_roomlist_item_password_input.setText(stridPass[1]);
				}
				
				selectPopupWindow.dismiss();
				
				break;
			}

		}
	}
    
}
