/*
 * Turns a contacts response into a list of groups, each holding its own list of phone contacts.
 * Only a non-null string whose "return" code is 200 produces a list; every other case returns
 * null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人分组及组内的联系人
 */
public class Phone_Group_Parser extends BaseParser<List<TelPhoneGroup>> {

	@Override
	public List<TelPhoneGroup> parseJSON(String jsonStr) throws JSONException {
		if (jsonStr != null) {
			JSONObject jo = new JSONObject(jsonStr);
			int code = jo.getInt("return");
			// Any other return code falls through to null. A missing ID, CONTACT_LIST, contact
			// NAME or MPHONE key throws JSONException instead.
			if (code == 200) {
				ArrayList<TelPhoneGroup> groups = new ArrayList<TelPhoneGroup>();
				JSONArray m_array = jo.getJSONArray("contacts");
				for (int i = 0; i < m_array.length(); i++) {
					JSONObject m_object = m_array.getJSONObject(i);
					TelPhoneGroup group = new TelPhoneGroup();
					group.cls_id = m_object.getInt("ID");
					// Group NAME uses optString, so a missing name becomes an empty string rather
					// than an error, unlike the contact fields below.
					group.cls_name = m_object.optString("NAME");
					group.m_ArrayTelPhone = new ArrayList<TelPhoneInfo>();
					JSONArray m_array1 = m_object.getJSONArray("CONTACT_LIST");
					for (int j = 0; j < m_array1.length(); j++) {
						JSONObject m_object1 = m_array1.getJSONObject(j);
						TelPhoneInfo info = new TelPhoneInfo();
						info.id = m_object1.getInt("ID");
						info.cls_phone_name = m_object1.getString("NAME");
						info.cls_phone = m_object1.getString("MPHONE");
						// The number is stored in both cls_phone and mphone, so code reading
						// either field sees the same value.
						info.mphone = info.cls_phone;
						group.m_ArrayTelPhone.add(info);
					}
					groups.add(group);
				}
				return groups;
			}
		}
		return null;
	}

}
