/*
 * Covers the work of Demo's own screen: asking for permissions and building the start URL from a
 * push intent. It also checks how new push intents and the back key are forwarded to the page as
 * javascript: URLs, how location fixes reach the page, and how the push receiver turns custom
 * messages into notifications. Most tests go through DemoHost.start, which grants the permissions
 * and plays the page load, while askAndAnswer starts without them and answers Demo's request by
 * hand. Results are read from the web view's last loaded URL or evaluated script, from the
 * notification manager and from the log.
 */
package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-5: Demo's start, push intents, back key, location and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest extends DemoHost {
    /**
     * The bundled page that Demo loads when no push message adds a query.
     */
    static final String START = "file:///android_asset/www/index.html";

    /**
     * Starting without granted permissions makes Demo ask for them. Every permission gets the same
     * answer, and idle lets whatever Demo posts in response run.
     */
    private PermissionsRequest askAndAnswer(int answer) {
        start(new Intent(Intent.ACTION_MAIN), false);
        PermissionsRequest ask = shadowOf(demo).getLastRequestedPermission();
        assertEquals(Demo.REQUEST_PERMISSIONS, ask.requestCode);
        // Demo must ask for exactly its PERMISSIONS_REQUIRED list, in that order.
        assertEquals(Arrays.asList(Demo.PERMISSIONS_REQUIRED), Arrays.asList(ask.requestedPermissions));
        int[] results = new int[ask.requestedPermissions.length];
        Arrays.fill(results, answer);
        demo.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
        idle();
        return ask;
    }

    @Test
    public void asksPermissionsThenStartsThePage() {
        askAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertFalse(demo.isFinishing());
        assertEquals(START, appView.getUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("XJYJS"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof Demo.MessageReceiver));
        pageLoaded();
    }

    @Test
    public void deniedPermissionFinishes() {
        askAndAnswer(PackageManager.PERMISSION_DENIED);
        // With the request denied, Demo closes itself.
        assertTrue(demo.isFinishing());
    }

    @Test
    public void pushMessageOpensItsPageOnStartAndWhenOpen() {
        start(new Intent("myreceiver").putExtra(Demo.KEY_MESSAGE, "{\"page\":\"bill/7\"}"), true);
        // The message's page value is URL-encoded into the query, so bill/7 becomes
        // ?page=bill%2F7.
        assertEquals(START + "?page=" + Uri.encode("bill/7"), appView.getUrl());

        // A push that arrives while Demo is open is passed to the page as a javascript: URL, with
        // the quote in the message escaped by a backslash.
        controller.newIntent(new Intent("myreceiver").putExtra(Demo.KEY_MESSAGE, "it's"));
        assertEquals("javascript:requirejs(['mainApp'] , function(){window.isGetPushNotification( 'it\\'s' )})",
                lastUrl());
        // a javascript: address is percent-decoded before it runs: the page still gets the message as sent
        controller.newIntent(new Intent("myreceiver").putExtra(Demo.KEY_MESSAGE, "https://city.test/news?t=it%27s"));
        assertEquals("javascript:requirejs(['mainApp'] , function(){window.isGetPushNotification( 'https://city.test/news?t=it%27s' )})",
                Uri.decode(lastUrl()));
    }

    @Test
    public void backKeyAsksThePage() {
        start();
        // The back key returns false, is handed to the page's backButtonListener and does not
        // close Demo.
        assertFalse(demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:requirejs(['mainApp'] , function(){window.backButtonListener( 'backkeydown' )})",
                lastUrl());
        assertFalse(demo.isFinishing());
    }

    private void callXjyjs(String method) throws Exception {
        Object xjyjs = shadowOf(webView).getJavascriptInterface("XJYJS");
        // getMethod finds only public methods, and setAccessible lets the call go through even
        // when the interface's class itself is not public.
        Method m = xjyjs.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(xjyjs);
        idle();
    }

    @Test
    public void locationFixesReachThePageAndNoFixSendsZero() throws Exception {
        start();
        // getMsg answers by evaluating getParam with the last latitude, which is 0.0 until a fix
        // arrives.
        callXjyjs("getMsg"); // before any fix
        assertEquals("javascript:getParam(0.0)", shadowOf(webView).getLastEvaluatedJavascript());
        LocationManager lm = (LocationManager) demo.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(27.8);
        fix.setLongitude(114.9);
        fix.setTime(System.currentTimeMillis());
        long t = System.currentTimeMillis();
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertTrue(System.currentTimeMillis() - t < 2000); // the fix does not hold the main thread
        // Advancing the main looper by 2 s gives Demo time to send the fix to the page, longitude
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String page = "javascript:requirejs(['file:///android_asset/www/app/modules/mainApp.js'] , function(){window.getnowlocaltion( ";
        assertEquals(page + "{'lon':114.9,'lat':27.8})})", lastUrl());
        callXjyjs("getMsg");
        // getMsg now reports the fix's latitude, 27.8.
        assertEquals("javascript:getParam(27.8)", shadowOf(webView).getLastEvaluatedJavascript());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the started location client has no fix to give, and after 2 s
        // the page is sent zeros.
        callXjyjs("startBaiduLoc");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(page + "{'lon':0,'lat':0})})", lastUrl());
        callXjyjs("stopBaiduLoc");
        // stopBaiduLoc must leave the location client stopped.
        assertFalse(((LocationClient) ReflectionHelpers.getField(demo, "mLocationClient")).isStarted());
    }

    @Test
    public void customPushMessageNotifiesAndItsTapOpensDemo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends three pushes: one with a JSON extra, one with an empty extra and one with no extra
        // at all.
        for (String extra : new String[] {"{\"page\":\"bill/3\"}", "", null}) {
            Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "Bill due");
            app.sendBroadcast(extra == null ? push : push.putExtra(JPushInterface.EXTRA_EXTRA, extra));
            idle();
            // Each push posts under notification id 0, so a later push replaces the earlier one
            // and only one notification remains.
            Notification n = shadowOf(nm).getNotification(0);
            assertEquals("Bill due", shadowOf(n).getContentTitle());
            // Sending the content intent stands in for the user's tap, and the Demo start it
            // causes is read from the application.
            n.contentIntent.send();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(Demo.class.getName(), tap.getComponent().getClassName());
            assertEquals("myreceiver", tap.getAction());
            // The tap passes the extra on as the message, or aqi when the extra is empty or
            // missing.
            assertEquals(extra == null || extra.isEmpty() ? "aqi" : extra, tap.getStringExtra(Demo.KEY_MESSAGE));
        }
        // the push service's other broadcasts are only logged
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "r1"));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 5));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_RICHPUSH_CALLBACK).putExtra(JPushInterface.EXTRA_EXTRA, "{\"k\":1}"));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
        idle();
        // None of these other broadcasts adds a notification or starts a screen.
        assertEquals(1, shadowOf(nm).size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.endsWith("Registration Id : r1")));
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.endsWith("connected state change to true")));
    }
}
