/*
 * Drives the card payment entry end to end under Robolectric. ConPaymentManager.run starts the
 * entry activity, which fetches the cards from PayServer with the access token as a cookie, then
 * shows the first social security card and lists the bank cards. The tests then click the scan,
 * bind-card and history rows and inspect which screen each one starts, with what URL and token.
 * The two tests differ in whether the server reports any cards, which decides what the bind-card
 * row opens.
 */
package com.neusoft.commpay.sdklib.medicalinspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.commpay.sdklib.PayServer;
import com.neusoft.commpay.sdklib.R;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;
import com.neusoft.commpay.sdklib.base.global.Constants;
import com.neusoft.commpay.sdklib.conpayment.manager.ConPaymentAgent;
import com.neusoft.commpay.sdklib.conpayment.manager.ConPaymentManager;
import com.neusoft.commpay.sdklib.medicalinspay.activity.MedicalinsPayEntryActivity;
import com.neusoft.si.newqrcode.QRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 26: ConPaymentManager.run -> MedicalinsPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class ConPaymentTest {
    private static final String CARDS = "/mixedpayment/sdk/cards";

    /**
     * Starts the flow with token acc1 and builds the activity from the Intent that run started.
     * The cards arrive asynchronously, so tests wait for the list adapter before asserting.
     */
    private static MedicalinsPayEntryActivity run() {
        AuthToken token = new AuthToken();
        token.setToken("acc1");
        Application app = RuntimeEnvironment.getApplication();
        ConPaymentManager.run(app, new ConPaymentAgent() { }, token);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MedicalinsPayEntryActivity.class, intent).setup().get();
    }

    /**
     * Fakes a scanner result: clicks the scan row, builds the scanner it started, answers the
     * scanner's pending result request with SCAN_RESULT, and returns what the entry activity
     * starts in response, or null if it starts nothing.
     */
    private static Intent scan(Activity activity, String result) {
        activity.findViewById(R.id.ll_commsipay_sacn).performClick();
        Intent qr = shadowOf(activity).getNextStartedActivity();
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, qr).setup().get();
        Intent request = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // Empties the scanner's queue of started activities before the result is delivered.
        shadowOf(scanner).clearNextStartedActivities();
        shadowOf(scanner).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsCardsAndScansPayCodes() throws Exception {
        try (PayServer server = new PayServer("backend.example")) {
            server.reply(CARDS, 200, "{\"siCards\":[{\"name\":\"张三\",\"cardNo\":\"S001\"},{\"name\":\"李四\",\"cardNo\":\"S002\"}],"
                    + "\"bankCards\":[{\"bankCardNo\":\"6222 **** 0001\",\"releaseBank\":\"95533\"}]}", null);
            MedicalinsPayEntryActivity activity = run();
            ListView banks = activity.findViewById(R.id.list_medicalins_pay);
            // A non-null adapter is taken as the sign that the cards reply has been handled.
            PayServer.await(() -> banks.getAdapter() != null);
            // One GET, with the token sent as the access cookie and an empty body.
            assertEquals("GET " + CARDS + " | access=acc1 | ", server.requests.get(0));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_commsipay_sicard).getVisibility());
            // The first social security card is shown as name followed by number.
            assertEquals("张三 S001", ((TextView) activity.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) activity.findViewById(R.id.tv_cardno)).getText());
            // The reply holds one bank card, so the list has one row.
            assertEquals(1, banks.getAdapter().getCount());

            activity.findViewById(R.id.ll_commsipay_bindcard).performClick();
            // With a card present, bind card opens the bind-card page.
            assertEquals(Constants.url_bind_card, shadowOf(activity).getNextStartedActivity().getStringExtra("INTENT_PARAM_URL"));

            // a pay code opens the payment page with the token; any other scan result is ignored
            Intent page = scan(activity, "https://web-one.example/pay?order=1");
            assertEquals("https://web-one.example/pay?order=1 acc1",
                    page.getStringExtra("INTENT_PARAM_URL") + " " + page.getStringExtra("token"));
            // A code that is not the expected payment URL starts nothing, so scan returns null.
            assertNull(scan(activity, "weixin://wxpay/bizpayurl?pr=1"));
        }
    }

    @Test
    public void withoutCardsBindCardOpensTheCard() throws Exception {
        try (PayServer server = new PayServer("backend.example")) {
            // An empty siCards list and no bankCards key at all.
            server.reply(CARDS, 200, "{\"siCards\":[]}", null);
            MedicalinsPayEntryActivity activity = run();
            ListView banks = activity.findViewById(R.id.list_medicalins_pay);
            PayServer.await(() -> banks.getAdapter() != null);
            // With no card, the card row is hidden and the bank list is set but empty.
            assertEquals(View.GONE, activity.findViewById(R.id.ll_commsipay_sicard).getVisibility());
            assertEquals(0, banks.getAdapter().getCount());

            activity.findViewById(R.id.ll_commsipay_bindcard).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            // Without a card, bind card opens the open-card page instead, and passes the token
            // along.
            assertEquals(Constants.url_open_sicard + " acc1", page.getStringExtra("INTENT_PARAM_URL") + " " + page.getStringExtra("token"));
            activity.findViewById(R.id.ll_commsipay_history).performClick();
            // The history row opens the history page.
            assertEquals(Constants.url_history, shadowOf(activity).getNextStartedActivity().getStringExtra("INTENT_PARAM_URL"));
        }
    }
}
