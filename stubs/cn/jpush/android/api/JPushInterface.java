/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (push service; not served by any
 * registry). There is no push service here: setDebugMode and init only record that they were called
 * (isInitialized tells a test), the alias/tag calls answer at once through their TagAliasCallback
 * with code 0 and what was set, and the service's broadcasts to the app's receiver are what a test
 * sends, with the action and extra names below.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static boolean debugMode;
    private static boolean initialized;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    /**
     * For tests: whether init has been called.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, null, tags);
        }
    }
}
