/*
 * Maps a room type or quality display label to its server code; an unknown or null label gets 2.
 */
package cn.com.lanrator.vo;

/**
 * 会议类型(R.array.roomtype)和会议标准(R.array.roomscope)的显示名到服务器代码
 */
public class RoomDict {
	public static int getValue(String label) {
		if ("超级会议".equals(label))
			return 2;
		if ("普通会议".equals(label))
			return 1;
		if ("标清".equals(label))
			return 384;
		if ("高清".equals(label))
			return 1024;
		return 2; // 默认超级会议
	}
}
