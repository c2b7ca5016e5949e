/*
 * Reduces a registration response to a map with one entry, "RETURN", holding the integer return
 * code. Null input yields null, and a missing code throws JSONException.
 */
package cn.com.lanrator.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegParser extends BaseParser<HashMap<String, Integer>> {

	@Override
	public HashMap<String, Integer> parseJSON(String jsonStr)
			throws JSONException {
		HashMap<String, Integer> map;
		if(jsonStr != null){
			map = new HashMap<String, Integer>();
			JSONObject jsonObj = new JSONObject(jsonStr);
			int code = jsonObj.getInt("return");
			// The code is stored for every value, not only 200, so callers must check it
			// themselves.
			map.put("RETURN", code);
		}
		else
		 map = null;
			return map;
	}
}
