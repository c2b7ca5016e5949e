/*
 * Keeps the local user's and the room's current status as static flags, decodes status packets
 * from the server, and turns changes into command messages for ActiveMeeting7Activity.mHandler.
 * Incoming room modes go through OnSetRoomStatus. Status for any user goes through
 * OnSetUserStatus, which hands the local user's own changes to OnSetMyStatus. Local actions such
 * as hand-up or camera go the other way through ChangeMyStatus, which informs native code and the
 * shared user list. The flags are static and shared app-wide, while an instance holds only the
 * activity reference.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

public class UserStatus{
 
	private static final String TAG_USERSTATUS = "UserStatus";
	// 用户状态definitions
	public static int ST_LOGINSRV = 1; // 服务器登录状态
	public static int ST_LOGINCLS = 2; // 教室登录状态
	public static int ST_VOICECAST = 4; // 当前是否正在发送音频
	public static int ST_VIDEOCAST = 8; // 当前是否正在发送视频
	public static int ST_EWBCAST = 16; // 当前是否正在向其他人发送电子白板数据
	public static int ST_HANDUP = 32; // 是否举手
	public static int ST_SCREENCAST = 64; // 当前是否正在发送屏幕截图
	public static int ST_WEBCAST = 128; // 当前是否正在推送互联网(URL地址)内容
	public static int ST_MOVIECAST = 256; // 当前是否正在发送桌面视频内容
	public static int ST_LOCK = 512; // 用户状态是否锁定
	public static int ST_ALWREC = 1024; // 用户是否允许插言
	public static int ST_WB = 2048; // 用户是否获得电子白板控制权
	public static int ST_GET_MSG = 4096; // 收到离线消息
	public static int ST_GET_GROUPLIST = 8192; // 收到分组信息
	public static int ST_GET_FRIENDLIST = 16384; // 收到联络人信息
	public static int ST_GET_COLLECTION = 32768; // 收藏夹
	public static int ST_GET_UHOST = 65536; // 个人空间
	public static int ST_GET_DEPT_INFO = 131072;
	public static int ST_GET_ALL_DEPT_USER = 262144;

	public static int ST_ASSIS_VIDEO_CONTROL = 0x00001000; // ( 1 << 12)
															// 助教视频管控可接收数据
	public static int ST_ASSIS_AUDIO_CONTROL = 0x00002000; // ( 1 << 13)
															// 助教语音管控可接收数据
	public static int ST_ASSIS_SCREEN_CAST = 0x00004000; // ( 1 << 14)
															// 助教屏幕共享管控可接收数据
	public static int ST_ASSIS_RUN_COURSE = 0x00008000; // ( 1 << 15)
														// 助教运行课程可接收数据
	public static int ST_ASSIS_CONTROL_STU = 0x00010000; // ( 1 << 16)
															// 助教管控学员可接收数据
	public static int ST_RCV_STU_2_NORMAL = 0x00020000; // ( 1 << 17)
														// 旁听角色调取学员数据到普网
	public static int ST_SPEAKER = 0x00100000; // 当前是否允许其他人听到自己的声音(关闭后即上麦，开启后即下麦)
	public static int ST_HAVE_PAN = 0x00200000; // 是否允许拖动教室视频窗口
	public static int ST_BANTEXT = 0x00400000; // 是否允许发送文本
	public static int ST_HAVE_CAMERA = 0x00800000; // 是否开启视频
	public static int ST_PHONE = 0x01000000; // 是否开启简易电话界面
	public static int ST_APPLAUD = 0x02000000; // 是否允许鼓掌
	public static int ST_SMILE = 0x04000000; // 是否允许微笑
	public static int ST_BANSENDFILE = 0x08000000; // 是否允许发送文件
	public static int ST_BANP2P = 0x10000000; // 是否允许发送语音、视频、电子白板建立点对点会话

	/**
	 * TUT_ values are room mode codes compared with ==, not bit masks.
	 */
	public static int TUT_ADMIN_MODE = 20; // 是否进入管理状态

	public static int TUT_SPEAKFREE_MODE = 39; // 是否进入自由发言模式

	public static boolean bStartVoice = false;
	public static boolean bCanUseWb = false;
	public static boolean bHaveCamera = false;

	public static boolean bSpeaker = false;
	public static boolean bRoomSpeaker = false; // 勾选教师勾选其他人，学生端状态
	public static boolean bBanText = false;
	public static boolean bApplaud = false;
	public static boolean bHandup = false;
	public static boolean bAllowRec = false;
	public static boolean bStartVideo = false;
	public static boolean bAdminMode = false; // 是否进入管理状态
	public static boolean bSpeakFreeMode = true; // 是否进入自由发言模式

	/**
	 * Compared with the user id in each user status packet to decide whether the change is the
	 * local user's own; defaults to 0.
	 */
	public static int mMyUserID = 0;
	private ActiveMeeting7Activity mContext;
	public static boolean bIsAdmin = false; // 是否副房管
	public static boolean bIsAssistant = false; // 是否教室助教
	public static boolean bRun_course = false; // 教室模式切为课程运行模式

	public static boolean isAdminControl() { // 是否拥有管控权限
		return bIsAdmin || bIsAssistant;
	}

	/**
	 * Casts the given context, so it must be an ActiveMeeting7Activity or a ClassCastException is
	 * thrown.
	 */
	public UserStatus(Context context) {
		mContext = (ActiveMeeting7Activity) context;
	}

	// 解析并设置教室状态
	void OnSetRoomStatus(byte[] lpData, int nLen) {
		// The packet starts with a 4-byte mode decoded by UDPServer.toIntegerLE and, if more bytes
		// follow, a 4-byte set value. A packet of exactly 4 bytes only reads the mode and changes
		// nothing.
		if (nLen >= 4) {
			int nOff = 0;
			byte c[] = new byte[4];
			// 状态模式
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			int nMode = UDPServer.toIntegerLE(c);

			if (nOff < nLen) {
				System.arraycopy(lpData, nOff, c, 0, 4);
				nOff += 4;
				int nSet = UDPServer.toIntegerLE(c);
				System.arraycopy(lpData, nOff, c, 0, 4);
				nOff += 4;
				OnSetRoomStatus(nMode, nSet);
			}
			
		}
	}

	/**
	 * Admin mode accepts only set values 0 and 1, while speak-free mode treats 1 as on and
	 * anything else as off. The message is posted and the whiteboard notified on every call, even
	 * when nStatus matches neither mode and the bundle carries no CMD.
	 */
	void OnSetRoomStatus(int nStatus, int bSet) {
		boolean isbSet;
		Message tMsg = new Message();
		Bundle tBundle = new Bundle();
		if (nStatus == TUT_ADMIN_MODE) { // 管理状态

			if (bSet == 0 || bSet == 1) {
				if (bSet == 0) {
					isbSet = false;
				} else {
					isbSet = true;
				}
				Log.i("info", "OnSetRoomStatus  bAdminMode="+bAdminMode+"  bSet="+bSet);
				bAdminMode = isbSet;
				if (bAdminMode) {
					// Entering admin mode also withdraws local whiteboard drawing.
					ActiveMeeting7Activity.m_firstIsAdmin = true;
					bCanUseWb = false;
					
					tBundle.putString("CMD", "EnableAdminMode");
				} else {
					tBundle.putString("CMD", "DisableAdminMode");
				}
			}
		}
		if (nStatus == TUT_SPEAKFREE_MODE) {// 是否进入自由发言模式

			bSpeakFreeMode = (bSet == 1);

			if (bSpeakFreeMode) {
				
				tBundle.putString("CMD", "EnableSpeakFreeMode");
			} else {
				
				tBundle.putString("CMD", "DisableSpeakFreeMode");
			}

		}
		tMsg.setData(tBundle);
		ActiveMeeting7Activity.mHandler.sendMessage(tMsg);

		ActiveMeeting7Activity.surfaceEwb.notifyPermissionChange();// 通知电子白板权限变化
	}

	// 维护(更新)用户(自己或者其他人)的当前状态 ,设置用户状态，如麦克风等
	void OnSetUserStatus(byte[] lpData, int nLen) {
		// The layout is a 4-byte user id, a 4-byte status mask, then one set byte; without that
		// ninth byte nothing is applied or posted. Every user's change is posted as
		// NOTIFY_USER_STATUSCHAGNE, and the local user's change first goes through OnSetMyStatus.
		if (nLen >= 4) {
			int nOff = 0;
			byte c[] = new byte[4];
			// 获取用户ID
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			int nUserID = UDPServer.toIntegerLE(c);
			// 获取用户状态
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff += 4;
			int nStatus = UDPServer.toIntegerLE(c);
			if (nOff < nLen) { // set
				byte bSet = lpData[nOff];
				nOff += 1;
				if (nUserID == mMyUserID) {
					OnSetMyStatus(nStatus, bSet);
				}
				// 获取消息
				Message tMsg = new Message();
				// 存储用户数据的封装包
				Bundle tBundle = new Bundle();
				tBundle.putString("CMD", "NOTIFY_USER_STATUSCHAGNE");
				// 存储(更新)用户信息
				tBundle.putInt("UserID", nUserID);
				tBundle.putInt("Status", nStatus);
				tBundle.putInt("bSet", bSet);

				tMsg.setData(tBundle);

				ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
			}
		}
	}

	/**
	 * Each bit of nStatus is checked in turn, and every match writes the same CMD key, so the last
	 * matching branch decides the command. For example, ST_WB | ST_SPEAKER with bSet 1 sets both
	 * bCanUseWb and bSpeaker but posts only EnableSpeaker. Any bSet other than 1 counts as off.
	 */
	void OnSetMyStatus(int nStatus, int bSet) {
		boolean isbSet;
		Message tMsg = new Message();
		Bundle tBundle = new Bundle();
		// The voice bit only posts a command; bStartVoice is left unchanged.
		if ((ST_VOICECAST & nStatus) != 0) { // 服务端发过来，设置音频
			if (bSet == 1) {
				
				tBundle.putString("CMD", "StartVoice");
			} else {
				
				tBundle.putString("CMD", "StopVoice");
			}
		}
		if ((ST_WB & nStatus) != 0) {
			isbSet = false;
			if (bSet == 1) {
				isbSet = true;
			}
			bCanUseWb = isbSet;
			if (bCanUseWb) {
				
				tBundle.putString("CMD", "EnableWbDraw");
			} else {
				
				tBundle.putString("CMD", "DisableWbDraw");
			}
		}

		if ((ST_ALWREC & nStatus) != 0) {
			isbSet = false;
			if (bSet == 1) {
				isbSet = true;
			}
			bAllowRec = isbSet;
			if (bAllowRec) {
				
				
				tBundle.putString("CMD", "EnableRec");
			} else {
				
				tBundle.putString("CMD", "DisableRec");
			}
		}

		if ((ST_BANTEXT & nStatus) != 0) {
			isbSet = false;
			if (bSet == 1) {
				isbSet = true;
			}
			bBanText = isbSet;
			// The flag means text is banned, so true maps to DisableText.
			if (bBanText) {
				
				tBundle.putString("CMD", "DisableText");
			} else {
				
				tBundle.putString("CMD", "EnableText");
			}
		}

		if ((ST_VIDEOCAST & nStatus) != 0) {
			isbSet = false;
			if (bSet == 1) {
				isbSet = true;
			}
			bStartVideo = isbSet;
			Log.d(TAG_USERSTATUS, "On Set My Status bStartVideo = "
					+ bStartVideo);
			if (bStartVideo) {
				
				tBundle.putString("CMD", "EnableCastVideo");

			} else {
				
				tBundle.putString("CMD", "DisableCastVideo");
			}
		}

		if ((ST_SPEAKER & nStatus) != 0) {
			isbSet = false;
			if (bSet == 1) {
				isbSet = true;
			}
			bSpeaker = isbSet;
			if (bSpeaker) {
				
				tBundle.putString("CMD", "EnableSpeaker");
			} else {
				
				tBundle.putString("CMD", "DisableSpeaker");
			}
		}
		// The course-run bit only updates bRun_course and adds no command of its own.
		if ((ST_ASSIS_RUN_COURSE & nStatus) != 0) {
			isbSet = false;
			if (bSet == 1) {
				isbSet = true;
			}
			bRun_course = isbSet;
		}

		tMsg.setData(tBundle);
		ActiveMeeting7Activity.mHandler.sendMessage(tMsg);

		ActiveMeeting7Activity.surfaceEwb.notifyPermissionChange();// 通知电子白板权限变化
	}

	/**
	 * Sends the change to native code first, then applies it to the local user's entry in
	 * mUserList; the list-refresh message is posted only when onSetStatus reports true.
	 */
	void ChangeMyStatus(int nStatus, int bSet) {
		ActiveMeeting7Activity.nativeChangeStatus(nStatus, bSet);
		
		// 同时修改本地UserList
		Boolean ret = ActiveMeeting7Activity.mUserList.onSetStatus(mMyUserID,
				nStatus, bSet);
		if (ret) {
			Message tMsg = new Message();
			Bundle tBundle = new Bundle();
			tBundle.putString("CMD", "NOTIFY_USER_LIST1");
			tMsg.setData(tBundle);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
		}
	}

	/**
	 * Does nothing when the state is unchanged, so with bStartVoice already true a bSet of 1 is
	 * ignored. The local path goes through ChangeMyStatus and the other through nativeCastVoice,
	 * and both update the local user's entry in mUserList.
	 */
	void SetStartVoice(int bSet, boolean isMine) {
		boolean bSetStatus = (bSet == 1);
		if (bStartVoice != bSetStatus) {
			bStartVoice = (bSet == 1);
			if (isMine) {
				ChangeMyStatus(ST_VOICECAST, bSet); // 上下麦时变更用户本地用户列表
			} else {
				mContext.nativeCastVoice(ST_VOICECAST, bSet);

				Boolean ret = ActiveMeeting7Activity.mUserList.onSetStatus(
						mMyUserID, ST_VOICECAST, bSet);
				if (ret) {
					Message tMsg = new Message();
					Bundle tBundle = new Bundle();
					tBundle.putString("CMD", "NOTIFY_USER_LIST1");
					tMsg.setData(tBundle);
					ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
				}
			}
		}
	}

	/**
	 * Any bSet other than 1 clears bHaveCamera, but the raw value is still passed to
	 * ChangeMyStatus.
	 */
	void SetHaveCamera(int bSet) {
		boolean isbSet = false;
		if (bSet == 1) {
			isbSet = true;
		}
		bHaveCamera = isbSet;
		ChangeMyStatus(ST_HAVE_CAMERA, bSet);
	}

	void SetHandup(int bSet) {

		boolean isbSet = false;
		if (bSet == 1) {
			isbSet = true;
		}
		bHandup = isbSet;
		ChangeMyStatus(ST_HANDUP, bSet);
	}

	void setApplaud(int bSet) {
		boolean isbSet = false;
		if (bSet == 1) {
			isbSet = true;
		}
		bApplaud = isbSet;
		ChangeMyStatus(ST_APPLAUD, bSet);
	}

}
