// Stand-in for Umeng's analytics bridge (com.umeng.mobclickcpp), which no registry serves.
// Its native part is not here: loadLibrary and init only report that they ran.
package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

public class MobClickCppHelper {
	private static final String TAG = "MobClickCppHelper";

	public static void loadLibrary() {
		Log.i(TAG, "loadLibrary");
	}

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}
}
