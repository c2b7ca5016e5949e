package com.privivia.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.widget.CheckBox;

import com.privivia.android.domain.ConfigEntity;
import com.privivia.android.ewb.SurfaceEwb;

import java.util.ArrayList;
import java.util.List;

public class ActiveMeeting7Activity extends Activity {

	public static ActiveMeeting7Activity m_ActiveMeeting7Activity = null;
	public static Handler mHandler = new Handler(Looper.getMainLooper());
	public static UserList mUserList = null;
	public static SurfaceEwb surfaceEwb = null;
	public static LocalHelper localHelper = null;
	public static ConfigEntity configEntity = new ConfigEntity();
	public static List<MySurface> m_MySurfaceList = new ArrayList<MySurface>();
	public static int mLayoutState = 0;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_ActiveMeeting7Activity = this;
		inflater = LayoutInflater.from(this);
	}

	public int GetChannelUserID() {
		return -1;
	}

	public void SetVoiceSpeak() {
	}

	public void SetSurfaceIndex() {
	}

	public void SetVideoShow() {
	}

	public void Setm_AdminMode_BtnShow(boolean clicked) {
	}

	public void showReturnMenuBtn1(boolean show, int type) {
	}

	public void showReturnNormal() {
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

	// UDPServer收到的本地回调
	public static void callbackStatus(byte[] c, int len, int nStatus) {
	}

	public static void callbackVideoData(int cx, int cy, int nIndex) {
	}

	public static void callbackVocData(byte[] data, int nLen) {
	}

	public static void callbackScrData(int cx, int cy) {
	}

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
