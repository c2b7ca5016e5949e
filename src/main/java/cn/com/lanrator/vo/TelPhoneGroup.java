/*
 * Contact group holding TelPhoneInfo entries; the constructor leaves m_ArrayTelPhone null, so a
 * list must be assigned before use.
 */
package cn.com.lanrator.vo;

import java.util.ArrayList;

public class TelPhoneGroup {
	public int cls_id;
	public String cls_name;
	public int grade;
	public int pid;
	public int orgId;
	public boolean isOpen;
	public ArrayList<TelPhoneInfo> m_ArrayTelPhone;
	public boolean isRcvFinish;
	
	public TelPhoneGroup()
	{
		cls_id = -1;
		cls_name = "";
		grade = 0;
		pid = 0;
		orgId = 0;
		isOpen = false;
		isRcvFinish = false;
	}
}
