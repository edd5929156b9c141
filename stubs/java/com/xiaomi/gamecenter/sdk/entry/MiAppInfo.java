// Stand-in for Xiaomi's game-center SDK: the game's app id and key.
package com.xiaomi.gamecenter.sdk.entry;

import android.content.Context;

public class MiAppInfo {
	private String appId;
	private String appKey;
	private Context ctx;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
