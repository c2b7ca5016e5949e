/*
 * Phone-book entry whose constructor sets both ids to -1 and every string to empty, so unset
 * fields start as empty strings rather than null.
 */
package cn.com.lanrator.vo;

public class TelPhoneInfo {
	public int id;
	public String cls_phone_name;
	public String cls_phone;
	public int order_index;
	public String memo;
	public int is_onLine;
	
	public String username;
	public String nickname;
	public String truename;
	public String mail;
	public String mphone;
	
	public TelPhoneInfo()
	{
		id = -1;
		cls_phone_name = "";
		cls_phone = "";
		order_index = -1;
		memo = "";
		is_onLine = 0;
		username = "";
		nickname = "";
		truename = "";
		mail = "";
		mphone = "";
	}
}
