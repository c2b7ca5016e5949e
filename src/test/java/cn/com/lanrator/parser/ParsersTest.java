/*
 * Feeds literal JSON bodies to each parser and checks the mapped fields. A "return" of 200 fills
 * value objects. Other codes give null from the list parsers, or an object carrying the code from
 * the login, join and integer parsers. Robolectric provides Android's org.json classes on the JVM.
 */
package cn.com.lanrator.parser;

import static org.junit.Assert.*;

import cn.com.lanrator.vo.InviteRoom;
import cn.com.lanrator.vo.JoinRoomRtVo;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.TelPhoneGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers on the JSON the web API answers, with Android's org.json. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@Test
	public void roomListIsReadFromTheRoomInfoArray() throws Exception {
		// Each key in a roomInfo element maps to the Room field of the same name.
		List<Room> rooms = new RoomParser().parseJSON("{\"return\":200,\"roomInfo\":[{\"roomId\":1001,"
				+ "\"roomName\":\"r\",\"roomPass\":\"p\",\"startTime\":\"2026-05-11 16:30\",\"isPermanent\":1,\"courseId\":7}]}");
		assertEquals(1, rooms.size());
		assertEquals(1001, rooms.get(0).roomId);
		assertEquals("p", rooms.get(0).roomPass);
		assertEquals(1, rooms.get(0).isPermanent);
		assertEquals(7, rooms.get(0).courseId);
		// A non-200 code gives null, not an empty list.
		assertNull(new RoomParser().parseJSON("{\"return\":400}"));
	}

	@Test
	public void loginKeepsTheCodeOfARefusal() throws Exception {
		LoginInfo ok = new LoginParser().parseJSON("{\"return\":200,\"loginInfo\":{\"userId\":5,\"username\":\"u\","
				+ "\"loginname\":\"13800000001\",\"nickname\":\"n\",\"password\":\"pw\",\"mailaddr\":\"m\",\"mphone\":\"13800000001\"}}");
		assertEquals(5, ok.userId);
		assertEquals("pw", ok.password);
		// A refusal still yields a LoginInfo, with requestCode set to 405. A null body yields
		// null.
		LoginInfo refused = new LoginParser().parseJSON("{\"return\":405}");
		assertEquals(405, refused.requestCode);
		assertNull(new LoginParser().parseJSON(null));
	}

	@Test
	public void contactsAreGroupedWithTheirPhones() throws Exception {
		// Groups keep their order, and each group's CONTACT_LIST becomes its phone list. An empty
		// CONTACT_LIST gives an empty list, not null.
		List<TelPhoneGroup> groups = new Phone_Group_Parser().parseJSON("{\"return\":200,\"contacts\":["
				+ "{\"ID\":1,\"NAME\":\"Family\",\"CONTACT_LIST\":[{\"ID\":11,\"NAME\":\"A\",\"MPHONE\":\"13800000011\"},"
				+ "{\"ID\":12,\"NAME\":\"B\",\"MPHONE\":\"13800000012\"}]},{\"ID\":2,\"NAME\":\"Work\",\"CONTACT_LIST\":[]}]}");
		assertEquals(2, groups.size());
		assertEquals("Family", groups.get(0).cls_name);
		assertEquals(2, groups.get(0).m_ArrayTelPhone.size());
		assertEquals("13800000012", groups.get(0).m_ArrayTelPhone.get(1).cls_phone);
		assertEquals("B", groups.get(0).m_ArrayTelPhone.get(1).cls_phone_name);
		assertTrue(groups.get(1).m_ArrayTelPhone.isEmpty());
		assertNull(new Phone_Group_Parser().parseJSON("{\"return\":400}"));
	}

	@Test
	public void departmentsAndUsersKeepTheUnsetMarkers() throws Exception {
		// Departments and users come back in one list, departments first. Departments are type 0
		// and users are type 1. A field the node's JSON does not carry holds -100. The user's
		// level equals the 2 passed to the constructor.
		List<OrgContact> nodes = new DepartParse(2).parseJSON("{\"return\":200,"
				+ "\"deptInfoList\":[{\"id\":3,\"grade\":1,\"pid\":0,\"orgId\":9,\"name\":\"Sales\"}],"
				+ "\"deptUserList\":[{\"id\":40,\"nickname\":\"Li\",\"username\":\"li\",\"truename\":\"Li Lei\","
				+ "\"mail\":\"\",\"mphone\":\"\",\"orgId\":9,\"deptId\":3}]}");
		OrgContact dept = nodes.get(0), user = nodes.get(1);
		assertEquals(0, dept.getType());
		assertEquals(-100, dept.getDeptId());
		assertEquals(1, user.getType());
		assertEquals(-100, user.getPid());
		assertEquals(2, user.getLevel());
	}

	@Test
	public void returnCodesReachTheCallers() throws Exception {
		// IntegerParser returns the return code itself. isInvited 0 with return 200 gives an empty
		// list, unlike the null given for code 400 above.
		assertEquals(Integer.valueOf(406), new IntegerParser().parseJSON("{\"return\":406}"));
		JoinRoomRtVo refused = new JoinRoomRtParser().parseJSON("{\"return\":404}");
		assertEquals(404, refused.getRecode());
		List<InviteRoom> none = new InviteCheckParser().parseJSON("{\"return\":200,\"isInvited\":0}");
		assertTrue(none.isEmpty());
	}
}
