/*
 * Serializable entry for either a department or a user, told apart by type, so both kinds' fields
 * share one class.
 */
package cn.com.lanrator.vo;

import java.io.Serializable;

/** 封装组织结构下联系人的实体类**/
public class OrgUserContact  implements Serializable{

	public int id;   //部门/用户Id
	public String nickname;
	public String mail;
	public String username;
	public String truename;
	public String mphone;
	public String name; //部门名字
	public int deptId; //用户所在部门 
	public int pid;
	public int grade;
	public int orgId; //机构Id
	public int type; //0为部门，1为用户
}
