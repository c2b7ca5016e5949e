package cn.com.lanrator.vo;

/**
 * 保存联系人返回到上一层的记录
 *
 */
public class ContactBackRecord{
	public int pid; //父Id
	public int oId; //父orgId 或 个人orgId
	public int dId;//部门id
	public String deptName;  //部门名字
}
