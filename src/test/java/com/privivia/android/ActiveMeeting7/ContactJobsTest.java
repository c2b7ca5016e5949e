/*
 * Exercises contact picking and inviting: personal groups, the organisation tree, room creation
 * from picked contacts, contact editing and invitations sent during a meeting. The screens are
 * driven with D-pad keys through the window's real view root, or with item clicks on the adapter
 * views. Results are read from the activities' fields such as m_ExpandableListView and m_AddName,
 * from dialog and toast text, and from WebApiServer. The server is queried through post:
 * online_userinfo shows who got an invitation, and calls counts requests by method name. Lists
 * fill asynchronously, so each step waits for the expected row count before clicking.
 */
package com.privivia.android.ActiveMeeting7;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static com.privivia.android.ActiveMeeting7.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewRootImpl;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.com.lanrator.parser.IntegerRtParser;
import cn.com.lanrator.parser.InviteCheckParser;
import cn.com.lanrator.parser.Phone_Group_Parser;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import com.privivia.android.dialog.ShowIntiveMeetingDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webapi.WebApiServer;

/** Contacts and invitations: personal groups, the organisation tree, meetings with contacts, editing, inviting. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/**
	 * Runs before every test, so each test starts from the state freshServer sets up.
	 */
	@Before
	public void server() throws Exception {
		freshServer();
	}

	@Test
	public void personalUserPicksContactsAndStartsAPaidMeeting() {
		// The account has two contacts in its one personal group.
		int me = personalUserWithContacts();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.contact_parameter_id).performClick();
		ContactGroupActivity contacts = next(main, ContactGroupActivity.class);
		// Three rows means the group row plus its two contacts. The count is polled because the
		// list is filled from the server after the screen opens.
		waitFor(() -> contacts.m_ExpandableListView.getCount() == 3); // 我的联系人, expanded
		// Two down-and-center pairs move focus row by row and pick both contacts with the keyboard
		// alone.
		key(contacts, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		// Ten digits where eleven are needed, so the number is refused.
		contacts.m_phoneEmailEdit.setText("1380000000");
		contacts.m_add_phone_id.performClick();
		assertEquals("手机号码格式不正确", dialogMessage());
		contacts.m_phoneEmailEdit.setText("13800000009");
		contacts.m_add_phone_id.performClick();
		// A second add of the same number is refused with a dialog instead of being listed twice.
		contacts.m_add_phone_id.performClick();
		assertEquals("该号码已添加", dialogMessage());
		click(contacts.m_ListView_TelPhone, 1); // 刘洋 is taken off again
		// m_AddName keeps picks in order, and a typed number is listed as the number itself.
		assertEquals(Arrays.asList("王芳", "13800000009"), contacts.m_AddName);

		contacts.m_OK.performClick();
		CreateRoomActivity create = next(contacts, CreateRoomActivity.class);
		create.findViewById(R.id.btn_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 5 parties
		create.findViewById(R.id.but_createroom).performClick();
		// The first attempt has no balance and is refused; after a credit of 5, the same press
		// shows the price and waits for confirmation in a custom dialog.
		waitFor(() -> "帐户余额不足，请充值".equals(dialogMessage()));
		WebApiServer.credit(me, 5);
		create.findViewById(R.id.but_createroom).performClick();
		waitFor(() -> "本次会议需支付5.0元".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_positiveButton).performClick();
		next(create, StartRoomActivity.class);
		// Only the picked numbers are invited, and the contact that was taken off again gets
		// nothing.
		assertEquals(1, invitations("13800000002").size());
		assertEquals(1, invitations("13800000009").size());
		assertEquals(0, invitations("13800000003").size());
		assertEquals(0, calls("imm.room.invite")); // OK only passes the picks on
	}

	@Test
	public void orgUserPicksFromTheTreeAndStartsAMeeting() {
		loggedIn(1, "lanrator|admin", "admin888", "lanrator");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.contact_parameter_id).performClick();
		OrgContactGroupActivity tree = next(main, OrgContactGroupActivity.class);
		waitFor(() -> tree.m_ExpandableListView.getCount() == 3); // 总经理办公室, 研发部, 管理员
		// Only one DOWN is needed here, which the row count check on the next line confirms.
		key(tree, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER); // 研发部 opens
		waitFor(() -> tree.m_ExpandableListView.getCount() == 5); // + 客户端组, 李娜
		// Two more downs pass the sub-group row and reach the member, whom center picks.
		key(tree, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertEquals(Arrays.asList("李娜"), tree.m_AddName);
		key(tree, KEYCODE_DPAD_LEFT); // 研发部 closes
		// Closing the department removes its two child rows, leaving the three top rows.
		assertEquals(3, tree.m_ExpandableListView.getCount());

		tree.m_OK.performClick();
		CreateRoomActivity create = next(tree, CreateRoomActivity.class);
		create.findViewById(R.id.btn_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		create.findViewById(R.id.but_createroom).performClick();
		next(create, StartRoomActivity.class);
		// The invitation is recorded under the member's enterprise-prefixed name.
		assertEquals(1, invitations("lanrator|lina").size());
		assertEquals(0, calls("imm.room.invite"));
		// the contacts button works every time, and the user stays an organisation user
		main.findViewById(R.id.contact_parameter_id).performClick();
		next(main, OrgContactGroupActivity.class);
	}

	@Test
	public void newPaidMeetingInvitesUpToItsPartyCount() {
		int me = personalUserWithContacts();
		Intent fromRooms = new Intent().putExtra("isFromStart", true); // as StartRoomActivity opens it
		CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class, fromRooms).setup().get();
		create.findViewById(R.id.sp_createroom_roomtscope).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 高清
		((EditText) create.findViewById(R.id.tv_roomlist_item_roomid_id_input)).setText("1");
		create.findViewById(R.id.but_invite_contact).performClick();
		ContactGroupActivity contacts = next(create, ContactGroupActivity.class);
		waitFor(() -> contacts.m_ExpandableListView.getCount() == 3);
		// The first contact is accepted; the second is refused with the limit message.
		click(contacts.m_ExpandableListView, 1);
		click(contacts.m_ExpandableListView, 2);
		assertEquals("邀请人数超出限制", dialogMessage());

		// The contacts screen opened from room creation can create the room itself, with the same
		// balance check as CreateRoomActivity.
		contacts.m_btn_create_room.performClick();
		waitFor(() -> "帐户余额不足，请充值".equals(dialogMessage()));
		WebApiServer.credit(me, 2);
		contacts.m_btn_create_room.performClick();
		// A credit of 2 matches the 2.0 price shown for one party at the chosen quality.
		waitFor(() -> "您本次开会需支付2.0元".equals(dialogMessage())); // one party in 高清
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_positiveButton).performClick();
		next(contacts, StartRoomActivity.class);
		assertEquals(1, invitations("13800000002").size());
		assertEquals(1, calls("imm.room.create")); // the confirmed one only
	}

	@Test
	public void newOrgMeetingInvitesFromTheTree() {
		// Logs in as organisation user 2, not as the admin, so the tree is loaded for an ordinary
		// member.
		loggedIn(2, "lanrator|zhangwei", "zw123456", "lanrator");
		Intent fromRooms = new Intent().putExtra("isFromStart", true);
		CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class, fromRooms).setup().get();
		create.findViewById(R.id.btn_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		create.findViewById(R.id.but_invite_contact).performClick();
		OrgContactGroupActivity tree = next(create, OrgContactGroupActivity.class);
		waitFor(() -> tree.m_ExpandableListView.getCount() == 3);
		click(tree.m_ExpandableListView, 1); // 研发部
		waitFor(() -> tree.m_ExpandableListView.getCount() == 5);
		click(tree.m_ExpandableListView, 3); // 李娜
		// The create button on the tree screen creates the room with the pick and goes to the
		// rooms.
		tree.m_btn_create_room.performClick();
		next(tree, StartRoomActivity.class);
		assertEquals(1, invitations("lanrator|lina").size());
	}

	@Test
	public void editContactAddsAndUpdates() {
		int me = registered("13800000001", "pw123456");
		loggedIn(me, "13800000001", "pw123456", "");
		// EditType "ADD" opens an empty form for a new contact.
		EditContactActivity add = Robolectric.buildActivity(EditContactActivity.class,
				new Intent().putExtra("EditType", "ADD")).setup().get();
		((EditText) add.findViewById(R.id.vh_et_contact_username)).setText("王芳");
		((EditText) add.findViewById(R.id.vh_et_contact_userphone)).setText("1380000000");
		add.findViewById(R.id.but_edit_contact_save).performClick();
		// The bad number is checked on the click itself, so the toast is read without waiting.
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.vh_et_contact_userphone)).setText("13800000002");
		add.findViewById(R.id.but_edit_contact_save).performClick();
		waitFor(() -> "联系人添加成功".equals(ShadowToast.getTextOfLatestToast()));

		// The contact passed in carries the id the server assigned to the first contact, so the
		// save updates that contact instead of adding another.
		Contact contact = new Contact();
		contact.id = contacts(me).get(0).id;
		contact.username = "王芳";
		contact.phoneNumber = "13800000002";
		EditContactActivity update = Robolectric.buildActivity(EditContactActivity.class,
				new Intent().putExtra("EditType", "UPDATE").putExtra("contact", contact)).setup().get();
		((EditText) update.findViewById(R.id.vh_et_contact_username)).setText("王小芳");
		update.findViewById(R.id.but_edit_contact_save).performClick();
		waitFor(() -> "联系人修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server returns the changed name in cls_phone_name.
		assertEquals("王小芳", contacts(me).get(0).cls_phone_name);
	}

	@Test
	public void meetingInvitesContactsAndTheInviteeIsAsked() {
		int me = registered("13800000001", "pw123456");
		int you = registered("13800000002", "pw123456");
		loggedIn(me, "13800000001", "pw123456", "");
		contact(me, "王芳", "13800000002");
		ActiveMeeting7Activity meeting = myRoomMeeting();
		assertEquals(me, UserStatus.mMyUserID); // the meeting server knows me by my account's id
		InviteActivityInput input = invite(meeting);
		// Two rows: the group and its one contact.
		waitFor(() -> input.m_ExpandableListView.getCount() == 2);
		input.m_OK.performClick();
		assertEquals("请输入正确的手机号码", dialogMessage()); // nobody picked
		// Picks the contact and adds a typed number, so one invitation goes to a number that has
		// no account.
		click(input.m_ExpandableListView, 1);
		input.m_phoneEmailEdit.setText("13800000006");
		input.m_add_phone_id.performClick();
		input.m_OK.performClick();
		waitFor(() -> "邀请成功".equals(dialogMessage()));
		// The typed number got exactly one invitation.
		assertEquals(1, invitations("13800000006").size());

		// Opened on its own, this screen's OK is expected to send the invitation itself, shown by
		// the 邀请已发送 toast and the recorded invitation.
		ContactGroupActivity contacts = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
		waitFor(() -> contacts.m_ExpandableListView.getCount() == 2);
		contacts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)); // nothing focused
		contacts.m_phoneEmailEdit.setText("13800000005");
		contacts.m_add_phone_id.performClick();
		contacts.m_OK.performClick();
		waitFor(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, invitations("13800000005").size());

		// Switches the stored login to the invitee; the home screen's pollers should then find the
		// invitation and show the popup.
		loggedIn(you, "13800000002", "pw123456", "");
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowIntiveMeetingDialog);
		// The popup must show the room id of the meeting opened above.
		assertEquals(ActiveMeeting7Activity.m_roomid, ((android.widget.TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_roomlist_item_roomid_id)).getText().toString());
	}

	@Test
	public void orgMeetingInvitesByNumberAndFromTheTree() {
		loggedIn(1, "lanrator|admin", "admin888", "lanrator");
		RoomJobsTest.meeting(1, "例会", ""); // my rooms list an org user's meetings only
		InviteActivityInput input = invite(myRoomMeeting());
		assertEquals(1, UserStatus.mMyUserID);
		// An invitation to a typed number from an organisation meeting.
		input.m_phoneEmailEdit.setText("13800000005");
		input.m_add_phone_id.performClick();
		input.m_OK.performClick();
		waitFor(() -> "邀请成功".equals(dialogMessage()));
		OrgContactGroupActivity tree = Robolectric.buildActivity(OrgContactGroupActivity.class).setup().get();
		waitFor(() -> tree.m_ExpandableListView.getCount() == 3);
		tree.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)); // nothing focused
		click(tree.m_ExpandableListView, 0); // 总经理办公室
		// Four rows: the three top rows plus the one member of the opened office.
		waitFor(() -> tree.m_ExpandableListView.getCount() == 4);
		click(tree.m_ExpandableListView, 1); // 张伟
		tree.m_OK.performClick();
		waitFor(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The tree pick is invited under the member's enterprise-prefixed name.
		assertEquals(1, invitations("lanrator|zhangwei").size());
	}

	/** 参会人员 → 邀请 in the meeting: InviteActivityInput. */
	static InviteActivityInput invite(ActiveMeeting7Activity meeting) {
		// The user-list button opens a dialog whose invite item leads to InviteActivityInput.
		meeting.findViewById(R.id.button_userlist).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.online_please_id).performClick();
		return next(meeting, InviteActivityInput.class);
	}

	/** A logged-in personal user whose contacts 王芳 and 刘洋 were added through contact_edit. */
	static int personalUserWithContacts() {
		// registered returns the id that the contacts are then added under.
		int me = registered("13800000001", "pw123456");
		loggedIn(me, "13800000001", "pw123456", "");
		contact(me, "王芳", "13800000002");
		contact(me, "刘洋", "13800000003");
		return me;
	}

	static void contact(int userId, String name, String mphone) {
		// Adds a contact through contact_edit directly, with the user id sent as a decimal string.
		post(R.string.api_method_contact_edit, new IntegerRtParser(), "userId", userId + "", "name", name, "mphone", mphone);
	}

	@SuppressWarnings("unchecked")
	static List<TelPhoneInfo> contacts(int userId) {
		// Only the first group's list is returned; a user with no group makes get(0) throw.
		return ((List<TelPhoneGroup>) post(R.string.api_method_contacts_get, new Phone_Group_Parser(), "userId",
				userId + "")).get(0).m_ArrayTelPhone;
	}

	/** The invitations online_userinfo finds for a user name, phone or user id. */
	static List<?> invitations(String who) {
		// The same value is sent as username and as mphone, so a match on either field finds the
		// invitations.
		return (List<?>) post(R.string.api_method_online_userinfo, new InviteCheckParser(), "username", who, "mphone", who,
				"email", "");
	}

	/** How many requests of a method the stand-in got. */
	static long calls(String method) {
		// WebApiServer.calls holds one map per request; only maps whose "method" entry equals the
		// name are counted.
		return WebApiServer.calls.stream().filter(p -> method.equals(p.get("method"))).count();
	}

	static void click(AdapterView<?> list, int position) {
		// Running pending main-looper work first lets a list that just changed lay out its
		// children.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts visible rows, so a position matches the adapter position only while
		// the list is not scrolled; the position is also passed as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** D-pad keys as the box sends them to its window, which has focus and no touch mode. */
	static void key(Activity activity, int... codes) {
		// Key events go through the window's view root, as on the device, rather than straight to
		// the activity.
		ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
		// Without window focus and with touch mode on, the D-pad would not move focus between
		// rows.
		root.windowFocusChanged(true);
		root.touchModeChanged(false);
		for (int code : codes)
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				// Robolectric's Activity.getCurrentFocus() answers only what it was told
				shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
				// Each code is sent as DOWN then UP, with the looper idled after each event so
				// work posted by one key runs before the next key.
				root.dispatchInputEvent(new KeyEvent(action, code));
				shadowOf(Looper.getMainLooper()).idle();
			}
	}
}
