/*
 * Public-field record of one room: id, name, remark, password, course flag.
 */
package cn.com.lanrator.vo;

public class RoomInfo_UserSet{
	public int roomId;
	public String roomName;
	public String roomRemark;
	public String roomPass;
	public int isCourseRoom;
}
