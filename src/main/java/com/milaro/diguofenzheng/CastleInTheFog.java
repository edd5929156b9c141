/*
 * Cocos2d-x game activity that connects the native engine with the Xiaomi SDK for exit and in-app
 * purchase. Its public static helpers use the static context set in onCreate. startIapBuy stores
 * the order in _prop and, on the UI thread, checks the network and MiAppApplication.isLogined. If
 * the user is not logged in it starts a login; finishLoginProcess then posts to handler, which
 * calls doPay. doPay maps the product name to a Xiaomi code and pays, and the result goes back to
 * native code through nativeBuyConfirm, clearing isPaying. The back key opens the SDK exit dialog
 * when logged in, otherwise it is forwarded to native code on the GL thread.
 */
package com.milaro.diguofenzheng;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.umeng.mobclickcpp.MobClickCppHelper;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CastleInTheFog extends Cocos2dxActivity implements OnLoginProcessListener {
	static {
		MobClickCppHelper.loadLibrary();
    	System.loadLibrary("cocos2dcpp");
	}
	
	/**
	 * Set in onCreate; the static helpers dereference it and so need onCreate to have run.
	 */
	private static CastleInTheFog context = null;
	/**
	 * Cleared after each purchase result; startIapBuy only proceeds while it is false.
	 */
	private static boolean isPaying = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
	    MobClickCppHelper.init(this);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);
		// Requests 5/6/5 RGB color with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		view.setEGLConfigChooser(5,6,5,0,16,8);
		return view;
	}

	public native void nativeKeyBack(boolean isKeyBack);
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first event of a held back key acts.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 已登录时弹出小米退出确认框
			if (MiAppApplication.isLogined) {
				MiCommplatform.getInstance().miAppExit(CastleInTheFog.this, new OnExitListner() {
					@Override
					public void onExit(int code) {
						// Only code 10001 finishes the activity; any other exit code leaves the
						// game running.
						switch (code) {
						// 确认退出游戏
						case 10001:
							context.finish();
							break;
						}
					}
				});
			}
			else {
    			// The back press is queued onto the GL thread, where the native engine runs.
    			context.runOnGLThread(new Runnable() {
    				@Override
    				public void run() {
    					context.nativeKeyBack(true);
    				}
    			});
			}
			
			// The back key is consumed in both branches, so the default handling never closes the
			// activity.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public static String getDeviceId_2() {
		// Falls back in order: telephony device id, then Wi-Fi MAC, then ANDROID_ID; any exception
		// gives "".
		String did = "";
		do {
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				did = tm.getDeviceId();
				if(TextUtils.isEmpty(did)){  
					WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
					WifiInfo wi = wifi.getConnectionInfo(); 
					did = wi.getMacAddress(); 
				}
				
				if(TextUtils.isEmpty(did)){  
					did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				did = "";
			}
		} while(false);
		
		return did; 
	}
	
	public static String getPackage() {
    	return context.getPackageName();
    }
	
	public static int getSystemUpTime() {
		// Seconds since boot, including deep sleep, truncated to int.
		return (int)(SystemClock.elapsedRealtime() / 1000);
	}
	
	/**
	 * E.g. versionName "1.2" with versionCode 5 gives "V1.2(5)"; on any exception it returns null.
	 */
	public static String getVersion() {
		String str = null;
    	try {
    		String pkName = context.getPackageName();
    		String versionName = context.getPackageManager().getPackageInfo(
    				pkName, 0).versionName;
    		int versionCode = context.getPackageManager()
    				.getPackageInfo(pkName, 0).versionCode;
    		
    		str = "V" + versionName + "(" + versionCode + ")";
    	} catch (Exception e) {
    		
    	}

		return str;
	}

	
	public native void nativeBuyConfirm(String cpOrderId, boolean isSuccess);
	
	/**
	 * True as soon as any network reports CONNECTED, printing each network's state and type as it
	 * goes.
	 */
	public boolean isNetworkAvailable(Activity activity){  
	    /* 
	      判断网络状态 
	      
	          1.创建一个ConnectivityManager对象 
	          2.获取NetworkInfo对象 
	    */
	    Context context = activity.getApplicationContext();  
	    //获取手机所有连接管理对象(wifi,net等连接的管理)
	    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    if(manager == null){  
	        return false;  
	    }  
	    //获取NetworkInfo对象(NetworkInfo对象包含网络连接的信息)
	    NetworkInfo[] info = manager.getAllNetworkInfo();
	    if(info == null){ 
	        return false;  
	    }
	    //判断NetworkInfo对象是否为空，,并且判断手机连网模式
	    for(int i = 0;i<info.length;i++){
	        System.out.println(i+"===状态==="+info[i].getState());  
	        System.out.println(i+"===类型==="+info[i].getTypeName());  
	        if(info[i].getState()==NetworkInfo.State.CONNECTED)
	        	return true;
	    }  
	    return false;   
	}
	
	/**
	 * Reports failure for the stored order on the calling thread, skipping the native call when no
	 * order is stored.
	 */
	private void buyFailed() {
		if (_prop != null) {
			nativeBuyConfirm(_prop.cpOrderId, false);
		}
		isPaying = false;
	}
	
	/**
	 * Unlike buyFailed, success is queued onto the GL thread, and isPaying is cleared there too.
	 */
	private void buySuccess() {
		runOnGLThread(new Runnable(){
			@Override
			public void run() {
				nativeBuyConfirm(CastleInTheFog._prop.cpOrderId, true);
				isPaying = false;
			}
		});
	}
	
	/**
	 * The current order, replaced by each accepted startIapBuy call and read by doPay and the
	 * result callbacks.
	 */
	private static Prop _prop = null;
	public static void startIapBuy(String product, int money, String cpOrderId) {
	    // product  一般类型为string
	    // money 金额，一般为int，不要出现小数
	    // cpOrderId  渠道支付时要求一般为唯一字符串
		if (!isPaying) {
			_prop = new Prop(product, money,cpOrderId);
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 网络异常则购买失败
		        	if (!context.isNetworkAvailable(context)) {
		        		Toast.makeText(context, "网络异常，请连接网络后购买", Toast.LENGTH_LONG).show();
		        		context.buyFailed();
		        	}
		        	else if (!MiAppApplication.isLogined) {
		        		// 小米需要登录后才能购物
						MiCommplatform.getInstance().miLogin(context, context);
					}
		        	else {
		        		context.doPay();
		        	}
				}
			});
		}
	}
	
	/**
	 * Needs _prop to be set; it buys one unit of the Xiaomi code that goodsCode maps from the
	 * product name.
	 */
	public void doPay() {
		MiBuyInfo miBuy = new MiBuyInfo();
		miBuy.setCpOrderId(_prop.cpOrderId);
		miBuy.setProductCode(goodsCode(_prop.product));
		miBuy.setCount(1);
		
		MiCommplatform.getInstance().miUniPay(CastleInTheFog.this, miBuy, new OnPayProcessListener() {
			@Override
			public void finishPayProcess(int code) {
				// Only code 0 is success; every other code, listed or not, ends in buyFailed.
				switch (code) {
				case 0:
					context.buySuccess();
					break;
				case -18003:
					context.buyFailed();
					break;
				case -18004:
					context.buyFailed();
					break;
				case -18006:
					context.buyFailed();
					break;
				default:
					context.buyFailed();
					break;
				}
			}
		});
	}
	
	/**
	 * Runs on the thread that creates it; message 30000 marks the user logged in and resumes the
	 * pending purchase.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30000:
				Toast.makeText(CastleInTheFog.this, "登录成功",
						Toast.LENGTH_SHORT).show();
				MiAppApplication.isLogined = true;
				context.doPay();
				break;
			case 40000:
				Toast.makeText(CastleInTheFog.this, "登录失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 70000:
				Toast.makeText(CastleInTheFog.this, "正在执行，不要重复操作",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(CastleInTheFog.this, "未知错误",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
		// 登录结果转到主线程提示
		if (code == 0) {
			handler.sendEmptyMessage(30000);
		} else if (-18006 == code) {
			handler.sendEmptyMessage(70000);
		} else {
			handler.sendEmptyMessage(40000);
		}
	}
	
	public String goodsCode(String product) {
		String str = "";
		// Unknown product names leave the code as "".
		switch (product)
		{
			case "诸神荣耀":
				str = "fszz_1";
				break;
			case "战神庇护":
				str = "fszz_2";
				break;
			case "泰坦之佑":
				str = "fszz_3";
				break;
		// 礼包
			case "闯关礼包":
				str = "fszz_7";
				break;
			case "神秘礼包":
				str = "fszz_5";
				break;
			case "畅玩礼包":
				str = "fszz_6";
				break;
		// 钻石
			case "1000钻石":
				str = "fszz_9";
				break;
			case "12000钻石":
				str = "fszz_4";
				break;
			case "6000钻石":
				str = "fszz_8";
				break;
			case "100钻石":
				str = "fszz_10";
				break;
		}
		
		return str;
	}
}
