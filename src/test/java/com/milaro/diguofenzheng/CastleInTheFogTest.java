/*
 * Robolectric tests of the game activity's launch, back key, purchase flow and device queries.
 * Native-side calls are checked through messages logged under the cocos2dcpp tag. The stub SDK's
 * outcomes are chosen through its static fields, which setUp resets along with the login flag
 * because static state survives from one test to the next.
 */
package com.milaro.diguofenzheng;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CastleInTheFogTest {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private CastleInTheFog activity;

	@Before
	public void setUp() {
		MiAppApplication.isLogined = false;
		MiCommplatform.loginCode = 0;
		// The pay result defaults to the stub's unpaid code, and exit code 10001 is the choice
		// that finishes the activity, as the logged-in back-key test shows.
		MiCommplatform.payCode = -18003;
		MiCommplatform.exitCode = 10001;
		activity = Robolectric.buildActivity(CastleInTheFog.class).setup().get();
	}

	private static List<String> logs(String tag) {
		// Keeps only the messages, in logged order, so tests can compare exact call sequences.
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void launchInitialisesTheSdkAndShowsTheGlView() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MiAppApplication);
		assertNotNull(MiAppApplication.appInfo);
		assertNotNull(MiCommplatform.getInstance());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(logs("MobClickCppHelper").contains("init com.milaro.diguofenzheng"));
	}

	@Test
	public void backKeyLoggedOutGoesToTheNativeSideOnce() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		// A repeat of the held key (repeat count 1) must not reach the native side again, so the
		// log holds only one entry.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(BACK, 1, 1));
		assertEquals(List.of("nativeKeyBack(true)"), logs("cocos2dcpp"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backKeyLoggedInFinishesOnlyOnExitConfirmed() {
		MiAppApplication.isLogined = true;
		// While logged in, back goes through the SDK exit: 10002 leaves the activity open, 10001
		// finishes it, and the native back handler is never called.
		MiCommplatform.exitCode = 10002;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertFalse(activity.isFinishing());
		MiCommplatform.exitCode = 10001;
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(activity.isFinishing());
		assertTrue(logs("cocos2dcpp").isEmpty());
	}

	@Test
	public void purchaseLoggedOutLogsInThenPays() {
		MiCommplatform.payCode = 0;
		CastleInTheFog.startIapBuy("诸神荣耀", 6, "order-1");
		// Runs the tasks posted to the main looper, so the login outcome and its toast are in
		// place before the checks.
		shadowOf(getMainLooper()).idle();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MiAppApplication.isLogined);
		// Worked case: product 诸神荣耀 reaches the SDK as code fszz_1 with count 1, and order-1 stays
		// the order id.
		assertTrue(logs("MiCommplatform").contains("miUniPay order-1 fszz_1 x1"));
		assertEquals(List.of("nativeBuyConfirm(order-1, true)"), logs("cocos2dcpp"));
	}

	@Test
	public void purchaseUnpaidOrWithoutNetworkConfirmsFalse() {
		MiAppApplication.isLogined = true;
		// The user is logged in but payCode still holds the unpaid default, so order-2 is
		// confirmed false.
		CastleInTheFog.startIapBuy("100钻石", 1, "order-2");
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marking every network disconnected makes the next purchase stop at the network check
		// with a toast, and order-3 is also confirmed false.
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		CastleInTheFog.startIapBuy("100钻石", 1, "order-3");
		assertEquals("网络异常，请连接网络后购买", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("nativeBuyConfirm(order-2, false)", "nativeBuyConfirm(order-3, false)"), logs("cocos2dcpp"));
	}

	@Test
	public void purchaseLoginFailuresPayNothing() {
		// Login code -18006 shows the duplicate-operation toast and -102 the login-failed toast;
		// neither one logs the user in or sends anything to the native side.
		MiCommplatform.loginCode = -18006;
		CastleInTheFog.startIapBuy("神秘礼包", 3, "order-4");
		shadowOf(getMainLooper()).idle();
		assertEquals("正在执行，不要重复操作", ShadowToast.getTextOfLatestToast());
		MiCommplatform.loginCode = -102;
		CastleInTheFog.startIapBuy("神秘礼包", 3, "order-4");
		shadowOf(getMainLooper()).idle();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(MiAppApplication.isLogined);
		assertTrue(logs("cocos2dcpp").isEmpty());
	}

	@Test
	public void deviceFacts() {
		assertEquals("V1.0(1)", CastleInTheFog.getVersion());
		assertEquals("com.milaro.diguofenzheng", CastleInTheFog.getPackage());
		// Must be non-empty even before any device id is set on the shadow; once one is set, that
		// id is returned unchanged.
		assertFalse(CastleInTheFog.getDeviceId_2().isEmpty());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
		assertEquals("867530900000001", CastleInTheFog.getDeviceId_2());
	}
}
