/*
 * Callback pair for an HTTP request: onResponse receives the reply body text, and onError signals
 * failure.
 */
package com.elravik.Util;

public interface SdkHttpListener 
{
	public void onResponse(String response);

	public void onError();
}
