/*
 * Drives the account tasks through real activity instances under Robolectric, the way a user
 * reaches them from the home screen. Each test clicks and types into views by id, then checks one
 * of these: the screen started next, the text of a dialog or toast, the "loginInfo" or "setting"
 * preferences, or what WebApiServer recorded. Work that ends off the test thread is awaited with
 * waitFor on a visible result, not with a fixed pause. Timed UI steps, such as the recording
 * countdown, are advanced by idling the main looper for a set duration. The small static helpers
 * at the end wrap the Android calls the tests repeat.
 */
package com.privivia.android.ActiveMeeting7;

import static com.privivia.android.ActiveMeeting7.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.vo.LoginInfo;

import com.privivia.android.dialog.Audio_parameter_Dlg;
import com.privivia.android.dialog.ShowIntiveMeetingDialog;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import webapi.WebApiServer;

/** The account jobs, each run from the home screen the way its user reaches it, against the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Runs before every test, so each one starts from the state freshServer sets up rather than
	 * from whatever an earlier test left behind.
	 */
	@Before
	public void setUp() throws Exception {
		freshServer();
	}

	@Test
	public void personalUserLogsInWithTheMessagesForWrongInput() {
		registered("13800000001", "pw1");
		MainActivity main = home();
		// With no stored login, the rooms button must lead to the login screen; loginScreen fails
		// here otherwise.
		Login1Activity login = loginScreen(main, R.id.video_parameter_id);
		// Both fields are still empty, so the expected answer is the login_username_isnull dialog.
		click(login, R.id.but_join_join);
		assertEquals(str(R.string.login_username_isnull), dialogMessage());
		type(login, R.id.login_et_username, "13800000001");
		type(login, R.id.login_et_password, "wrong");
		// A wrong password is reported as a toast, not a dialog. toastAfterClick only accepts a
		// toast shown after this click, so an older toast cannot satisfy it.
		assertEquals(str(R.string.login_password_error), toastAfterClick(login, R.id.but_join_join));
		// The password field still holds "wrong", but the number is unknown, so the expected
		// message changes to login_user_notexist.
		type(login, R.id.login_et_username, "13800000009");
		assertEquals(str(R.string.login_user_notexist), toastAfterClick(login, R.id.but_join_join));
		logIn(login, "13800000001", "pw1"); // a personal user goes back home
		click(main, R.id.video_parameter_id); // now logged in: my rooms
		started(main, StartRoomActivity.class);
	}

	@Test
	public void organisationUserLogsInAsOrgAndUser() {
		MainActivity main = home();
		Login1Activity login = loginScreen(main, R.id.video_parameter_id);
		// Switches the form to organisation login, whose password field is org_login_et_userpwd
		// instead of login_et_password.
		click(login, R.id.login_type_btn);
		type(login, R.id.login_et_username, "admin");
		type(login, R.id.org_login_et_userpwd, "admin888");
		click(login, R.id.but_join_join);
		// The enterprise name is still empty at this point, so the expected prompt is
		// please_input_enterprisename.
		assertEquals(str(R.string.please_input_enterprisename), dialogMessage());
		type(login, R.id.et_org_login_name, "lanrator");
		click(login, R.id.but_join_join);
		// The login answer arrives asynchronously. The login screen finishing is the sign that it
		// arrived, and only then is the start of StartRoomActivity checked.
		waitFor(login::isFinishing);
		started(login, StartRoomActivity.class);
		// The stored login name is the enterprise name and the user name joined by a vertical bar,
		// while the enterprise name is also kept on its own.
		assertEquals("lanrator|admin", prefs().getString("loginname", null));
		assertEquals("lanrator", prefs().getString("enterprisename", null));
	}

	@Test
	public void contactsButtonOpensTheContactsAtEveryPress() {
		// The name carries the enterprise prefix and an enterprise name is given, so the contacts
		// button should lead to the organisation tree.
		loggedIn(1, "lanrator|admin", "admin888", "lanrator");
		MainActivity main = home();
		// Two presses: the second one must open the tree again, not some other screen.
		for (int press = 0; press < 2; press++) {
			click(main, R.id.contact_parameter_id);
			started(main, OrgContactGroupActivity.class);
		}
	}

	@Test
	public void registersBySmsPasswordAndLogsInWithIt() {
		MainActivity main = home();
		Login1Activity login = loginScreen(main, R.id.video_parameter_id);
		// Switches the login screen to the registration fields, whose ids end in 1.
		click(login, R.id.but_user_reg);
		type(login, R.id.login_et_username1, "13800000002");
		click(login, R.id.but_user_reg_get_pass);
		// The password comes by SMS. The request completes asynchronously, so the test polls until
		// WebApiServer has recorded a message for this number and then types that message in.
		waitFor(() -> WebApiServer.lastSms("13800000002") != null);
		type(login, R.id.login_et_password1, WebApiServer.lastSms("13800000002"));
		click(login, R.id.but_login_ok);
		waitFor(login::isFinishing);
		// A successful registration login shows up as the number being saved as loginname.
		assertEquals("13800000002", prefs().getString("loginname", null));
	}

	@Test
	public void fastRegistrationSendsThePassword() {
		// Built directly rather than reached from the home screen.
		RigisterActivity reg = Robolectric.buildActivity(RigisterActivity.class).setup().get();
		type(reg, R.id.reg_et_phone, "13800000003");
		click(reg, R.id.but_join_join);
		waitFor(reg::isFinishing);
		// Success needs both the reg_success toast and an SMS recorded for the number.
		assertEquals(str(R.string.reg_success), ShadowToast.getTextOfLatestToast());
		assertNotNull(WebApiServer.lastSms("13800000003"));
	}

	@Test
	public void findsThePasswordAndLogsInWithTheNewOne() {
		registered("13800000004", "old");
		// A second account exists so that a code sent to one number can be tried against another
		// number.
		registered("13800000007", "pw7");
		MainActivity main = home();
		Login1Activity login = loginScreen(main, R.id.video_parameter_id);
		click(login, R.id.but_user_login_forget_pass);
		LoginFindPwdActivity find = next(login, LoginFindPwdActivity.class);
		type(find, R.id.find_pwd_phone, "13800000004");
		click(find, R.id.find_pwd_get_validate_pwd);
		// The get-code button disabling itself is used as the sign that the code request went out
		// before lastSms is read.
		waitFor(() -> !find.findViewById(R.id.find_pwd_get_validate_pwd).isEnabled());
		type(find, R.id.find_pwd_validate_pwd, WebApiServer.lastSms("13800000004"));
		type(find, R.id.find_pwd_password_new, "new1");
		type(find, R.id.find_pwd_phone, "13800000007"); // another's number: my code is no proof for it
		click(find, R.id.but_ok);
		// The mismatch is reported in a dialog, which may appear only after the request returns,
		// hence waitFor.
		waitFor(() -> str(R.string.tip_findpwd_validate_num_error).equals(dialogMessage()));
		type(find, R.id.find_pwd_phone, "13800000004");
		click(find, R.id.but_ok);
		waitFor(find::isFinishing);
		// After a successful reset, the find screen opens the login screen again, and the new
		// password must work there.
		Login1Activity again = next(find, Login1Activity.class);
		logIn(again, "13800000004", "new1");
		assertEquals("new1", prefs().getString("password", null));
	}

	@Test
	public void userSettingsShowSaveAndLogOut() {
		int id = registered("13800000005", "pw5");
		// Credits 12 to the new account; the screen is expected to show it as "12.0".
		WebApiServer.credit(id, 12);
		MainActivity main = home();
		// The audio_parameter button also leads to login when nobody is stored, but after login it
		// goes on to UserSetActivity, not to the rooms.
		Login1Activity login = loginScreen(main, R.id.audio_parameter_id);
		logIn(login, "13800000005", "pw5");
		UserSetActivity set = next(login, UserSetActivity.class);
		// The balance is fetched asynchronously, so the test waits until the field is non-empty
		// before reading any of the fields.
		waitFor(() -> text(set, R.id.tv_user_info_userbalance).length() > 0);
		assertEquals("13800000005", text(set, R.id.tv_user_info_username));
		assertEquals("12.0", text(set, R.id.tv_user_info_userbalance));
		type(set, R.id.et_user_nickname, "小王");
		type(set, R.id.et_user_mail, "wang@example.cn");
		type(set, R.id.et_user_password, "pw55");
		type(set, R.id.et_room_message, "小王的会议室");
		type(set, R.id.et_room_password, "8888");
		click(set, R.id.but_createroom2);
		// Saving writes both the room password and the new account password into the prefs. Both
		// are awaited together because they may land after the click returns.
		waitFor(() -> "8888".equals(prefs().getString("roompass", null)) && "pw55".equals(prefs().getString("password", null)));
		assertEquals(str(R.string.set_Info_OK), dialogMessage());
		// Logs in through the API directly with the new password. This proves the server itself
		// has stored the password change and the nickname, not just the prefs.
		LoginInfo info = (LoginInfo) post(R.string.api_method_login, new LoginParser(), "username", "13800000005", "password", "pw55");
		assertEquals("小王", info.nickname);
		// This button logs out: the screen finishes at once and the stored password and userId are
		// both gone.
		click(set, R.id.but_userset_userset);
		assertTrue(set.isFinishing());
		assertFalse(prefs().contains("password") || prefs().contains("userId"));
	}

	@Test
	public void audioTestRecordsPlaysBackAndSavesTheChoices() {
		ShadowBuild.setHardware("bigfish"); // the box whose output can be switched
		// Each read sleeps 10 ms and reports the whole buffer as filled. Recording therefore goes
		// on at about real time and keeps writing data.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				try {
					Thread.sleep(10); // a microphone gives 10 ms of sound a read
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		MainActivity main = home();
		click(main, R.id.voice_ceshi_id);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof Audio_parameter_Dlg);
		dlg.findViewById(R.id.echo_suppression_layout).performClick(); // 开启 -> 关闭
		dlg.findViewById(R.id.play_device_lay).performClick(); // built-in -> USB sound card
		dlg.findViewById(R.id.recording_ceshi_id).performClick();
		TextView start = dlg.findViewById(R.id.start_audio_btn);
		start.performClick(); // record 10 s
		// The recording goes to iactive_audio.pcm in the app's files directory. A non-empty file
		// shows that capture has started.
		File pcm = new File(main.getFilesDir(), "iactive_audio.pcm");
		waitFor(() -> pcm.length() > 0);
		// Eleven seconds of looper time takes the countdown past the 10 s recording, after which
		// the button offers playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("开始播放", start.getText().toString());
		start.performClick();
		// Twelve more seconds let playback run to its end, so the button returns to offering a new
		// recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("开始录制", start.getText().toString()); // played back to the end
		// The confirm button stores the two changed choices in the "setting" prefs. The defaults
		// of -1 make a missing key fail the check instead of passing it.
		dlg.findViewById(R.id.but_join_join).performClick();
		SharedPreferences setting = main.getSharedPreferences("setting", 0);
		assertEquals(0, setting.getInt("isAECEnable1", -1));
		assertEquals(1, setting.getInt("nplaydevice", -1));
	}

	@Test
	public void badgeCountsMyMeetingsAndTheInvitationJoinsOne() {
		int me = registered("13800000006", "pw6");
		// An empty enterprise name makes this a personal user.
		loggedIn(me, "13800000006", "pw6", "");
		// Creates a 3-party room as user 1 with this user's number in the invite list, so the home
		// screen has one meeting to count and one invitation to show.
		post(R.string.api_method_room_create, new IntegerParser(), "userId", "1", "roomName", "周会", "roomUCount", "3",
				"roomInvites", "13800000006"); // the org admin invites me
		// The checks that follow run against a recreated activity, so the pollers must work after
		// a configuration change too, not only on the first instance.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get(); // a rotation
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pollers' first run
		// The popup and the badge come from separate polls; the test waits for both before
		// checking either one.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowIntiveMeetingDialog
				&& main.findViewById(R.id.main_tab_unread_tv).getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.main_tab_unread_tv));
		Dialog popup = ShadowDialog.getLatestDialog();
		// The first tile is taken straight from the grid's adapter, so nothing depends on the
		// popup having been laid out.
		View tile = ((GridView) popup.findViewById(R.id.lv_myroom_myroom_2)).getAdapter().getView(0, null, null);
		assertEquals("周会", ((TextView) tile.findViewById(R.id.tv_roomlist_item_roomname_id)).getText().toString());
		// A time like MM-dd HH:mm has 2+1+2+1+2+1+2 = 11 characters.
		assertEquals(11, ((TextView) tile.findViewById(R.id.tv_roomlist_item_roomtime)).length()); // MM-dd HH:mm
		// Joining from the tile closes the popup and starts the meeting with the stored login
		// passed in its extras.
		tile.findViewById(R.id.join_room_item_btn).performClick();
		assertFalse(popup.isShowing());
		Intent meeting = shadowOf(main).getNextStartedActivity();
		assertEquals(ActiveMeeting7Activity.class.getName(), meeting.getComponent().getClassName());
		assertEquals("13800000006", meeting.getStringExtra("username"));
		assertEquals("pw6", meeting.getStringExtra("userpass"));
		// The defaults of 0 mean a missing extra fails instead of matching by chance.
		assertEquals(1, meeting.getIntExtra("isAnonymous", 0));
		assertEquals(1, meeting.getIntExtra("userType", 0));
		assertNotNull(meeting.getStringExtra("roompass"));
	}

	@Test
	public void systemSettingsHaveTheCameraAndTheExitDialog() {
		// The controller is kept so the test can drive the lifecycle steps one by one later.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		// Reads the private camera field by reflection to check its release state later.
		Camera preview = ReflectionHelpers.getField(main, "camera");
		click(main, R.id.home_set_btn_id);
		// The settings button opens the system settings through ACTION_SETTINGS.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		home.pause().stop(); // the home screen lets the camera go while another screen is in front
		assertTrue(shadowOf(preview).isReleased());
		home.restart().start().resume();
		// The field is read again because resuming may put a new camera in it; whichever camera it
		// holds must not be released.
		assertFalse(shadowOf((Camera) ReflectionHelpers.getField(main, "camera")).isReleased());
		// The back key is answered with the exit_not dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(str(R.string.exit_not), dialogMessage());
	}

	/**
	 * Goes through Robolectric's setup, so the returned activity is already created, started,
	 * resumed and visible.
	 */
	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE; "loginInfo" is the file whose keys the tests read and
		// check.
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", 0);
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, or NullPointerException if the id
	 * is not in the layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events; only text-change listeners see it.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		// performClick runs the click listener at once on the test thread; anything the listener
		// posts still needs the looper or waitFor.
		a.findViewById(id).performClick();
	}

	static Login1Activity loginScreen(MainActivity main, int button) {
		// Only valid while no login is stored; with a stored login the same buttons lead
		// elsewhere.
		click(main, button); // nothing stored: the login screen
		return next(main, Login1Activity.class);
	}

	static void logIn(Login1Activity login, String username, String password) {
		type(login, R.id.login_et_username, username);
		type(login, R.id.login_et_password, password);
		click(login, R.id.but_join_join);
		// The login screen finishing is the only success signal this helper waits for.
		waitFor(login::isFinishing);
	}

	static String toastAfterClick(Activity a, int id) {
		// The count is taken before the click, so a toast from an earlier step with the same text
		// cannot satisfy the wait.
		int shown = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}
}
