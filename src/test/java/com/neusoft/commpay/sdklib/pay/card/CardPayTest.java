/*
 * Drives the card payment screen end to end under Robolectric with a local PayServer answering the
 * prompt and pay paths. CardPayManager.run only records a start request, so each test builds
 * CardPayActivity from the captured intent. The prompt reply fills four key=value rows, and the
 * pay button posts to the pay path. The outcome reaches the RecordingAgent as a success, error or
 * cancel event. Each test opens its own server in try-with-resources, and PayServer.await polls
 * until an asynchronous reply has reached the views or the agent.
 */
package com.neusoft.commpay.sdklib.pay.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.commpay.sdklib.PayServer;
import com.neusoft.commpay.sdklib.R;
import com.neusoft.commpay.sdklib.RecordingAgent;
import com.neusoft.commpay.sdklib.base.global.configure.Configuration;
import com.neusoft.commpay.sdklib.pay.card.activity.CardPayActivity;
import com.neusoft.commpay.sdklib.pay.card.api.CardPayManager;
import com.neusoft.commpay.sdklib.pay.card.api.CardPayParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 25: CardPayManager.run -> CardPayActivity. */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
    /**
     * The screen requests PROMPT with GET as it starts and POSTs to PAY when the pay button is
     * clicked, as the recorded requests below show.
     */
    private static final String PROMPT = "/payment/pub/sicardsdk/prompt";
    private static final String PAY = "/payment/pub/sicardsdk/pay";

    /**
     * Launch helper that builds the activity from the next started intent. setup takes it through
     * create, start and resume, so the prompt request goes out. The balance string is shown
     * unchanged in the fourth row.
     */
    private static CardPayActivity run(RecordingAgent agent, String balance) {
        CardPayParam param = new CardPayParam();
        param.setParam("card-token");
        param.setBalance(balance);
        Application app = RuntimeEnvironment.getApplication();
        CardPayManager.run(app, agent, param);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CardPayActivity.class, intent).setup().get();
    }

    /**
     * Flattens the message rows into "key=value" strings so a whole screen can be checked with one
     * toString comparison. The size stays below 4 until the prompt reply is displayed, which is
     * what the await calls poll for.
     */
    private static List<String> rows(CardPayActivity activity) {
        LinearLayout rows = activity.findViewById(R.id.llayout_pay_msg);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            list.add(((TextView) row.findViewById(R.id.tv_pay_msg_item_key)).getText() + "="
                    + ((TextView) row.findViewById(R.id.tv_pay_msg_item_value)).getText());
        }
        return list;
    }

    @Test
    public void promptRowsThenPayReportsTheResult() throws Exception {
        try (PayServer server = new PayServer("payportal.example")) {
            // The prompt reply also sets a cookie and carries an extra "more" field. The pay
            // request must send that cookie back, and the extra field does not become a row.
            server.reply(PROMPT, 200, "{\"goodsName\":\"挂号费\",\"merchantName\":\"医院\",\"totalFee\":\"12.50\",\"more\":1}",
                    "CARD_TOKEN=ct1; Path=/").reply(PAY, 200, "{\"errorCode\":\"0\",\"errorMessage\":\"ok\",\"state\":\"1\"}", null);
            RecordingAgent agent = new RecordingAgent();
            // A balance of 12.5 is not below the fee of 12.50, so the pay button stays usable and
            // the balance row gets no suffix.
            CardPayActivity activity = run(agent, "12.5");
            PayServer.await(() -> rows(activity).size() == 4);
            assertEquals("[商品名称=挂号费, 商户名称=医院, 支付金额=12.50, 账户余额=12.5]", rows(activity).toString());
            // Recorded requests read "method path | cookie | body". The prompt passes the param
            // value as the token query and sends no cookie.
            assertEquals("GET " + PROMPT + "?token=card-token | null | ", server.requests.get(0));

            activity.findViewById(R.id.btn_si_pay).performClick();
            PayServer.await(() -> !agent.events.isEmpty());
            assertEquals("[success:{errorCode=0, errorMessage=ok, state=1}]", agent.events.toString());
            // Whitespace is stripped so the body comparison does not depend on how the JSON is
            // formatted.
            String pay = server.requests.get(1).replaceAll("\\s", "");
            // The CARD_TOKEN cookie from the prompt reply comes back, and the body carries an
            // empty pass field.
            assertEquals("POST" + PAY + "|CARD_TOKEN=ct1|{\"pass\":\"\"}", pay);
            // Once the result is reported, the screen finishes itself.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void shortBalanceDisablesPayAndFailuresReachTheAgent() throws Exception {
        try (PayServer server = new PayServer("payportal.example")) {
            // A fee of 120.50 against a balance of 100 is the short-balance case.
            server.reply(PROMPT, 200, "{\"goodsName\":\"g\",\"merchantName\":\"m\",\"totalFee\":\"120.50\"}", null);
            RecordingAgent agent = new RecordingAgent();
            CardPayActivity activity = run(agent, "100");
            PayServer.await(() -> rows(activity).size() == 4);
            // When the balance is below the fee, the balance row gets a bracketed suffix and the
            // pay button is made unclickable.
            assertEquals("账户余额=100(余额不足)", rows(activity).get(3));
            assertFalse(activity.findViewById(R.id.btn_si_pay).isClickable());

            // a failed prompt reply, and a server key without a base URL
            server.reply(PROMPT, 404, "{}", null);
            RecordingAgent failed = new RecordingAgent();
            // Registering PROMPT again replaces the earlier reply, so this second screen gets a
            // 404. The 404 is reported as an error carrying the status, and the screen closes.
            CardPayActivity second = run(failed, "1");
            PayServer.await(() -> !failed.events.isEmpty());
            assertTrue(second.isFinishing());
            // With the base URL for this server key blanked, the next launch reaches its agent as
            // the network-error message, not as a status error.
            Configuration.getInstance().setBaseUrl("payportal.example", "");
            RecordingAgent noServer = new RecordingAgent();
            run(noServer, "1");
            // Checked after the third launch, so this also shows that the second agent received
            // exactly one event.
            assertEquals("[error:服务器错误(404)，请稍后重试]", failed.events.toString());
            assertEquals("[error:网络连接失败，请稍后重试]", noServer.events.toString());
        }
    }

    @Test
    public void aReplyAfterBackAndDestroyIsNotReported() throws Exception {
        // No reply is registered here, so the prompt request is still outstanding when the screen
        // goes away.
        try (PayServer server = new PayServer("payportal.example")) {
            RecordingAgent agent = new RecordingAgent();
            CardPayParam param = new CardPayParam();
            param.setParam("card-token");
            param.setBalance("1");
            Application app = RuntimeEnvironment.getApplication();
            CardPayManager.run(app, agent, param);
            ActivityController<CardPayActivity> c = Robolectric.buildActivity(CardPayActivity.class,
                    shadowOf(app).getNextStartedActivity()).create();
            // Back is pressed before the prompt answer arrives, and the screen is destroyed right
            // after.
            c.get().onBackPressed();
            c.destroy();
            // The test waits for a toast as the sign that the late reply was handled. The agent
            // must still hold only the cancel event from Back.
            PayServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("[cancel]", agent.events.toString());
        }
    }
}
