/*
 * Plain data holder for one meeting the user is invited to; its public fields are filled in by
 * whoever builds it.
 */
package cn.com.lanrator.vo;

/**
 * 邀请我参加的会议
 */
public class InviteRoom {
	public int requestCode; // 返回码
	public int roomId;
	public String roomName;
	public String roomPass;
	public String startTime;
	public String endTime;
	public String roomSubject; // 会议主题
	public String hostName; // 主持人
	public int courseId;
	public int isFlashLive;
}
