/*
 * Returns an empty HashMap for any response with an integer "return" key, or null for null input;
 * a missing or non-numeric code raises JSONException.
 */
package cn.com.lanrator.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MapParser extends BaseParser<HashMap<String, Object>> {

	@Override
	public HashMap<String, Object> parseJSON(String jsonStr)
			throws JSONException {
		HashMap<String, Object> map;
		if(jsonStr != null){
			// Nothing is ever put into this map.
			map = new HashMap<String, Object>();
			JSONObject jsonObj = new JSONObject(jsonStr);
			// only validates that the response carries a return code
			jsonObj.getInt("return");
		}
		else
		 map = null;
			return map;
	}

}
