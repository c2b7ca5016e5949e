/*
 * Serializable holder for the settings of a room to be created. Most fields are strings with plain
 * getters and setters. roomStd is an int that starts at 384 unless set. setInviteds normalises the
 * separators in the invitee list before storing it.
 */
package cn.com.lanrator.vo;

import java.io.Serializable;

public class CreateRoomInfo  implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible; changing it makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = -3379300311857317076L;
	private String roomName;
	private String roomSubject;
	private String roomType;
	private String roomStardand;
	private String userCount;
	private String startTime;
	private String endTime;
	private String message;
	private String inviteds;
	private String roomTime;
	private int roomStd = 384;

	public String getRoomTime() {
		return roomTime;
	}
	public void setRoomTime(String roomTime) {
		this.roomTime = roomTime;
	}
	public int getRoomStd() {
		return roomStd;
	}
	public void setRoomStd(int roomStd) {
		this.roomStd = roomStd;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getRoomType() {
		return roomType;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public String getRoomStardand() {
		return roomStardand;
	}
	public void setRoomStardand(String roomStardand) {
		this.roomStardand = roomStardand;
	}
	public String getUserCount() {
		return userCount;
	}
	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getInviteds() {
		return inviteds;
	}

	public String getRoomSubject() {
		return roomSubject;
	}
	public void setRoomSubject(String roomSubject) {
		this.roomSubject = roomSubject;
	}

	/**
	 * Each loop rewrites every occurrence of a separator (the fixed two-character sequence, a
	 * semicolon, then a space) as a comma, so "a;b c" is stored as "a,b,c". Adjacent separators
	 * leave empty entries ("a; b" becomes "a,,b"), and null is stored unchanged.
	 */
	public void setInviteds(String inviteds) {
		if(inviteds != null){
			while(inviteds.indexOf("\ufffd\ufffd") != -1){
				inviteds = inviteds.replace("\ufffd\ufffd", ",");
			}
			while(inviteds.indexOf(";") != -1){
				inviteds = inviteds.replace(";", ",");
			}
			while(inviteds.indexOf("\ufffd\ufffd") != -1){
				inviteds = inviteds.replace("\ufffd\ufffd", ",");
			}
			while(inviteds.indexOf(" ") != -1){
				inviteds = inviteds.replace(" ", ",");
			}
		}
		this.inviteds = inviteds;
	}
}
