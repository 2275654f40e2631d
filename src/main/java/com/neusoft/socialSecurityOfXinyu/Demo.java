/*
 * A Cordova activity that, once permissions are granted, sets up the payment SDK, gives the page a
 * JavaScript interface, starts push messaging, loads the launch page and creates a location
 * client. A push tap arrives as an intent with action myreceiver: at startup its message becomes a
 * page query parameter, and later, through onNewIntent, it is passed to a page function once
 * isOpenApp is set. Location results are turned into a lon/lat object and sent to the page after a
 * two-second delay. onResume, onPause and the JavaScript methods start and stop the client. The
 * static webView field is set only in initializing.
 */
package com.neusoft.socialSecurityOfXinyu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.neusoft.commpay.sdklib.api.CommSiPaySdkInitalizer;
import com.neusoft.plugins.jpush.ExampleUtil;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/*
    Demo init jpush sdk and handle notification and push data.
 */

public class Demo extends CordovaActivity {
	private Context mContext;

	/**
	 * False until a push opens the app at startup or the window first reports a focus change;
	 * onNewIntent forwards push messages to the page only while it is true.
	 */
	private boolean isOpenApp = false;
	//Jpush
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Action of the broadcast that MessageReceiver listens for.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	//位置
	private LocationClient mLocationClient = null;
	private BDAbstractLocationListener mLocationListener = null;
	/**
	 * True when onResume should start location; onResume clears it after starting and onPause sets
	 * it again after stopping, so these two pair up.
	 */
	private boolean isNeedLoc = true;
	/**
	 * Latest non-null location from the listener; getMsg sends its latitude, or 0 before any has
	 * arrived.
	 */
	private BDLocation mLocation;
	/**
	 * Set when onNotifiyShowAdScreen starts the client; the listener stops the client after the
	 * next callback and clears the flag, so that start yields a single fix.
	 */
	private boolean isFirstLoc = false;
	private LocationClientOption mLocationClientOption;
	//Permissions
	public static final int REQUEST_PERMISSIONS = 1;
	/**
	 * The whole list is requested as soon as any one entry is missing, and
	 * onRequestPermissionsResult finishes the activity if any entry is denied.
	 */
	public static String[] PERMISSIONS_REQUIRED = {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.READ_CALENDAR,
			android.Manifest.permission.WRITE_CALENDAR,
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.READ_CONTACTS,
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.RECORD_AUDIO,
			android.Manifest.permission.READ_PHONE_STATE
	};

	/**
	 * Static reference to Cordova's appView, used by the receiver, the JavaScript interface and
	 * the listener to run page code.
	 */
	public static CordovaWebView webView;
	/**
	 * Last location as the text of a JavaScript object literal, rebuilt on each callback.
	 */
	private static String locationInfo = "";

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
		// Cordova's init creates appView, which initializing reads.
		super.init();

		mContext = this;

		// From Android M on, permissions must be granted at runtime first, and initializing then
		// runs from verifyStoragePermissions or onRequestPermissionsResult; earlier versions set
		// up at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			verifyStoragePermissions(this);
		}else{
			initializing();
		}
	}

	private void initializing(){
		// Init CommSiPaySdk.
		CommSiPaySdkInitalizer.initialize(this);
		// Start using Jpush.
		// CordovaWebView
		webView = this.appView;
		((WebView) webView.getView()).getSettings().setJavaScriptEnabled(true);
		((WebView) webView.getView()).addJavascriptInterface(new JavaScriptinterface(), "XJYJS");

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		registerMessageReceiver();  // used for receive msg

		getIntent().getAction();

		// The message is cleaned by setCostomMsg and URL-encoded into the page parameter of
		// launchUrl, and the action is cleared so the same intent is not handled twice.
		if(getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("myreceiver")){
			String billNo = getIntent().getExtras().getString(KEY_MESSAGE);
			String tempStr = setCostomMsg(billNo);
			Log.e("myreceiver", tempStr);
			getIntent().setAction("");
			launchUrl = launchUrl + "?page=" + Uri.encode(tempStr);
			// Marks the app as open so that later push intents in onNewIntent go straight to the
			// page.
			isOpenApp = true;
		}

		loadUrl(launchUrl);

		initBDApi();
	}

	/**
	 * Creates the client with the options below and registers the listener but does not start it;
	 * starting happens in onResume, onNotifiyShowAdScreen or startBaiduLoc.
	 */
	private void initBDApi(){
		// init BD api.
		mLocationClient = new LocationClient(getApplicationContext());

		mLocationClientOption = initLocationClientOption();
		mLocationClient.setLocOption(mLocationClientOption);

		mLocationListener = new MLocationListener();
		if(mLocationListener != null){
			mLocationClient.registerLocationListener(mLocationListener);
		}
	}
	//配置BD
	private LocationClientOption initLocationClientOption(){
		LocationClientOption clientOption = new LocationClientOption();
		clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置坐标类型
		clientOption.setCoorType("bd09ll");
		// 可选，设置是否需要地址描述
		clientOption.setIsNeedAddress(true);
		// 可选，设置是否需要设备方向结果
		clientOption.setNeedDeviceDirect(true);
		// 可选，设置是否打开gps
		clientOption.setOpenGps(true);
		clientOption.disableCache(true);
		return clientOption;
	}

	/**
	 * Starts the client for one fix: isFirstLoc makes the listener stop it after the next
	 * callback.
	 */
	protected void onNotifiyShowAdScreen() {
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
			isFirstLoc = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mLocationClient != null && !mLocationClient.isStarted() && isNeedLoc) {
			mLocationClient.start();
			isNeedLoc = false;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stopping here and setting isNeedLoc lets onResume start the client again on return.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			isNeedLoc = true;
		}
	}

	@Override
	protected void onNewIntent(Intent newintent) {
		Log.e("nan", "onNewIntent" + newintent.getAction());
		// Replaces the stored intent so that the getIntent calls below read the new one.
		this.setIntent(newintent);

		getIntent().getAction();
		if(getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("myreceiver")){
			String billNo = getIntent().getExtras().getString(KEY_MESSAGE);
			String tempStr = setCostomMsg(billNo);
			Log.e("myreceiver", tempStr);
			getIntent().setAction("");
			Log.e("nan", "isOpenApp: " + isOpenApp);
			// Only when the app is already open is the message passed straight to the page
			// function isGetPushNotification.
			if(isOpenApp){
				// 转义后放入js字符串字面量；javascript: 地址会被百分号解码，故 % 也转义
				String jsArg = tempStr.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
				// For a message a'b%c the argument becomes a\'b%25c, which the URL decoding turns
				// back into a\'b%c inside the script.
				String javaCallJs="javascript:requirejs(['mainApp'] , function(){window.isGetPushNotification( '"+jsArg+"' )})";
				Log.e("myreceiver", javaCallJs);
				webView.loadUrl(javaCallJs);
			}
		}
		super.onNewIntent(newintent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("notification","应用启动标志：" + isOpenApp + ", hasFocus=" +hasFocus);
		// Any focus change, gained or lost, sets the flag, and this class never resets it to
		// false.
		isOpenApp = true;
	}

	// 覆盖Android的返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String tag = "backkeydown";
			Log.d("liao", " [native] onKeyDown " );
			String javascript3="javascript:requirejs(['mainApp'] , function(){window.backButtonListener( '"+tag+"' )})";
			webView.loadUrl(javascript3);
			// Back is handed to the page's backButtonListener with tag backkeydown, and
			// super.onKeyDown is skipped for this key.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	/*
		Register for msg receiver.
	 */
	public void registerMessageReceiver() {
		// The null check means the receiver is registered only once per activity.
		if(mMessageReceiver == null){
			mMessageReceiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction(MESSAGE_RECEIVED_ACTION);
			registerReceiver(mMessageReceiver,filter);
		}
	}

	/**
	 * For the push broadcast action, builds a text of the message and, when non-empty, the extras,
	 * each on its own line, and passes it through setCostomMsg.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("nan", "onReceive");
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	/**
	 * The page calls these through the XJYJS object. They run on a background thread, so getMsg
	 * switches to the UI thread before touching the web view.
	 */
	private class JavaScriptinterface {
		@JavascriptInterface
		public void getMsg() {
			// evaluateJavascript exists only from KitKat on, so older versions get no reply.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				runOnUiThread(new Runnable() {
					public void run() {
						((WebView) webView.getView()).evaluateJavascript("javascript:getParam(" + (mLocation == null ? 0 : mLocation.getLatitude()) + ")", null);
					}
				});
			}
		}

		/**
		 * Sets a 5000 ms scan interval so the client keeps reporting, and stops and restarts it
		 * when it is already running.
		 */
		@JavascriptInterface
		public void startBaiduLoc(){
			Log.i("ling", "ling startBaiduLoc");
			if(mLocationClient == null){
				initBDApi();
				mLocationClient.getLocOption().setScanSpan(5000);
			}
			if(!mLocationClient.isStarted()){
				mLocationClient.getLocOption().setScanSpan(5000);
				mLocationClient.start();
			}else{
				mLocationClient.stop();
				mLocationClient.getLocOption().setScanSpan(5000);
				mLocationClient.start();
			}
		}

		@JavascriptInterface
		public void stopBaiduLoc(){
			Log.i("ling", "ling stopBaiduLoc");
			// Does nothing if the client was never created or is already stopped.
			if(mLocationClient != null && mLocationClient.isStarted()){
				mLocationClient.stop();
			}
		}
	}

	private class MLocationListener extends BDAbstractLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if(bdLocation == null){
				Log.e("ling", "ling location is null");
				// A null result asks the client for another fix.
				mLocationClient.requestLocation();
			}else{
			StringBuffer sb = new StringBuffer();
			sb.append("location time:"+bdLocation.getTime());
			sb.append("\nresult code:"+bdLocation.getLocType());
			sb.append("\nLatitude:"+bdLocation.getLatitude());
			sb.append("\nLongitude:"+bdLocation.getLongitude());
			sb.append("\nRadius:"+bdLocation.getRadius());
			// Speed and satellite count are logged only for GPS fixes, and the street address only
			// for network fixes.
			if(bdLocation.getLocType() == BDLocation.TypeGpsLocation){
				sb.append("\nSpeed:"+ bdLocation.getSpeed());
				sb.append("\nsatellite:");
				sb.append(bdLocation.getSatelliteNumber());
			}else if(bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){
				sb.append("\naddr : ");
				sb.append(bdLocation.getAddrStr());
			}
			Log.i("ling", "*****************baidu location " + sb.toString());
				locationInfo = sb.toString();
				mLocation = bdLocation;

				locationInfo = "{'lon':"+mLocation.getLongitude()+",'lat':"+mLocation.getLatitude()+"}";

				// 定位成功的结果类型才回传坐标，否则回传0
				if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation || bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == 68 || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
					// For example, a fix at lon 116.4, lat 39.9 gives the text
					// {'lon':116.4,'lat':39.9}, a single-quoted object literal that is valid
					// JavaScript but not JSON.
					locationInfo = "{'lon':"+mLocation.getLongitude()+",'lat':"+mLocation.getLatitude()+"}";
				} else {
					locationInfo = "{'lon':"+0+",'lat':"+0+"}";
				}

				final String javaCallJs="javascript:requirejs(['file:///android_asset/www/app/modules/mainApp.js'] , function(){window.getnowlocaltion( "+locationInfo+")})";
				// The call is posted to the web view's message queue with a 2000 ms delay, so
				// loadUrl runs on the UI thread.
				webView.getView().postDelayed(new Runnable() {
					public void run() {
						webView.loadUrl(javaCallJs);
					}
				}, 2000);
			}

			// Also runs after a null result, so a single-fix start stops after the first callback
			// of any kind.
			if (isFirstLoc) {
				Log.e("ling", "the first loc stop");
				mLocationClient.stop();
				isFirstLoc = false;
			}
		}

		public void onConnectHotSpotMessage(String s, int i) {

		}

		public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {

		}

	}

	/*
		用于接收jpush消息
	 */
	private MessageReceiver mMessageReceiver;

	/**
	 * If msg starts with {, returns the text from two characters after the first colon to two
	 * characters before the end; otherwise msg comes back unchanged. For {"a":"xyz"}, of length
	 * 11, the colon is at 4, so the cut is substring(6, 9), giving xyz. An empty or null msg
	 * throws.
	 */
	private String setCostomMsg(String msg){
		String tempStr = msg.substring(0, 1);
		Log.e("myreceiver",tempStr);
		int strLength = msg.length();
		if(tempStr.equals("{")){
			Log.e("myreceiver", "JSON");
			int tmpLen = msg.indexOf(":")+2;
			strLength = strLength-2;
			msg = msg.substring(tmpLen , strLength);
		}
		return msg;
	}

	@Override
	public void onDestroy() {
        try {
            // Only the exception whose message says the receiver was not registered is swallowed;
            // any other IllegalArgumentException is rethrown.
            unregisterReceiver(mMessageReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
				Log.e("demo", "Receiver not registered");
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
		if (mLocationClient != null && mLocationListener != null) {
			// The listener is unregistered before the client reference is dropped.
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient = null;
		}
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}


		super.onDestroy();
	}

	/**
	 * Checks if the app has the required permissions
	 *
	 * If the app does not have them then the user will be prompted to grant permissions
	 *
	 * @param activity CordovaActivity
	 */
	public void verifyStoragePermissions(Activity activity) {
		// Check if we have the required permissions
		int i = 0;
		try{
			for(;i < PERMISSIONS_REQUIRED.length;i++){
				int permission = ActivityCompat.checkSelfPermission(Demo.this, PERMISSIONS_REQUIRED[i]);
				if (permission != PackageManager.PERMISSION_GRANTED) {
					// We don't have permission so prompt the user
					ActivityCompat.requestPermissions(
							activity,
							PERMISSIONS_REQUIRED,
							REQUEST_PERMISSIONS
					);
					break;
				}
			}

			// i reaches the array length only when every permission is granted, so setup runs
			// here; otherwise it waits for onRequestPermissionsResult.
			if(i == PERMISSIONS_REQUIRED.length){
				initializing();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_PERMISSIONS) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					finish();
				}
			}
			// Any denied entry finishes the activity, and isFinishing then blocks setup, so setup
			// runs only when every permission was granted.
			if (!isFinishing()) {
				initializing();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
