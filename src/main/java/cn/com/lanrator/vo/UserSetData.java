/*
 * User settings data; code and userID default to -1 and username to empty, while the other strings
 * and roomInfo start null.
 */
package cn.com.lanrator.vo;

import java.util.List;

public class UserSetData {
	public int code = -1;
	public int userID = -1;
	public String username = "";
	public String nickname;
	public String email;
	public String mphone;
	public String password;
	public float balance;
	public List<RoomInfo_UserSet> roomInfo;
}
