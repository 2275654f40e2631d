package com.neusoft.si.base.core.utils;

import android.util.Log;

/**
 * The base libraries' log, over android.util.Log; the tag is a text or the class's simple name.
 */
public class LogUtil
{
	public static void d(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(Class<?> tag, String msg)
	{
		d(tag.getSimpleName(), msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Class<?> tag, String msg)
	{
		e(tag.getSimpleName(), msg);
	}
}
