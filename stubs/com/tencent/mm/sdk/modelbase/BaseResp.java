/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (not served by any
 * registry): the WeChat app's answer, carried back by an intent to the caller's entry activity as
 * extras "wx_resp_type" (1 sign-in, 2 share, 5 pay), "wx_resp_err_code", "wx_resp_err_str",
 * "wx_resp_transaction" and each kind's own fields; toBundle writes them, fromBundle reads them.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_resp_type", getType());
        bundle.putInt("wx_resp_err_code", errCode);
        bundle.putString("wx_resp_err_str", errStr);
        bundle.putString("wx_resp_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_resp_err_code");
        errStr = bundle.getString("wx_resp_err_str");
        transaction = bundle.getString("wx_resp_transaction");
    }
}
