package cn.com.lanrator.vo;

/**
 * 主页面需要的信息
 * 
 * 
 */
public class MeetingInfo {
	public int roomId; // 会议id
	public String roompass = ""; // 会议密码
	public String username = ""; // 用户账号，即用户登录的手机号
	public String userpass = ""; // 登陆密码
	public int userType = 2; // 用户享受的服务列表（AID）
	public int isAnonymous = 1;//非匿名
	public String nickname = "";//用户昵称
}
