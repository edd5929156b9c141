/*
 * Static wrappers over Android's Log that forward the tag, the message and an optional exception
 * at debug or error level.
 */
package com.elravik.framework;

import android.util.Log;

public class PluginHelper 
{
	public static void LogD(String tag, String msg) 
	{
		Log.d(tag, msg);
	}

	public static void LogE(String tag, String msg) 
	{
		Log.e(tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) 
	{
		Log.e(tag, msg, e);
	}
}
