/*
 * Reads only the integer "return" code from a response object; a null string gives null instead of
 * a code.
 */
package cn.com.lanrator.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只取返回码
 */
public class IntegerParser extends BaseParser<Integer> {

	@Override
	public Integer parseJSON(String jsonStr) throws JSONException {
		if (jsonStr != null) {
			return new JSONObject(jsonStr).getInt("return");
		}
		return null;
	}

}
