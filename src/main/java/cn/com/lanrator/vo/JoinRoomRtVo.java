/*
 * Holds the result of a join-room check: a return code plus the room's id, name, login mode, the
 * user's role and the time span. Each getter returns exactly what its setter stored, with no
 * checking. Fields never set stay 0 or null.
 */
package cn.com.lanrator.vo;

/**
 * 验证加入会议的返回结果
 */
public class JoinRoomRtVo {
	private int recode; // 返回码
	private int roomLoginMode;
	private int roomId;
	private String roomName;
	private int userRole;
	private String startTime;
	private String endTime;

	public int getRecode() {
		return recode;
	}
	public void setRecode(int recode) {
		this.recode = recode;
	}
	public int getRoomLoginMode() {
		return roomLoginMode;
	}
	public void setRoomLoginMode(int roomLoginMode) {
		this.roomLoginMode = roomLoginMode;
	}
	public int getRoomId() {
		return roomId;
	}
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public int getUserRole() {
		return userRole;
	}
	public void setUserRole(int userRole) {
		this.userRole = userRole;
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
}
