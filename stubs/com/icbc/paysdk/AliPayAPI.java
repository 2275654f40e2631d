/*
 * Stand-in for the ICBC pay SDK's com.icbc.paysdk.AliPayAPI (billing; not served by any registry).
 * handleIntent reads the pay status from the result intent's extra "resultStatus" ("9000" paid,
 * "6001" cancelled, else failed) and hands it to the handler; an intent without it answers null
 * (failed). Only the ICBC app, absent here, or a test sends such an intent.
 */
package com.icbc.paysdk;

import android.content.Intent;

public class AliPayAPI {

    public static final String EXTRA_RESULT_STATUS = "resultStatus";

    private static AliPayAPI instance;

    public static synchronized AliPayAPI getInstance() {
        if (instance == null) {
            instance = new AliPayAPI();
        }
        return instance;
    }

    public void handleIntent(Intent intent, IAliPayResultHandler handler) {
        handler.onResp(intent != null ? intent.getStringExtra(EXTRA_RESULT_STATUS) : null);
    }
}
