/*
 * Drives the meeting screen's panels on a landscape 800x480 Robolectric screen: the attendees
 * list, settings, whiteboard, phone dialling and incoming engine events. Each test builds a
 * meeting as teacher or student through TestSupport.meeting, feeds events built with le, and polls
 * with waitFor until the shared static state (mUserList, UserStatus flags, VidEncWindow,
 * surfaceEwb) shows the result. The touch helpers send MotionEvents straight to a view and idle
 * the main looper 50 ms after each one, so work posted by a touch runs before the next step.
 * sentShapes must run before whiteboard, because whiteboard returns whatever surfaceEwb holds at
 * that moment.
 */
package com.privivia.android.ActiveMeeting7;

import static com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity.mUserList;
import static com.privivia.android.ActiveMeeting7.TestSupport.event;
import static com.privivia.android.ActiveMeeting7.TestSupport.le;
import static com.privivia.android.ActiveMeeting7.TestSupport.meeting;
import static com.privivia.android.ActiveMeeting7.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privivia.android.ewb.GLine;
import com.privivia.android.ewb.GRect;
import com.privivia.android.ewb.Graph;
import com.privivia.android.ewb.SurfaceEwb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The panels of the meeting screen, opened from its toolbar, with the engine stand-in (stubs/engine). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PanelJobsTest {

	// the whiteboard's toolbar when it fills the 800x480 screen: nine 48 px rows from y 16, x 733..782
	private static final int TOOL_X = 757;

	/**
	 * A teacher gives a hand-raiser the voice, makes him speaker, switches the room to host mode
	 * and opens his video. Each change is awaited because it only shows once the engine's status
	 * reply has updated mUserList.
	 */
	@Test
	public void hostOpensARaisedHandsMicMakesHimSpeakerAndCastsHisVideoInHostMode() throws Exception {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_TEACHER);
		join(77, "李娜", UserStatus.ST_HAVE_CAMERA | UserStatus.ST_HANDUP);
		Dialog panel = attendees(meeting);
		// Two are online: the teacher and the user who just joined.
		assertEquals("在线人数：2", text(panel, R.id.tvCount));
		click(panel, 77, R.id.imageAudio);
		waitFor(() -> has(77, UserStatus.ST_VOICECAST) && !has(77, UserStatus.ST_HANDUP));
		click(panel, 77, R.id.imageSpeaker);
		waitFor(() -> has(77, UserStatus.ST_SPEAKER));
		assertEquals("已设置 李娜 为主讲", text(panel, R.id.tip_message_text));
		// After this click the mode button offers the way back, so its label reads as the
		// free-mode switch.
		panel.findViewById(R.id.btn_room_mode_master).performClick();
		assertTrue(UserStatus.bAdminMode);
		assertEquals("开启自由模式", text(panel, R.id.tv_room_mode_master));
		click(panel, 77, R.id.imageVideo);
		// Clicking the video control of a user with ST_HAVE_CAMERA opens the first video decoder
		// slot.
		waitFor(() -> meeting.mVidDec[0].isOpen());
	}

	/**
	 * A student gets a refusal tip for another user's voice, and in host mode with free speech
	 * off, his own mic click only asks him to wait while his hand is up.
	 */
	@Test
	public void anAttendeeControlsOnlyHimselfAndInHostModeWaitsWithHisHandUp() throws Exception {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		join(77, "李娜", UserStatus.ST_VOICECAST);
		Dialog panel = attendees(meeting);
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);	// D-pad
		View back = panel.findViewById(R.id.but_meet_cancel);
		back.requestFocus();
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(back.hasFocus());	// the list takes it only from the other buttons
		// The host-mode switch row is hidden from students.
		assertEquals(View.GONE, panel.findViewById(R.id.mode_master_layout).getVisibility());
		click(panel, 77, R.id.imageAudio);
		assertEquals("只有主持人可以开关语音", text(panel, R.id.tip_message_text));
		event(ActiveMeeting7Activity.STATUS_ROOMSTATUS, le(UserStatus.TUT_ADMIN_MODE, 1, 0));	// the host's mode
		event(ActiveMeeting7Activity.STATUS_ROOMSTATUS, le(UserStatus.TUT_SPEAKFREE_MODE, 0, 0));
		waitFor(() -> UserStatus.bAdminMode && !UserStatus.bSpeakFreeMode);
		meeting.findViewById(R.id.checkHand).performClick();
		waitFor(() -> has(UserStatus.mMyUserID, UserStatus.ST_HANDUP));
		click(panel, UserStatus.mMyUserID, R.id.imageAudio);
		assertEquals("请等待主持人同意发言", text(panel, R.id.tip_message_text));
		assertFalse(UserStatus.bStartVoice);
	}

	/**
	 * Passes if a D-pad key sent to the settings dialog in touch mode, with nothing focused,
	 * throws nothing.
	 */
	@Test
	public void settingsTakeAKeyWithNothingFocused() {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		meeting.findViewById(R.id.button_setting).performClick();
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
	}

	@Test
	public void settingsOnlyOfferTheCameraSizesAndAreSavedAndApplied() {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		// One-element array so the anonymous subclass can write the index it was given; -1 means
		// not called yet.
		int[] algorithm = { -1 };
		meeting.audio = new AudioRecPlay(meeting) {
			@Override
			public void setAudioAlgorithm(int algorithmIndex) {
				algorithm[0] = algorithmIndex;
				super.setAudioAlgorithm(algorithmIndex);
			}
		};
		// Starts the camera, so the settings can offer only the preview sizes its parameters
		// report.
		meeting.check_video_bottom.performClick();
		waitFor(() -> VidEncWindow.mParameters != null);
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);	// D-pad
		meeting.findViewById(R.id.button_setting).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.linearLayoutset3).performClick();
		ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, sizes.getCount());	// the camera's 320*240 and 640*480 of the five sizes
		// Position 0 picks 320*240, which the preferences and the reopened camera show below.
		sizes.performItemClick(null, 0, 0);
		settings.findViewById(R.id.tv_guid2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With linearLayoutset2_2 focused, D-pad right changes the audio algorithm, shown as 6.4
		// kbps, which the OK press applies as index 0.
		settings.findViewById(R.id.linearLayoutset2_2).requestFocus();
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("6.4 kbps", text(settings, R.id.tv_audioalgorithm));
		settings.findViewById(R.id.set_layout1_ok).performClick();
		// The OK press hands the chosen index to AudioRecPlay; waitFor covers any delay before the
		// call.
		waitFor(() -> algorithm[0] == 0);
		SharedPreferences saved = meeting.getSharedPreferences("setting", 0);
		assertEquals("320*240", saved.getString("previewSize", null));
		assertEquals(0, saved.getInt("audioAlgorithm", -1));
		assertEquals(240, VidEncWindow.mParameters.getPreviewSize().height);	// the camera reopened
	}

	/**
	 * Draws with the whiteboard toolbar and checks what each shape carries when sent: owner,
	 * width, colour, coordinates scaled by the zoom.
	 */
	@Test
	public void whiteboardToolsDrawAndEachShapeGoesToTheEngine() throws Exception {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		List<Graph> sent = sentShapes(meeting);
		// sentShapes runs first, so whiteboard returns the spying view.
		SurfaceEwb ewb = whiteboard(meeting);
		tap(ewb, 640, 40);	// zoom button: 1.25 times
		tap(ewb, TOOL_X, 40);	// edit: the toolbar opens
		tool(ewb, 4);	// rectangle
		// Row 6 opens the line-width list; position 3 gives width 4.
		tool(ewb, 6);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);	// width 4
		// Row 7 opens the colour wheel; the second tap at its centre confirms the colour picked on
		// the ring.
		tool(ewb, 7);
		View wheel = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		int x = wheel.getWidth() / 2, y = wheel.getHeight() / 2;
		tap(wheel, x, y + 100);	// the ring below the centre: between magenta and blue
		tap(wheel, x, y);
		drag(ewb, 100, 100, 200, 200);
		GRect rect = (GRect) sent.get(0);
		assertEquals(UserStatus.mMyUserID, rect.getInfo().getUserId());
		assertEquals(4, rect.getInfo().getLineWidth());
		assertEquals(0xFF8000FF, rect.getInfo().getFrameColor());
		// Traced: the 100 px drag is 100 / 0.625 = 160 units, and with the 1.25 zoom 160 / 1.25 =
		// 128.
		assertEquals(128, rect.getRect().width(), 0.01);	// 100 px / 0.625 px a unit / 1.25
		meeting.findViewById(R.id.button_notepad).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.line_set_edit)).setText("6");
		// The notepad dialog's width of 6 becomes the width of the next shape.
		ShadowDialog.getLatestDialog().findViewById(R.id.line_set_ok_id).performClick();
		tool(ewb, 3);	// line
		drag(ewb, 300, 100, 400, 300);
		assertEquals(6, ((GLine) sent.get(1)).getInfo().getLineWidth());
		drag(ewb, 100, 100, -20, 300);	// past the left edge
		GLine line = (GLine) sent.get(2);
		byte[] data = new byte[line.getDataLen()];
		int n = line.getNetData(data);
		// The last two bytes of the sent data hold the end's y as a 16-bit little-endian value:
		// high byte at n-1, low byte at n-2 masked to stay unsigned.
		assertEquals((int) line.getPoints().get(1).y, (data[n - 1] << 8) | (data[n - 2] & 0xff));	// its end's y as sent
		tool(ewb, 8);	// clear the page
		assertTrue(ewb.getmListGraph().isEmpty());
		tool(ewb, 0);	// back to browsing: a swipe turns the page
		// A right-to-left swipe of 500 px turns to page 1 when no drawing tool is chosen.
		drag(ewb, 600, 200, 100, 200);
		assertEquals(1, ewb.getCurPage());
		meeting.findViewById(R.id.button_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.close_ewb_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the whiteboard from the layout menu gives the screen back to the other panes, so
		// it is narrower than the 800 px screen.
		assertTrue(ewb.getWidth() < 800);
	}

	/**
	 * In host mode a student's shapes stay on his own board while he is speaker but lacks the
	 * whiteboard right; only with ST_WB are they sent.
	 */
	@Test
	public void inHostModeAnAttendeesDrawingGoesOutOnlyAsSpeakerWithTheWhiteboard() throws Exception {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		List<Graph> sent = sentShapes(meeting);
		event(ActiveMeeting7Activity.STATUS_ROOMSTATUS, le(UserStatus.TUT_ADMIN_MODE, 1, 0));
		waitFor(() -> UserStatus.bAdminMode);
		SurfaceEwb ewb = whiteboard(meeting);
		tap(ewb, TOOL_X, 40);
		drag(ewb, 100, 100, 200, 200);
		event(ActiveMeeting7Activity.STATUS_USERSTATUS, le(UserStatus.mMyUserID, UserStatus.ST_SPEAKER), new byte[] { 1 });
		waitFor(() -> UserStatus.bSpeaker);
		drag(ewb, 100, 100, 200, 200);
		// Both earlier drags were kept locally though neither was sent.
		assertEquals(2, ewb.getmListGraph().size());
		assertTrue(sent.isEmpty());
		event(ActiveMeeting7Activity.STATUS_USERSTATUS, le(UserStatus.mMyUserID, UserStatus.ST_WB), new byte[] { 1 });
		waitFor(() -> UserStatus.bCanUseWb);
		drag(ewb, 100, 100, 200, 200);
		assertEquals(1, sent.size());
	}

	@Test
	public void twoPicturesFromAPeerKeepAFileEach() throws Exception {
		whiteboard(meeting(UserList.USER_TYPE_STUDENT));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
		byte[] bits = jpeg.toByteArray();
		// Two picture events that differ only in their id must land in two separate files.
		for (int id = 1; id <= 2; id++)	// page 0, user 77, a picture (12) at 0,0..8,8: width, height, length, JPEG
			event(ActiveMeeting7Activity.STATUS_EWBDATA, le(5, 0, 77, id, 12, 2, 0, 8 << 16 | 8, 8 + bits.length,
					8 << 16 | 8, bits.length), bits);
		File images = new File(ActiveMeeting7Activity.mLocalFilePath, "images");
		// images.list() is null until the folder exists, so both checks are needed.
		waitFor(() -> images.list() != null && images.list().length == 2);
	}

	/**
	 * A number too short is refused with a message; a valid one dials, closes the screen and is
	 * saved for next time.
	 */
	@Test
	public void dialingAPhoneIntoTheMeetingKeepsTheNumber() {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		meeting.goCallPhoneActivity();
		CallPhoneActivity call = TestSupport.next(meeting, CallPhoneActivity.class);
		EditText phone = (EditText) call.findViewById(R.id.call_phone_editid);
		phone.setText("1380000");
		call.findViewById(R.id.call_phone_id).performClick();
		assertEquals("请输入正确的手机号码", TestSupport.dialogMessage());
		phone.setText("13800000002");
		call.findViewById(R.id.call_phone_id).performClick();
		// The progress dialog is gone once dialling finishes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());	// the engine answered 1: dialling done
		assertTrue(call.isFinishing());
		assertEquals("13800000002", call.getSharedPreferences("loginInfo", 0).getString("callphonenum", null));
	}

	/**
	 * A user of type USER_TYPE_APAD joins and leaves while the panel is open; the row he leaves
	 * must show the next user to join rather than stay hidden.
	 */
	@Test
	public void theRowLeftByAHiddenPadUserShowsTheNextToJoin() throws Exception {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		event(ActiveMeeting7Activity.STATUS_USERLOGIN, le(78, UserStatus.ST_LOGINSRV, 0, 0, UserList.USER_TYPE_APAD, 0, 0));
		waitFor(() -> mUserList.getUserById(78) != null);
		Dialog panel = attendees(meeting);
		event(ActiveMeeting7Activity.STATUS_USERLOGOUT, le(78));
		waitFor(() -> mUserList.getUserById(78) == null);
		join(77, "李娜", 0);
		// Lets the adapter redraw its rows before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) panel.findViewById(R.id.listview_meetingid);
		assertEquals(View.VISIBLE, list.getChildAt(mUserList.getUserList().indexOf(mUserList.getUserById(77))).getVisibility());
	}

	/**
	 * Sends a login event for a student with the given status bits ORed onto ST_LOGINSRV and the
	 * UTF-8 nick name as payload, then waits until the user list holds him.
	 */
	private static void join(int userId, String nickName, int status) throws Exception {
		byte[] name = nickName.getBytes("UTF-8");
		event(ActiveMeeting7Activity.STATUS_USERLOGIN,
				le(userId, UserStatus.ST_LOGINSRV | status, 0, 0, UserList.USER_TYPE_STUDENT, 0, name.length), name);
		waitFor(() -> mUserList.getUserById(userId) != null);
	}

	/**
	 * True when any of the given bits is set; throws if the user is not in the list.
	 */
	private static boolean has(int userId, int status) {
		return (mUserList.getUserById(userId).status & status) != 0;
	}

	/**
	 * Opens the attendees panel and returns it as the newest dialog once the looper has run the
	 * click.
	 */
	private static Dialog attendees(ActiveMeeting7Activity meeting) {
		meeting.findViewById(R.id.button_userlist).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a control on the user's row of the attendees panel. */
	private static void click(Dialog panel, int userId, int control) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) panel.findViewById(R.id.listview_meetingid);
		// ListView only has children for visible rows, so the list position is made relative to
		// the first visible one; with user 77 at position 1 and nothing scrolled, child 1 is used.
		int row = mUserList.getUserList().indexOf(mUserList.getUserById(userId)) - list.getFirstVisiblePosition();
		list.getChildAt(row).findViewById(control).performClick();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The whiteboard split to the full screen through the toolbar's whiteboard menu. */
	private static SurfaceEwb whiteboard(ActiveMeeting7Activity meeting) {
		meeting.findViewById(R.id.button_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.screen_ewb_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ActiveMeeting7Activity.surfaceEwb;
	}

	/** Puts a whiteboard in the screen's place that keeps each shape it sends to the engine. */
	private static List<Graph> sentShapes(ActiveMeeting7Activity meeting) {
		// Shapes are added in the order onGetUnitData is called, so sent.get(0) is the first shape
		// sent.
		List<Graph> sent = new ArrayList<Graph>();
		SurfaceEwb spy = new SurfaceEwb(meeting) {
			@Override
			public synchronized int onGetUnitData(byte[] data, int len, Graph graph) {
				sent.add(graph);
				return super.onGetUnitData(data, len, graph);
			}
		};
		// The spy takes the old view's parent and index, so the layout keeps its order.
		ViewGroup main = (ViewGroup) ActiveMeeting7Activity.surfaceEwb.getParent();
		int i = main.indexOfChild(ActiveMeeting7Activity.surfaceEwb);
		main.removeViewAt(i);
		spy.setId(1001);
		main.addView(spy, i);
		// Other code reaches the whiteboard through this static field, so it must point at the
		// spy.
		ActiveMeeting7Activity.surfaceEwb = spy;
		return sent;
	}

	private static void tool(SurfaceEwb ewb, int row) {
		// Taps the centre of a 48 px toolbar row starting at y 16; row 4 gives 16 + 192 + 24 =
		// 232.
		tap(ewb, TOOL_X, 16 + 48 * row + 24);
	}

	private static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// One move halfway gives the shape a middle point between press and release.
		touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Runs what the touch posted and lets 50 ms of clock pass, so timed work after each event
		// runs before the next one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
