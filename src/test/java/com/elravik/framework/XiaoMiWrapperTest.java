/*
 * Robolectric tests of the Xiaomi login wrapper, driven by static fields of the stub SDK and by a
 * loopback user server that tests start on demand. setUp clears the wrapper's singleton and
 * restores a successful login before each test, and login() blocks until one callback arrives.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elravik.server.UserServer;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiWrapperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Hashtable<String, String> info = new Hashtable<>();
	/**
	 * Callbacks push their outcome here, so the test can wait for one that may arrive on another
	 * thread.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
	private XiaoMiWrapper wrapper;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Clearing the private static singleton makes getInstance build a fresh wrapper, so no
		// inited or logged-in state carries over between tests.
		Field instance = XiaoMiWrapper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		wrapper = XiaoMiWrapper.getInstance();
		info.put("XiaoMiAppId", "2882303761517000000");
		info.put("XiaoMiAppKey", "5571700000000");
		info.put("XiaoMiPayMode", "online");
		// Code 0 plus this account is the stub SDK's successful login; tests override these fields
		// to force failures.
		MiCommplatform.loginCode = 0;
		MiCommplatform.account = new MiAccountInfo("1000001", "session-1000001");
	}

	@After
	public void tearDown() {
		// Only tests that called startServer have a server; stopping it frees the port for the
		// next test.
		if (server != null) {
			server.stop(0);
		}
	}

	private void startServer() throws Exception {
		// Reads the same meta-data key that UserWrapper posts to, so the server binds the port the
		// code under test will use.
		String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("elravik.user_server");
		server = UserServer.start(Uri.parse(url).getPort());
	}

	private String login() throws Exception {
		wrapper.userLogin(Robolectric.buildActivity(Activity.class).get(), new ILoginCallback() {
			public void onSuccessed(int code, String msg) {
				results.add("onSuccessed " + code + " " + msg);
			}

			public void onFailed(int code, String msg) {
				results.add("onFailed " + code + " " + msg);
			}
		});
		// Gives null after 20 seconds without a callback, and the comparing assertEquals then
		// fails.
		return results.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void initSdkNeedsIdAndKeyAndKeepsThePayMode() {
		info.remove("XiaoMiAppKey");
		assertFalse(wrapper.initSDK(app, info));
		assertFalse(wrapper.isInited());
		info.put("XiaoMiAppKey", "5571700000000");
		assertTrue(wrapper.initSDK(app, info));
		assertTrue(wrapper.isInited());
		assertEquals("online", wrapper.getPayMode());
	}

	@Test
	public void userLoginThroughTheUserServer() throws Exception {
		startServer();
		wrapper.initSDK(app, info);
		// Account uid 1000001 comes back from the server as channel_uid, so getUserID must read
		// xiaomi_1000001; the success message is the server's ext object.
		assertEquals("onSuccessed 0 {\"plugin_id\":\"3\"}", login());
		assertTrue(wrapper.isLogined());
		assertEquals("xiaomi_1000001", wrapper.getUserID());
	}

	@Test
	public void userLoginFailures() throws Exception {
		wrapper.initSDK(app, info);
		// No server is listening yet, so the post fails and the wrapper reports -102.
		assertEquals("onFailed -102 getAccessToken onError", login());
		startServer();
		MiCommplatform.account = new MiAccountInfo("1000001", "");
		// An empty session makes the server answer status fail, and its error_no and error are
		// joined into the message.
		assertEquals("onFailed -102 error_no=1001error=uid and session are required", login());
		MiCommplatform.loginCode = -12;
		assertEquals("onFailed -12 MI_XIAOMI_PAYMENT_ERROR_CANCEL", login());
		MiCommplatform.loginCode = -18006;
		assertEquals("onFailed -18006 MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED", login());
	}

	@Test
	public void identityAndDebugMode() {
		assertEquals("3", wrapper.getPluginId());
		assertEquals("2.2.0_2.0.2", wrapper.getPluginVersion());
		assertEquals("2.0.2", wrapper.getSDKVersion());
		wrapper.setDebugMode(true);
		assertEquals("setDebugMode(true) invoked! it is not used.", ShadowLog.getLogsForTag("XiaoMiWrapper").get(0).msg);
	}
}
