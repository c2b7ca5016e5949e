/*
 * Builds a DynamicPass from a 200 reply, and returns null for null input or any other code.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.DynamicPass;

import org.json.JSONException;
import org.json.JSONObject;

public class VilidateNumberFindPwdParser extends BaseParser<DynamicPass>{
	@Override
	public DynamicPass parseJSON(String jsonStr) throws JSONException {
		if (jsonStr != null) {
			DynamicPass dPass = new DynamicPass();
			JSONObject jo = new JSONObject(jsonStr);
			int code = jo.getInt("return");
			dPass.requestCode = code;
			if (code == 200) {
				dPass.username = jo.getString("username");
				// These two fields use optString, so their absence does not throw, unlike
				// username.
				dPass.userPass = jo.optString("userPass");
				dPass.dynamicPass = jo.optString("dynamicPass");
				return dPass;
			}
		}
		return null;
    }
}
