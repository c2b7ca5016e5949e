/*
 * Reads four integer permission flags from a response into a UserRule, whose code is set to 200.
 * The object is returned only for code 200; null input or any other code returns null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.UserRule;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRuleParser extends BaseParser<UserRule> {

	@Override
	public UserRule parseJSON(String jsonStr) throws JSONException {
		if(jsonStr!= null){
			JSONObject jo = new JSONObject(jsonStr);
			int rt = jo.getInt("return");
			UserRule u_rule = new UserRule();
			if(rt == 200){
				u_rule.setCode(rt);
				u_rule.setCanFlash(jo.getInt("canFlash"));
				u_rule.setCanMt(jo.getInt("canMt"));
				u_rule.setCanSip(jo.getInt("canSip"));
				u_rule.setCanSms(jo.getInt("canSms"));
				return u_rule;
			}
		}
		return null;
	}

}
