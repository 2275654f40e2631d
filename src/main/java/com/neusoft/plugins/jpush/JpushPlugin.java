/*
 * Cordova plugin that lets page script post a local notification, set the launcher badge count,
 * register JPush alias and tags, and clear the app's notifications. execute maps each action name
 * to one of these and turns any exception into a false result. createNotification also calls back
 * into the page: when isRunningApp finds a task of a fixed package in front, it runs a script in
 * the web view that carries the message. Both JPush setters share mTagsCallback, which only logs
 * the outcome.
 */
package com.neusoft.plugins.jpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.neusoft.plugins.shortcutbadger.ShortcutBadger;
import com.neusoft.socialSecurityOfXinyu.Demo;
import com.neusoft.socialSecurityOfXinyu.R;

import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class JpushPlugin extends CordovaPlugin {
    protected static final String LOG_TAG = "JpushPlugin";
    CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) {
        try{
            if ("sendNotifacation".equals(action)) {
                String aqi = args.getString(0);
                // An empty message rejects the call with false before any notification is built.
                if(aqi == null || aqi.equalsIgnoreCase("")){
                    return false;
                }
                createNotification(cordova.getActivity().getApplicationContext(),args.getString(0),args.getString(1));
            }else if("setNotificationBadge".equals(action)){
                String count = args.getString(0);
                // A non-numeric count makes parseInt throw NumberFormatException, which the catch
                // below turns into a false result.
                ShortcutBadger.with(cordova.getActivity().getBaseContext()).count(Integer.parseInt(count));
            }else if("setNotificationAliaAndTag".equals(action)){
                // Only one tag, args[1], is sent along with the alias args[0].
                Set<String> set = new HashSet<String>();
                set.add(args.getString(1));
                setAliaAndTag(cordova.getActivity().getApplicationContext(),args.getString(0),set);
            }else if("setTags".equals(action)){
                String tag = args.getString(0);
                if(tag.length() > 0){
                    Set<String> set = new HashSet<String>();
                    // The comma-separated list becomes a set, so "a,b,a" registers the two tags a
                    // and b; an empty string skips registration but still reports true.
                    String[] tagArray = tag.split(",");
                    for(int i = 0; i < tagArray.length;i++){
                        set.add(tagArray[i]);
                    }
                    setTags(cordova.getActivity().getApplicationContext(),set);
                }
            }else if("clearAllNotifications".equals(action)){
                ((NotificationManager)cordova.getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            }
            // An action name that matches no branch also reaches this line and returns true.
            return true;
        } catch(Exception e){
            return false;
        }
    }

    /**
     * Posts a notification that uses the title as ticker, title and text; tapping it opens Demo
     * with the message and title as extras.
     */
    public void createNotification(Context context,String aqi,String title) {
        NotificationManager barManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(aqi!=null){
            Intent appInfo = new Intent(context, Demo.class);
            appInfo.setAction("myreceiver");
            appInfo.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Log.e("nan",aqi);
            appInfo.putExtra("message",aqi);
            appInfo.putExtra("title", title);
            // Request code 0 with FLAG_CANCEL_CURRENT drops the previous PendingIntent, so a tap
            // delivers this call's extras rather than older ones.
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
            // The fixed id 0 makes each new notification replace the one shown before.
            barManager.notify(0, builder.build());
            boolean isGoPureActive = isRunningApp(context, "com.philips.gopure3");
            Log.e("nan", "isGoPureActive: " + isGoPureActive);

            if (isGoPureActive) {
                final String gopureActiveExtra = aqi;
                // The message is passed as an escaped JS string literal
                final String commendJsMethod = "javascript:requirejs(['mainApp'] , function(){window.isGetActiveNotification( "
                        + JSONObject.quote(gopureActiveExtra) + " )})";

                // WebView methods must be called on the UI thread, so the script load is posted
                // there.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JpushPlugin.this.webView.loadUrl(commendJsMethod);
                    }
                });
            }
        }

    }

    public static boolean isRunningApp(Context context, String packageName) {
        //Get the Activity Manager
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        //Look through up to 100 running tasks for one whose top and base activities belong to the package
        for (ActivityManager.RunningTaskInfo info : manager.getRunningTasks(100)) {
            // Both ends of the task must belong to the package, so a task that only passes through
            // one of its activities does not count.
            if(info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName) ) return true;
        }

        return false;

    }

    public void setAliaAndTag(Context context, String aliaName, Set<String> set) {

        JPushInterface.setAliasAndTags(context, aliaName, set, mTagsCallback);
    }

    public void setTags(Context context, Set<String> tags) {

        JPushInterface.setTags(context, tags, mTagsCallback);
    }

    /**
     * Shared by setAliaAndTag and setTags; the result is only logged, and nothing is retried, not
     * even after timeout code 6002.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i("nan", "Set tag and alias success");

                    break;

                case 6002:
                    Log.i("nan", "Failed to set alias and tags due to timeout. Try again after 60s.");

                    break;

                default:
                    Log.e("nan", "Failed with errorCode = " + code);
            }

        }

    };


}
