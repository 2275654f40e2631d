/*
 * Reads the installed package's version code and name from PackageManager, and lays out an app
 * folder on external storage named after the package. That folder holds fixed data, update, temp
 * and cache subfolders, or any subfolder the caller names. The root is built once and cached in a
 * static field. Every subfolder getter goes through buildDefAppPath, which resolves the root first
 * and then creates the subfolder if it is absent.
 */
package com.neusoft.si.base.core.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.neusoft.si.base.core.utils.LogUtil;

import java.io.File;

/**
 * 应用系统公共工具方法扩展
 *
 */
public class AppSystem
{
	/**
	 * Cached root folder: null until the first getAppPath call builds it, then shared by all later
	 * calls whatever Context they pass.
	 */
	private static File userPath;

	/**
	 * 获取应用版本号
	 */
	public static int getVersionCode(Context ctx)
	{
		// -1 is returned when the package lookup throws.
		int versionCode = -1;

		try
		{
			// ---get the package info---
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = pi.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LogUtil.e("appsystem", e.getMessage());
		}

		return versionCode;
	}

	/**
	 * 获取应用版本名称
	 */
	public static String getVersionName(Context ctx)
	{
		// Returned unchanged when the lookup throws NameNotFoundException.
		String versionName = "未知";

		try
		{
			// ---get the package info---
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LogUtil.e("appsystem", e.getMessage());
		}

		return versionName;
	}

	/**
	 * 建立应用文件系统
	 */
	private static void buildAppPath(Context ctx)
	{
		userPath = new File(Environment.getExternalStorageDirectory(), ctx.getPackageName());
		// mkdirs also creates missing parents; its boolean result is ignored, as it is for the
		// subfolders below.
		if (!userPath.exists())
			userPath.mkdirs();
	}

	/**
	 * 获取应用文件系统根目录 路径：path/package/
	 */
	public static File getAppPath(Context ctx)
	{
		if (userPath == null)
			buildAppPath(ctx);
		return userPath;
	}

	/**
	 * 创建文件系统目录
	 */
	private static File buildDefAppPath(Context ctx, String path)
	{
		// For example, path "logs" gives <external storage>/<package name>/logs, and the folder is
		// created on any call that finds it absent.
		File appPath = new File(getAppPath(ctx), path);
		if (!appPath.exists())
			appPath.mkdirs();
		return appPath;
	}

	/**
	 * 获取默认应用文件系统目录 路径：path/package/{path}/
	 */
	public static File getDefAppPath(Context ctx, String path)
	{
		return buildDefAppPath(ctx, path);
	}

	/**
	 * 获取数据文件目录 路径：path/package/data/
	 */
	public static File getAppDataPath(Context ctx)
	{
		return buildDefAppPath(ctx, "data");
	}

	/**
	 * 获取更新文件目录 路径：path/package/update/
	 */
	public static File getAppUpdatePath(Context ctx)
	{
		return buildDefAppPath(ctx, "update");
	}

	/**
	 * 获取临时文件目录 路径：path/package/temp/
	 */
	public static File getAppTempPath(Context ctx)
	{
		return buildDefAppPath(ctx, "temp");
	}

	/**
	 * 获取缓存文件目录 路径：path/package/cache/
	 */
	public static File getAppCachePath(Context ctx)
	{
		return buildDefAppPath(ctx, "cache");
	}
}
