/*
 * Exercises the room screens end to end against the WebApiServer in the test: joining by number
 * and password, listing my rooms, creating personal and organisation meetings, editing, deleting,
 * inviting, and the screens no route starts. Each test starts from personalUser, which resets the
 * server, registers 13800000002 and logs that user in, so every test sees a fresh server. Rooms
 * and credit are set up by calling the API directly through post, and results are checked both on
 * screen, polling with waitFor since requests finish after the clicks, and through the API again.
 * In rooms, type "1" is used for the permanent room and "0" for scheduled meetings.
 */
package com.privivia.android.ActiveMeeting7;

import static com.privivia.android.ActiveMeeting7.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.vo.Room;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import webapi.WebApiServer;

/** The room jobs: join, my rooms, create, edit, delete, invite, and the room screens no route starts. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {
	static final int ADMIN = 1, CHENJIE = 4; // seed.json's members get the first user ids

	/**
	 * The id of the user logged in by personalUser.
	 */
	int me;

	@Before
	public void personalUser() throws Exception {
		freshServer();
		me = registered("13800000002", "222222");
		loggedIn(me, "13800000002", "222222", "");
	}

	@Test
	public void joinByNumberAndPasswordFromHome() {
		// A second user hosts a meeting that invites me, so it shows among my join tiles.
		int host = registered("13800000001", "111111");
		meeting(host, "周会", "13800000002,");
		Room room = rooms(host, "1").get(0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.open_meeting_btn_id).performClick();
		JoinMeetActivity join = next(main, JoinMeetActivity.class);
		GridView tiles = join.findViewById(R.id.lv_myroom_myroom_2);
		waitFor(() -> tiles.getChildCount() == 3); // the meeting I'm invited to, the demo, the room-number form
		assertEquals("周会", text(tiles.getChildAt(0), R.id.tv_roomlist_item_roomname_id));
		assertEquals("1276", text(tiles.getChildAt(1), R.id.tv_roomlist_item_roomid_id));
		View form = tiles.getChildAt(2);
		// A wrong password first; the toast is awaited before the right one is typed.
		type(form, room.roomId + "", "000000");
		waitFor(() -> s(R.string.join_roompass_error).equals(ShadowToast.getTextOfLatestToast()));
		type(form, room.roomId + "", room.roomPass);
		Intent meeting = started(join, ActiveMeeting7Activity.class);
		assertEquals(room.roomId, meeting.getIntExtra("roomId", 0));
		assertEquals(room.roomPass, meeting.getStringExtra("roompass"));
		assertEquals("13800000002", meeting.getStringExtra("username"));
		assertEquals("222222", meeting.getStringExtra("userpass"));
		// The user type and anonymous flag go to the meeting as the room screen puts them.
		assertEquals(2, meeting.getIntExtra("userType", -1));
		assertEquals(0, meeting.getIntExtra("isAnonymous", -1));
		assertTrue(meeting.getStringExtra("nickname").startsWith("guest"));

		// the next time the room is a tile, and the history popup fills the form
		JoinMeetActivity again = Robolectric.buildActivity(JoinMeetActivity.class).setup().get();
		GridView tiles2 = again.findViewById(R.id.lv_myroom_myroom_2);
		// The room joined above now adds a tile, so the room-number form moves to position 3.
		waitFor(() -> tiles2.getChildCount() == 4);
		View form2 = tiles2.getChildAt(3);
		((EditText) form2.findViewById(R.id.tv_roomlist_item_roomid_id_input)).setText("");
		form2.findViewById(R.id.btn_select).performClick();
		PopupWindow history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView entries = history.getContentView().findViewById(R.id.list);
		waitFor(() -> entries.getChildCount() == 1);
		entries.getChildAt(0).findViewById(R.id.item_text).performClick();
		waitFor(() -> !history.isShowing());
		assertEquals(room.roomId + "", text(form2, R.id.tv_roomlist_item_roomid_id_input));
	}

	@Test
	public void myRoomsListsThePermanentRoomAndMeetingsAndStartsOne() {
		meeting(me, "周会", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.video_parameter_id).performClick();
		StartRoomActivity rooms = next(main, StartRoomActivity.class);
		ListView list = rooms.findViewById(R.id.lv_myroom_myroom);
		// Two rows: the permanent room first, then the meeting 周会.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(s(R.string.defRoom2), text(list.getChildAt(0), R.id.tv_roomlist_item_roomtime));
		assertEquals("周会", text(list.getChildAt(1), R.id.tv_roomlist_item_roomname_id));
		assertEquals(View.VISIBLE, rooms.findViewById(R.id.but_createroom_1).getVisibility());
		// Asking to create while a meeting already exists is answered with the create_room_preroom
		// message.
		rooms.findViewById(R.id.but_createroom_1).performClick();
		waitFor(() -> s(R.string.create_room_preroom).equals(dialogMessage()));
		list.getChildAt(1).findViewById(R.id.but_defroom_startroom_2).performClick();
		Intent meeting = started(rooms, ActiveMeeting7Activity.class);
		assertEquals(rooms(me, "0").get(0).roomId, meeting.getIntExtra("roomId", 0));
	}

	@Test
	public void anOrganisationUserWithoutCanMtHasNoCreateButton() {
		loggedIn(CHENJIE, "lanrator|chenjie", "cj123456", "lanrator");
		StartRoomActivity rooms = Robolectric.buildActivity(StartRoomActivity.class).setup().get();
		waitFor(() -> rooms.findViewById(R.id.faqi_meeting_tvid).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rooms.findViewById(R.id.but_createroom_1).getVisibility());
		loggedIn(ADMIN, "lanrator|admin", "admin888", "lanrator");
		StartRoomActivity adminRooms = Robolectric.buildActivity(StartRoomActivity.class).setup().get();
		waitFor(() -> adminRooms.findViewById(R.id.faqi_meeting_tvid).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, adminRooms.findViewById(R.id.but_createroom_1).getVisibility());
	}

	@Test
	public void createAPaidMeetingRefusedThenConfirmedAfterCredit() {
		StartRoomActivity rooms = Robolectric.buildActivity(StartRoomActivity.class).setup().get();
		rooms.findViewById(R.id.but_createroom_1).performClick();
		CreateRoomActivity form = next(rooms, CreateRoomActivity.class);
		form.findViewById(R.id.sp_createroom_roomtscope).performClick();
		pick(1); // 高清: 2 元 a party
		form.findViewById(R.id.btn_select).performClick();
		pick(1); // 10 parties
		// 2 元 a party times 10 parties gives 20.0, against a balance of 0.0.
		waitFor(() -> "20.0".equals(text(form, R.id.create_room_usermoney_id)));
		assertEquals("0.0", text(form, R.id.create_room_usermoneyyue_id));
		form.findViewById(R.id.but_invite_contact).performClick();
		Intent contacts = started(form, ContactGroupActivity.class);

		// the contacts screen comes back with the invitees, as it starts this screen
		Intent back = new Intent(form, CreateRoomActivity.class).putExtra("CreateRoomType", "PersonCreateRoom")
				.putExtra("roomInfo", contacts.getSerializableExtra("roomInfo"))
				.putStringArrayListExtra("inviteRecordPhone", new ArrayList<String>(Arrays.asList("13900000009")))
				.putStringArrayListExtra("inviteRecordName", new ArrayList<String>(Arrays.asList("王五")));
		// Rebuilds the form from the intent the contacts screen would send back, with one invitee.
		CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class, back).setup().get();
		create.findViewById(R.id.but_createroom).performClick();
		waitFor(() -> s(R.string.account_balance_not_enough).equals(dialogMessage()));
		clickDialog();
		// Raises the balance so the second attempt asks for confirmation instead of refusing.
		WebApiServer.credit(me, 10);
		create.findViewById(R.id.but_createroom).performClick();
		waitFor(() -> "本次会议需支付10.0元".equals(dialogMessage()));
		clickDialog();
		waitFor(() -> s(R.string.create_room_OK).equals(dialogMessage()));
		started(create, StartRoomActivity.class);
		// Only one meeting exists after the confirmed create.
		assertEquals(1, rooms(me, "0").size());
	}

	@Test
	public void theServersRefusalCodeIsShownAsItsMessage() {
		// An existing meeting plus a credit of 5 means the price check passes but the server
		// refuses the create.
		meeting(me, "周会", "");
		WebApiServer.credit(me, 5);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateRoomActivity.class)
				.putExtra("CreateRoomType", "PersonCreateRoom")
				.putStringArrayListExtra("inviteRecordPhone", new ArrayList<String>())
				.putStringArrayListExtra("inviteRecordName", new ArrayList<String>());
		CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class, intent).setup().get();
		((EditText) create.findViewById(R.id.tv_roomlist_item_roomid_id_input)).setText("5");
		create.findViewById(R.id.but_createroom).performClick();
		waitFor(() -> "本次会议需支付5.0元".equals(dialogMessage()));
		clickDialog();
		waitFor(() -> s(R.string.create_room_preroom).equals(dialogMessage())); // 409
	}

	@Test
	public void aClearedRoomNameIsAskedFor() {
		// The empty name is checked on both paths, by the button each entry uses.
		for (boolean fromRooms : new boolean[] { true, false }) { // 邀请 as my rooms open it, 创建 as the redirect does
			CreateRoomActivity form = Robolectric.buildActivity(CreateRoomActivity.class,
					new Intent().putExtra("isFromStart", fromRooms)).setup().get();
			((EditText) form.findViewById(R.id.et_createroom_roomname)).setText("");
			form.findViewById(fromRooms ? R.id.but_invite_contact : R.id.but_createroom).performClick();
			assertEquals(s(R.string.create_room_roomname_isnotnull), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void anOrganisationMeetingWithinItsLimits() throws Exception {
		loggedIn(ADMIN, "lanrator|admin", "admin888", "lanrator");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateRoomActivity.class)
				.putExtra("CreateRoomType", "OrgCreateRoom")
				.putStringArrayListExtra("inviteRecordPhone", new ArrayList<String>(Arrays.asList("2")))
				.putStringArrayListExtra("inviteRecordName", new ArrayList<String>(Arrays.asList("张伟")));
		CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class, intent).setup().get();
		// The organisation's remaining invitee count before this meeting is 30.
		waitFor(() -> "剩余可邀请人数：30人".equals(text(create, R.id.tv_surplus_num)));
		create.findViewById(R.id.btn_createroom_roomtype).performClick();
		pick(1);
		create.findViewById(R.id.btn_createroom_timeLength).performClick();
		pick(2); // 3小时
		((EditText) create.findViewById(R.id.tv_roomlist_item_roomid_id_input)).setText("10");
		create.findViewById(R.id.but_createroom_cancel).performClick(); // on to the contacts and back
		OrgContactGroupActivity contacts = next(create, OrgContactGroupActivity.class);
		contacts.m_OK.performClick();
		CreateRoomActivity back = next(contacts, CreateRoomActivity.class);
		assertEquals("3小时", text(back, R.id.btn_createroom_timeLength));
		back.findViewById(R.id.but_createroom).performClick();
		started(back, StartRoomActivity.class);
		Room room = rooms(ADMIN, "0").get(0);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 3 hours is 3 × 3,600,000 = 10,800,000 ms between the parsed start and end.
		assertEquals(3 * 3600000L, f.parse(room.endTime).getTime() - f.parse(room.startTime).getTime());
		CreateRoomActivity next = Robolectric.buildActivity(CreateRoomActivity.class, intent).setup().get();
		// The meeting's 10 parties take 30 − 10 = 20 off what is left.
		waitFor(() -> "剩余可邀请人数：20人".equals(text(next, R.id.tv_surplus_num)));
	}

	@Test
	public void editAMeetingFromItsRowSavesIt() {
		// The meeting is row 1, below the permanent room.
		StartRoomActivity rooms = roomsWithAMeeting();
		row(rooms, 1).findViewById(R.id.but_defroom_setroom).performClick();
		CreateRoomActivity edit = next(rooms, CreateRoomActivity.class);
		assertEquals("周会", text(edit, R.id.et_createroom_roomname));
		((EditText) edit.findViewById(R.id.et_createroom_roomname)).setText("月会");
		edit.findViewById(R.id.but_createroom).performClick();
		waitFor(() -> s(R.string.edit_room_OK).equals(dialogMessage()));
		// Saving goes back to my rooms, which reload the list, so the row is awaited again.
		StartRoomActivity again = next(edit, StartRoomActivity.class);
		waitFor(() -> row(again, 1) != null);
		assertEquals("月会", text(row(again, 1), R.id.tv_roomlist_item_roomname_id));
	}

	@Test
	public void deleteAMeetingWithAReason() {
		StartRoomActivity rooms = roomsWithAMeeting();
		row(rooms, 1).findViewById(R.id.but_defroom_delete).performClick();
		RemoveRoomActivity remove = next(rooms, RemoveRoomActivity.class);
		assertEquals("周会", text(remove, R.id.et_room_roomname));
		((EditText) remove.findViewById(R.id.et_room_removeres)).setText("改期");
		remove.findViewById(R.id.but_room_ok).performClick();
		assertEquals(s(R.string.remove_room_confim), dialogMessage());
		clickDialog();
		waitFor(() -> s(R.string.opt_ok).equals(dialogMessage()));
		started(remove, StartRoomActivity.class);
		assertEquals(0, rooms(me, "0").size());
	}

	@Test
	public void inviteByPhoneFromTheRowsInfo() {
		int friend = registered("13900000009", "999999");
		StartRoomActivity rooms = roomsWithAMeeting();
		row(rooms, 1).findViewById(R.id.but_defroom_messageroom).performClick();
		InviteActivity invite = next(rooms, InviteActivity.class);
		assertEquals("周会", text(invite, R.id.et_invite_roomname));
		((EditText) invite.findViewById(R.id.et_invite_invites)).setText("13900000009");
		invite.findViewById(R.id.but_invite_ok).performClick();
		waitFor(() -> s(R.string.opt_invite_ok).equals(dialogMessage()));
		// The friend sees the meeting among the rooms he is invited to, as join_room_get returns
		// them.
		assertEquals("周会", ((List<Room>) post(R.string.api_method_join_room_get, new RoomParser(), "userId",
				friend + "", "type", "2")).get(0).roomName);
	}

	@Test
	public void roomListActivityHostsTheRoomScreens() {
		// Robolectric's SDK 35 can't launch an ActivityGroup's child with the SDK-sandbox check on
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replaces the static flags object so that Flags reads the fake, with the SDK-sandbox
		// check turned off.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		RoomListActivity group = Robolectric.buildActivity(RoomListActivity.class).setup().get();
		Activity myRoom = group.getLocalActivityManager().getCurrentActivity();
		// The first tab shows the permanent room; its number appears once the room request has
		// answered.
		waitFor(() -> text(myRoom, R.id.tv_roomlist_item_roomid_id).length() > 0);
		int[] tabs = { R.id.but_roomlist_joinroom_1, R.id.but_roomlist_createroom_1, R.id.but_roomlist_userset_1 };
		Class<?>[] screens = { LoginJoinMeetActivity.class, StartRoomActivity.class, UserSetActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			group.findViewById(tabs[i]).performClick();
			assertEquals(screens[i], group.getLocalActivityManager().getCurrentActivity().getClass());
		}
		myRoom.findViewById(R.id.but_defroom_setroom).performClick();
		EditDefRoomActivity edit = next(myRoom, EditDefRoomActivity.class);
		((EditText) edit.findViewById(R.id.et_createroom_roomname)).setText("新名字");
		edit.findViewById(R.id.but_createroom).performClick();
		waitFor(() -> s(R.string.edit_room_OK).equals(dialogMessage()));
		// The permanent room's new name is read back from the server.
		assertEquals("新名字", rooms(me, "1").get(0).roomName);
	}

	@Test
	public void theUnroutedRoomScreensStillWork() {
		RoomListDialog_Activity redirect = Robolectric.buildActivity(RoomListDialog_Activity.class).setup().get();
		// With no meetings the redirect screen goes on to create one.
		started(redirect, CreateRoomActivity.class); // no meetings yet
		Login_Join_Activity form = Robolectric.buildActivity(Login_Join_Activity.class).setup().get();
		form.findViewById(R.id.sp_createroom_roomusernum).performClick();
		pick(0);
		// Choosing the first user count makes the form show a cost of 5.0 to confirm.
		waitFor(() -> dialogMessage() != null && dialogMessage().contains("本次费用：￥5.0"));
		clickDialog();
		waitFor(() -> s(R.string.create_room_user_balance_isnotfull).equals(dialogMessage())); // 406
		DemoMeetActivity demo = Robolectric.buildActivity(DemoMeetActivity.class).setup().get();
		demo.findViewById(R.id.but_join_join).performClick();
		Intent meeting = started(demo, ActiveMeeting7Activity.class);
		assertEquals(1275, meeting.getIntExtra("roomId", 0));
		assertEquals("liveuc", meeting.getStringExtra("roompass"));
	}

	@Test
	public void theRoomScreensTakeKeysAndTapsWhenTheirRoomsFailedToLoad() {
		loggedIn(99, "13800000099", "999999", ""); // no such user: the stand-in fails the room requests
		// The room request fails, so a failure dialog appears and is dismissed before keys and
		// taps are tried.
		MyRoomListActivity myRoom = Robolectric.buildActivity(MyRoomListActivity.class).setup().get();
		waitFor(() -> dialogMessage() != null);
		clickDialog();
		myRoom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)); // nothing focused
		myRoom.findViewById(R.id.but_defroom_setroom).performClick();
		// With no room loaded, the edit button starts nothing.
		assertNull(shadowOf(myRoom).getNextStartedActivity());
		JoinMeetActivity join = Robolectric.buildActivity(JoinMeetActivity.class).setup().get();
		waitFor(() -> dialogMessage() != null);
		join.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
	}

	@Test
	public void theScreensGivenNoRoomListShowAnEmptyOne() {
		// Each screen is built without the room list extra it would otherwise receive.
		for (Class<? extends Activity> screen : Arrays.asList(MyRoomActivity.class, RequestActivity.class,
				DefRoomActivity.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			assertEquals(0, ((ListView) a.findViewById(R.id.lv_myroom_myroom)).getAdapter().getCount());
		}
	}

	/** My rooms once they list the permanent room and a meeting, 周会. */
	StartRoomActivity roomsWithAMeeting() {
		meeting(me, "周会", "");
		StartRoomActivity rooms = Robolectric.buildActivity(StartRoomActivity.class).setup().get();
		waitFor(() -> row(rooms, 1) != null);
		return rooms;
	}

	/**
	 * Returns null while the list has not yet laid out row i, which the waits rely on.
	 */
	static View row(Activity rooms, int i) {
		return ((ListView) rooms.findViewById(R.id.lv_myroom_myroom)).getChildAt(i);
	}

	/** A scheduled meeting of the user's, paid for by a top-up of its price. */
	static void meeting(int userId, String name, String invites) {
		// A credit of 5 covers the meeting priced below for 5 users, so the create is paid.
		WebApiServer.credit(userId, 5);
		// Fails the test unless the server's answer, parsed as an integer, is 200.
		assertEquals(200, post(R.string.api_method_room_create, new IntegerParser(), "userId", userId + "",
				"roomName", name, "roomStd", "384", "roomUCount", "5", "roomInvites", invites));
	}

	@SuppressWarnings("unchecked")
	static List<Room> rooms(int userId, String type) {
		// The parser's result is cast unchecked to a room list, as RoomParser returns it.
		return (List<Room>) post(R.string.api_method_room_get, new RoomParser(), "userId", userId + "", "type", type);
	}

	/**
	 * Fills a room-number tile's id and password and presses its join button.
	 */
	static void type(View joinForm, String roomId, String roompass) {
		((EditText) joinForm.findViewById(R.id.tv_roomlist_item_roomid_id_input)).setText(roomId);
		((EditText) joinForm.findViewById(R.id.tv_roomlist_item_password_input)).setText(roompass);
		joinForm.findViewById(R.id.join_room_item_top_btn).performClick();
	}

	/** Picks an item of the choice dialog shown last. */
	static void pick(int index) {
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The list fills its rows later, so the wait covers the row being picked.
		waitFor(() -> items.getChildCount() > index);
		shadowOf(items).performItemClick(index);
	}

	static void clickDialog() {
		// Presses the positive button of the app's custom dialog layout shown last.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_positiveButton).performClick();
	}

	static String text(Object parent, int id) {
		// Accepts an Activity or a View, since rows and screens are both searched.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
