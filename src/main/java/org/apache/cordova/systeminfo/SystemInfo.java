/*
 * Cordova plugin that answers device-information queries from JavaScript: package name, screen
 * size, Wi-Fi MAC and IP, app version, free storage, locale language, a derived unique id, and
 * brand, model and carrier. execute stores the callback in a field, then checks the action against
 * each name in turn; the matching helper replies through that field. Unknown actions return true
 * with no reply, and any exception returns false. startpicker instead stores its parameters in
 * static fields of PickerActivity and starts that activity without waiting for a result.
 * getDeviceInfo is a static helper that execute does not call.
 */
package org.apache.cordova.systeminfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.neusoft.socialSecurityOfXinyu.R;
import com.neusoft.socialSecurityOfXinyu.androidpicker.PickerActivity;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo extends CordovaPlugin {
	protected static final String LOG_TAG = "SystemInfo";
	public static final String TAG = "SystemInfo";
	private CallbackContext callbackContext = null;// 初始化回调
	// wifi的mac地址
	private String macAddress = null;
	// wifi的ip地址
	private String ip = null;

	private NumberPicker mNumberPicker;

	// 获取网络管理的工具
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			this.callbackContext = callbackContext;
			if (action.equals("getAdressInfo")) {
				this.getAdressInfo();
			}
			if (action.equals("getClientVersion")) {
				this.getClientVersion();
			}
			if (action.equals("checkFreeSpace")) {
				this.checkFreeSpace();
			}
			if (action.equals("getLocalLanguage")) {
				this.getLocalLanguage();
			}
			if (action.equals("getScreenWidth")) {
				this.getScreenWidth();
			}

			if (action.equals("startpicker")) {
				// Expected arguments: 0 is the type, 1 to 3 are integers sent as strings, 4 is the
				// label and 5 is an array of option strings. A non-numeric value throws
				// NumberFormatException, and execute returns false.
				startPicker(callbackContext,args.getString(0),Integer.parseInt(args.getString(1)),Integer.parseInt(args.getString(2)),Integer.parseInt(args.getString(3)),args.getString(4),args.getJSONArray(5));
			}
			if (action.equals("getUniqueId")) {
				this.getUniqueId();
			}
			if (action.equals("getMobileSysInfo")) {
				this.getMobileSysInfo();
			}

			if (action.equals("getAppPackageName")) {
				this.getAppPackageName();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	private void getAppPackageName() {
		String packageName = cordova.getActivity().getApplicationContext().getPackageName();
		this.callbackContext.success(packageName);
	}
	private void getScreenWidth() {
		JSONArray json = new JSONArray();
		WindowManager wm = (WindowManager) cordova.getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Replies with a two-element array [width, height] of the default display, in pixels.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		json.put(width);
		json.put(height);
		this.callbackContext.success(json);
	}
	//获取手机的mac地址
	private void getAdressInfo() {
		JSONArray json = new JSONArray();
		WifiManager wifiManager = (WifiManager) cordova.getActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			this.macAddress = wifiInfo.getMacAddress();
			// The IP comes back as a packed int, and Integer.toString gives its decimal value, not
			// dotted notation.
			this.ip = Integer.toString(wifiInfo.getIpAddress());
		}
		json.put(macAddress);
		json.put(this.ip);
		this.callbackContext.success(json);
	}

	// 安卓客户端内部版本号
	private void getClientVersion() {
		String version = getClientVersion(cordova.getActivity().getApplicationContext());
		this.callbackContext.success(version);
	}

	private static String getClientVersion(Context context) {
		// Stays "0" when the package lookup fails.
		String strVersion = "0";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info != null) {
				strVersion = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return strVersion;
	}

	/**
	 * 检测本地手机剩余空间
	 */
	private void checkFreeSpace() {
		// Storage that is not mounted is reported with the no-sdcard resource string before any
		// space check.
		if (!checkSDCard()) {
			String non_sdcard = cordova.getActivity().getString(R.string.no_sdcard_alert);
			this.callbackContext.error( non_sdcard );
			return;
		}
		long freespace = getSDFreeSpace();
		// 20 × 1024 × 1024 = 20971520 bytes; free space must be strictly greater to succeed.
		long locFile = 20 * 1024 * 1024;
		if (freespace > locFile) {
			this.callbackContext.success();
		} else {
			String nofreespace = cordova.getActivity().getString(R.string.no_free_space_alert);
			this.callbackContext.error( nofreespace );
		}
		return;
	}

	/**
	 * 检测sdcard是否存在
	 *
	 * @return
	 */
	private boolean checkSDCard() {
		String flag = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(flag)) {
			return true;
		}
		return false;
	}

	/**
	 * 空闲空间
	 *
	 * @return
	 */
	private long getSDFreeSpace() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.toString());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		// Both values are longs, so the product cannot overflow int; for example, 4096-byte blocks
		// × 1,000,000 free blocks is 4,096,000,000 bytes, which is beyond int range.
		return freeBlocks * blockSize;
	}

	// 获取手机语言
	private void getLocalLanguage() {
		// Two- or three-letter ISO language code, such as "en".
		String language = Locale.getDefault().getLanguage();
		this.callbackContext.success(language);
	}

	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// Falls back from the telephony device id to the Wi-Fi MAC, then to ANDROID_ID. Only
			// device_id uses the fallback; "mac" holds the raw MAC. Any exception yields null.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void startPicker(CallbackContext callbackContext,String type,int min,int mid,int max,String label,JSONArray ops) {
		// These are static fields, so they must be set before the activity starts, and a second
		// call overwrites the first call's values.
		PickerActivity.type = type;
		PickerActivity.min = min;
		PickerActivity.mid = mid;
		PickerActivity.max = max;
		PickerActivity.label = label;
		String[] ipars = new String[ops.length()];
		try{
			for(int i=0;i<ops.length();i++){
				ipars[i]=ops.getString(i);
			}
		}catch(JSONException ex){
			// If an element cannot be read, that slot and every later slot stay null.
			ex.printStackTrace();
		}
		PickerActivity.option = ipars;
		PickerActivity.callbackContext = callbackContext;
		Intent newActivityintent = new Intent(cordova.getActivity().getBaseContext(), PickerActivity.class);

		cordova.getActivity().startActivity(newActivityintent);
	}

	private void getUniqueId() {
		Context context = cordova.getActivity().getApplicationContext();

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, androidId, tmSerial;

		// 对于GSM手机返回IMEI，对于CDMA手机返回MEID或ESN
		tmDevice = tm.getDeviceId();
		Log.d(LOG_TAG, "dev=======imei:" + tmDevice);

		androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		Log.d(LOG_TAG, "dev=======androidId:" + androidId);

		//获取Sim卡的sim序列号，可能为空
		tmSerial = tm.getSimSerialNumber();
		Log.d(LOG_TAG, "dev=======simSerialNumber:" + tmSerial);

		// The device-id hash fills the upper 32 bits, and the SIM-serial hash is ORed in after
		// sign extension to long. For example, hashes 1 and 2 give low bits 0x0000000100000002,
		// but a negative serial hash sets all upper 32 bits to 1. The high half of the UUID is the
		// sign-extended ANDROID_ID hash.
		long mostBits = tmDevice != null ? (long) tmDevice.hashCode() << 32 : 0;
		UUID deviceUuid = new UUID(androidId.hashCode(), tmSerial != null ? mostBits
				| tmSerial.hashCode() : mostBits);

		String uniqueId = deviceUuid.toString();

		Log.d(LOG_TAG, "dev=======uniqueId:" + uniqueId);
		this.callbackContext.success(uniqueId);
	}

	// get mobile operator
	private void getMobileSysInfo() {
		Context context = cordova.getActivity().getApplicationContext();

		// 获取手机厂商
		String brand = "";
		String model = "";
		if (!TextUtils.isEmpty(android.os.Build.BRAND)) {
			brand = android.os.Build.BRAND;
		}
		// 获取手机型号
		if (!TextUtils.isEmpty(android.os.Build.MODEL)) {
			model = android.os.Build.MODEL;
		}

		String providersName = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telephonyManager.getSubscriberId();
		System.out.println(IMSI);
		if (!TextUtils.isEmpty(IMSI)) {
			// Each listed IMSI prefix maps to its fixed carrier name, and any other prefix gives
			// "unkonwn". An empty or null IMSI leaves providersName as "".
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				providersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				providersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				providersName = "中国电信";
			} else {
				providersName = "unkonwn";
			}
		}
		JSONObject json = new JSONObject();
		try {
			json.put("brand", brand);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("model", model);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("providersName", providersName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("dev", "dev=======model:" + model + ",brand:" + brand + ",providersName:"
				+ providersName);
		// Replies with a JSON object holding brand, model and providersName; each may be "".
		this.callbackContext.success(json);
	}
}
