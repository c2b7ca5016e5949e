package cn.com.lanrator.vo;

/**
 * 注册信息的vo
 * 
 * 
 */
public class DynamicPass {
	public String username; // 手机号码
	public String dynamicPass; // 动态密码
	public String userPass; // 账号密码
	public int requestCode; // request 返回码
}
