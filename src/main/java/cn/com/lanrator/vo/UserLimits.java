/*
 * Administrator-configured limits: five int fields with plain getters and setters. Nothing is
 * validated, so any value, including negative ones, is stored as given.
 */
package cn.com.lanrator.vo;

/**
 * 管理员配置的相关权限
 * 
 */
public class UserLimits {

	//最大人数
	private int maxUser;
	//最大码率
	private int maxBandwidth;
	//是否可进行视频会议
	private int maxVideo;
	/**
	 * maxMcu and freeUser have no comment or special handling.
	 */
	private int maxMcu;
	private int freeUser;
	
	
	
	public int getMaxUser() {
		return maxUser;
	}
	public void setMaxUser(int maxUser) {
		this.maxUser = maxUser;
	}
	public int getMaxBandwidth() {
		return maxBandwidth;
	}
	public void setMaxBandwidth(int maxBandwidth) {
		this.maxBandwidth = maxBandwidth;
	}
	public int getMaxVideo() {
		return maxVideo;
	}
	public void setMaxVideo(int maxVideo) {
		this.maxVideo = maxVideo;
	}
	public int getMaxMcu() {
		return maxMcu;
	}
	public void setMaxMcu(int maxMcu) {
		this.maxMcu = maxMcu;
	}
	public int getFreeUser() {
		return freeUser;
	}
	public void setFreeUser(int freeUser) {
		this.freeUser = freeUser;
	}
}
