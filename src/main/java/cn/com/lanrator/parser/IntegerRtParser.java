/*
 * Reads the reply's "return" code into an IntegerRtVo and adds rtId only when the code is 200;
 * null input gives null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.IntegerRtVo;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerRtParser extends BaseParser<IntegerRtVo> {

	@Override
	public IntegerRtVo parseJSON(String jsonStr) throws JSONException {
		IntegerRtVo vo;
		if (jsonStr != null) {
			JSONObject jo = new JSONObject(jsonStr);
			int re = jo.getInt("return");
			vo = new IntegerRtVo();
			vo.status = re;
			if (re == 200) {
				vo.rtId = jo.getInt("rtId");
			}

		} else
			vo = null;
		return vo;
	}

}
