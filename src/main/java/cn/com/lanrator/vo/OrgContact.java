/*
 * One node of the organisation tree, either a department or a user according to type, with parent
 * links and a tree level. Being Serializable lets it travel inside Intents and Bundles.
 */
package cn.com.lanrator.vo;

import java.io.Serializable;

/** 组织结构树上的一个节点：部门或联系人 **/
public class OrgContact implements Serializable {

	public int id; // 部门/用户Id
	public String nickname;
	public String mail;
	public String username;
	public String truename;
	public String mphone;
	public String name; // 部门名字
	/**
	 * -100 marks "not set", so a real department id of -100 could not be told apart from a missing
	 * one.
	 */
	public int deptId = -100; // 用户所在部门，-100为未设置
	public int pid = -100; // 上级部门，-100为未设置
	public int grade;
	public int orgId; // 机构Id
	public int type; // 0为部门，1为用户
	public int level; // 在树中的层级
	/**
	 * Nodes start collapsed and change only through setExpanded.
	 */
	private boolean expanded = false;
	private boolean hasChild = true;

	public int getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getNickname() {
		return nickname;
	}
	public int getLevel() {
		return level;
	}
	public int getDeptId() {
		return deptId;
	}
	public int getPid() {
		return pid;
	}
	public boolean isExpanded() {
		return expanded;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
}
