/*
 * Parses a login response into a LoginInfo. Null input returns null; otherwise the return code
 * goes into requestCode, and user identity and contact fields are copied from the nested
 * "loginInfo" object only for code 200.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser<LoginInfo> {

	@Override
	public LoginInfo parseJSON(String jsonStr) throws JSONException {
		LoginInfo loginInfo;
		if(jsonStr != null){
			loginInfo = new LoginInfo();
			JSONObject jsonObj = new JSONObject(jsonStr);
			int returnCode = jsonObj.getInt("return");
			loginInfo.requestCode = returnCode;
			if (returnCode == 200){
				// getJSONObject throws if "loginInfo" is missing, so a 200 response without it
				// fails the whole parse rather than returning a partly filled object.
				JSONObject loginInfoObj = jsonObj.getJSONObject("loginInfo");
				loginInfo.userId = loginInfoObj.getInt("userId");
				loginInfo.username = loginInfoObj.getString("username");
				loginInfo.loginname = loginInfoObj.getString("loginname");
				loginInfo.nickname = loginInfoObj.getString("nickname");
				loginInfo.password = loginInfoObj.getString("password");
				loginInfo.mailaddr = loginInfoObj.getString("mailaddr");
				loginInfo.mphone = loginInfoObj.getString("mphone");
			}
		
		}
		else
		 loginInfo = null;
			return loginInfo;
	}

}
