/*
 * Runs the home screen: it goes fullscreen, opens a camera for a live preview on a surface, and
 * wires six image buttons that check the network and then log in with the stored credentials
 * before opening other screens. Two runnables on a main-looper handler only post messages to
 * InviteHandler. The handler runs the room-count query or the invite check, then reposts the same
 * runnable, so each runs in a loop every 30 or 60 seconds. onResume starts both loops, onPause
 * stops the room-count loop, and onStop stops both and releases the camera. Invites already seen
 * are remembered in shared preferences so the invite dialog appears only for new ones.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.InviteCheckParser;
import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.utils.CameraPreview;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.ExitApplication;
import cn.com.lanrator.utils.HttpUtil;
import cn.com.lanrator.view.CustomStyleDialog;
import cn.com.lanrator.vo.InviteRoom;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;

import com.privivia.android.dialog.Audio_parameter_Dlg;
import com.privivia.android.dialog.ShowIntiveMeetingDialog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * The screen's work happens in the BaseActivity hooks findViewById and loadViewLayout, the click
 * handler and the lifecycle callbacks. Many fields are public static so other classes can reach
 * the invite dialog, the user details and the room count.
 */
public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";

    /**
     * Values for the "openType" intent extra; login2 sends OPEN_TYPE_CONTACT.
     */
    public static final String OPEN_TYPE_ORG_NEW_MEETING = "isFromMainStartOrgUserNewRoom";
    public static final String OPEN_TYPE_PERSON_FREE_MEET = "isFromPersonFreeMeeting";
    public static final String OPEN_TYPE_CONTACT = "isFromPersonContactCreate";
    public static final String OPEN_TYPE_ORG_ALREADY_MEET = "isFromOrgAlreadyRoom";
    public static final String OPEN_TYPE_MEETING_FEE = "isFromMainStartInviteNeedFee";
    
    //是否允许通话器 机型标准
    public static boolean m_CanChangePlayDevice=true;
    //静态接受 及 邀请框 静态变量
    public static ShowIntiveMeetingDialog m_showIntiveMeetingDialog = null;
    /**
     * showAudio_parameter_Dlg dismisses the dialog held here before it stores a new one.
     */
    public static Audio_parameter_Dlg m_Audio_parameter_Dlg = null;
    
	/**
	 * Each invite check copies these from preferences ("username", "mphone", "email") and sends
	 * them as the query.
	 */
	public static String m_UserNamestatic="";
	public static String m_Phonestatic="";
  	public static String m_Emailstatic="";	
    
	/**
	 * findViewById rebuilds this handler. The pollers and hasNetWork post to whatever instance it
	 * holds at that moment.
	 */
	public static InviteHandler m_inviteHandler = null;
  
    private TextView m_main_tab_unread_tv;
    
    private Context m_context;
    
    /**
     * Size of the room list from the last successful query. It is 0 when the list is empty or no
     * user id is stored, and it keeps its old value while there is no network.
     */
    public static int m_joinmeetingCount = 0;
    
    /**
     * Message codes that InviteHandler switches on.
     */
    public static final int MSG_ROOM_COUNT = 1;
    public static final int MSG_INVITE_CHECK = 2;
    public static final int MSG_NET_ERROR = 3;
    //轮询任务
    Runnable roomCountPoller = new Runnable() {
		// Does no network work itself. It only posts MSG_ROOM_COUNT, and the handler reposts this
		// runnable after 30 s.
		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_ROOM_COUNT;
			m_inviteHandler.sendMessage(message);
		}
	};
	Runnable inviteCheckPoller = new Runnable() {
		// Same pattern as roomCountPoller, but with MSG_INVITE_CHECK and a 60 s repost.
		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_INVITE_CHECK;
			m_inviteHandler.sendMessage(message);
		}
	};

	private ImageView audio_parameter_id,home_set_btn_id,voice_ceshi_id;
	private ImageView open_meeting_btn_id,video_parameter_id,contact_parameter_id;
	private TextView banbenhao_id;
	/**
	 * Set by SetCameraOpen. It is null when opening failed or after SetCameraRelease.
	 */
	private Camera camera = null; 
	private LinearLayout activemain; 
	private SurfaceHolder sh ;
	private SurfaceView sv ;
	private Typeface tf;
	private SharedPreferences sp;	
	private String username;	
	private String password;
	/**
	 * Taken from the launch intent. After a silent login succeeds, login2 stores it as
	 * "enterprisename".
	 */
	private String liveuc_regname="";
	/**
	 * Bound to the main looper, so the pollers and the work they trigger run on the UI thread.
	 */
	private Handler _mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Context used to build the invite dialog. If it equals the contact-group screen, the dialog
	 * is not shown.
	 */
	public static Activity m_STATICACTIVITY=null;
	/**
	 * True only while the intent-driven login from findViewById is pending. login2 then saves the
	 * enterprise name instead of opening a screen, and clears the flag when the reply arrives.
	 */
	public boolean isNeedLoginFirst = false;
	boolean m_isfirstconnect = true;
    private String mobiles ="";   
	/**
	 * Set in onResume and onPause. A room-count message that is already queued checks it and skips
	 * the query while paused.
	 */
	public boolean m_isPause=false;
	
	public void SetConnect()
	{
	
	}
	
	@Override
	protected void findViewById() {
	// Only hardware reporting "bigfish" (compared without case) sets the static flag to true;
	// every other device sets it to false.
	if(Build.HARDWARE.compareToIgnoreCase("bigfish")==0)
	{
		m_CanChangePlayDevice=true;
	}
	else
	{
		m_CanChangePlayDevice=false;
	}
    //---------初始化定时处理信息 如是否有邀请信息 包括会议信息 参会数据清楚等-------------------
    try{
	    m_inviteHandler=new InviteHandler(); // bound to this instance: an earlier one's is stale
    } catch(Exception ee){}
    //--------------------------------
    SetCameraRelease(); 
 	//----------------------取消状态栏和标题栏-----------------------------	
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	
	// setFlags with the same value as mask changes only that bit, so fullscreen and keep-screen-on
	// both stay set.
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	//---------------------当前页面上下文 描述指定的context的列表-------------
	m_context = this;
    //------------------显示邀请信息的条数------------------
	m_main_tab_unread_tv = (TextView) findViewById(R.id.main_tab_unread_tv);
    //---------------------获得页面上个控件id-----------------------------------------------------------
    open_meeting_btn_id = (ImageView) findViewById(R.id.open_meeting_btn_id);
    video_parameter_id = (ImageView) findViewById(R.id.video_parameter_id);    
    audio_parameter_id = (ImageView) findViewById(R.id.audio_parameter_id);
    home_set_btn_id = (ImageView) findViewById(R.id.home_set_btn_id);
    voice_ceshi_id = (ImageView) findViewById(R.id.voice_ceshi_id);
    contact_parameter_id = (ImageView) findViewById(R.id.contact_parameter_id);
    activemain = (LinearLayout) findViewById(R.id.activemain);
    banbenhao_id = (TextView) findViewById(R.id.banbenhao_id);
    //---------------------给控件添加监听器处理--------------------------------------------
    open_meeting_btn_id.setOnClickListener(this);
    video_parameter_id.setOnClickListener(this);
    audio_parameter_id.setOnClickListener(this);
    home_set_btn_id.setOnClickListener(this);
    voice_ceshi_id.setOnClickListener(this);
    contact_parameter_id.setOnClickListener(this);
    //--------------------透明色处理---------------    
    activemain.getBackground().setAlpha(100);
    
    sv = (SurfaceView) findViewById(R.id.sv_main_video); 
    
    // The same "loginInfo" preferences are read by the click handlers, the pollers and the login
    // callbacks.
    sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    //---------------------版本显示--------------------
    banbenhao_id.setText(getString(R.string.about_versionname)+getViersion1());
    
    // A failed open leaves camera null. The user then gets a toast and no preview is built.
    SetCameraOpen();
 	if(camera==null)
 	{
 		Toast.makeText(this, getString(R.string.find_camera_isnull),Toast.LENGTH_SHORT).show();
 	}else
 	{
 		try{
 			// Exceptions from building the preview are swallowed, so the rest of setup still runs.
 			new CameraPreview(this, camera,sv);
 		}catch(Exception ee){}
 	}
 	
    //---------------------解析上一个页面传递过来的信息--------------------
	Bundle bundle = getIntent().getExtras();
	// A silent login happens only when the intent carries a non-empty reg name, user name and
	// password. For example, reg name "r1" and user "u1" give the login name "r1|u1".
	if(bundle!=null)
	{
 	liveuc_regname = bundle.getString("liveuc_regname");
	String liveuc_username = bundle.getString("liveuc_username");
	String liveuc_password = bundle.getString("liveuc_password");
  
	if(!CommonUtil.isEmpty(liveuc_regname)&&
			!CommonUtil.isEmpty(liveuc_username)&&
			!CommonUtil.isEmpty(liveuc_password)){
		username = liveuc_regname+"|"+liveuc_username; 
		password = liveuc_password; 
		isNeedLoginFirst = true;
		login2(false);
	}
	}
	}
	
	/**
	 * Returns the package's versionName, or "" if the package lookup throws NameNotFoundException.
	 */
	public String getViersion1() {  
	    PackageManager pm= this.getPackageManager();  
	    PackageInfo ifno=null;  
	    String version="";
		try {
			ifno = pm.getPackageInfo(this.getPackageName(), 0);
			 version = ifno.versionName;  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
	    return version;  
	}  
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	 
    	 boolean ret=false;
    	 // Only the first press of Back, not auto-repeats, opens the exit confirmation, and the
    	 // key is reported as handled. All other keys go to the default handling.
    	 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
             backListener(0);
             ret =true;
         } 
         else
         {
        	 ret = super.onKeyDown(keyCode, event);
         }
    	return ret;
    }
    /**
     * The argument is not read, and the method returns true every time. Confirming closes the app;
     * cancelling only dismisses the dialog.
     */
    private Boolean backListener(int nTmp)
    {      	
    		CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(MainActivity.this);   
 		    builder.setTitle(getString(R.string.prompt))  
 		      .setMessage(getString(R.string.exit_not))  
 		      .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {   //设置确定按钮
 		          public void onClick(DialogInterface dialog, int which) {   
 		              // The camera is released before System.exit ends the process.
 		              SetCameraRelease();
 		              finish();
 		              System.exit(0);   
 		          } 
 		      }) 
 		      .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {  //设置取消按钮
  		          public void onClick(DialogInterface dialog, int which) {   
  		        	dialog.dismiss();
  		          } 
  		      })
 		     .create().show();
    	return true;
    }
    
  //-------------------在相关界面中检测摄像头及打开 释放检测-------------------
    public void SetCameraOpen()
    {
        // Camera.open(int) takes a camera index. Here the facing constants serve as that index:
        // front is 1, back is 0.
        int nCameraID=Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera counts and Camera.open(int) exist only from API 9. Older devices use
        // Camera.open(), which opens the default camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // 只有Level 9才开始支持多个摄像头
            if (Camera.getNumberOfCameras()>1){
                try {
                    camera = Camera.open(nCameraID); // 取前置摄像头
                } catch (Exception ex){ 
                	ex.printStackTrace();
                }        
            }
            else{
                try {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK); // 取后置摄像头
                } catch (Exception ex){ 
                	ex.printStackTrace();
                }
            }
        }
        else{ 
            try {
                camera = Camera.open();
            } catch (Exception ex)
            {
            	ex.printStackTrace();
            }
        }
    }

    /**
     * Stops the preview, clears the buffer callback, then releases the camera. Setting camera to
     * null makes repeated calls do nothing, and exceptions are swallowed so the lifecycle
     * callbacks always finish.
     */
    public void SetCameraRelease()
    {
    	try{
        	if(camera != null){ 
                camera.stopPreview(); 
                camera.setPreviewCallbackWithBuffer(null);
                camera.release(); 
                camera = null;
            } 
        }catch(Exception  ee){}
    }
  	//-----------------消息类型 会议人员数处理-----------------
    public class InviteHandler extends Handler{
        /**
         * Without a Looper argument the handler binds to the looper of the thread that constructs
         * it.
         */
        public InviteHandler(){
        }
        public InviteHandler(Looper L){
        	super(L);
        }
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	// Each poll case does its work first and then reposts its runnable. The loop keeps
        	// going until removeCallbacks in onPause or onStop.
        	switch(msg.what){
        	case MSG_ROOM_COUNT:
        		SetBottonCountHandle();
        		// 30000 ms, so the room count refreshes about every 30 seconds while resumed.
        		_mainHandler.postDelayed(roomCountPoller, 30000);
        		break;
        	case MSG_INVITE_CHECK:
        		SetIntiveMeeting();
        		// 60000 ms. onPause does not remove this runnable, so invite checks keep running
        		// while paused, until onStop.
        		_mainHandler.postDelayed(inviteCheckPoller, 60000);
        		break;
        	case MSG_NET_ERROR:
        		// Reached only through hasNetWork, so the error dialog appears when a button is
        		// pressed with no network.
        		CommonUtil.showInfoDialog(m_context, getString(R.string.net_error), R.string.comm_dialog_title, R.string.comm_dialog_positive, null);
        	    break;
        	}           
        }
    }   

	@Override
	protected void loadViewLayout() 
	{    
		  setContentView(R.layout.activity_main);
		  // Registers this activity with the ExitApplication singleton.
		  ExitApplication.getInstance().addActivity(this); 
		  
		}
	@Override
	protected void onResume() {
		super.onResume();
		try{
		// Removing any pending posts first keeps repeated resumes from starting extra loops.
		_mainHandler.removeCallbacks(roomCountPoller);
		_mainHandler.removeCallbacks(inviteCheckPoller);
		}catch(Exception ex){}
		// Both loops make their first run 1 s after resume instead of waiting a full period.
		_mainHandler.postDelayed(roomCountPoller, 1000);
		_mainHandler.postDelayed(inviteCheckPoller, 1000);
		m_isPause=false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		m_isPause=true;
		// Only the room-count loop stops here. m_isPause also makes any room message already in
		// the queue skip its query.
		_mainHandler.removeCallbacks(roomCountPoller);
	}

	@Override
	protected void processLogic() {
	 
	}
	
	/**
	 * Returns early with no network and leaves the badge as it was. With userId 0 the badge is
	 * hidden. Otherwise it requests the user's rooms with type "2" and, when the reply arrives,
	 * shows the list size: for example, 3 rooms show "3", and an empty or null list hides the
	 * badge.
	 */
	public void SetButtonCount()
	{
		  if(!HttpUtil.hasNetwork(context)) {return;}
	      int userId = sp.getInt("userId", 0);
		  //获取会议列表
		  Request request = new Request();
		  request.context = this;
		  request.requestUrl = R.string.api_method_room_get;
		  request.jsonParser = new RoomParser();
		  TreeMap<String, String> room = new TreeMap<String, String>();
		  room.put("userId", String.valueOf(userId));
		  room.put("type", "2");
		  request.requestDataMap = room;
		  // Any progress dialog is closed before this background poll is sent.
		  this.closeProgressDialog();
		  if(userId!=0){
			  this.getDataFromServer1(request,new DataCallback<List<Room>>() {
					@Override
					public void processData(List<Room> paramObject, boolean paramBoolean) {
						closeProgressDialog();
						if(paramObject!=null&&paramObject.size()!=0){
							m_main_tab_unread_tv.setVisibility(View.VISIBLE);							
							m_joinmeetingCount =paramObject.size();							
							m_main_tab_unread_tv.setText(String.valueOf(m_joinmeetingCount));
						}
						else
						{
							m_joinmeetingCount =0;							
							m_main_tab_unread_tv.setVisibility(View.GONE);
						}
					}
				});
		  }
		  else
		  {
			 m_joinmeetingCount =0;							
			m_main_tab_unread_tv.setVisibility(View.GONE);
		  }
	}
	
	@Override
	protected void setListener() {
	 
	}

	private void buttonFoceView(Button button){
	}
	 
	  /**
	   * When there is no network it posts MSG_NET_ERROR, so the dialog is shown through the
	   * handler, and returns false so the caller skips its action.
	   */
	  public boolean hasNetWork()
	  {
		 boolean canConnect=true;
		 if(!HttpUtil.hasNetwork(context)) 
		 {
			 canConnect=false;
			 Message message = new Message();
			 message.what = MSG_NET_ERROR;
			 m_inviteHandler.sendMessage(message);
		 }
		 return canConnect;
	  }
 
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		//---------------------进入申请会议页面----------------------
		case R.id.open_meeting_btn_id:
			// The stored nickname is passed on even when it is null.
			if(hasNetWork()){
			String nickname = sp.getString("nickname",null);
			Intent intent = new Intent(MainActivity.this,JoinMeetActivity.class);
		    intent.putExtra("nickname", nickname);
			startActivity(intent);
			}
			break;
		//-----------------------video --------------	    		  
		case R.id.video_parameter_id:
			// Runs login with the stored credentials; success opens StartRoomActivity.
			if(hasNetWork()){
			username = sp.getString("loginname",null);
		    password = sp.getString("password",null);
		    login(true);
			}
			break;
		//--------------------------------------
			   		  
		case R.id.contact_parameter_id:
			// Runs login2; success opens a contact-group screen.
			if(hasNetWork()){
			username = sp.getString("loginname",null);
		    password = sp.getString("password",null);
		    login2(true);
			}
			break;
			   		  
		case R.id.audio_parameter_id:
			// Runs login1; success opens UserSetActivity.
			if(hasNetWork()){
			username = sp.getString("loginname",null);
		    password = sp.getString("password",null);
		    login1(true);
			}
			break;
		// The voice-test dialog opens without a network check.
		case R.id.voice_ceshi_id:
			 showAudio_parameter_Dlg();
			break;
		case R.id.home_set_btn_id:
			
				// Opens the system Settings screen. If starting it throws, a toast says the
				// function is unavailable.
				try{
					Intent intent = new Intent(Settings.ACTION_SETTINGS );
	                startActivityForResult(intent,0);
				} catch (Exception ex){
					Toast.makeText(this,getString(R.string.system_hidden_function),Toast.LENGTH_SHORT).show();
				}
			 
			break;
		default:
			Toast.makeText(getApplicationContext(),getString(R.string.main_msg), Toast.LENGTH_LONG).show();
			break;
		}
		
	}
	/**
	 * Runs only when both username and password are non-null and non-empty. A reply with code 200
	 * saves the returned profile and opens StartRoomActivity. Any other code, or a null reply
	 * (treated as code 0), opens Login1Activity with pagename "login". Empty credentials open the
	 * login screen only when isShowLoginDg is true.
	 */
	private void login(final boolean isShowLoginDg) {
		if (username!=null&&password!=null&&!username.equals("")&&!password.equals("")) {;
			sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			String enterprisename = sp.getString("enterprisename","");
			int userId = sp.getInt("userId", 0);
			if(userId!=0){
				if(enterprisename.equals("")){
					//个人用户进入主页
				}else{
					//企业注册企业更新视频交换机资源
				}
			}
			Request request = new Request();
			request.context = context;
			request.requestUrl = R.string.api_method_login;

			TreeMap<String, String> user = new TreeMap<String, String>();
			user.put("username", username);
			user.put("password", password);
			request.requestDataMap = user;
			request.jsonParser = new LoginParser();
			this.getDataFromServer(request,new DataCallback<LoginInfo>() {
				@Override
				public void processData(LoginInfo paramObject, boolean paramBoolean) {
					int resCode = 0;
					if(paramObject!=null)
						resCode = paramObject.requestCode;
					if (resCode == 200) {
						SharedPreferences.Editor ed = sp.edit();
						ed.putInt("userId", paramObject.userId);
						ed.putString("loginname", paramObject.loginname);
						ed.putString("password", paramObject.password);
						ed.putString("nickname", paramObject.nickname);
						ed.putString("username", paramObject.username);
						ed.putString("email", paramObject.mailaddr);
						ed.putString("mphone", paramObject.mphone);
						// commit writes synchronously, so the new profile is already stored when
						// the next screen starts.
						ed.commit();
						Intent intent = new Intent(MainActivity.this, StartRoomActivity.class);
					    Log.i("info", "Main-userId==>"+paramObject.userId);
						startActivity(intent);
						overridePendingTransition(0,0);
					} else {
						Intent intentLogin = new Intent(MainActivity.this,Login1Activity.class);
				        intentLogin.putExtra("username", username);
				        intentLogin.putExtra("pagename", "login");
						startActivity(intentLogin);
					}
				}
			});
		}else{
			if(isShowLoginDg){
				Intent intentLogin = new Intent(MainActivity.this,Login1Activity.class);
		        intentLogin.putExtra("username", username);
		        intentLogin.putExtra("pagename", "login");
				startActivity(intentLogin);
			}
		}
	}
	 
	/**
	 * Sends the same login request as login, but saves nothing. Success opens UserSetActivity;
	 * failure, or empty credentials when isShowLoginDg is true, opens Login1Activity with pagename
	 * "userset".
	 */
	private void login1(final boolean isShowLoginDg) {
		if (username!=null&&password!=null&&!username.equals("")&&!password.equals("")) {;
			Request request = new Request();
			request.context = context;
			request.requestUrl = R.string.api_method_login;

			TreeMap<String, String> user = new TreeMap<String, String>();
			user.put("username", username);
			user.put("password", password);
			request.requestDataMap = user;
			request.jsonParser = new LoginParser();
			this.getDataFromServer(request,new DataCallback<LoginInfo>() {
				@Override
				public void processData(LoginInfo paramObject, boolean paramBoolean) {
					int resCode = 0;
					if(paramObject!=null)
						resCode = paramObject.requestCode;
					if (resCode == 200) {
						Intent intent = new Intent(MainActivity.this, UserSetActivity.class);
						startActivity(intent);
						overridePendingTransition(0,0);
					} else {
						Intent intentLogin = new Intent(MainActivity.this,Login1Activity.class);
				        intentLogin.putExtra("username", username);
				        intentLogin.putExtra("pagename", "userset");
						startActivity(intentLogin);
					}
				}
			});
		}else{
			if(isShowLoginDg){
				Intent intentLogin = new Intent(MainActivity.this,Login1Activity.class);
		        intentLogin.putExtra("username", username);
		        intentLogin.putExtra("pagename", "userset");
				startActivity(intentLogin);
			}
		}
	}	 
	/**
	 * Sends the same request and saves the same profile as login. What happens after the reply
	 * depends on isNeedLoginFirst: a normal click navigates, while the silent login from
	 * findViewById only stores the enterprise name and shows no screen, even when it fails.
	 */
	private void login2(final boolean isShowLoginDg) {
		if (username!=null&&password!=null&&!username.equals("")&&!password.equals("")) {;
			
			sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			String enterprisename = sp.getString("enterprisename","");
			int userId = sp.getInt("userId", 0);
			if(userId!=0){
				if(enterprisename.equals("")){
					//个人用户进入主页
				}else{
					//企业注册企业更新视频交换机资源
				}
			}
			Request request = new Request();
			request.context = context;
			request.requestUrl = R.string.api_method_login;

			TreeMap<String, String> user = new TreeMap<String, String>();
			user.put("username", username);
			user.put("password", password);
			request.requestDataMap = user;
			request.jsonParser = new LoginParser();
			this.getDataFromServer(request,new DataCallback<LoginInfo>() {
				@Override
				public void processData(LoginInfo paramObject, boolean paramBoolean) {
					int resCode = 0;
					if(paramObject!=null)
						resCode = paramObject.requestCode;
					if (resCode == 200) {
						SharedPreferences.Editor ed = sp.edit();
						ed.putInt("userId", paramObject.userId);
						ed.putString("loginname", paramObject.loginname);
						ed.putString("password", paramObject.password);
						ed.putString("nickname", paramObject.nickname);
						ed.putString("username", paramObject.username);
						ed.putString("email", paramObject.mailaddr);
						ed.putString("mphone", paramObject.mphone);
						ed.commit();
						// On a normal login, a non-empty stored "enterprisename" selects
						// OrgContactGroupActivity; otherwise ContactGroupActivity opens. Both get
						// the openType OPEN_TYPE_CONTACT.
						if(!isNeedLoginFirst){
							//个人用户还是企业用户
							String enterprisename = sp.getString("enterprisename","");
							Intent intent = null;
							if(enterprisename!=null&&!enterprisename.equals("")){
								//企业用户
								intent = new Intent(MainActivity.this, OrgContactGroupActivity.class);
							}else{
								//个人用户
								intent = new Intent(MainActivity.this, ContactGroupActivity.class);
							}
							intent.putExtra("openType", OPEN_TYPE_CONTACT);
							startActivity(intent);
							overridePendingTransition(0,0);
						}else{
							// Stores the launch intent's reg name, so later logins from this
							// screen choose the organisation contact screen.
							ed.putString("enterprisename", liveuc_regname);
							ed.commit();
						}
					} else {
						if(!isNeedLoginFirst){
							Intent intentLogin = new Intent(MainActivity.this,Login1Activity.class);
						    intentLogin.putExtra("username", username);
						    intentLogin.putExtra("pagename", "login");
							startActivity(intentLogin);
						}
					}
					// Reset on every reply, success or failure, so later button presses navigate
					// normally.
					isNeedLoginFirst=false;
				}
			});
		}else{
			if(isShowLoginDg){
				Intent intentLogin = new Intent(MainActivity.this,Login1Activity.class);
		        intentLogin.putExtra("username", username);
		        intentLogin.putExtra("pagename", "login");
				startActivity(intentLogin);
			}
		}
	}	
	
     /**
      * Exceptions are swallowed so that handleMessage still reaches its postDelayed and the 30 s
      * loop does not stop.
      */
     public void SetBottonCountHandle()
     {
    	 try{
    		 if(!m_isPause)
    		 {    	       
    		 SetButtonCount();
    		 }
    	 }catch(Exception ee){}
     }
     
     /**
      * Skips the request when there is no network, no stored userId, or no stored username.
      * Otherwise it sends the username, phone and email. A non-empty reply that contains invites
      * not seen before replaces any open invite dialog with a new one bound to the reply list. The
      * exception guards keep the 60 s loop running.
      */
     public void SetIntiveMeeting()
     {
    	 try{
    		 if(!HttpUtil.hasNetwork(context))
    		 {
    			 return;
    		 }
    	 	int userId = sp.getInt("userId", 0);
   	        if(userId==0)
   	        {   
   		        return;
   	        }
     	 
    		 m_UserNamestatic= sp.getString("username",null);  
    	     m_Phonestatic= sp.getString("mphone", null);
    	     m_Emailstatic= sp.getString("email", null);
 	      if(m_UserNamestatic!=null&&!m_UserNamestatic.equals("")) 
 	      {
 	          Request request = new Request();        
 	          request.context = context;             
 	          request.requestUrl = R.string.api_method_online_userinfo;
 	          
 	          TreeMap<String, String> user = new TreeMap<String, String>();          
 	          user.put("username",m_UserNamestatic);
 	          user.put("mphone",m_Phonestatic);
 	          user.put("email",m_Emailstatic);
 	          request.requestDataMap = user;
 	          request.jsonParser=new InviteCheckParser();
 	          
 	          this.getDataFromServer1(request,new DataCallback<List<InviteRoom>>(){
 	           	  @Override
 	              public void processData(List<InviteRoom> paramObject, boolean paramBoolean) {
 	           	  try{  
				if(paramObject!=null&&paramObject.size()!=0)
			    {
					// Returns false when every returned invite is already in the stored history,
					// so the dialog does not reappear each minute for the same invites.
					if(SetMeetingIntiveDialogShow(paramObject))
					{
						if(m_showIntiveMeetingDialog!=null)
						{
						  if(m_showIntiveMeetingDialog.isShowing())
						  {
							 m_showIntiveMeetingDialog.dismiss(); 
						  }
						}
						
					 // The dialog is not shown when the recorded activity is the contact-group
					 // screen.
					 if(m_STATICACTIVITY==null||!m_STATICACTIVITY.equals(ContactGroupActivity.m_ContactGroupActivity))
					 {					
				  	  m_showIntiveMeetingDialog = new ShowIntiveMeetingDialog(m_STATICACTIVITY,R.style.FullHeightDialog1);  
					  m_showIntiveMeetingDialog.SetAdapterData(paramObject); //---------数据的绑定
				     
				  	  m_showIntiveMeetingDialog.setCanceledOnTouchOutside(true); 
				  	  WindowManager.LayoutParams lp = m_showIntiveMeetingDialog.getWindow().getAttributes();
				  	  lp.alpha = 1.0f;    //这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．
				  	  m_showIntiveMeetingDialog.getWindow().setAttributes(lp);   
				  	  Window window = m_showIntiveMeetingDialog.getWindow();
				  	  // A BitmapDrawable with no bitmap draws nothing, which removes the default
				  	  // dialog frame behind the custom layout.
				  	  window.setBackgroundDrawable(new BitmapDrawable());
				  	  int pxY = m_showIntiveMeetingDialog.getPxY();	  		
				  	  lp.gravity=Gravity.CENTER;
				  	  // With CENTER gravity, y is an offset from the centre, so the negative value
				  	  // raises the dialog by pxY pixels.
				  	  lp.y=-pxY;
				  	  m_showIntiveMeetingDialog.show();	
					 }
					}
			    }
				} catch(Exception ee){}
 	        }
 	      });     
 	  }
 	 }catch(Exception ee){
 		 
 	 }
    	 
     }
	
    /**
     * Walks the interfaces and their addresses in enumeration order and returns the first
     * non-loopback address that is IPv4 text. Returns null if there is none or if listing the
     * interfaces throws SocketException.
     */
    static public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ipaddress = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipaddress)) { return ipaddress; }
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, "ip 获取有问题");
		}
		return null;
	}
    
    /**
     * The history in "meeting_id_time" holds entries like "roomId,startTime,endTime;". For
     * example, with history "5,a,b;" and invites for rooms 5 and 7, only room 7's key is appended;
     * the string changes, so the method saves it and returns true. With only room 5, nothing
     * changes and it returns false. An empty history takes every key, and any exception also gives
     * true.
     */
    public boolean SetMeetingIntiveDialogShow(List<InviteRoom> paramObject)
    {
    	try{
	    	String strmeeting_it_time=sp.getString("meeting_id_time", "");
	    	String strmeeting_it_time1=strmeeting_it_time;
	    	String[] strtimelist=null; 
	    	if(strmeeting_it_time!=null&&!strmeeting_it_time.equals(""))
	    	{
	    		strtimelist=getNode(strmeeting_it_time,";");
	    	}
	    	boolean isShowMeeting=false;
	    	if(strtimelist!=null&&strtimelist.length>0)
	    	{
	    		 for(int i=0;i<paramObject.size();i++)
	    		 {   
	    			 String str_time_id_item=paramObject.get(i).roomId+","+paramObject.get(i).startTime+","+paramObject.get(i).endTime;
	    			 for(int j=0;j<strtimelist.length;j++)
	    			 {
	    				 String strtimeitem=strtimelist[j];
	    				 // An exact string match marks the invite as already seen; any change in
	    				 // room or times makes it a new entry.
	    				 if(strtimeitem.equals(str_time_id_item))
	    				 {
	    					 isShowMeeting=true;
	    					 break;
	    				 }
	    			 }
	    			 if(!isShowMeeting)
	    			 {
		    			 strmeeting_it_time1=strmeeting_it_time1+str_time_id_item+";";
	    			 }
	    			 // Reset for each invite, so one match does not mark the invites after it as
	    			 // seen.
	    			 isShowMeeting=false;
	    		 } 
	    		 if(strmeeting_it_time1.equals(strmeeting_it_time))
	    		 {
	    			 return false;
	    		 }
	    	}
	    	else
	    	{
	    		 for(int i=0;i<paramObject.size();i++)
	    		 {    			 
	    			 String str_time_id_item=paramObject.get(i).roomId+","+paramObject.get(i).startTime+","+paramObject.get(i).endTime; 
	    			 strmeeting_it_time1=strmeeting_it_time1+str_time_id_item+";";
	    		 }
	    	}	     
	    	 
             strtimelist=getNode(strmeeting_it_time1,";");
             // Past 20 entries, only the first, oldest, entry is dropped. A history of 21 keeps
             // 20, but one of 25 keeps 24.
             if(strtimelist!=null&&strtimelist.length>20)
             {
            	 String strtime="";
            	 for(int i=1;i<strtimelist.length;i++)
            	 {
            		 strtime=strtime+strtimelist[i]+";";
            	 }
            	 strmeeting_it_time1=strtime;
             }
             
             // The history is saved only on paths that return true.
             SharedPreferences.Editor ed = sp.edit();
     		 ed.putString("meeting_id_time", strmeeting_it_time1);
     		 ed.commit();
     		 strtimelist=null;
    	}catch(Exception ee){}
    	return true;
    }    

    /**
     * Splits str on splid and returns null for null input. Empty pieces between adjacent
     * separators are kept ("a;;b" gives "a", "", "b"), a trailing separator adds no empty piece,
     * and "" gives an empty array. Because the loop needs an index greater than 0, a separator at
     * position 0 stops splitting: ";a;" comes back as one piece.
     */
    public static String[] getNode(String str,String splid)
    {    	
     if(str!=null)
     {
      Vector v = new Vector();
     int begin = 0;
      int splidlength=splid.length(); 
      int end=0;
     while (str.indexOf(splid,begin)>0) 
      {    	 
    	  end=str.indexOf(splid,begin);
         v.addElement(str.substring(begin,end));
         begin=end+splidlength;
     }
     if (begin < str.length()) {
         v.addElement(str.substring(begin));
     }
     String [] result = new String[v.size()];
     for (int i = 0; i < v.size(); i++) {
         result[i] = (String) v.elementAt(i);
     }
     return result;
     }
     else return null;
    } 
    
    private void showAudio_parameter_Dlg()
    {
    	  // Any dialog still showing is dismissed before the static field is replaced.
    	  if(m_Audio_parameter_Dlg!=null)
    	  {
    		  if(m_Audio_parameter_Dlg.isShowing())
    		  {
    			  m_Audio_parameter_Dlg.dismiss(); 
    		  }
    	  }    	
    	  m_Audio_parameter_Dlg = new Audio_parameter_Dlg(this,R.style.FullHeightDialog1);
     	  
    	  m_Audio_parameter_Dlg.setCanceledOnTouchOutside(true); 
    	  // Same window setup as the invite dialog: opaque, frameless, centred and raised by the
    	  // dialog's getPxY value.
    	  WindowManager.LayoutParams lp = m_Audio_parameter_Dlg.getWindow().getAttributes();
    	  lp.alpha = 1.0f;    //这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．
    	  m_Audio_parameter_Dlg.getWindow().setAttributes(lp);   
    	  Window window = m_Audio_parameter_Dlg.getWindow();
    	  window.setBackgroundDrawable(new BitmapDrawable());
    	  int pxY = m_Audio_parameter_Dlg.getPxY();	  		
    	  lp.gravity=Gravity.CENTER;
    	  lp.y=-pxY;
    	  m_Audio_parameter_Dlg.show();	
    }
    
    @Override
	protected void onStop() {
        super.onStop();
        // Both loops stop here, including the invite loop that onPause leaves running.
        _mainHandler.removeCallbacks(roomCountPoller);
        _mainHandler.removeCallbacks(inviteCheckPoller);
        SetCameraRelease(); // other screens may open the camera
	}

    /**
     * onStop released the camera, so it is reopened and the preview rebuilt on return. Unlike the
     * first start, a failed open here shows no toast.
     */
    @Override
	protected void onRestart() {
        super.onRestart();
        SetCameraOpen();
        try{
        	if (camera != null)
        		new CameraPreview(this, camera,sv);
        }catch(Exception ee){}
	}
}
