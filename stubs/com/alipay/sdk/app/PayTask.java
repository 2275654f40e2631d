/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing; the Alipay SDK is served by no
 * registry). Nothing is charged here: every pay answers UNPAID (resultStatus "4000", a failed pay;
 * "9000" is the code's paid and "6001" its cancelled) with an empty result and return URL, unless a
 * test has called setResultForTest, whose result answers the next pay only.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String UNPAID = "4000";

    private static String[] resultForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: the next payV2 or h5Pay answers resultStatus with result (payV2's "result")
     * and returnUrl (h5Pay's return URL) instead of UNPAID.
     */
    public static synchronized void setResultForTest(String resultStatus, String result, String returnUrl) {
        resultForTest = new String[]{resultStatus, result, returnUrl};
    }

    private static synchronized String[] takeResult() {
        String[] result = resultForTest != null ? resultForTest : new String[]{UNPAID, "", ""};
        resultForTest = null;
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * Pays an app order: the map has "resultStatus", "result" and "memo".
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String[] answer = takeResult();
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", answer[0]);
        result.put("result", answer[1]);
        result.put("memo", "");
        return result;
    }

    /**
     * The order of an Alipay H5 pay link (a page on alipay.com or a subdomain): the link's query;
     * null for any other URL.
     */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return null;
        }
        return uri.getEncodedQuery() != null ? uri.getEncodedQuery() : url;
    }

    /**
     * Pays the order of an H5 pay link; the model's return URL is where the page goes next (empty:
     * none).
     */
    public H5PayResultModel h5Pay(String orderInfo, boolean showPayLoading) {
        String[] answer = takeResult();
        H5PayResultModel model = new H5PayResultModel();
        model.setResultCode(answer[0]);
        model.setReturnUrl(answer[2]);
        return model;
    }
}
