/*
 * Exercises the meeting screen: meeting(type) opens ActiveMeeting7Activity, and event(status,
 * le(...), bytes) feeds it the messages an engine would send. Results are read from the static
 * mUserList and UserStatus.mMyUserID, from the activity's fields, and from whether its audio
 * recorder is capturing. Changes arrive asynchronously, so every check waits with waitFor for the
 * expected state. Native graphics mode lets the video-window test read real pixels.
 */
package com.privivia.android.ActiveMeeting7;

import static com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity.mUserList;
import static com.privivia.android.ActiveMeeting7.TestSupport.event;
import static com.privivia.android.ActiveMeeting7.TestSupport.le;
import static com.privivia.android.ActiveMeeting7.TestSupport.meeting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privivia.android.ActiveMeeting7.UserList.UserInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The meeting screen with the engine stand-in (stubs/engine). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)	// the video windows' pixels
public class MeetingJobsTest {

	/**
	 * Joins through the real login and room path, unlike the tests below, which open the meeting
	 * with meeting().
	 */
	@Test
	public void joiningMyRoomOpensTheMeetingWithMeInTheUserList() throws Exception {
		TestSupport.freshServer();
		int userId = TestSupport.registered("13800000001", "pw123456");
		TestSupport.loggedIn(userId, "13800000001", "pw123456", "");
		TestSupport.myRoomMeeting();
		// The user's own row carries the login number as its nickname, and the user list has no
		// other row.
		assertEquals("13800000001", me().nickName);
		assertEquals(1, mUserList.getUserList().size());
	}

	@Test
	public void micToggleReachesTheEngineAndComesBackAsMyStatus() {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		CheckBox mic = (CheckBox) meeting.findViewById(R.id.checkSpeak);
		mic.performClick();
		TestSupport.waitFor(() -> meeting.audio.isRecording());	// capture starts on the engine's answer
		assertTrue(mic.isChecked());
		// The answer that starts capture also sets the voice bit in this user's status.
		assertTrue((me().status & UserStatus.ST_VOICECAST) != 0);
		mic.performClick();
		TestSupport.waitFor(() -> !meeting.audio.isRecording());
		assertFalse(mic.isChecked());
	}

	@Test
	public void cameraToggleReachesTheEngineAndComesBackAsMyStatus() {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		meeting.check_video_bottom.performClick();
		// The static m_ShowMyVideoCloseBtn flag is the sign that the camera answer arrived.
		TestSupport.waitFor(() -> ActiveMeeting7Activity.m_ShowMyVideoCloseBtn);
		assertTrue((me().status & UserStatus.ST_HAVE_CAMERA) != 0);
		meeting.check_video_bottom.performClick();
		TestSupport.waitFor(() -> !ActiveMeeting7Activity.m_ShowMyVideoCloseBtn);
	}

	@Test
	public void leavingCountsDownAndEndsTheScreenEachTime() {
		// Run twice so a second meeting must leave the same way as the first.
		for (int i = 0; i < 2; i++) {
			ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
			meeting.findViewById(R.id.button_exit).performClick();
			TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.please_quit_id);
			assertEquals("会议已结束，5秒后退出", text.getText().toString());
			// Five seconds of looper time runs the countdown out, after which the screen must be
			// finishing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertTrue(meeting.isFinishing());
		}
	}

	@Test
	public void othersJoiningSpeakingAndLeavingChangeOnlyTheirRow() throws Exception {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		// "李娜" is 6 UTF-8 bytes, 3 per character, and that byte count, not the character count, is
		// the last value given to le.
		byte[] name = "李娜".getBytes("UTF-8");
		event(ActiveMeeting7Activity.STATUS_USERLOGIN, le(77, 3, 0, 0, UserList.USER_TYPE_STUDENT, 0, name.length), name);
		TestSupport.waitFor(() -> mUserList.getUserById(77) != null);
		assertEquals("李娜", mUserList.getUserById(77).nickName);
		event(ActiveMeeting7Activity.STATUS_USERSTATUS, le(77, UserStatus.ST_VOICECAST), new byte[] { 1 });
		TestSupport.waitFor(() -> (mUserList.getUserById(77).status & UserStatus.ST_VOICECAST) != 0);
		// Another user's voice bit must neither start this user's capture nor set this user's own
		// bit.
		assertFalse(meeting.audio.isRecording());
		assertEquals(0, me().status & UserStatus.ST_VOICECAST);
		event(ActiveMeeting7Activity.STATUS_USERLOGOUT, le(77));
		TestSupport.waitFor(() -> mUserList.getUserById(77) == null);
	}

	@Test
	public void hostOpeningMyMicStartsCaptureAndMyToggleClosesIt() throws Exception {
		ActiveMeeting7Activity meeting = meeting(UserList.USER_TYPE_STUDENT);
		// The same status sent for this user's own id starts capture without the toggle being
		// pressed; the toggle then stops it.
		event(ActiveMeeting7Activity.STATUS_USERSTATUS, le(UserStatus.mMyUserID, UserStatus.ST_VOICECAST), new byte[] { 1 });
		TestSupport.waitFor(() -> meeting.audio.isRecording());
		meeting.findViewById(R.id.checkSpeak).performClick();
		TestSupport.waitFor(() -> !meeting.audio.isRecording());
	}

	@Test
	public void aShortStatusPacketAndANameOver128BytesKeepTheUserListComing() throws Exception {
		meeting(UserList.USER_TYPE_STUDENT);
		try (DatagramSocket socket = new DatagramSocket()) {	// [40] and no status number
			// A four-byte packet sent to UDPServer.PORT on loopback; the list event after it must
			// still be handled.
			socket.send(new DatagramPacket(new byte[] { 0, 0, 0, 40 }, 4, InetAddress.getLoopbackAddress(), UDPServer.PORT));
		}
		String nickName = "北京市海淀区中关村第二实验小学五年级三班语文教研组组长兼班主任李娜老师（会议室远程接入）";	// 132 bytes
		byte[] name = nickName.getBytes("UTF-8");
		// The name is over 128 bytes and must come through whole.
		event(ActiveMeeting7Activity.STATUS_USERLIST,
				le(1, 78, UserStatus.ST_LOGINSRV, 0, 0, UserList.USER_TYPE_STUDENT, 0, name.length), name);
		TestSupport.waitFor(() -> mUserList.getUserById(78) != null);
		assertEquals(nickName, mUserList.getUserById(78).nickName);
	}

	@Test
	public void aSecondCameraKeepsTheFirstOneShowing() throws Exception {
		meeting(UserList.USER_TYPE_STUDENT);
		// A login with a name length of 0 and no name bytes.
		event(ActiveMeeting7Activity.STATUS_USERLOGIN, le(77, 3, 0, 0, UserList.USER_TYPE_STUDENT, 0, 0));
		event(ActiveMeeting7Activity.STATUS_USEROTHERSTATUS, le(77, 1, 0, 1));	// one camera: channel 0
		TestSupport.waitFor(() -> mUserList.getUserById(77) != null && mUserList.getUserById(77).getCapCount() == 2);
		// Marks channel 0 as showing before a second camera is reported.
		mUserList.getUserById(77).findByChannel(0).setShowing(true);
		event(ActiveMeeting7Activity.STATUS_USEROTHERSTATUS, le(77, 3, 0, 2));	// channels 0 and 1
		TestSupport.waitFor(() -> mUserList.getUserById(77).getCapCount() == 3);
		// Adding channel 1 must not reset the showing state of channel 0.
		assertTrue(mUserList.getUserById(77).findByChannel(0).isShowing());
	}

	@Test
	public void aVideoWindowShowsItsBackgroundAndAnUprightVideoInItsShape() {
		VidDecWindow window = meeting(UserList.USER_TYPE_STUDENT).mVidDec[0];
		Bitmap screen = Bitmap.createBitmap(window.mCanvasX, window.mCanvasY, Bitmap.Config.ARGB_8888);
		// videoWidth is the width of an upright 9:16 frame fitted to the full window height; for h
		// = 160 it is 90.
		int w = screen.getWidth(), h = screen.getHeight(), videoWidth = h * 9 / 16;
		window.Draw(new Canvas(screen));
		// With no video open, the window draws its background, so the centre is not black.
		assertNotEquals(Color.BLACK, screen.getPixel(w / 2, h / 2));	// background_video_on
		window.setOpen(true);
		window.SetBitmapSize(90, 160);	// a phone held upright
		window.VideoBit.eraseColor(Color.WHITE);
		window.Draw(new Canvas(screen));
		assertEquals(Color.BLACK, screen.getPixel((w - videoWidth) / 2 - 2, h / 2));
		// Two pixels left of the video's left edge are black, and two pixels right of it show the
		// white frame, so the upright video is centred with black on either side.
		assertEquals(Color.WHITE, screen.getPixel((w - videoWidth) / 2 + 2, h / 2));
	}

	/**
	 * Returns null when this user's own id is not in the list.
	 */
	private static UserInfo me() {
		return mUserList.getUserById(UserStatus.mMyUserID);
	}
}
