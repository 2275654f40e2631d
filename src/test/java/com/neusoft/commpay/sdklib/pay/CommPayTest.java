/*
 * Runs the checkout under Robolectric against PayServer. CommPayManager.run starts
 * CommPayEntryActivity, which loads the goods and channels from /methods and stores the
 * PAYMENT_TOKEN cookie the server sets. It then sends the chosen channel to that channel's
 * endpoint and opens the screen or web page the channel needs. RecordingAgent collects what is
 * reported back, and each test waits with PayServer.await because replies arrive off the main
 * thread. Later tests play the payment web page's side through JsBridge messages and drive the
 * ICBC result screen, checking that each outcome reaches the agent exactly once.
 */
package com.neusoft.commpay.sdklib.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.neusoft.commpay.sdklib.PayServer;
import com.neusoft.commpay.sdklib.R;
import com.neusoft.commpay.sdklib.RecordingAgent;
import com.neusoft.commpay.sdklib.api.CommPayManager;
import com.neusoft.commpay.sdklib.api.CommPayParam;
import com.neusoft.commpay.sdklib.base.global.configure.Configuration;
import com.neusoft.commpay.sdklib.base.helper.PaymentTokenHelper;
import com.neusoft.commpay.sdklib.pay.busi.activity.CommPayEntryActivity;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayMethodsDTO;
import com.neusoft.commpay.sdklib.pay.icbc.ICBCAliPayEntryActivity;
import com.neusoft.commpay.sdklib.pay.icbc.ICBCPay;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.neusoft.commpay.sdklib.pay.busi.activity.PaymentWebViewActivity;
import com.neusoft.commpay.sdklib.pay.busi.activity.XYPaymentWebViewActivity;
import com.neusoft.si.j2jlib.webview.TenWebView;
import com.tencent.smtt.sdk.CookieManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 24: CommPayManager.run -> CommPayEntryActivity and its channels; job 28: the ICBC results. */
@RunWith(RobolectricTestRunner.class)
public class CommPayTest {
    /**
     * Prefix of every checkout endpoint that the replies below register.
     */
    private static final String PUB = "/payment/pub/paymentsdk";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a /methods reply for the given ids, naming each channel with a fixed prefix plus its
     * id. methods("2", "1") gives two channels in that order, with a goods total of 12.50.
     */
    private static String methods(String... ids) {
        StringBuilder channels = new StringBuilder();
        for (String id : ids) {
            channels.append(channels.length() == 0 ? "" : ",")
                    .append("{\"channel\":{\"methodId\":\"").append(id).append("\",\"methodNameCn\":\"渠道").append(id).append("\"}}");
        }
        return "{\"goodsName\":\"社保缴费\",\"goodsType\":\"缴费\",\"goodsDetail\":\"2026年度\",\"totalFee\":\"12.50\",\"channels\":["
                + channels + "]}";
    }

    /** Starts the checkout for a server that offers the given channels. */
    private CommPayEntryActivity run(PayServer server, RecordingAgent agent, String... channels) {
        // Every run sets PAYMENT_TOKEN=pt1 as a cookie, which later requests and pages are
        // expected to carry.
        server.reply(PUB + "/methods", 200, methods(channels), "PAYMENT_TOKEN=pt1; Path=/");
        // Clearing first makes the next started activity the one this run starts, not one left
        // from an earlier step.
        shadowOf(app).clearNextStartedActivities();
        CommPayParam param = new CommPayParam();
        // Sent as the token query parameter of /methods, e.g. /methods?token=order-1.
        param.setParam("order-1");
        CommPayManager.run(app, agent, param);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CommPayEntryActivity.class, intent).setup().get();
    }

    private static String text(CommPayEntryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next started screen once the server has answered: its class, URL and token. */
    private Intent next() throws Exception {
        Intent[] next = new Intent[1];
        // The array lets the lambda hand the found Intent back. getNextStartedActivity removes it
        // from the queue, so each Intent is returned only once.
        PayServer.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void showsGoodsAndChannelsThenPaysTheChosenOne() throws Exception {
        try (PayServer server = new PayServer("api.example")) {
            server.reply(PUB + "/alipay/recall/application", 200, "{\"orderStr\":\"order=1\"}", null);
            RecordingAgent agent = new RecordingAgent();
            CommPayEntryActivity activity = run(server, agent, "2", "1");
            PayServer.await(() -> activity.findViewById(R.id.ll_payment).getVisibility() == View.VISIBLE);
            // The first request carries no cookie yet, because the token is only set by this
            // reply.
            assertEquals("GET " + PUB + "/methods?token=order-1 | null | ", server.requests.get(0));
            assertEquals("pt1", PaymentTokenHelper.loadToken(app));
            // Title, then goods name, type, detail and total with its unit suffix, joined by
            // spaces.
            assertEquals("收银台 社保缴费 缴费 2026年度 12.50 元", text(activity, R.id.textViewTitle) + " " + text(activity, R.id.tv_goods_name)
                    + " " + text(activity, R.id.tv_goods_type) + " " + text(activity, R.id.tv_goods_detail) + " " + text(activity, R.id.tv_goods_totalFree));
            ListView list = activity.findViewById(R.id.lv_channels);
            assertEquals(2, list.getAdapter().getCount());
            // Served as 2 then 1, the list shows channel 1 first, and that first row starts out
            // checked.
            assertEquals("1", ((CommPayMethodsDTO.ChannelsDTO) list.getAdapter().getItem(0)).getChannel().getMethodId());
            assertEquals("渠道1", ((CheckBox) list.getChildAt(0)).getText().toString());
            assertTrue(((CheckBox) list.getChildAt(0)).isChecked());

            // choose Alipay and pay: the stand-in answers unpaid, shown but not reported while other channels remain
            shadowOf(list).performItemClick(1);
            activity.findViewById(R.id.btn_pay).performClick();
            PayServer.await(() -> "支付错误:支付码支付失败".equals(ShadowToast.getTextOfLatestToast()));
            // The payment request carries the PAYMENT_TOKEN cookie from the /methods reply.
            assertEquals("GET " + PUB + "/alipay/recall/application | PAYMENT_TOKEN=pt1 | ", server.requests.get(1));
            assertEquals("[]", agent.events.toString());
        }
    }

    @Test
    public void oneChannelPaysAtOnceAndAFailedReplyIsAnError() throws Exception {
        try (PayServer server = new PayServer("api.example")) {
            server.reply(PUB + "/alipay/recall/application", 200, "{\"orderStr\":\"order=1\"}", null);
            // Makes PayTask report resultStatus 9000, which the checkout treats as paid.
            PayTask.setResultForTest("9000", "paid", "");
            RecordingAgent agent = new RecordingAgent();
            // With only one channel, the entry pays without any click.
            CommPayEntryActivity activity = run(server, agent, "2");
            PayServer.await(() -> !agent.events.isEmpty());
            assertEquals("[success:{}]", agent.events.toString());
            // A success also finishes the entry screen.
            assertTrue(activity.isFinishing());

            // The same path now fails with 500, which reaches the new agent as an error whose text
            // includes the status.
            server.reply(PUB + "/methods", 500, "{}", null);
            RecordingAgent failed = new RecordingAgent();
            CommPayParam param = new CommPayParam();
            param.setParam("order-2");
            CommPayManager.run(app, failed, param);
            Robolectric.buildActivity(CommPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            PayServer.await(() -> !failed.events.isEmpty());
            assertEquals("[error:服务器错误(500)，请稍后重试]", failed.events.toString());
        }
    }

    @Test
    public void aChannelWithoutIconIsNamedBackCancelsAndNoChannelListStillShows() throws Exception {
        try (PayServer server = new PayServer("api.example")) {
            RecordingAgent agent = new RecordingAgent();
            // Channel 71 is served second, and its row shows the name from the reply.
            CommPayEntryActivity activity = run(server, agent, "71", "1");
            PayServer.await(() -> activity.findViewById(R.id.ll_payment).getVisibility() == View.VISIBLE);
            assertEquals("渠道71", ((CheckBox) ((ListView) activity.findViewById(R.id.lv_channels)).getChildAt(1)).getText().toString());
            // Back reports cancel and finishes the entry screen.
            activity.findViewById(R.id.imageViewBack).performClick();
            assertEquals("[cancel]", agent.events.toString());
            assertTrue(activity.isFinishing());

            // A reply with no channels key still shows the goods.
            server.reply(PUB + "/methods", 200, "{\"goodsName\":\"g\",\"totalFee\":\"1\"}", null);
            CommPayParam param = new CommPayParam();
            param.setParam("order-3");
            CommPayManager.run(app, new RecordingAgent(), param);
            CommPayEntryActivity none = Robolectric.buildActivity(CommPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            PayServer.await(() -> none.findViewById(R.id.ll_payment).getVisibility() == View.VISIBLE);
            assertEquals("g", text(none, R.id.tv_goods_name));
        }
    }

    @Test
    public void eachChannelReachesItsPayPath() throws Exception {
        try (PayServer server = new PayServer("api.example")) {
            // Registers the endpoint for each channel id used below, chained through reply's
            // return value.
            server.reply(PUB + "/tenpay/info", 200, "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"noncestr\":\"n1\","
                    + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}", null)
                    .reply(PUB + "/unionpay/info", 200, "{\"tn\":\"tn1\"}", null)
                    .reply(PUB + "/sicard/info", 200, "{\"token\":\"ct1\",\"balance\":\"99.00\"}", null)
                    .reply(PUB + "/unionpay/token/sdkOpenQueryBack", 200, "{\"tokenUrl\":\"https://h5.paysite.example/nocard\"}", null)
                    .reply(PUB + "/onecard/info/picc", 200, "{\"url\":\"https://xy.example/pay\"}", null);

            // WeChat is not installed
            RecordingAgent wx = new RecordingAgent();
            // Channel 1 reports error 1 through the agent instead of opening a screen.
            run(server, wx, "1");
            PayServer.await(() -> !wx.events.isEmpty());
            assertEquals("[error:1]", wx.events.toString());

            // UnionPay's app is not installed: it offers to install it
            run(server, new RecordingAgent(), "3");
            // The dialog is matched by its message text once it appears.
            PayServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "完成购买需要安装银联支付控件，是否安装？"
                    .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

            // the social security card goes to the card payment with its token and balance
            run(server, new RecordingAgent(), "4");
            Intent card = next();
            // Strips the package so only the class name is compared: ".pay.card.CardPayActivity"
            // gives "CardPayActivity". The card token ct1 travels through Configuration's card pay
            // param, not the Intent.
            assertEquals("CardPayActivity 99.00 ct1", card.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                    + card.getStringExtra("cardBalance") + " " + Configuration.getInstance().getCardPayParam().getParam());

            // the web payments open their pages
            run(server, new RecordingAgent(), "5");
            // Channel 5 opens the tokenUrl from sdkOpenQueryBack, with pt1 as the token extra.
            assertEquals("https://h5.paysite.example/nocard pt1", page(next()));
            run(server, new RecordingAgent(), "6");
            // Channel 6 opens a fixed page whose URL carries pt1 as a query, and also passes pt1
            // as the extra.
            assertEquals("https://h5.example/payment/mobile/module_sipay_unionpay.html?token=pt1 pt1", page(next()));
            run(server, new RecordingAgent(), "70");
            Intent xy = next();
            // Channel 70 opens the url from its reply with no token extra, but with headers to
            // load the page with.
            assertEquals("https://xy.example/pay null", page(xy));
            assertNotNull(xy.getSerializableExtra("INTENT_PARAM_LOAD_HEADERS"));
        }
    }

    private static String page(Intent intent) {
        // The URL and the token extra joined by a space; a missing token prints as null.
        return intent.getStringExtra("INTENT_PARAM_URL") + " " + intent.getStringExtra("token");
    }

    @Test
    public void icbcResultsReachTheAgentOnce() throws Exception {
        try (PayServer server = new PayServer("api.example")) {
            server.reply(PUB + "/icbc/info", 200, "{\"interfaceName\":\"ICBC_WAPB_THIRD\",\"payAmount\":\"1250\",\"merID\":\"m1\"}", null);
            // Each row holds the resultStatus the ICBC screen receives and the agent events
            // expected for it.
            String[][] cases = {{"9000", "[success:{}]"}, {"6001", "[cancel]"}, {"4000", "[error:支付失败]"}};
            for (String[] c : cases) {
                RecordingAgent agent = new RecordingAgent();
                // Two more requests are expected: /methods, then /icbc/info, since the single
                // channel pays at once.
                int asked = server.requests.size() + 2;
                CommPayEntryActivity entry = run(server, agent, "71");
                PayServer.await(() -> server.requests.size() == asked);
                // the reply is handled once ICBC pay holds this entry screen (init takes the calling activity)
                PayServer.await(() -> ICBCPay.getInstance() != null && ReflectionHelpers.getField(ICBCPay.getInstance(), "mContext") == entry);
                Intent result = new Intent(app, ICBCAliPayEntryActivity.class).putExtra("resultStatus", c[0]);
                // The same result screen is built twice, yet the agent must still hold a single
                // event.
                Robolectric.buildActivity(ICBCAliPayEntryActivity.class, result).setup();
                Robolectric.buildActivity(ICBCAliPayEntryActivity.class, result).setup();
                PayServer.await(() -> !agent.events.isEmpty());
                assertEquals(c[1], agent.events.toString());
                // No further screen is started after the result.
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
    }

    /** Plays the page's part: a JsBridge message to the native handler; returns what the page is sent last. */
    private static String send(TenWebView web, String handler, String data) throws Exception {
        // A JsBridge message made of the handler name, a data object and callback id c1.
        String json = new JSONObject().put("handlerName", handler).put("data", new JSONObject(data)).put("callbackId", "c1").toString();
        ((BridgeWebViewClient) web.getWebViewClient()).shouldOverrideUrlLoading(web, "yy://message/" + Uri.encode(json));
        // Lets the handler and its reply run on the main looper before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) web.getView()).getLastLoadedUrl();
    }

    @Test
    public void paymentPagesSyncTheTokenTickAndReportToTheAgent() throws Exception {
        try (PayServer server = new PayServer("api.example")) {
            RecordingAgent agent = new RecordingAgent();
            CommPayEntryActivity entry = run(server, agent, "6");
            PaymentWebViewActivity page = Robolectric.buildActivity(PaymentWebViewActivity.class, next()).setup().get();
            TenWebView web = ReflectionHelpers.getField(page, "myWebView");
            // Opening the page puts PAYMENT_TOKEN into the web cookie store for the page's host.
            assertTrue(CookieManager.getInstance().getCookie("https://h5.example/payment/mobile/").contains("PAYMENT_TOKEN=pt1"));
            assertTrue(send(web, "Native.requestRefreshCookie", "{}").contains("\"responseData\":\"success\""));

            // the page asks for 2 ticks 2 s apart
            assertEquals("javascript:J2J.onSetTimeSuccessed(7)", send(web, "Native.requestSetTimeOut", "{\"flag\":\"7\",\"interval\":\"2\",\"count\":\"2\"}"));
            Handler ticks = ReflectionHelpers.getField(page, "mHandler");
            // At 3 s one 2 s tick has run: the page got the same call again, and the second tick
            // is still pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("javascript:J2J.onSetTimeSuccessed(7)", shadowOf((WebView) web.getView()).getLastLoadedUrl());
            assertTrue(ticks.hasMessages(1));
            // At 4 s both ticks have run and no message remains.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(ticks.hasMessages(1));

            send(web, "Native.requestNotifyNativeH5PayResult", "{\"param\":\"success\"}");
            // The page's success reaches the agent and finishes both the page and the entry
            // screen.
            assertEquals("[success:{}]", agent.events.toString());
            assertTrue(page.isFinishing() && entry.isFinishing());

            // The XY page reports to the agent registered earlier, so its error is appended after
            // the earlier success.
            XYPaymentWebViewActivity.startActivityWithActionBar(entry, "https://xy.example/pay", "支付");
            XYPaymentWebViewActivity xy = Robolectric.buildActivity(XYPaymentWebViewActivity.class, next()).setup().get();
            TenWebView xyWeb = ReflectionHelpers.getField(xy, "myWebView");
            // Three ticks 2 s apart; after 3 s the first one has fired.
            send(xyWeb, "Native.requestSetTimeOut", "{\"flag\":\"42\",\"interval\":\"2\",\"count\":\"3\"}");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("javascript:J2J.onSetTimeSuccessed(42)", shadowOf((WebView) xyWeb.getView()).getLastLoadedUrl());
            send(xyWeb, "Native.requestNotifyNativeH5PayResult", "{\"param\":\"error\"}");
            assertEquals("[success:{}, error:error]", agent.events.toString());
            assertTrue(xy.isFinishing());
        }
    }
}
