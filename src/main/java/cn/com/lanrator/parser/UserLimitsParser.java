/*
 * Reads five integer capacity limits from the top level of a response into a UserLimits, which is
 * returned only when the return code is 200. Null input or any other code gives null, and the
 * return code itself is not stored in the result.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.UserLimits;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLimitsParser extends BaseParser<UserLimits> {

	@Override
	public UserLimits parseJSON(String jsonStr) throws JSONException {
		if (jsonStr != null) {
			JSONObject jo = new JSONObject(jsonStr);
			int code = jo.getInt("return");
			UserLimits u_limits = new UserLimits();
			if (code == 200) {
				u_limits.setMaxUser(jo.getInt("maxUser"));
				u_limits.setMaxBandwidth(jo.getInt("maxBandwidth"));
				u_limits.setMaxVideo(jo.getInt("maxVideo"));
				u_limits.setMaxMcu(jo.getInt("maxMcu"));
				u_limits.setFreeUser(jo.getInt("freeUser"));
				return u_limits;
			}
		}
		return null;
	}

}
