/*
 * Starts each payment screen directly from an intent that carries its extras, and stands in for
 * the page with a CallbackContext whose sendPluginResult keeps the last result. Each test sets the
 * screen's static callbackContext before building it, then uses awaitResult to poll while answers
 * come back from other threads. Pay outcomes are set with PayTask.setResultForTest, and a local
 * HTTP server plays the order callback URL. Installing the WeChat package switches the WeChat
 * screens to their request path.
 */
package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.demo.cordova.CallAlipayActivity;
import com.alipay.originalDemo.ExternalFragment;
import com.alipay.originalDemo.PayForBuyOneCardOnlineActivity;
import com.alipay.sdk.app.PayTask;
import com.neusoft.socialSecurityOfXinyu.wxapi.WXPayEntryActivity;
import com.neusoft.socialSecurityOfXinyu.wxapi.WXPayForOnCardActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 20-23: the screens an intent names; their answers go to the callback the page left. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest extends DemoHost {
    private PluginResult result;

    private CallbackContext page() {
        // Cleared here so that a result left by an earlier screen cannot be taken for this
        // screen's answer.
        result = null;
        return new CallbackContext("cb", null) {
            @Override
            public void sendPluginResult(PluginResult r) {
                result = r;
            }
        };
    }

    /**
     * Idles the main looper and sleeps 20 ms, up to 500 times or about 10 s in all, and returns
     * null if no result came.
     */
    private PluginResult awaitResult() throws Exception {
        for (int i = 0; i < 500 && result == null; i++) {
            idle();
            Thread.sleep(20);
        }
        return result;
    }

    private static <T extends Activity> ActivityController<T> screen(Class<T> c, Intent extras) {
        // Sets the target screen's class on a fresh intent and copies the given intent's extras
        // onto it.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtras(extras)).setup();
    }

    @Test
    public void callAlipayHandsPayLinksToAlipayAndAnswersOnTheReturnPage() throws Exception {
        CallAlipayActivity.callbackContext = page();
        Activity a = screen(CallAlipayActivity.class, new Intent().putExtra("url", "https://shop.test/h5")).get();
        WebView web = (WebView) ((ViewGroup) shadowOf(a).getContentView()).getChildAt(0);
        assertEquals("https://shop.test/h5", shadowOf(web).getLastLoadedUrl());
        // With web history to go back to, the back key stays inside the web view: no answer is
        // sent and the screen stays open.
        shadowOf(web).setCanGoBack(true);
        a.onBackPressed();
        assertNull(result);
        assertFalse(a.isFinishing());
        PayTask.setResultForTest("9000", "", "https://shop.test/returnUrl.action?id=1");
        // The client takes over a link to the Alipay H5 pay host. With a 9000 result and a return
        // URL, the page gets the success message and the web view loads that return URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mclient.alipay.com/h5?order=1"));
        assertEquals("调用cordova成功并完成支付", awaitResult().getStrMessage());
        assertEquals("https://shop.test/returnUrl.action?id=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(a.isFinishing());

        CallAlipayActivity.callbackContext = page();
        Activity unpaid = screen(CallAlipayActivity.class, new Intent().putExtra("url", "https://shop.test/h5")).get();
        web = (WebView) ((ViewGroup) shadowOf(unpaid).getContentView()).getChildAt(0);
        // No new pay result is set, and this link ends in the failure answer and a finished
        // screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mclient.alipay.com/h5?order=2");
        assertEquals("调用cordova失败", awaitResult().getStrMessage());
        assertTrue(unpaid.isFinishing());
    }

    @Test
    public void payForOneCardAnswersUnpaidOrPostsTheOrderNumber() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer s = serve(200, "{\"code\":\"0\"}", seen);
        Intent extras = new Intent().putExtra("orderInfo", "order").putExtra("callBackUrl", url(s, "/notify"));
        PayForBuyOneCardOnlineActivity.callbackContext = page();
        screen(PayForBuyOneCardOnlineActivity.class, extras);
        // No pay result has been set yet, so the screen answers with its failure message.
        assertEquals("调用支付宝失败", awaitResult().getStrMessage());

        PayTask.setResultForTest("9000", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"T2\"}}", "");
        PayForBuyOneCardOnlineActivity.callbackContext = page();
        Activity pay = screen(PayForBuyOneCardOnlineActivity.class, extras).get();
        // A paid order is answered as JSON with code 100, after its order number T2 was posted to
        // the callback URL as orderNo.
        JSONObject ok = new JSONObject(awaitResult().getMessage());
        // Stopping the server makes the third round's POST fail, which gives the order-status
        // failure message.
        s.stop(0);
        assertTrue(seen.get(0), seen.get(0).startsWith("POST /notify?orderNo=T2\n"));
        assertEquals(100, ok.getInt("code"));
        assertTrue(pay.isFinishing());

        PayTask.setResultForTest("9000", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"T3\"}}", "");
        PayForBuyOneCardOnlineActivity.callbackContext = page();
        pay = screen(PayForBuyOneCardOnlineActivity.class, extras).get();
        assertEquals("调用支付宝成功并完成支付，同步回调修改订单状态失败", awaitResult().getStrMessage());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void weChatPayEntrySendsTheOrderAndAnswersTheResponse() throws Exception {
        Intent order = new Intent().putExtra("appid", "wxapp").putExtra("partnerid", "p").putExtra("prepayid", "pp")
                .putExtra("nonceStr", "n").putExtra("timestamp", "1").putExtra("package", "Sign=WXPay").putExtra("sign", "s");
        WXPayEntryActivity.callbackContext = page();
        // Without WeChat installed, the pay screen is already finishing after setup and answers
        // with the message 1.
        assertTrue(screen(WXPayEntryActivity.class, order).get().isFinishing());
        assertEquals("1", awaitResult().getMessage());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        WXPayEntryActivity.callbackContext = page();
        ActivityController<WXPayEntryActivity> pay = screen(WXPayEntryActivity.class, order);
        Intent toWeChat = shadowOf(pay.get()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        // The order goes to WeChat as a type 5 request.
        assertEquals(5, toWeChat.getIntExtra("wx_req_type", 0));
        // Each reply arrives as a new intent on the open screen. Code 0 answers OK, while -1 and
        // -2 answer ERROR, each with the code as a string.
        for (int code : new int[] {0, -1, -2}) {
            result = null;
            pay.newIntent(new Intent().putExtra("wx_resp_type", 5).putExtra("wx_resp_err_code", code));
            assertEquals(code == 0 ? PluginResult.Status.OK.ordinal() : PluginResult.Status.ERROR.ordinal(),
                    result.getStatus());
            assertEquals(String.valueOf(code), result.getMessage());
        }
    }

    @Test
    public void weChatPayForOneCardAnswersOnceThePageFinishedAndExternalFragmentShows() {
        WXPayForOnCardActivity.callbackContext = page();
        ActivityController<WXPayForOnCardActivity> c = screen(WXPayForOnCardActivity.class,
                new Intent().putExtra("mweburl", "https://pay.test/mweb").putExtra("reurl", "https://shop.test/back"));
        WebView web = c.get().findViewById(R.id.web);
        assertEquals("https://pay.test/mweb", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://payapp.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // A tel: link is not loaded in the page; the screen instead starts an activity with that
        // link as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12345"));
        assertEquals("tel:12345", shadowOf(c.get()).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://pay.test/mweb");
        // The OK result is read once the page has finished loading and the screen is back from a
        // pause. The screen also sets PAY_ERROR_NOT_INSTALL as its result code and finishes.
        c.pause().resume();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals(WXPayForOnCardActivity.PAY_ERROR_NOT_INSTALL, shadowOf(c.get()).getResultCode());
        assertTrue(c.get().isFinishing());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExternalFragment f = new ExternalFragment();
        // commitNow runs the transaction immediately, so the fragment's view exists right after
        // it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertNotNull(f.getView());
    }
}
