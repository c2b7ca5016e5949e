/*
 * Holds one set of connection, login, audio and video settings as public mutable fields, with int
 * constants naming the allowed codes for protocol, audio algorithm, video compression, hardware
 * decoding and application type. The constructor gives each field declared above it a default
 * drawn from those constants, while nplaydevice and open_hard_solution take theirs from their own
 * initializers. Static fields are shared by all instances and hold process-wide flags and the
 * username and password strings.
 */
package com.privivia.android.domain;

public class ConfigEntity {

	public static final int PROTOCOL_TCP            = 0;
	public static final int PROTOCOL_UDP            = 1;
	public static final int PROTOCOL_MTP			= 2;
	
	
	public static final int AUDIO_ALGORITHM_6dot4   = 0;  //6.4
	public static final int AUDIO_ALGORITHM_13      = 1;  //13千比特每秒	
	public static final int AUDIO_ALGORITHM_24      = 2;  //24千比特每秒
	
	public static final int VIDEO_COMPACT_MPEG4     = 0;
	public static final int VIDEO_COMPACT_H264	    = 1;
	
	public static final int VIDEO_HARDWARE_EXPEDITE  = 0;
	public static final int VIDEO_HARDWARE_EXPEDITE1 = 1;
	
	public static final int AT_MEETING= 0;//会议
	public static final int AT_EDUCATION= 1;//教育
	public static final int AT_EUC      = 2;

    /**
     * Static, so one value is shared by every ConfigEntity and changes made through any instance
     * are seen by all.
     */
    public static boolean isAppStart = true;  //应用程序开启标志
    //用于保存从配置信息获取的用户名和密码
    public static String m_configUserName = "";
    public static String m_configPassWord = "";
    public static boolean isFirstOpenApp = true;

    /**
     * These two strings are separate from m_configUserName and m_configPassWord, and nothing here
     * keeps them in step.
     */
    public static String USERNAME ="";
    public static String USERPASSWORD="";
	
	public String serverIp;
	public String userName;
	public String passwordUser;
	public String passwordRoom;
	public String enterpriseName;
	
    public int protocol;
    public int protocolsend;
    public int applyType;
    public  String roomID;
    public String notePath;
    public boolean isLiveUC;
    public boolean isSavePassword ;
    public boolean isDeleteCache;
	
    public int isAECEnable;
    public int echoTime;
    public int audioAlgorithm;
	
	public String previewSize;
	public int frameRate;
	public int flow;
	public int quality;
	
	public int videoCompact;
	
	public boolean isAutoLogin;

	public String recording_magnify;
    public int UserType;
    public int ClassPwd;
    public boolean isShowVideoInfo;

    public ConfigEntity()
    {
    	serverIp        = "";
    	userName        = "";
		passwordUser    = "";
		passwordRoom    = "";
		enterpriseName  = "";
    	// The two protocol fields are set independently: protocol defaults to UDP (1) while
    	// protocolsend defaults to TCP (0).
    	protocol        = PROTOCOL_UDP;
    	protocolsend    = PROTOCOL_TCP;
    	applyType       = AT_MEETING;
    	roomID          = "";
    	notePath        = "";
    	isLiveUC        = false;
    	isSavePassword  = true;
    	isDeleteCache   = true;
		
    	// Kept as an int rather than a boolean, with 1 as the default.
    	isAECEnable     = 1;
    	echoTime        = 80;
    	audioAlgorithm  = AUDIO_ALGORITHM_24;
		
    	previewSize     = "";
    	frameRate       = 15;
    	flow            = 384;
    	quality         = 1;
    	
    	videoCompact    = VIDEO_COMPACT_H264;
    	
    	isAutoLogin     = false;

    	// Stored as the text "60" rather than a number.
    	recording_magnify = "60";
        UserType=0;
        ClassPwd=0;
        isShowVideoInfo=false;
    }
    public int nplaydevice = 0;

    /*** 硬件解码方案 ***/
    public int open_hard_solution = VIDEO_HARDWARE_EXPEDITE1;
}
