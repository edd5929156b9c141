/*
 * Application subclass that, after the parent's own SDK init, builds another MiAppInfo kept in
 * static appInfo and initializes MiCommplatform again; isLogined is the login flag CastleInTheFog
 * reads and sets.
 */
package com.milaro.diguofenzheng;

import com.elravik.framework.HyApplication;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiAppApplication extends HyApplication 
{
	public static MiAppInfo appInfo;	//游戏的AppId和AppKey

	public static boolean isLogined = false;		//判断是否登录的标记
	@Override
	public void onCreate() {
		super.onCreate();

		appInfo = new MiAppInfo();
		//这里输入Appid和AppKey  
		appInfo.setAppId("YOUR_MI_APP_ID"); 
		appInfo.setAppKey("YOUR_MI_APP_KEY"); 
		MiCommplatform.Init(this, appInfo); 
	}
}
