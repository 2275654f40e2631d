/*
 * Calls the app's Cordova plugins through the bridge, as the page's JavaScript would, using the
 * DemoHost helpers. exec sends one call and returns any answer queued at once, open builds the
 * screen the plugin asked Android to start, and answer polls for an answer sent later. Local HTTP
 * servers stand in for order callback URLs and record each request, while PayTask.setResultForTest
 * and installing the WeChat package choose each plugin's branch. Answers use Cordova's encoded
 * message form: S01 is success with status OK, F09 is failure with status ERROR and F07 is an
 * invalid action. After the callback id, the payload starts with s for a string, n for a number or
 * { for JSON.
 */
package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.neusoft.socialSecurityOfXinyu.wxapi.AliPayEntryActivity;
import com.neusoft.socialSecurityOfXinyu.wxapi.WXEntryActivity;
import com.neusoft.xinyuwebview.XYWebviewActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 6, 7, 11, 13: the app's own plugins, called as the web page calls them. */
@RunWith(RobolectricTestRunner.class)
public class AppPluginsTest extends DemoHost {

    @Test
    public void aliPayAnswersErrorUnlessPaidThenPostsTheOrderToCallBackUrl() throws Exception {
        start();
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer s = serve(200, "changed", seen);
        String cb = url(s, "/cb");
        exec("ShowMessagePlugin", "callAndroidAliPay", "[\"order\",\"" + cb + "\"]");
        open(demo);
        // No pay result has been set in this test, so the plugin answers with its error string.
        assertEquals("F09 ShowMessagePlugin1 s调用cordova失败", answer());

        // A 9000 status whose JSON carries out_trade_no T1 makes the plugin POST that number to
        // the callback URL. It then wraps the server's reply body in a code 100 answer.
        PayTask.setResultForTest("9000", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"T1\"}}", "");
        exec("ShowMessagePlugin", "callAndroidAliPay", "[\"order\",\"" + cb + "\"]");
        Activity pay = open(demo).get();
        String ok = answer();
        // The server stops here, so the third round's POST finds nothing listening and the answer
        // is the order-status failure.
        s.stop(0);
        assertTrue(seen.get(0), seen.get(0).startsWith("POST /cb?out_trade_no=T1\n"));
        assertTrue(ok, ok.startsWith("S01 ShowMessagePlugin1 {\"code\":100,\"data\":\"changed\""));
        assertTrue(pay.isFinishing());

        PayTask.setResultForTest("9000", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"T2\"}}", "");
        exec("ShowMessagePlugin", "callAndroidAliPay", "[\"order\",\"" + cb + "\"]");
        open(demo);
        assertEquals("F09 ShowMessagePlugin1 s调用支付宝成功并完成支付，同步回调修改订单状态失败", answer());
    }

    @Test
    public void buyOneCardByAliPayWeChatPayAndCommSiPay() throws Exception {
        start();
        exec("BuyOneCardPlugin", "buyOneCardOnline", "[\"<form>order</form>\",\"cb\"]");
        ActivityController<Activity> ali = open(demo);
        WebView page = ali.get().findViewById(R.id.web);
        // The order form is loaded into the screen's web view as HTML data rather than fetched by
        // URL.
        assertEquals("<form>order</form>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        ali.pause().stop().destroy();
        assertEquals("S01 BuyOneCardPlugin1 sOK", answer());
        AliPayEntryActivity.callbackContext = null; // restored in a new process after the payment app
        // No callback is left, yet a fresh entry screen built from the same intent must still get
        // through its whole lifecycle without throwing.
        Robolectric.buildActivity(AliPayEntryActivity.class, ali.get().getIntent()).setup().pause().stop().destroy();

        String wx = "[\"prepay\",\"1\",\"app\",\"partner\",\"nonce\",\"Sign=WXPay\",\"sign\",\"https://pay.test/mweb\"]";
        exec("BuyOneCardPlugin", "buyOneCardOnlineByWX", wx);
        ActivityController<Activity> mweb = open(demo);
        page = mweb.get().findViewById(R.id.web);
        assertEquals("https://pay.test/mweb", shadowOf(page).getLastLoadedUrl());
        assertEquals("http://payapp.example", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        // The OK answer is read after the page has finished loading and the screen has come back
        // from a pause, and the screen closes along with it.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://pay.test/mweb");
        mweb.pause().resume();
        assertEquals("S01 BuyOneCardPlugin1 sOK", answer());
        assertTrue(mweb.get().isFinishing());

        exec("BuyOneCardPlugin", "buyOneCardOnlineByWX", wx);
        mweb = open(demo);
        page = mweb.get().findViewById(R.id.web);
        // A load error on the pay page answers failure with the number 1 instead.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "down", "https://pay.test/mweb");
        assertEquals("F09 BuyOneCardPlugin1 n1", answer());

        exec("BuyOneCardPlugin", "CommSiPay", "[\"https://pay.test/t\",\"res\"]");
        assertEquals(XYWebviewActivity.class.getName(),
                shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        // An unknown action on this plugin gets the plugin's own error string rather than
        // Cordova's invalid action.
        assertEquals("F09 BuyOneCardPlugin1 s调用支付宝/微信支付失败", exec("BuyOneCardPlugin", "other", "[]"));
    }

    @Test
    public void jpushNotifiesBadgesTagsAndClears() throws Exception {
        start();
        NotificationManager nm = (NotificationManager) demo.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null batch means nothing was queued for the page by the time exec returned.
        assertNull(exec("JpushPlugin", "sendNotifacation", "[\"bill/9\",\"New bill\"]"));
        // The tap intent, read back from the PendingIntent, reopens Demo with the push action and
        // with the first argument as the message.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("myreceiver", tap.getAction());
        assertEquals("bill/9", tap.getStringExtra(Demo.KEY_MESSAGE));
        assertEquals(Demo.class.getName(), tap.getComponent().getClassName());
        // An empty first argument is turned away with Cordova's invalid action status. A badge
        // count that is not a number is turned away the same way below.
        assertEquals("F07 JpushPlugin1 sInvalid action", exec("JpushPlugin", "sendNotifacation", "[\"\",\"t\"]"));

        assertNull(exec("JpushPlugin", "clearAllNotifications", "[]"));
        assertEquals(0, shadowOf(nm).size());
        assertEquals("F07 JpushPlugin1 sInvalid action", exec("JpushPlugin", "setNotificationBadge", "[\"many\"]"));
        // A home-screen app and a BADGE_COUNT_UPDATE receiver under one package give the badge
        // call a launcher to target. The count then goes out as a broadcast.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "fr.neamar.kiss";
        launcher.activityInfo.name = "fr.neamar.kiss.MainActivity";
        shadowOf(demo.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(demo.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        assertNull(exec("JpushPlugin", "setNotificationBadge", "[\"3\"]"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));

        assertNull(exec("JpushPlugin", "setNotificationAliaAndTag", "[\"u1\",\"city\"]"));
        assertNull(exec("JpushPlugin", "setTags", "[\"a,b\"]"));
    }

    @Test
    public void weixinAnswersNoWechatOrWeChatsAnswer() throws Exception {
        start();
        exec("WeixinPlugin", "WeixinShare", "[\"0\",\"hello\"]");
        open(demo);
        assertEquals("F09 WeixinPlugin1 snoWechat", answer());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A package named com.tencent.mm is enough for the plugin to treat WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        exec("WeixinPlugin", "WeixinShare", "[\"0\",\"hello\"]");
        Activity entry = open(demo).get();
        // The entry screen passes the request to WeChat as an intent carrying the request fields
        // as extras, then finishes.
        Intent toWeChat = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        assertEquals(2, toWeChat.getIntExtra("wx_req_type", 0));
        assertTrue(entry.isFinishing());
        // WeChat's reply restarts the entry screen, and its error code and string come back to the
        // page as JSON.
        answerFromWeChat(2, 0, "ok", null);
        assertEquals("S01 WeixinPlugin1 {\"code\":0,\"msg\":\"ok\"}", answer());

        exec("WeixinPlugin", "FriendCircleShare", "[\"2\",\"\",\"Card\",\"Apply\",\"https://shop.test/card\"]");
        toWeChat = shadowOf(open(demo).get()).getNextStartedActivity();
        assertEquals(1, toWeChat.getIntExtra("wx_req_scene", 0));
        assertEquals("Card", toWeChat.getStringExtra("wx_req_title"));
        assertNotNull(toWeChat.getByteArrayExtra("wx_req_thumb"));
        // A cancel, error code -2, still reaches the page as a success answer that carries the
        // code.
        answerFromWeChat(2, -2, "cancel", null);
        assertEquals("S01 WeixinPlugin1 {\"code\":-2,\"msg\":\"cancel\"}", answer());

        exec("WeixinPlugin", "login", "[]");
        open(demo);
        // A login reply is type 1 and carries an auth code, which the answer returns as code next
        // to errCode.
        answerFromWeChat(1, 0, "ok", "C1");
        assertEquals("S01 WeixinPlugin1 {\"code\":\"C1\",\"errCode\":0,\"msg\":\"ok\"}", answer());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real images
    public void weixinImagesThatCannotBeReadOrLoaded() throws Exception {
        start();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(demo.getPackageManager()).installPackage(weChat);
        // A share whose path names a missing file answers with the image-read failure and still
        // finishes the entry screen.
        exec("WeixinPlugin", "WeixinShare", "[\"1\",\"/sdcard/DCIM/gone.jpg\"]");
        Activity entry = open(demo).get();
        assertEquals("F09 WeixinPlugin1 s图片读取失败", answer());
        assertTrue(entry.isFinishing());

        Context ctx = RuntimeEnvironment.getApplication();
        HttpServer s = serve(200, "<html>error</html>", new CopyOnWriteArrayList<>());
        // A 200 reply whose body is HTML does not decode as an image, so null comes back.
        assertNull(WXEntryActivity.loadImageFromNetwork(ctx, url(s, "/error.png")));
        s.stop(0);
        assertNull(WXEntryActivity.loadImageFromNetwork(ctx, url(s, "/down.png"))); // nothing listening
        // The failed download leaves no file named after the URL's last path part in the cache
        // dir.
        assertFalse(new File(ctx.getCacheDir(), "down.png").exists());
    }

    /** The WeChat app answers by starting the entry activity with the response's extras. */
    private void answerFromWeChat(int type, int errCode, String s, String code) {
        Intent back = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_resp_type", type).putExtra("wx_resp_err_code", errCode)
                .putExtra("wx_resp_err_str", s).putExtra("wx_resp_code", code);
        // Running the entry screen through setup delivers the reply to the plugin call that is
        // waiting for it.
        org.robolectric.Robolectric.buildActivity(WXEntryActivity.class, back).setup();
    }
}
