package cn.com.lanrator.vo;

/**
 * 登陆的验证信息的vo
 * 
 * 
 */
public class LoginInfo {
	public String username; // 手机号码
	public int userId;
	public String password;//密码
	public String loginname;//登录名
	public String mphone; //手机号
	public String nickname;//昵称
	public String mailaddr; //邮箱
	public int requestCode; // request 返回码
}
