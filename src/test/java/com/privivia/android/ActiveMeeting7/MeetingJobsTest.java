package com.privivia.android.ActiveMeeting7;

import static com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity.mUserList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;

import com.privivia.android.ActiveMeeting7.UserList.UserInfo;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The meeting screen with the engine stand-in (stubs/engine). */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

	@Test
	public void joiningMyRoomOpensTheMeetingWithMeInTheUserList() throws Exception {
		TestSupport.freshServer();
		int userId = TestSupport.registered("13800000001", "pw123456");
		TestSupport.loggedIn(userId, "13800000001", "pw123456", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.video_parameter_id).performClick();
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		StartRoomActivity rooms = TestSupport.next(main, StartRoomActivity.class);
		ListView list = (ListView) rooms.findViewById(R.id.lv_myroom_myroom);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.but_defroom_startroom_2).performClick();
		TestSupport.next(rooms, ActiveMeeting7Activity.class);
		TestSupport.waitFor(() -> me() != null);
		assertEquals("13800000001", me().nickName);
		assertEquals(1, mUserList.getUserList().size());
	}

	@Test
	public void micToggleReachesTheEngineAndComesBackAsMyStatus() {
		ActiveMeeting7Activity meeting = meeting();
		CheckBox mic = (CheckBox) meeting.findViewById(R.id.checkSpeak);
		mic.performClick();
		TestSupport.waitFor(() -> meeting.audio.isRecording());	// capture starts on the engine's answer
		assertTrue(mic.isChecked());
		assertTrue((me().status & UserStatus.ST_VOICECAST) != 0);
		mic.performClick();
		TestSupport.waitFor(() -> !meeting.audio.isRecording());
		assertFalse(mic.isChecked());
	}

	@Test
	public void cameraToggleReachesTheEngineAndComesBackAsMyStatus() {
		ActiveMeeting7Activity meeting = meeting();
		meeting.check_video_bottom.performClick();
		TestSupport.waitFor(() -> ActiveMeeting7Activity.m_ShowMyVideoCloseBtn);
		assertTrue((me().status & UserStatus.ST_HAVE_CAMERA) != 0);
		meeting.check_video_bottom.performClick();
		TestSupport.waitFor(() -> !ActiveMeeting7Activity.m_ShowMyVideoCloseBtn);
	}

	@Test
	public void leavingCountsDownAndEndsTheScreenEachTime() {
		for (int i = 0; i < 2; i++) {
			ActiveMeeting7Activity meeting = meeting();
			meeting.findViewById(R.id.button_exit).performClick();
			TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.please_quit_id);
			assertEquals("会议已结束，5秒后退出", text.getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertTrue(meeting.isFinishing());
		}
	}

	@Test
	public void othersJoiningSpeakingAndLeavingChangeOnlyTheirRow() throws Exception {
		ActiveMeeting7Activity meeting = meeting();
		byte[] name = "李娜".getBytes("UTF-8");
		event(ActiveMeeting7Activity.STATUS_USERLOGIN, le(77, 3, 0, 0, UserList.USER_TYPE_STUDENT, 0, name.length), name);
		TestSupport.waitFor(() -> mUserList.getUserById(77) != null);
		assertEquals("李娜", mUserList.getUserById(77).nickName);
		event(ActiveMeeting7Activity.STATUS_USERSTATUS, le(77, UserStatus.ST_VOICECAST), new byte[] { 1 });
		TestSupport.waitFor(() -> (mUserList.getUserById(77).status & UserStatus.ST_VOICECAST) != 0);
		assertFalse(meeting.audio.isRecording());
		assertEquals(0, me().status & UserStatus.ST_VOICECAST);
		event(ActiveMeeting7Activity.STATUS_USERLOGOUT, le(77));
		TestSupport.waitFor(() -> mUserList.getUserById(77) == null);
	}

	@Test
	public void hostOpeningMyMicStartsCaptureAndMyToggleClosesIt() throws Exception {
		ActiveMeeting7Activity meeting = meeting();
		event(ActiveMeeting7Activity.STATUS_USERSTATUS, le(UserStatus.mMyUserID, UserStatus.ST_VOICECAST), new byte[] { 1 });
		TestSupport.waitFor(() -> meeting.audio.isRecording());
		meeting.findViewById(R.id.checkSpeak).performClick();
		TestSupport.waitFor(() -> !meeting.audio.isRecording());
	}

	/** The meeting screen as StartMeeting opens it, once the engine has put me in the user list. */
	private static ActiveMeeting7Activity meeting() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetingInfo info = new MeetingInfo();
		info.roomId = 10005;
		info.nickname = "zhangwei";
		new StartMeeting().start(from, info);
		ActiveMeeting7Activity meeting = TestSupport.next(from, ActiveMeeting7Activity.class);
		TestSupport.waitFor(() -> me() != null);
		return meeting;
	}

	private static UserInfo me() {
		return mUserList.getUserById(UserStatus.mMyUserID);
	}

	/** An engine event as UDPServer receives it: big-endian [40][status], then the little-endian payload. */
	private static void event(int status, byte[]... payload) throws Exception {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(ByteBuffer.allocate(8).putInt(40).putInt(status).array());
		for (byte[] part : payload)
			packet.write(part);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(packet.toByteArray(), packet.size(), InetAddress.getLoopbackAddress(),
					UDPServer.PORT));
		}
	}

	private static byte[] le(int... values) {
		ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values)
			b.putInt(v);
		return b.array();
	}
}
