/*
 * Hosts a meeting. onCreate resets the shared static state, builds the screen and starts the UDP
 * receiver, then logs in to the native engine. Engine events reach the static callback methods on
 * the UDPServer thread and are posted to the main looper, where onStatus decodes them by status
 * number. String commands arrive through mHandler as Messages with a "CMD" extra and are handled
 * in onCmd. Both paths update the user list, the assignment of video windows and the layout, then
 * refresh the meeting dialog if one exists.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privivia.android.ActiveMeeting7.UserList.UserInfo;
import com.privivia.android.dialog.Please_quit;
import com.privivia.android.dialog.Screen_laymenuDialog;
import com.privivia.android.domain.ConfigEntity;
import com.privivia.android.domain.ConfigService;
import com.privivia.android.ewb.SurfaceEwb;
import com.privivia.android.util.LayoutParamSet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议界面：登录会议引擎，接收引擎经UDPServer送来的事件，显示视频窗口、电子白板和底部菜单
 */
public class ActiveMeeting7Activity extends Activity implements View.OnClickListener {

	static {
		// Runs when the class is first loaded, so the native methods below are bound before any
		// instance exists. A missing library raises UnsatisfiedLinkError here.
		System.loadLibrary("activemeeting7");	// 会议引擎
	}

	// 引擎经UDPServer送来的状态号(callbackStatus的nStatus)，与引擎约定
	static final int STATUS_LOGIN = 1;				// 登录成功：我的用户ID，服务器字符串是否UTF-8
	static final int STATUS_USERLIST = 2;			// 用户列表
	static final int STATUS_USERLOGIN = 3;			// 用户进入
	static final int STATUS_USERLOGOUT = 4;			// 用户离开
	static final int STATUS_USERSTATUS = 5;			// 用户状态变化
	static final int STATUS_ROOMSTATUS = 6;			// 教室状态
	static final int STATUS_USEROTHERSTATUS = 7;	// 用户的视频通道
	static final int STATUS_EWBDATA = 8;			// 电子白板数据

	/**
	 * The live instance that mHandler and the callbacks route to. While it is null, their work is
	 * dropped.
	 */
	public static ActiveMeeting7Activity m_ActiveMeeting7Activity = null;
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
	 */
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (m_ActiveMeeting7Activity != null)
				m_ActiveMeeting7Activity.onCmd(msg);
		}
	};
	public static UserList mUserList = null;
	public static SurfaceEwb surfaceEwb = null;
	public static LocalHelper localHelper = null;
	public static ConfigEntity configEntity = new ConfigEntity();
	public static List<MySurface> m_MySurfaceList = new ArrayList<MySurface>();
	public static int mLayoutState = 0;			//0:正常 1:白板全屏 3/4:视频窗口1004/1005全屏
	public static int m_roomtype = 0;			//0:普通会议 1:合屏
	public static String m_roomid = "";
	public static int m_MaxRate = 2048;			//kbps
	public static int nMouldWidth = 640;		//合屏模板大小
	public static int nMouldHeight = 480;
	public static boolean isHengPing = false;	//横屏
	public static boolean isLogined = false;
	public static boolean isCanAvcEncoder = true;
	public static boolean mbServerUtf8 = false;
	public static boolean m_firstIsAdmin = false;
	public static boolean m_ST_handup_change = false;
	public static boolean m_ShowMyVideoCloseBtn = false;
	public static String mLocalFilePath = "";

	public LayoutInflater inflater;
	public CheckBox check_video_bottom;
	public boolean isReleased = false;
	public boolean m_stopVoice = false;
	public int m_sticImageBorder = 0;
	public String mUserName = "";

	UserStatus userStatus;
	AudioRecPlay audio;
	UDPServer udp;
	VidEncWindow vidEnc;
	HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();
	LayoutParamSet lps;
	/**
	 * Index i ties together view id 1004+i, mVidBox[i], m_winUser[i] and layout state 3+i.
	 */
	VidDecWindow[] mVidDec = new VidDecWindow[2];	// 其他人的视频窗口，id 1004、1005
	LinearLayout[] mVidBox = new LinearLayout[2];
	/**
	 * 0 marks a window with no user assigned.
	 */
	int[] m_winUser = new int[2];					// 各视频窗口显示的用户
	CheckBox checkSpeak, checkHand;
	View lay_toolbar;
	Meeting_GridView_Dlg mMeetingDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The statics outlive any one activity, so each new meeting screen resets them. Without
		// this, a second meeting would start with the previous user id, login flag and voice,
		// camera and admin flags.
		m_ActiveMeeting7Activity = this;
		mLayoutState = 0;
		isLogined = false;
		isCanAvcEncoder = true;
		m_firstIsAdmin = false;
		m_ShowMyVideoCloseBtn = false;
		// Refilled below in a fixed order: index 0 is my camera, indices 1 and 2 are the decoder
		// surfaces for 1004 and 1005.
		m_MySurfaceList.clear();
		UserStatus.mMyUserID = 0;
		UserStatus.bStartVoice = UserStatus.bHaveCamera = UserStatus.bHandup = UserStatus.bSpeaker = false;
		UserStatus.bIsAdmin = UserStatus.bAdminMode = UserStatus.bCanUseWb = false;
		UserStatus.bSpeakFreeMode = true;

		inflater = LayoutInflater.from(this);
		localHelper = new LocalHelper(this);
		configEntity = ConfigService.LoadConfig(this);
		mLocalFilePath = getFilesDir().getPath();
		mUserList = new UserList(this);
		userStatus = new UserStatus(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Landscape only when the width is strictly greater than the height. A square screen
		// counts as portrait.
		isHengPing = dm.widthPixels > dm.heightPixels;
		lps = new LayoutParamSet(dm.widthPixels, dm.heightPixels, this);
		setContentView(R.layout.layout_main);
		FrameLayout main = (FrameLayout) findViewById(R.id.layout_main);
		SurfaceView camera = (SurfaceView) findViewById(R.id.surface_camera);
		camera.setLayoutParams(lps.fpm_myvideo());
		m_MySurfaceList.add(new MySurface(camera));
		vidEnc = new VidEncWindow(this, camera);
		surfaceEwb = new SurfaceEwb(this);
		surfaceEwb.setId(1001);
		// Inserted at child index 1, with the boxes at 2 and 3. A FrameLayout draws later children
		// on top, so the video boxes cover the whiteboard. This requires the layout to already
		// have at least one child.
		main.addView(surfaceEwb, 1);
		for (int i = 0; i < mVidDec.length; i++) {
			SurfaceView sv = new SurfaceView(this);
			sv.setId(1004 + i);
			mVidBox[i] = new LinearLayout(this);
			mVidBox[i].addView(sv);
			main.addView(mVidBox[i], 2 + i);
			mVidDec[i] = new VidDecWindow(this);
			mVidDec[i].createVv(sv, lps.width_video, lps.height_video - 2, 0);
			sv.setLayoutParams(lps.lpm_match_parent());
			m_MySurfaceList.add(new MySurface(sv));
		}
		lay_toolbar = findViewById(R.id.lay_toolbar);
		lay_toolbar.setLayoutParams(lps.fpm_bottom());
		checkSpeak = (CheckBox) findViewById(R.id.checkSpeak);
		check_video_bottom = (CheckBox) findViewById(R.id.checkVideo);
		checkHand = (CheckBox) findViewById(R.id.checkHand);
		for (int id : new int[] { R.id.checkSpeak, R.id.checkVideo, R.id.checkHand, R.id.button_userlist,
				R.id.button_layout, R.id.button_notepad, R.id.button_setting, R.id.button_exit })
			findViewById(id).setOnClickListener(this);
		// SetLayout reads surfaceEwb, mVidBox and mVidDec, so it can only run after the loop has
		// created them.
		SetLayout();

		audio = new AudioRecPlay(this);
		// The receiver is listening before nativeLoginServer, so the engine's first events sent to
		// UDPServer.PORT have somewhere to arrive.
		udp = new UDPServer(this);
		udp.create();
		udp.start();
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		Intent intent = getIntent();
		// A missing extra gives room 0. The server port resource must be numeric, or
		// Integer.parseInt throws NumberFormatException and creation fails.
		int roomId = intent.getIntExtra("roomId", 0);
		m_roomid = String.valueOf(roomId);
		nativeLoginServer(getString(R.string.login_serverip_default),
				Integer.parseInt(getString(R.string.login_serverport_default)), roomId,
				intent.getStringExtra("roompass"), intent.getStringExtra("username"),
				intent.getStringExtra("userpass"), intent.getStringExtra("nickname"),
				intent.getIntExtra("userType", UserList.USER_TYPE_STUDENT), intent.getIntExtra("isAnonymous", 1), UDPServer.PORT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		vidEnc.close();
		audio.end();
		unregisterReceiver(headsetReceiver);
		udp.end();
		// The port is copied into a final local for the thread. The send runs off the main thread
		// because Android forbids network I/O on the UI thread.
		final int port = udp.getPort();
		new Thread() {	// 发一个空包让UDPServer从receive返回并结束
			@Override
			public void run() {
				try {
					DatagramSocket s = new DatagramSocket();
					// The four zero bytes carry no meaning. Any datagram wakes a blocked receive.
					s.send(new DatagramPacket(new byte[4], 4, InetAddress.getByName("127.0.0.1"), port));
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// A newer meeting screen may already have replaced the static, so it is cleared only if it
		// still points to this instance.
		if (m_ActiveMeeting7Activity == this) {
			m_ActiveMeeting7Activity = null;
			isLogined = false;
		}
	}

	@Override
	public void onClick(View v) {
		// A CheckBox is already toggled when onClick fires, so the handlers read its new checked
		// state.
		switch (v.getId()) {
		case R.id.checkSpeak:
			SetVoiceSpeak();
			break;
		case R.id.checkVideo:
			OpenCloseVideo();
			break;
		case R.id.checkHand:
			userStatus.SetHandup(checkHand.isChecked() ? 1 : 0);
			break;
		case R.id.button_userlist:
			// Each click creates a new dialog and replaces mMeetingDlg, and updateUserList
			// refreshes only this latest one.
			mMeetingDlg = new Meeting_GridView_Dlg(this, R.style.FullHeightDialog1);
			mMeetingDlg.show();
			break;
		case R.id.button_layout:
			new Screen_laymenuDialog(this, R.style.FullHeightDialog1).show();
			break;
		case R.id.button_notepad:
			new Line_width_set_Dlg(this, R.style.FullHeightDialog1).show();
			break;
		case R.id.button_setting:
			new SeetingDialog(this, R.style.FullHeightDialog1).show();
			break;
		case R.id.button_exit:
			new Please_quit(this, R.style.FullHeightDialog1).show();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new Please_quit(this, R.style.FullHeightDialog1).show();
			// Consumes the back key, so the activity closes only through the quit dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 引擎事件(在UI线程)
	void onStatus(byte[] c, int len, int nStatus) {
		// Cases that return skip the dialog refresh at the end. Cases that break fall through to
		// updateUserList.
		switch (nStatus) {
		case STATUS_LOGIN:
			// Two values are read with UDPServer.toIntegerLE2 at offsets 0 and 4. A flag equal to
			// 1 means the server's strings are UTF-8.
			UserStatus.mMyUserID = UDPServer.toIntegerLE2(c, 0);
			mbServerUtf8 = UDPServer.toIntegerLE2(c, 4) == 1;
			isLogined = true;
			return;
		case STATUS_USERLIST:
			List<UserInfo> list = mUserList.onGetUserListData(c, len);
			if (list != null)
				mUserList.addUserList(list);
			break;
		case STATUS_USERLOGIN:
			mUserList.addUser(mUserList.onUserLogin(c, len));
			break;
		case STATUS_USERLOGOUT:
			mUserList.removeUserById(mUserList.onUserLogout(c, len));
			// Windows are reassigned first, so a window showing the departed user is freed or
			// given to the next showing user.
			SetSurfaceIndex();
			SetVideoShow();
			break;
		case STATUS_USERSTATUS:
			userStatus.OnSetUserStatus(c, len);
			return;
		case STATUS_ROOMSTATUS:
			userStatus.OnSetRoomStatus(c, len);
			return;
		case STATUS_USEROTHERSTATUS:
			UserList.UserOtherStatus uos = mUserList.onUserOtherStatus(c, len);
			if (uos != null)
				mUserList.setUserOtherStatus(uos);
			break;
		case STATUS_EWBDATA:
			// A malformed whiteboard packet is caught here instead of crashing the UI thread.
			try {
				surfaceEwb.onRcvRawData(c, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		updateUserList();
	}

	// mHandler收到的命令
	void onCmd(Message msg) {
		Bundle data = msg.getData();
		String cmd = data.getString("CMD");
		// A message without a command is ignored, and the dialog is not refreshed.
		if (cmd == null)
			return;
		if (cmd.equals("NOTIFY_USER_STATUSCHAGNE")) {
			int uid = data.getInt("UserID"), status = data.getInt("Status"), bSet = data.getInt("bSet");
			mUserList.onSetStatus(uid, status, bSet);
			// The close button for my video follows my own camera bit: it shows when bSet is 1 and
			// hides otherwise.
			if (uid == UserStatus.mMyUserID && (status & UserStatus.ST_HAVE_CAMERA) != 0)
				m_ShowMyVideoCloseBtn = bSet == 1;
		} else if (cmd.equals("NOTIFY_USER_LIST22")) {
			SetSurfaceIndex();
			SetVideoShow();
		} else if (cmd.equals("StartVoice") || cmd.equals("StopVoice")) {
			int bSet = cmd.equals("StartVoice") ? 1 : 0;
			if (bSet == 1)
				audio.startVoice();
			else
				audio.stopVoice();
			// Passes false, unlike SetVoiceSpeak, which passes true. The button then mirrors the
			// state the server confirmed.
			userStatus.SetStartVoice(bSet, false);
			checkSpeak.setChecked(bSet == 1);
		} else if (cmd.equals("EnableCastVideo")) {
			vidEnc.startEncode();
		} else if (cmd.equals("DisableCastVideo")) {
			vidEnc.stopEncode();
		} else if (cmd.equals("OPEN_CLOSE_VIDEO")) {
			OpenCloseVideo();
		} else if (cmd.equals("noDecoderCastVideo")) {
			// Only windows currently showing user msg.arg1 switch to software decoding. If no
			// window shows that user, nothing happens.
			for (int i = 0; i < mVidDec.length; i++)
				if (m_winUser[i] == msg.arg1)
					mVidDec[i].setSoftDecode(msg.arg1, msg.arg2);
		} else if (cmd.equals("changeEncodeSizeSmall") || cmd.equals("Notify_ChangeAudioAlgorithm")) {
			if (cmd.equals("Notify_ChangeAudioAlgorithm")) {	// 设置已保存
				// msg.obj must be a ConfigEntity, or the cast throws ClassCastException.
				configEntity = (ConfigEntity) msg.obj;
				audio.setAudioAlgorithm(configEntity.audioAlgorithm);
				audio.setAECEnable(configEntity.isAECEnable);
				audio.setAudioPlayDevice(configEntity.nplaydevice);
			} else
				configEntity.previewSize = "320*240";	// 解码跟不上：减小编码尺寸
			// The camera is reopened only if my video checkbox is on, and encoding restarts only
			// if video was being sent (bStartVideo).
			if (check_video_bottom.isChecked()) {	// 按新的视频参数重开摄像头
				vidEnc.close();
				vidEnc.open();
				if (UserStatus.bStartVideo)
					vidEnc.startEncode();
			}
		} else if (cmd.equals("EnableAdminMode")) {
			// meetingDlg creates the dialog without showing it, so admin mode is applied even when
			// the user list has not been opened.
			meetingDlg().OpenbAdminMode(false);
		} else if (cmd.equals("DisableAdminMode")) {
			meetingDlg().CloseAdminMode(false);
		} else if (cmd.equals("ST_HANDUP_MSG")) {
			String name = data.getString("usernamehandup");
			// One toast for each user with that nickname whose hand-up bit is still set. Two users
			// with the same name give two toasts, and a user who has already lowered the hand
			// gives none.
			for (UserInfo user : mUserList.getUserList())
				if (user.nickName.equals(name) && (user.status & UserStatus.ST_HANDUP) != 0)
					Toast.makeText(this, name + getString(R.string.electronic_hands_up), Toast.LENGTH_SHORT).show();
		} else if (cmd.equals("CMD_LAYMENU") || cmd.equals("EWB_FLUSH")) {
			mLayoutState = 1;
			SetLayout();
		} else if (cmd.equals("CMD_CLOSEEWB")) {
			mLayoutState = 0;
			SetLayout();
		} else if (cmd.equals("CMD_LAYOUT")) {
			SetLayout();
		} else if (cmd.equals("EWB_REFRESH")) {
			surfaceEwb.setInvalidate();
		}
		// Every non-null command, including unknown ones, ends with a dialog refresh.
		updateUserList();
	}

	Meeting_GridView_Dlg meetingDlg() {
		if (mMeetingDlg == null)
			mMeetingDlg = new Meeting_GridView_Dlg(this, R.style.FullHeightDialog1);
		return mMeetingDlg;
	}

	void updateUserList() {
		if (mMeetingDlg != null)
			mMeetingDlg.updateUserList();
	}

	// 打开或关闭我的摄像头(check_video_bottom)，并告诉服务器
	void OpenCloseVideo() {
		// If the camera fails to open, the box is unchecked again and the server is not told.
		// Closing always reports 0.
		boolean on = check_video_bottom.isChecked();
		if (on && !vidEnc.open()) {
			check_video_bottom.setChecked(false);
			return;
		}
		if (!on)
			vidEnc.close();
		userStatus.SetHaveCamera(on ? 1 : 0);
	}

	// 按mLayoutState排列白板(1001)和视频窗口(1004、1005)
	void SetLayout() {
		// Example traces: state 0 shows the whiteboard in its normal place plus each open window
		// in its slot. State 1 shows the whiteboard full screen and hides both boxes. State 3
		// hides the whiteboard and shows box 0 full screen if it is open, with box 1 hidden. State
		// 4 does the same for box 1. In state 2, all three are hidden.
		surfaceEwb.setLayoutParams(mLayoutState == 1 ? lps.fpm_EwbScr_full() : lps.fpm_right_botton_lay_EwbScr());
		surfaceEwb.setVisibility(mLayoutState <= 1 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < mVidDec.length; i++) {
			boolean full = mLayoutState == 3 + i;
			mVidBox[i].setLayoutParams(full ? lps.fpm_match_parent()
					: i == 0 ? lps.fpm_right_botton_right() : lps.fpm_right_botton_center());
			mVidBox[i].setVisibility(mVidDec[i].isOpen() && (full || mLayoutState == 0) ? View.VISIBLE : View.GONE);
		}
	}

	public int GetChannelUserID() {
		return -1;	// 数据共享：树中没有其显示部分，没有人占用共享通道
	}

	// 开关我的麦克风：告诉服务器，服务器回来的状态(StartVoice/StopVoice)再开关录音
	public void SetVoiceSpeak() {
		// Only asks for the opposite of the current bStartVoice. The microphone itself switches
		// when StartVoice or StopVoice comes back.
		userStatus.SetStartVoice(UserStatus.bStartVoice ? 0 : 1, true);
	}

	// 视频窗口依次分给正在显示视频的其他用户
	public void SetSurfaceIndex() {
		// Example: users [me, A showing, B not showing, C showing, D showing] give m_winUser = [A,
		// C], and D gets no window. If only A is showing, the result is [A, 0].
		int n = 0;
		for (UserInfo user : mUserList.getUserList())
			if (user.userID != UserStatus.mMyUserID && user.isShowing() && n < m_winUser.length)
				m_winUser[n++] = user.userID;
		while (n < m_winUser.length)
			m_winUser[n++] = 0;
	}

	public void SetVideoShow() {
		for (int i = 0; i < mVidDec.length; i++)
			mVidDec[i].setOpen(m_winUser[i] != 0);
		SetLayout();
	}

	public void Setm_AdminMode_BtnShow(boolean clicked) {
		updateUserList();
	}

	public void showReturnMenuBtn1(boolean show, int type) {
		// type is ignored. Only show decides whether the toolbar is visible.
		lay_toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showReturnNormal() {
		showReturnMenuBtn1(true, 1);
	}

	public void goInviteActivityInputActivity() {
		startActivity(new Intent(this, InviteActivityInput.class));
	}

	public void goCallPhoneActivity() {
		startActivity(new Intent(this, CallPhoneActivity.class));
	}

	public void exit1() {
		finish();
	}

	// UDPServer收到的本地回调(在UDPServer线程)
	public static void callbackStatus(final byte[] c, final int len, final int nStatus) {
		// The array is read only later, when the Runnable runs on the main thread, so onStatus
		// sees its contents at that moment.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (m_ActiveMeeting7Activity != null)
					m_ActiveMeeting7Activity.onStatus(c, len, nStatus);
			}
		});
	}

	public static void callbackVideoData(final int cx, final int cy, final int nIndex) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// An index beyond the two decoder windows is dropped.
				if (m_ActiveMeeting7Activity != null && nIndex < m_ActiveMeeting7Activity.mVidDec.length)
					m_ActiveMeeting7Activity.mVidDec[nIndex].SetBitmapSize(cx, cy);
			}
		});
	}

	/**
	 * Audio is played on the calling thread instead of being posted. The static is read once into
	 * a local so it cannot turn null between the check and the call.
	 */
	public static void callbackVocData(byte[] data, int nLen) {
		ActiveMeeting7Activity a = m_ActiveMeeting7Activity;
		if (a != null)
			a.audio.playBuffer(data, nLen);
	}

	public static void callbackScrData(int cx, int cy) {
		// 数据共享画面：树中没有其显示部分
	}

	/**
	 * Implemented in the library loaded in the static block above.
	 */
	public static native void nativeLoginServer(String serverIp, int serverPort, int roomId, String roomPass,
			String userName, String userPass, String nickName, int userType, int isAnonymous, int udpPort);
	public static native void nativeLogoutServer();
	public static native int nativeCallUserPhone(byte[] phone, byte[] extra);
	public static native void nativeChangeStatus(int nStatus, int bSet);
	public static native void nativeCastVoice(int nStatus, int bSet);
	public static native void nativeCastUserVoice(int userID, boolean bCast);
	public static native void nativeCastUserVideo(int userID, int nChannel, boolean bCast);
	public static native void nativeOpenCloseVideo(int userID, int nChannel);
	public static native void nativeChangeClassStatus(int nMode, boolean bSet);
	public static native void nativeUserStatus(int userID, int nStatus, boolean bSet);
	public static native void nativeSetCGlobal_RecallSpeaker(int userID);
	public static native void nativeSetCGlobal_RecallPower(int nPower);
	public static native void nativeSetCGlobal_SetAssPower(int userID, int nPower, boolean bSet);
	public static native void nativeSelectCombineStream(int nStreamID);
	public static native void nativeSetAudioAlgorithm(int algorithm);
	public static native void nativeEnableAEC(int bEnable, int sampleRate, int echoTime);
	public static native void nativeRawVoiceCaptured(byte[] data, int len);
	public static native void nativeRequestKeyFrame(long dwSrcID, int nChannel);
	public static native void nativeSetSurpportMediaCodecDecoder(int bSurpport, int nID, int nChannel);
	public static native void nativeSetVideoSurface(Surface surface, boolean bAttach, int index);
	public static native void nativeNv21ToYv12(byte[] data, int width, int height);
	public static native void nativeNv21ToNv12(byte[] data, int width, int height);
	public static native void nativeEWBData(byte[] data, int len);
	public static native void nativeDownloadFile(byte[] fileName, int type);
}
