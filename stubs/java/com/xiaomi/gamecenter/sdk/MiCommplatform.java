// Stand-in for Xiaomi's game-center SDK (sign-in and billing service), which no registry serves.
// It answers at once, with no UI: miLogin an account (or the code a test sets), miUniPay unpaid
// unless a test sets payCode, miAppExit the choice a test sets.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
	private static final String TAG = "MiCommplatform";
	private static MiCommplatform instance = null;

	public static int loginCode = 0;
	public static MiAccountInfo account = new MiAccountInfo("1000001", "session-1000001");
	public static int payCode = -18003;
	public static int exitCode = 10001;

	public static void Init(Context ctx, MiAppInfo appInfo) {
		Log.i(TAG, "Init " + appInfo.getAppId());
		instance = new MiCommplatform();
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(loginCode, loginCode == 0 ? account : null);
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		Log.i(TAG, "miUniPay " + buyInfo.getCpOrderId() + " " + buyInfo.getProductCode() + " x" + buyInfo.getCount());
		listener.finishPayProcess(payCode);
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		listener.onExit(exitCode);
	}
}
