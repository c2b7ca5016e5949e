/*
 * Serializable department record with public fields; type marks it public or personal.
 */
package cn.com.lanrator.vo;

import java.io.Serializable;

/** 封装部门的实体 **/
public class OrgDepart  implements Serializable{

	public int id;
	public String name;
	public int pid;
	public int orgId;
	public int grade;
	public int type; //0=公共，1为个人
}
