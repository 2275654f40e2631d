/*
 * Broadcast receiver for JPush events that logs each intent with its extras and acts only on
 * custom messages. For those, processCustomMessage turns the message into a local notification
 * through createNotification. When isRunningApp finds a task of a fixed package in front, it also
 * runs a script carrying the message extra in Demo's shared web view. printBundle formats the
 * extras for the log line in onReceive.
 */
package com.neusoft.plugins.jpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.neusoft.socialSecurityOfXinyu.Demo;
import com.neusoft.socialSecurityOfXinyu.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// The id is only logged; this branch builds nothing.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// Notification id and connection state are stored as int and boolean, so they are read
			// with the typed getters; getString would give null for them.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					// An empty extra adds nothing to the output for that key.
					continue;
				}

				try {
					// Each top-level key of the extra's JSON object becomes its own line; e.g.
					// {"a":"1"} appends "\nkey:", the extra key, then ", value: [a - 1]". Invalid
					// JSON is logged and the key is left out.
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		Log.e("nan", "processCustomMessage");
		// The message body becomes the notification title.
		String title = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		// The "" default keeps aqi non-null, which createNotification needs because it calls
		// aqi.length().
		String aqi = bundle.getString(JPushInterface.EXTRA_EXTRA, "");
		createNotification(context, aqi, title);
		boolean isGoPureActive = isRunningApp(context,"com.philips.gopure3");
		Log.e("nan", "isGoPureActive: " + isGoPureActive);
		
		if (isGoPureActive) {
			final String goPureActiveExtra = aqi;
			Log.e("nan", "GoPureActiveExtra: " + goPureActiveExtra);
			// The extra is passed as an escaped JS string literal; '%' is escaped too, since a javascript: URL is percent-decoded
			final String commendJsMethod = "javascript:requirejs(['mainApp'] , function(){window.isGetActiveNotification( "
					+ JSONObject.quote(goPureActiveExtra).replace("%", "%25") + " )})";

			// Demo.webView is a static field read directly, so it must already be set when a
			// message arrives.
			Demo.webView.loadUrl(commendJsMethod);

		}
	}
	
    /**
     * Posts notification id 0, replacing any earlier one, with the title as ticker, title and
     * text; tapping it brings Demo to the front with the message and title extras.
     */
    public void createNotification(Context context,String aqi,String title) {
	    Log.e("nan", "processCustomMessage");
        NotificationManager barManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      
        Intent appInfo = new Intent(context, Demo.class);
        appInfo.setAction("myreceiver");
        appInfo.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Log.e("nan",aqi);
        Log.e("nan",String.valueOf(aqi.length()));
        // An empty extra is replaced by the literal text "aqi", so the message extra is never
        // empty.
        if(aqi.length()>0){
        	Log.e("nan",aqi);
        	appInfo.putExtra("message",aqi);
        }else
        {
        	Log.e("nan","null");
        	appInfo.putExtra("message","aqi");
        }
        appInfo.putExtra("title", title);
        // FLAG_CANCEL_CURRENT with request code 0 replaces the previous PendingIntent, so a tap
        // carries the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, appInfo, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.logo);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        barManager.notify(0, builder.build());
    }
    public static boolean isRunningApp(Context context, String packageName) {
        //Get the Activity Manager
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        //Look through up to 100 running tasks for one whose top and base activities belong to the package
        for (ActivityManager.RunningTaskInfo info : manager.getRunningTasks(100)) {
            // Both the top and base activity of a task must be in the package; the first match
            // returns true.
            if(info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName) ) return true;
        }

        return false;

    }
}
