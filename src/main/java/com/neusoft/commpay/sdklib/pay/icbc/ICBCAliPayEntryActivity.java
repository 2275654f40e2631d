/*
 * Receives the Alipay result for an ICBC payment. The intent that starts or reuses the activity is
 * handed to AliPayAPI, which calls back onResp. onResp shows the outcome, forwards it to the
 * ICBCPay instance as 0, -2 or -1, and closes.
 */
package com.neusoft.commpay.sdklib.pay.icbc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.IAliPayResultHandler;
import com.neusoft.commpay.sdklib.R;

/**
 * 支付宝信用卡支付回调页面
 */
public class ICBCAliPayEntryActivity extends Activity implements
        IAliPayResultHandler {

    TextView result_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_handler_layout);
        result_text = (TextView) findViewById(R.id.pay_result);

        // Without an AliPayAPI instance the activity closes and no result reaches ICBCPay.
        if (AliPayAPI.getInstance() != null) {
            AliPayAPI.getInstance().handleIntent(getIntent(), this);
        } else {
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        if (AliPayAPI.getInstance() != null) {
            AliPayAPI.getInstance().handleIntent(intent, this);
        }
    }

    // 支付响应：9000 成功，6001 取消，其余为失败
    @Override
    public void onResp(String resultStatus) {
        if ("9000".equals(resultStatus)) {
            result_text.setText("支付成功");
            // Relies on ICBCPay.init having run, since getInstance returns null before that.
            ICBCPay.getInstance().onIcbcAliResp(0, "");
        } else if ("6001".equals(resultStatus)) {
            result_text.setText("支付取消");
            ICBCPay.getInstance().onIcbcAliResp(-2, "");
        } else {
            result_text.setText("支付失败");
            ICBCPay.getInstance().onIcbcAliResp(-1, "支付失败");
        }
        finish();
    }
}
