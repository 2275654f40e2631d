/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (not served by any
 * registry): a request handed to the WeChat app. toBundle writes it as the extras of that hand-over
 * ("wx_req_type", "wx_req_transaction", then each kind's own fields).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_req_type", getType());
        bundle.putString("wx_req_transaction", transaction);
    }
}
