/*
 * Permission result for a user. It holds a code plus int flags and counts, each with a plain
 * getter and setter and no validation, so any int passed in is kept.
 */
package cn.com.lanrator.vo;

/**
 * 用户权限vo
 * 
 * 
 */
public class UserRule {
	/**
	 * Every field starts at 0, so an instance that was never filled in reports a code of 0, every
	 * permission as 0 and both user counts as 0.
	 */
	private int code = 0;
	// 是否可以使用覆盖部署平台创建移动会议的权限
	private int canMt = 0;
	// 是否可以使用sip协议与手机通话
	private int canSip = 0;
	// 是否可以使用短信
	private int canSms = 0;
	// 是否可以显示电子白板功能
	private int canFlash = 0;
	// 免费人数
	private int freeUser = 0;
	//最大人数
	private int maxUser = 0;
	
	public int getMaxUser() {
		return maxUser;
	}

	public void setMaxUser(int maxUser) {
		this.maxUser = maxUser;
	}

	public int getFreeUser() {
		return freeUser;
	}

	public void setFreeUser(int freeUser) {
		this.freeUser = freeUser;
	}

	public int getCanMt() {
		return canMt;
	}

	public void setCanMt(int canMt) {
		this.canMt = canMt;
	}

	public int getCanSip() {
		return canSip;
	}

	public void setCanSip(int canSip) {
		this.canSip = canSip;
	}

	public int getCanSms() {
		return canSms;
	}

	public void setCanSms(int canSms) {
		this.canSms = canSms;
	}

	public int getCanFlash() {
		return canFlash;
	}

	public void setCanFlash(int canFlash) {
		this.canFlash = canFlash;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
