/*
 * Parses a user-settings response into a UserSetData. For return code 200 it reads profile fields
 * and balance from the nested "userInfo" object, then builds one RoomInfo_UserSet for each element
 * of that object's "roomInfo" array. Null input or any other code yields null, even though the
 * code is stored before the check.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RoomInfo_UserSet;
import cn.com.lanrator.vo.UserSetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSet_GetParser extends BaseParser<UserSetData>{
	@Override
	public UserSetData parseJSON(String jsonStr) throws JSONException {
		if (jsonStr != null) {
			UserSetData userset=new UserSetData();
			JSONObject jo = new JSONObject(jsonStr);
			int code = jo.getInt("return");
			userset.code=code;
			if (code == 200) {
				JSONObject j_userinfo = jo.getJSONObject("userInfo");

				userset.userID = j_userinfo.getInt("userId");
				userset.username = j_userinfo.getString("username");
				userset.nickname = j_userinfo.getString("nickname");
				userset.password = j_userinfo.getString("password");
				userset.mphone = j_userinfo.getString("mphone");
				userset.email = j_userinfo.getString("email");
				// Balance is read as an int, so getInt truncates a fractional value toward zero;
				// for example, 12.7 becomes 12.
				userset.balance = j_userinfo.getInt("balance");
				
				// A new list is created for each parse, so an empty "roomInfo" array yields an
				// empty list rather than null, while a missing one throws JSONException.
				userset.roomInfo = new ArrayList<RoomInfo_UserSet>();
				JSONArray j_roomInfoArray = j_userinfo.getJSONArray("roomInfo");
				for (int i = 0; i < j_roomInfoArray.length(); i++) {
					RoomInfo_UserSet roomInfo = new RoomInfo_UserSet();
					JSONObject j_roomInfo = j_roomInfoArray.getJSONObject(i);
					roomInfo.isCourseRoom = j_roomInfo.getInt("isCourseRoom");
					roomInfo.roomId = j_roomInfo.getInt("roomId");
					roomInfo.roomName = j_roomInfo.getString("roomName");
					roomInfo.roomPass = j_roomInfo.getString("roomPass");
					roomInfo.roomRemark = j_roomInfo.getString("roomRemark");
					userset.roomInfo.add(roomInfo);
				}		
				return userset;
			}
		}
		return null;
	}	
}
