/*
 * Builds a JoinRoomRtVo from a join-room response. Null input gives null; any other input gives an
 * object that holds the return code, with room and role fields set only when that code is 200.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.JoinRoomRtVo;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinRoomRtParser extends BaseParser<JoinRoomRtVo> {

	@Override
	public JoinRoomRtVo parseJSON(String jsonStr) throws JSONException {
		JoinRoomRtVo rtVo = null;
		if (jsonStr != null) {
			JSONObject jb = new JSONObject(jsonStr);
			rtVo = new JoinRoomRtVo();
			int code = jb.getInt("return");
			rtVo.setRecode(code);
			if (code == 200) {
				// Each getter throws JSONException on a missing key, so a 200 response must carry
				// all six fields.
				rtVo.setRoomLoginMode(jb.getInt("roomLoginMode"));
				rtVo.setRoomId(jb.getInt("roomId"));
				rtVo.setRoomName(jb.getString("roomName"));
				rtVo.setUserRole(jb.getInt("userRole"));
				rtVo.setStartTime(jb.getString("startTime"));
				rtVo.setEndTime(jb.getString("endTime"));

			}
		}
		return rtVo;
	}

}
