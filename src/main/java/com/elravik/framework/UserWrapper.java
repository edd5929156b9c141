/*
 * Posts a set of string pairs as a UTF-8 URL-encoded form to a server whose URL comes from the app
 * manifest, then hands back the reply body. Each call runs its work on a new thread, so the
 * listener is invoked on that thread and never on the caller's. Each call ends in exactly one
 * listener method: onResponse for a 200 reply that was read, onError for everything else.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class UserWrapper 
{
	// AndroidManifest.xml 中用户服务器地址的 meta-data 名
	private static final String USER_SERVER = "elravik.user_server";
	
	private static final String LOG_TAG = "UserWrapper";

	// 把参数以表单 POST 到用户服务器（子线程），应答正文交给 onResponse，失败交给 onError
	public static void getAccessToken(final Context ctx, final Hashtable<String, String> info, final SdkHttpListener listener) 
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try
				{
					// If the meta-data bundle or the key is missing, this line or new URL throws,
					// and the catch turns that into onError.
					String server = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)
							.metaData.getString(USER_SERVER);
					StringBuilder form = new StringBuilder();
					// Hashtable order is unspecified, so {a=1, b=2} may post as a=1&b=2 or as
					// b=2&a=1.
					for (Map.Entry<String, String> entry : info.entrySet()) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					
					HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					
					// Any other status leaves response null, so the listener gets onError; an
					// empty 200 body still gives onResponse("").
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) != -1; ) {
							body.write(buf, 0, n);
						}
						in.close();
						response = body.toString("UTF-8");
					}
					conn.disconnect();
				}
				catch (Exception e)
				{
					PluginHelper.LogE(LOG_TAG, "getAccessToken error", e);
				}
				
				if (response == null) {
					listener.onError();
				}
				else {
					listener.onResponse(response);
				}
			}
		}).start();
	}
}
