/*
 * Launches the app with package com.zzh.demo if it is installed, and otherwise opens the URL given
 * as argument 0 with ACTION_VIEW, such as a download page. It returns true only when the app is
 * launched; the not-installed path, a missing argument and any thrown exception all return false.
 * The callbackContext is never called.
 */
package com.neusoft.cordovaPlugins;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class startPiccClient extends CordovaPlugin {
		
		/** 
		 * 调起对应的功能页面，返回true执行成功；传入调起的页面类以及不同的参数使用
		 */
		@Override
		public boolean execute(String action, JSONArray jsonArray,
				CallbackContext callbackContext) throws JSONException {
			boolean ifAppInstall = false;
			// The whole installed list is scanned for an exact package-name match.
			List<ApplicationInfo> list = this.cordova.getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (ApplicationInfo appInfo : list) {
				String packageName = appInfo.packageName;
				if("com.zzh.demo".equals(packageName)){
					ifAppInstall = true;
					break;
				}
			}
			try {
				if(!ifAppInstall){
					String appUrl = jsonArray.getString(0);
					Uri uri = Uri.parse(appUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					this.cordova.getActivity().startActivity(intent);
					// Returning false from execute makes Cordova report the call as an invalid
					// action, even though the URL was opened.
					return false;
				}else{
					Intent intentSteam = this.cordova.getActivity().getPackageManager().getLaunchIntentForPackage("com.zzh.demo");
					this.cordova.getActivity().startActivity(intentSteam);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
}
