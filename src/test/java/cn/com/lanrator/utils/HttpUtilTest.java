/*
 * Runs HttpUtil.post and SOAServiceUtils against WebApiServer, which is started and reset before
 * every test. The tests cover registering and then logging in, a refused password, and a server
 * that is not answering.
 */
package cn.com.lanrator.utils;

import static com.privivia.android.ActiveMeeting7.TestSupport.request;
import static org.junit.Assert.*;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;

import com.privivia.android.ActiveMeeting7.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webapi.WebApiServer;

/** The app's HTTP layer and parsers against the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Before
	public void startServer() throws Exception {
		WebApiServer.start();
		WebApiServer.reset();
	}

	@Test
	public void registeredPhoneLogsInWithTheClientsPassword() {
		// IntegerParser yields the return code, so 200 means the phone was registered. The login
		// that follows must echo back the same phone and password.
		assertEquals(200, HttpUtil.post(request(R.string.api_method_user_regpass, new IntegerParser(),
				"mphone", "13800000001", "password", "482913")));
		LoginInfo info = (LoginInfo) HttpUtil.post(request(R.string.api_method_user_regLogin, new LoginParser(),
				"username", "13800000001", "password", "482913"));
		assertEquals(200, info.requestCode);
		assertTrue(info.userId > 0);
		assertEquals("13800000001", info.loginname);
		assertEquals("482913", info.password);
		assertEquals("13800000001", info.mphone);
	}

	@Test
	public void wrongPasswordIsRefusedWith405() {
		// A refusal is not a failed request: post still returns a LoginInfo, whose requestCode is
		// 405.
		LoginInfo info = (LoginInfo) HttpUtil.post(request(R.string.api_method_login, new LoginParser(),
				"username", "lanrator|admin", "password", "wrong"));
		assertEquals(405, info.requestCode);
	}

	@Test
	public void nothingAnsweringGivesNullAndAFailedStatus() {
		// With the server stopped, execute throws, so post returns null and the callback receives
		// null data.
		WebApiServer.stop();
		Request login = request(R.string.api_method_login, new LoginParser(), "username", "lanrator|admin", "password", "admin888");
		assertNull(HttpUtil.post(login));
		// A one-element array lets the anonymous callback store the code it received.
		final int[] status = { 0 };
		new SOAServiceUtils().getDataFromServer(login, new SOAServiceUtils.DataCallback<LoginInfo>() {
			public void processData(LoginInfo data, int code, String message) {
				assertNull(data);
				status[0] = code;
			}
		});
		assertNotEquals(200, status[0]);
	}
}
