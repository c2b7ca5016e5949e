package com.privivia.android.ActiveMeeting7;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.HttpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webapi.WebApiServer;

/** What the job tests share: the web API stand-in, waiting for the app's background work, the screens it opens. */
public final class TestSupport {

	/** The stand-in running with fresh state. */
	public static void freshServer() throws Exception {
		// start() keeps a server that is already running, so reset() is what clears the state a
		// previous test left.
		WebApiServer.start();
		WebApiServer.reset();
	}

	/** Runs the main looper until the condition holds (background requests answer on it). */
	public static void waitFor(BooleanSupplier condition) {
		// Up to 500 rounds of 20 ms, about 10 s, before the test fails. The looper runs before
		// each check, so queued answers count.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The intent `from` started, once it names the class (screens start others when a request answers). */
	public static Intent started(Activity from, Class<?> expected) {
		// peek does not take the intent off the queue. If an intent for another class comes first,
		// this waits until it times out.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null && expected.getName()
				.equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		// Only this call takes the intent, so next() and started() each use it once.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The activity `from` started, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
	}

	/** The text of the dialog shown last, or null when none is showing. */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		// Only dialogs built with the custom_message view give text. Any other dialog gives null.
		View message = dialog.findViewById(R.id.custom_message);
		return message == null ? null : ((TextView) message).getText().toString();
	}

	/** A personal account registered by SMS password, as Login1Activity does it; returns its user id. */
	public static int registered(String phone, String password) {
		// Registration first, then the first login. The user id comes only from the login answer.
		post(R.string.api_method_user_regpass, new IntegerParser(), "mphone", phone, "password", password);
		LoginInfo info = (LoginInfo) post(R.string.api_method_user_regLogin, new LoginParser(), "username", phone,
				"password", password);
		return info.userId;
	}

	/** The credentials the app keeps after a login. */
	public static void loggedIn(int userId, String loginname, String password, String enterprisename) {
		// commit() writes before it returns, so a screen built right after this reads the values.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
				.putInt("userId", userId).putString("loginname", loginname).putString("username", loginname)
				.putString("password", password).putString("enterprisename", enterprisename).commit();
	}

	/** The meeting screen as StartMeeting opens it for a user of the given type (UserList.USER_TYPE_TEACHER: the
	 *  room's owner, the host), once the engine has put me in the user list. */
	public static ActiveMeeting7Activity meeting(int userType) {
		// A bare activity, used only so the intent StartMeeting starts from it can be read back.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetingInfo info = new MeetingInfo();
		info.roomId = 10005;
		info.nickname = "zhangwei";
		info.userType = userType;
		new StartMeeting().start(from, info);
		ActiveMeeting7Activity meeting = next(from, ActiveMeeting7Activity.class);
		// mUserList is static and is filled by engine events, so the screen being open is not
		// enough.
		waitFor(() -> ActiveMeeting7Activity.mUserList.getUserById(UserStatus.mMyUserID) != null);
		return meeting;
	}

	/** The meeting screen as the home screen opens it for the logged-in user: 发起会议 → my rooms → 进入会议 on the first
	 *  row (the user's own room, entered with the account's credentials), once the engine has put me in the user list. */
	public static ActiveMeeting7Activity myRoomMeeting() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.video_parameter_id).performClick();
		StartRoomActivity rooms = next(main, StartRoomActivity.class);
		ListView list = (ListView) rooms.findViewById(R.id.lv_myroom_myroom);
		waitFor(() -> list.getAdapter() != null);
		// Row 0 is built straight from the adapter, so the list needs no layout before its button
		// is clicked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.but_defroom_startroom_2).performClick();
		ActiveMeeting7Activity meeting = next(rooms, ActiveMeeting7Activity.class);
		waitFor(() -> ActiveMeeting7Activity.mUserList.getUserById(UserStatus.mMyUserID) != null);
		return meeting;
	}

	/** An engine event as UDPServer receives it: big-endian [40][status], then the little-endian payload. */
	public static void event(int status, byte[]... payload) throws Exception {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		// ByteBuffer is big-endian by default, so status 3 gives 00 00 00 28 00 00 00 03.
		packet.write(ByteBuffer.allocate(8).putInt(40).putInt(status).array());
		for (byte[] part : payload)
			packet.write(part);
		// One datagram to the loopback port with no reply awaited. Use waitFor to see its effect.
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(packet.toByteArray(), packet.size(), InetAddress.getLoopbackAddress(),
					UDPServer.PORT));
		}
	}

	/**
	 * Little-endian ints for event payloads: le(1, 2) gives 01 00 00 00 02 00 00 00.
	 */
	public static byte[] le(int... values) {
		ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values)
			b.putInt(v);
		return b.array();
	}

	static Object post(int method, cn.com.lanrator.parser.BaseParser<?> parser, String... params) {
		return HttpUtil.post(request(method, parser, params));
	}

	/** A call of the web API as the screens build it: the method's string id, the parser, name/value pairs. */
	public static Request request(int method, cn.com.lanrator.parser.BaseParser<?> parser, String... params) {
		Request request = new Request();
		request.context = RuntimeEnvironment.getApplication();
		request.requestUrl = method;
		request.jsonParser = parser;
		request.requestDataMap = new TreeMap<String, String>();
		// Params come in name/value pairs. An odd count throws on the last name, and a repeated
		// name keeps its last value.
		for (int i = 0; i < params.length; i += 2)
			request.requestDataMap.put(params[i], params[i + 1]);
		return request;
	}
}
