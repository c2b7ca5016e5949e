/*
 * Flattens a grouped contacts response into one list of Contact. For return code 200, each group
 * in "contacts" whose ID is not -1 adds its CONTACT_LIST entries in order; null input or any other
 * code gives null. The first contact in the resulting list is flagged with isFirstContact.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.InviteRoom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneGroupParser extends BaseParser<List<Contact>> {

	@Override
	public List<Contact> parseJSON(String jsonStr) throws JSONException {
		if (jsonStr != null) {
			InviteRoom room = new InviteRoom();
			JSONObject jo = new JSONObject(jsonStr);
			int code = jo.getInt("return");
			room.requestCode = code;
			ArrayList<Contact> m_inviteContactList = new ArrayList<Contact>();
			if (code == 200) {

				JSONArray m_array = jo.getJSONArray("contacts");
				for (int i = 0; i < m_array.length(); i++) {
					JSONObject m_object = m_array.getJSONObject(i);
					// An exception inside a group ends only that group: contacts already added
					// from it stay in the list, and the outer loop goes on to the next group.
					try {
						int g_id = m_object.getInt("ID");
						// Groups with ID -1 are skipped entirely.
						if(g_id!=-1){
							JSONArray m_array1 = m_object
									.getJSONArray("CONTACT_LIST");
							for (int j = 0; j < m_array1.length(); j++) {
								JSONObject m_object1 = m_array1.getJSONObject(j);
								Contact contact = new Contact();
								contact.id = m_object1.getInt("ID");
								contact.username = m_object1.getString("NAME");
								contact.phoneNumber = m_object1.getString("MPHONE");
								m_inviteContactList.add(contact);
							}
						}						
					} catch (Exception e) {
							
					}
				}
				// For example, groups [ID -1, ID 5 with two contacts] give a list of 2 with the
				// first flagged; with no contacts the empty list is returned and nothing is
				// flagged.
				if (m_inviteContactList.size() > 0) {
					Contact item= m_inviteContactList.get(0);
					item.isFirstContact = true;
				}

				return m_inviteContactList;
			}
		}
		return null;
	}

}
