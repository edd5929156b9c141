/*
 * Lazily created singleton that wraps the Xiaomi game SDK login for a plugin layer. initSDK runs
 * once: it reads the app id, key and pay mode from a parameter table and starts the SDK. userLogin
 * opens the SDK login and, on success, keeps the uid and session. It then chains into
 * getAccessToken, which sends them with the plugin id and channel through UserWrapper. The server
 * reply sets the logged-in flag and reports to the ILoginCallback. mContext is only set by
 * initSDK, and getAccessToken passes it on, so initSDK should come first.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class XiaoMiWrapper 
{
	private static final String SDK_VERSION = "2.0.2";
	private static final String PLUGIN_ID = "3";
	/**
	 * Joins the plugin version and SDK_VERSION with an underscore, giving "2.2.0_2.0.2".
	 */
	private static final String PLUGIN_VERSION = "2.2.0" + "_" + SDK_VERSION; // 插件版本号
	
	private static final String CHANNEL = "xiaomi";	
	
	private static final String LOG_TAG = "XiaoMiWrapper";
	
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static XiaoMiWrapper mInstance = null;
	
	private Context mContext = null;
	
	/**
	 * Set true only when the token reply has status "ok", and set false on every login or token
	 * failure path.
	 */
	private boolean sIsLogined = false;
	
	private boolean sIsInited = false;
	
	/**
	 * First holds the uid from the SDK login, then is replaced by "common.uid" from a successful
	 * token reply.
	 */
	private String sUid = "";
	private String sessionId = "";
	
	private String payMode =""; // 计费方式
	
	public static XiaoMiWrapper getInstance()
	{
		if( null == mInstance )
		{
			mInstance = new XiaoMiWrapper();
		}

		return mInstance;
	}

    /**
     * The result reaches the listener only through callbacks; SDK success does not call
     * onSuccessed but chains into getAccessToken, so onSuccessed fires only after the server
     * answers.
     */
    public void userLogin(final Activity act, final ILoginCallback listener)
    {
    	MiCommplatform.getInstance().miLogin(
				act,
				// 登录结果回调接口；
				new OnLoginProcessListener() {

					@Override
					public void finishLoginProcess(int code,
							MiAccountInfo accountInfo) {
						String err_msg = "";
						// Every nonzero code clears the logged-in flag and passes the same code to
						// onFailed with a message, e.g. -12 gives onFailed(-12,
						// "MI_XIAOMI_PAYMENT_ERROR_CANCEL"); unlisted codes get "login fail".
						switch (code) {
						case 0: // 登陆成功

							sUid = accountInfo.getUid();
							sessionId = accountInfo.getSessionId();
							getAccessToken(listener);
					
							break;
						case -102: // 登陆失败
							err_msg = "MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL";
							sIsLogined = false;
							listener.onFailed(code, err_msg);
							break;
						case -12: // 取消登录
							err_msg = "MI_XIAOMI_PAYMENT_ERROR_CANCEL";
							sIsLogined = false;
							listener.onFailed(code, err_msg);
							break;
						case -18006: // 登录操作正在进行中
							err_msg = "MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED";
							sIsLogined = false;
							listener.onFailed(code, err_msg);
							break;
						default:
							err_msg = "login fail";
							sIsLogined = false;
							listener.onFailed(code, err_msg);
							break;
						}

					}
				});
    }
    
	public boolean isInited() {
		return sIsInited;
	}
	
	public boolean isLogined() {
		return sIsLogined;
	}
	
	public void setIsLogined(boolean value) {
		sIsLogined = value;
	}

	public String getUserID() {
		return sUid;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public String getPluginVersion() 
	{
		return PLUGIN_VERSION;
	}

	public String getPluginId() 
	{
		return PLUGIN_ID;
	}

	/**
	 * The flag is ignored; the call only logs that it happened.
	 */
	public void setDebugMode(boolean bDebug) 
	{
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
		return;
	}
	
	protected void LogE(String msg, Exception e) 
	{
		// With no exception only the message is logged.
		if(null == e)
		{
			PluginHelper.LogE(LOG_TAG, msg);
			return;
		}
		PluginHelper.LogE(LOG_TAG, msg, e);

		return;
	}

	protected void LogD(String msg) 
	{
		try
		{
			PluginHelper.LogD(LOG_TAG, msg);
		}
		catch(Exception err)
		{
			LogE("LogD error", err);
		}

		return;
	}

	public boolean initSDK(Context ctx, Hashtable<String, String> curInfo) 
	{
        boolean ret = false; 
        
        // The do/while(false) block lets each break jump straight to the return, with ret still
        // false unless the end is reached.
        do {
        	// A repeated call returns true at once, so later id, key or pay mode values are
        	// ignored.
        	if (sIsInited) {
        		ret = true;
        		break;
        	}
        	
        	mContext = ctx;
            // curInfo must be non-null, because toString is called on it before any check.
            LogD( "initParams: " + curInfo.toString() );
        	
        	
            String appId = curInfo.get("XiaoMiAppId");
            String appKey = curInfo.get("XiaoMiAppKey");
            
            // The pay mode is stored before the id/key check, so it is kept even when init fails.
            payMode = curInfo.get("XiaoMiPayMode");
            
            if (appId == null || appKey == null) {
            	LogD("getDeveloperInfo error!");
            	break;
            }
            
			MiAppInfo appInfo = new MiAppInfo();
			appInfo.setCtx(ctx);
			//这里输入Appid和AppKey  
			appInfo.setAppId(appId); 
			appInfo.setAppKey(appKey);
			MiCommplatform.Init(ctx, appInfo);
			
			sIsInited = true;
            ret = true;
            
		}while(false);
		
        return ret;
	}
	
	public void getAccessToken(final ILoginCallback listener) 
	{
		// Request fields: the plugin id, the "xiaomi" channel, and the uid and session kept by
		// userLogin.
		Hashtable<String, String> codeInfo = new Hashtable<String, String>();
		codeInfo.put("plugin_id", getPluginId());
		codeInfo.put("channel", CHANNEL);
		codeInfo.put("uid", sUid); // 渠道登录后的uid
		codeInfo.put("session", sessionId); // 渠道登录后的session

		LogD("getAccessTokenParams:" + codeInfo.toString() );
		UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener()
		{

			@Override
			public void onResponse(String response) {
				
				LogD("getAccessToken response:" + response );
				try
				{
					JSONObject jsonObj = new JSONObject(response);
					
					String status = jsonObj.optString("status");
					// Only an exact "ok" counts as success; optString gives an empty string for a
					// missing key, which takes the failure branch.
					if (status != null && status.equals("ok"))
					{
						sIsLogined = true;
						
						// getJSONObject throws if "common" is missing, and the catch below then
						// resets the flag that was just set.
						JSONObject common = jsonObj.getJSONObject("common");
						sUid = common.optString("uid");
						
						String ext = jsonObj.optString("ext");
						if (ext == null) {
							ext = "";
						}
						
						// The reply's "ext" string goes to the caller with code 0.
						listener.onSuccessed(0, ext);
					}
					else
					{
						sIsLogined = false;

						String errorCode = jsonObj.optString("error_no");
						String error = jsonObj.optString("error");
						
						// Server errors are reported as -102, e.g. error_no "5" and error "bad"
						// give "error_no=5error=bad".
						listener.onFailed(-102, "error_no=" + errorCode + "error=" + error);
					}
				}
				catch(Exception e)
				{
					LogE("getAccessToken response error" , e);
					sIsLogined = false;
					listener.onFailed(-102, "getAccessToken error");
				}
			}

			@Override
			public void onError()
			{
				// Transport errors clear the login flag and report -102.
				sIsLogined = false;
				listener.onFailed(-102, "getAccessToken onError");
			}
		});
	}
	
	public String getPayMode() {
		return payMode;
	}
	
	public void setPayMode(String sPayMode) {
		payMode = sPayMode;
	}
}
