/*
 * Parses an invite-check response into a list of InviteRoom entries. Null input, or a return code
 * other than 200, yields null. A 200 response yields a list that stays empty unless "isInvited" is
 * 1; in that case each element of the "roomInfo" array becomes one InviteRoom, in array order.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.InviteRoom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCheckParser extends BaseParser<List<InviteRoom>> {

	@Override
	public List<InviteRoom> parseJSON(String jsonStr) throws JSONException {
		if (jsonStr != null) {
			InviteRoom room = new InviteRoom();
			JSONObject jo = new JSONObject(jsonStr);
			int code = jo.getInt("return");
			room.requestCode = code;
			ArrayList<InviteRoom> list = new ArrayList<InviteRoom>();
			if (code == 200) {
				// A 200 response with isInvited 0 still returns an empty list, so callers can tell
				// "not invited" (empty) from a non-200 reply (null).
				int isInvite = jo.getInt("isInvited");
				if (isInvite == 1) {
					JSONArray jsonArray = jo.getJSONArray("roomInfo");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jb = jsonArray.getJSONObject(i);
						InviteRoom room_item = new InviteRoom();
						room_item.roomId = jb.getInt("roomId");
						room_item.roomName = jb.getString("roomName");
						room_item.roomPass = jb.getString("roomPass");
						room_item.startTime = jb.getString("startTime");
						room_item.endTime = jb.getString("endTime");
						// The JSON key "remark" fills roomSubject.
						room_item.roomSubject = jb.getString("remark");
						room_item.hostName = jb.getString("hostName");
						room_item.courseId=jb.getInt("courseId");						
						room_item.isFlashLive = jb.getInt("isFlashLive");
						list.add(room_item);
					}
				}
				return list;
			}
		}
		return null;
	}

}
